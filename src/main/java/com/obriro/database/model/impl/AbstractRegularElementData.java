package com.obriro.database.model.impl;

import com.obriro.database.model.basic.BasicDataObject;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.family.Family;
import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.JBIterable;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of the data objects that hold the values of model elements. A data object has no place in a model
 * (no parent, no children) until an {@link AbstractRegularElement} adopts it; from then on each write is reported
 * to that element.
 */
public abstract class AbstractRegularElementData implements BasicElement, BasicDataObject {
    @Nullable
    private volatile AbstractElement<?> owner;
    private boolean outdated;

    protected AbstractRegularElementData() {
    }

    void attach(@NotNull AbstractElement<?> owner) {
        if (this.owner != null && this.owner != owner) {
            throw new IllegalStateException("The data object already belongs to " + this.owner);
        }
        this.owner = owner;
    }

    /**
     * Called before every write: reports the change to the owning element, which refuses it if it was dropped.
     */
    protected void checkModifiable() {
        AbstractElement<?> element = owner;
        if (element != null) {
            element.doModify(true);
        }
    }

    @Override
    @Nullable
    public BasicModel getModel() {
        AbstractElement<?> element = owner;
        return element == null ? null : element.getModel();
    }

    @Override
    @NotNull
    public ObjectKind getKind() {
        return getMetaObject().getKind();
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicElement> getChildren() {
        return JBIterable.empty();
    }

    @Override
    @NotNull
    public List<? extends Family<? extends BasicElement>> getFamilies() {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public Family<?> familyOf(@NotNull ObjectKind kind) {
        return null;
    }

    @Override
    public boolean isOutdated() {
        return outdated;
    }

    @Override
    public void setOutdated(boolean outdated) {
        checkModifiable();
        this.outdated = outdated;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getName() + ")";
    }
}
