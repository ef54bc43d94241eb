/*
 * Adds a writable short position to an element and publishes it as the "position" meta property.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasPositioned;

public interface BasicPositionedElement extends DasPositioned, BasicElement {
    /**
     * Short.class is the boxed form of the primitive short used by getPosition and setPosition.
     */
    BasicMetaProperty<BasicPositionedElement, Short> PROPERTY_POSITION = new BasicMetaProperty<>("position", Short.class, BasicPositionedElement::getPosition, BasicPositionedElement::setPosition);

    @Override
    short getPosition();
    void setPosition(short pos);
}
