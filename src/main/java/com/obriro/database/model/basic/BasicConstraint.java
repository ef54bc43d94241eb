package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasTableChild;

/**
 * A table constraint: key, foreign key or check.
 */
public interface BasicConstraint extends DasTableChild, BasicNamedElement, BasicTableChildObject, BasicColumnDependant, BasicToggleableElement {
    BasicMetaProperty<BasicConstraint, Boolean> PROPERTY_DEFERRABLE = new BasicMetaProperty<>("deferrable", Boolean.class, BasicConstraint::isDeferrable, BasicConstraint::setDeferrable);
    BasicMetaProperty<BasicConstraint, Boolean> PROPERTY_INITIALLY_DEFERRED = new BasicMetaProperty<>("initiallyDeferred", Boolean.class, BasicConstraint::isInitiallyDeferred, BasicConstraint::setInitiallyDeferred);

    boolean isDeferrable();

    void setDeferrable(boolean deferrable);

    boolean isInitiallyDeferred();

    void setInitiallyDeferred(boolean initiallyDeferred);
}
