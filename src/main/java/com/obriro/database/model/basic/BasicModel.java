/*
 * Defines the database model: a meta model, a name index and one root whose descendants form the
 * tree. Traversal starts from the root's children, contains checks that an item points back to
 * this model, and listeners report element changes and introspection state. A lock is taken and
 * released with an owner object.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.introspection.IntrospectionStateListener;
import com.obriro.database.model.introspection.IntrospectionUnit;
import com.obriro.database.model.meta.BasicMetaModel;
import com.intellij.database.model.DasModel;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.ModelNameIndex;
import com.intellij.database.util.Casing;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.JBTreeTraverser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 定義一个数据库描述模型
 */
public interface BasicModel extends DasModel {

    @Override
    @NotNull
    BasicMetaModel<?> getMetaModel();

    @NotNull
    ModelNameIndex getNameIndex();

    @NotNull
    BasicRoot getRoot();

    @Override
    @NotNull
    default Casing getCasing(@NotNull ObjectKind kind, @Nullable DasObject context) {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    @NotNull
    default JBIterable<? extends BasicElement> getModelRoots() {
        // The raw JBIterable narrows the root's DAS children to the declared BasicElement type
        // without a checked cast.
        JBIterable dasChildren = this.getRoot().getDasChildren(null);
        return dasChildren;
    }

    @Override
    @Nullable
    default DasNamespace getCurrentRootNamespace() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    default boolean contains(@Nullable DasObject e) {
        // Membership depends on the identity of the model an item reports, so objects that are not
        // BasicItem are never contained.
        return e instanceof BasicItem && ((BasicItem) e).getModel() == this;
    }

    @Override
    @NotNull
    default JBTreeTraverser<DasObject> traverser() {
        // The raw type lets the BasicElement traverser be returned as a DasObject traverser.
        JBTreeTraverser traverser = this.basicTraverser();
        return traverser;
    }

    @NotNull
    default JBTreeTraverser<BasicElement> basicTraverser() {
        // Children come from each element's getChildren, and the roots are the root's children, so
        // the root itself is not visited.
        JBTreeTraverser<BasicElement> traverser = JBTreeTraverser.from(BasicElement::getChildren);
        traverser = traverser.withRoots(this.getRoot().getChildren());
        return traverser;
    }

    void addListener(@NotNull BasicModelListener listener);

    void removeListener(@NotNull BasicModelListener listener);

    void addIntrospectionListener(@NotNull IntrospectionStateListener listener);

    void removeIntrospectionListener(@NotNull IntrospectionStateListener listener);

    void notifyIntrospectionStateChanged(@NotNull IntrospectionUnit unit);

    boolean acquireLock(@NotNull Object owner);

    boolean releaseLock(@NotNull Object owner);

    @Nullable
    Object getLockOwner();

}
