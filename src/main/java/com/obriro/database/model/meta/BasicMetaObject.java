/*
 * Describes one kind of database object as a node in a tree of descriptors: its kind, its API
 * class, a factory for new data objects, its properties and its child descriptors. The public
 * constructor links each child to the new node as its parent, so a tree is built bottom-up from
 * leaves to root. The root is then attached to a BasicMetaModel through setModel, and getModel,
 * getDbms and toString walk the parent chain up to it. Array getters hand out copies, so a
 * descriptor cannot be changed once built.
 */
package com.obriro.database.model.meta;

import com.obriro.database.model.basic.BasicElement;
import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.ObjectUtils;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicMetaObject<M extends BasicElement> implements BasicMetaItem {
    /**
     * Placeholder meant only for use in a children array: the constructor puts the object being
     * built in its place, so a kind can contain itself. SELF is never given a parent.
     */
    public static final BasicMetaObject<?> SELF = new BasicMetaObject<>(BasicElement.class);

    private static final BasicMetaProperty<?, ?>[] EMPTY_PROPERTIES = new BasicMetaProperty<?, ?>[0];
    private static final BasicMetaObject<?>[] EMPTY_OBJECTS = new BasicMetaObject<?>[0];

    @NotNull
    private final ObjectKind kind;
    @NotNull
    private final Class<M> apiClass;
    @NotNull
    private final Function<BasicMetaObject<M>,? extends M> dataFactory;
    @NotNull
    private final BasicMetaProperty<? super M, ?>[] properties;
    @NotNull
    private final BasicMetaObject<?>[] children;

    /**
     * Holds either the enclosing BasicMetaObject, set by that object's constructor, or the model,
     * set by setModel. It can be assigned only once, because both paths throw if it is already
     * set.
     */
    @Nullable
    private BasicMetaItem parent;

    /**
     * Used only for SELF: unknown kind, a factory that yields null, and no properties or children.
     */
    private BasicMetaObject(@NotNull Class<M> apiClass) {
        kind = ObjectKind.UNKNOWN_OBJECT;
        this.apiClass = apiClass;
        dataFactory = m -> null;
        properties = (BasicMetaProperty<? super M, ?>[]) EMPTY_PROPERTIES;
        children = EMPTY_OBJECTS;
    }

    public BasicMetaObject(@NotNull ObjectKind kind, @NotNull Class<M> apiClass,
                           @NotNull Function<BasicMetaObject<M>,? extends M> dataFactory,
                           @Nullable BasicMetaProperty<? super M, ?>[] properties, @Nullable BasicMetaObject<?>... children) {
        this.kind = kind;
        this.apiClass = apiClass;
        this.dataFactory = dataFactory;
        // Cloning keeps later changes to the caller's arrays from reaching this descriptor. It
        // also lets the loop below overwrite SELF entries without touching the caller's array.
        this.properties = properties == null ? (BasicMetaProperty<? super M, ?>[]) EMPTY_PROPERTIES : properties.clone();
        this.children = children == null ? EMPTY_OBJECTS : children.clone();
        for (int i = 0; i < this.children.length; i ++) {
            BasicMetaObject<?> child = this.children[i];
            // SELF stands for this object itself, allowing recursive structures
            if (child == SELF) {
                this.children[i] = this;
            } else {
                // A descriptor can sit under only one parent, so passing the same child to two
                // constructors throws on the second one.
                if (child.parent != null) {
                    throw new IllegalStateException("The child %s already has a parent %s".formatted(child, child.parent));
                }
                child.parent = this;
            }
        }
    }

    @NotNull
    public ObjectKind getKind() {
        return kind;
    }

    @NotNull
    public Class<M> getApiClass() {
        return apiClass;
    }

    @Nullable
    public BasicMetaObject<?> getParent() {
        // Yields null for a root, whose parent is the model or not yet set.
        return ObjectUtils.tryCast(parent, BasicMetaObject.class);
    }

    @NotNull
    public BasicMetaModel<?> getModel() {
        // A root not yet passed to setModel ends the walk at null and throws here.
        if (getTopmostParent() instanceof BasicMetaModel<?> metaModel) {
            return metaModel;
        }
        throw new IllegalStateException("Model not assigned");
    }

    /**
     * Meant for a root descriptor only; a node that already has a parent throws.
     */
    void setModel(@NotNull BasicMetaModel<?> model) {
        if (parent != null) {
            throw new IllegalStateException("The parent has been set already: " + parent);
        }
        parent = model;
    }

    @NotNull
    public Dbms getDbms() {
        return getTopmostParent() instanceof BasicMetaModel<?> metaModel ? metaModel.getDbms() : Dbms.UNKNOWN;
    }

    @Nullable
    private BasicMetaItem getTopmostParent() {
        BasicMetaItem parent = this.parent;
        // Climbs through BasicMetaObject parents and stops at the first parent that is not one.
        // For example, a column under a table attached to a model yields the model, and a detached
        // tree yields null.
        for (; parent instanceof BasicMetaObject<?> obj; parent = obj.parent) {
        }
        return parent;
    }

    public boolean kindOf(@Nullable Class<?> clazz) {
        // True when apiClass is clazz or a subtype of it; null gives false.
        return clazz != null && clazz.isAssignableFrom(apiClass);
    }

    @NotNull
    public M newDataObject() {
        return dataFactory.apply(this);
    }

    @NotNull
    public BasicMetaProperty<? super M, ?>[] getProperties() {
        // The shared empty array is returned as it is, since it has no elements a caller could
        // change.
        return properties == EMPTY_PROPERTIES ? properties : properties.clone();
    }

    @Nullable
    public BasicMetaProperty<? super M, ?> findProperty(@NotNull String name) {
        // Linear search by exact, case-sensitive name; with duplicate names the earliest entry
        // wins.
        for (BasicMetaProperty<? super M, ?> property: properties) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    @NotNull
    public BasicMetaObject<?>[] getChildren() {
        return children == EMPTY_OBJECTS ? children : children.clone();
    }

    @Nullable
    public BasicMetaObject<?> findChild(@NotNull ObjectKind kind) {
        return findChild(this, kind);
    }

    @Nullable
    public static BasicMetaObject<?> findChild(@Nullable BasicMetaObject<?> parent, @NotNull ObjectKind kind) {
        if (parent != null) {
            // Returns the first child of that kind in constructor order. A SELF entry matches the
            // parent itself.
            for (BasicMetaObject<?> child: parent.children) {
                if (child.kind == kind) {
                    return child;
                }
            }
        }
        return null;
    }

    @NotNull
    @Override
    public String toString() {
        // Builds a dotted path of kind codes from the root down, with the root prefixed by the
        // DBMS display name once it is attached to a model.
        if (parent instanceof BasicMetaObject<?> parent) {
            return parent + "." + kind.code();
        } else if (parent instanceof BasicMetaModel<?> metaModel) {
            return metaModel.getDbms().getDisplayName() + ": " + kind.code();
        } else {
            return kind.code();
        }
    }
}
