/*
 * Describes an element with a data type, a not-null flag and a default expression, each published
 * as a metadata property. The DAS getDefault is answered by getDefaultExpression, so both read the
 * same stored value.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.DasTypedObject;
import com.intellij.database.types.DasType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicTypedElement extends DasTypedObject, BasicElement {
    BasicMetaProperty<BasicTypedElement,DasType> PROPERTY_DAS_TYPE = new BasicMetaProperty<>(
      "dasType",DasType.class,BasicTypedElement::getDasType,BasicTypedElement::setDasType);
    BasicMetaProperty<BasicTypedElement,Boolean> PROPERTY_NOT_NULL = new BasicMetaProperty<>(
      "notNull",Boolean.class,BasicTypedElement::isNotNull,BasicTypedElement::setNotNull);
    BasicMetaProperty<BasicTypedElement,String> PROPERTY_DEFAULT_EXPRESSION = new BasicMetaProperty<>(
      "defaultExpression",String.class,BasicTypedElement::getDefaultExpression,BasicTypedElement::setDefaultExpression);

    /**
     * The type is declared non-null for both getter and setter, so an element always has some
     * DasType.
     */
    @Override
    @NotNull
    DasType getDasType();
    void setDasType(@NotNull DasType dasType);

    @Override
    boolean isNotNull();
    void setNotNull(boolean notNull);

    /**
     * Delegating keeps the DAS-facing default and the model's default expression from diverging;
     * it returns null when there is no default.
     */
    @Override
    @Nullable
    default String getDefault() {
        return getDefaultExpression();
    }

    @Nullable
    String getDefaultExpression();
    void setDefaultExpression(@Nullable String defaultExpression);
}
