/*
 * Marks model elements that can be switched off; the disabled flag is exposed through a metadata
 * property wired to its getter and setter.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaProperty;

public interface BasicToggleableElement extends BasicElement {
    BasicMetaProperty<BasicToggleableElement,Boolean> PROPERTY_DISABLED = new BasicMetaProperty<>(
      "disabled",Boolean.class,BasicToggleableElement::isDisabled,BasicToggleableElement::setDisabled);

    boolean isDisabled();
    void setDisabled(boolean disabled);
}
