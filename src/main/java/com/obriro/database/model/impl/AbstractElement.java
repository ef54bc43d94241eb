package com.obriro.database.model.impl;

import com.obriro.database.model.basic.BasicDataObject;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.meta.BasicMetaObject;
import com.obriro.database.model.meta.BasicMetaProperty;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An element placed in a model: it knows its model, its parent family, its meta object and its id,
 * and keeps the "sync pending" and "dropped" states. Changes are reported to the model.
 *
 * @param <D> the API interface of the element
 */
public abstract class AbstractElement<D extends BasicElement> implements BasicElement {
    @NotNull
    private final AbstractModel model;
    @Nullable
    private final ElementFamily<?> parentFamily;
    @NotNull
    private final BasicMetaObject<?> metaObject;
    private final long id;

    private volatile boolean syncPending;
    private volatile boolean dropped;
    private volatile boolean silent;

    /**
     * Creates an element as a child in the given family.
     */
    protected AbstractElement(@NotNull ElementFamily<?> parentFamily, long id) {
        this.model = parentFamily.getModel();
        this.parentFamily = parentFamily;
        this.metaObject = parentFamily.getMetaObject();
        this.id = id;
    }

    /**
     * Creates the root element of the given model, described by the root meta object of its meta model.
     */
    protected AbstractElement(@NotNull AbstractModel model) {
        this.model = model;
        this.parentFamily = null;
        this.metaObject = model.getMetaModel().getRoot();
        this.id = 0;
    }

    @Override
    @NotNull
    public AbstractModel getModel() {
        return model;
    }

    @Override
    @NotNull
    public BasicMetaObject<?> getMetaObject() {
        return metaObject;
    }

    @Override
    @Nullable
    public ElementFamily<?> getParentFamily() {
        return parentFamily;
    }

    @Override
    @Nullable
    public BasicElement getParent() {
        ElementFamily<?> family = parentFamily;
        return family == null ? null : family.getOwner();
    }

    @Override
    public boolean isSyncPending() {
        return syncPending;
    }

    @Override
    public void setSyncPending(boolean syncPending) {
        this.syncPending = syncPending;
    }

    @Override
    public boolean isDropped() {
        return dropped;
    }

    /**
     * Records a change of this element in its model.
     *
     * @param ownProperties true if a property of the element changed, false if its children changed
     */
    protected void doModify(boolean ownProperties) {
        if (dropped) {
            throw new IllegalStateException("The element has been dropped: " + this);
        }
        if (!silent) {
            model.doModifyElement(this);
        }
    }

    /**
     * Drops the element and its descendants from the model.
     *
     * @param detach true to also remove it from its parent family (a family that removes the element itself passes false)
     */
    protected void drop(boolean detach) {
        if (dropped) return;
        ElementFamily<?> family = parentFamily;
        if (detach && family != null) {
            family.remove(e -> e == this);
            return;
        }
        for (Family<? extends BasicElement> children : getFamilies()) {
            for (BasicElement child : children) {
                if (child instanceof AbstractElement<?> element) {
                    element.drop(false);
                }
            }
        }
        dropped = true;
        model.doDropElement(this);
    }

    /**
     * Copies the values of a data object into this element through the meta properties.
     *
     * @param data the values, an instance of the API interface of the element (nothing is done for null)
     * @param notify whether the copy is reported to the model as a change
     * @param properties the properties to copy, or null for all
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void setData(@Nullable BasicDataObject data, boolean notify, @Nullable Collection<? extends BasicMetaProperty<?, ?>> properties) {
        if (data == null) return;
        if (!metaObject.getApiClass().isInstance(data)) {
            throw new IllegalArgumentException("%s is not a %s".formatted(data, metaObject.getApiClass().getName()));
        }
        boolean wasSilent = silent;
        silent = !notify;
        try {
            for (BasicMetaProperty property : metaObject.getProperties()) {
                if (properties == null || properties.contains(property)) {
                    property.set(this, property.get((BasicElement) data));
                }
            }
        } finally {
            silent = wasSilent;
        }
    }

    @Override
    public String toString() {
        return getKind().code() + " " + getElementId() + " [" + id + "]" + (dropped ? " (dropped)" : "");
    }
}
