package com.obriro.database.model.impl;

import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.introspection.IntrospectionUnit;

import org.jetbrains.annotations.NotNull;

/**
 * An element whose values are kept in a data object (its delegate) made by the meta object.
 * The element implements the API interface by delegation; the data object reports writes back through
 * {@link AbstractRegularElementData#checkModifiable()}.
 *
 * @param <D> the API interface of the element, implemented by the data object too
 */
public abstract class AbstractRegularElement<D extends BasicElement> extends AbstractElement<D> {
    @NotNull
    private final D delegate;

    @SuppressWarnings("unchecked")
    protected AbstractRegularElement(@NotNull ElementFamily<?> parentFamily, long id) {
        super(parentFamily, id);
        this.delegate = (D) getMetaObject().newDataObject();
        if (delegate instanceof AbstractRegularElementData data) {
            data.attach(this);
        }
    }

    /**
     * @return the data object holding the values of the element.
     */
    @NotNull
    protected D getDelegate() {
        return delegate;
    }

    @NotNull
    protected String getNameInternal() {
        return delegate.getName();
    }

    /**
     * Tells the model listeners that the introspection state of this unit changed.
     */
    protected void notifyIntrospectionStateChanged() {
        if (this instanceof IntrospectionUnit unit) {
            getModel().notifyIntrospectionStateChanged(unit);
        }
    }
}
