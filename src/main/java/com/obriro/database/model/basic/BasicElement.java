package com.obriro.database.model.basic;

import com.obriro.database.model.family.Family;
import com.obriro.database.model.family.ModifiableFamily;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element of a database model: a node of the tree root → database → schema → table → column...
 * <p>
 * Children are kept in families (one family per child kind). The element also carries the "sync pending" mark
 * used by incremental introspection: elements marked before a refresh and not reset afterwards are removed.
 */
public interface BasicElement extends BasicObject, DasObject {

    @Override
    @NotNull
    ObjectKind getKind();

    @Override
    @Nullable
    BasicElement getParent();

    @Override
    @Nullable
    default DasObject getDasParent() {
        return getParent();
    }

    @Override
    @NotNull
    default JBIterable<? extends BasicElement> getDasChildren(@Nullable ObjectKind kind) {
        JBIterable<? extends BasicElement> children = getChildren();
        return kind == null ? children : children.filter(child -> child.getKind() == kind);
    }

    @NotNull
    JBIterable<? extends BasicElement> getChildren();

    @NotNull
    List<? extends Family<? extends BasicElement>> getFamilies();

    @Nullable
    Family<?> familyOf(@NotNull ObjectKind kind);

    @Nullable
    Family<? extends BasicElement> getParentFamily();

    /**
     * @return the nearest database above the element (by default found through the parents).
     */
    @Nullable
    default BasicDatabase getDatabase() {
        BasicElement parent = getParent();
        return parent instanceof BasicDatabase database ? database
                : parent instanceof BasicElement element ? element.getDatabase() : null;
    }

    /**
     * @return the nearest schema above the element (by default found through the parents).
     */
    @Nullable
    default BasicSchema getSchema() {
        BasicElement parent = getParent();
        return parent instanceof BasicSchema schema ? schema
                : parent instanceof BasicElement element ? element.getSchema() : null;
    }

    @Override
    @NotNull
    default String getDisplayName() {
        return getName();
    }

    /**
     * The identifier of the element among its siblings of the same kind.
     * By default the kind code and the position in the parent family.
     */
    @NotNull
    default String getElementId() {
        Family<? extends BasicElement> family = getParentFamily();
        int index = family == null ? -1 : family.indexOf(this);
        return getKind().code() + "#" + (index < 0 ? "?" : String.valueOf(index));
    }

    @Nullable
    default String getRealName() {
        String name = getName();
        return name.isEmpty() ? null : name;
    }

    @Nullable
    default String getNaturalName() {
        return getRealName();
    }

    @Override
    default boolean isQuoted() {
        return false;
    }

    boolean isOutdated();

    void setOutdated(boolean outdated);

    /**
     * @return true when the element was marked before a refresh and has not been seen again since.
     */
    default boolean isSyncPending() {
        return false;
    }

    default void setSyncPending(boolean syncPending) {
    }

    default void resetSyncPending() {
        setSyncPending(false);
    }

    /**
     * @return true when the element has been removed from its model.
     */
    default boolean isDropped() {
        return false;
    }

    /**
     * Removes all children of the element.
     */
    default void dropChildren() {
        for (Family<? extends BasicElement> family : getFamilies()) {
            if (family instanceof ModifiableFamily<?> modifiable) {
                modifiable.clear();
            }
        }
    }
}
