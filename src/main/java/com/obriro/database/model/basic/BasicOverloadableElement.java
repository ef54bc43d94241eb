/*
 * Declares an element type whose id is the one computed by BasicElement's default, restated here
 * as an explicit override.
 */
package com.obriro.database.model.basic;

import org.jetbrains.annotations.NotNull;

public interface BasicOverloadableElement extends BasicElement {
    @Override
    @NotNull
    default String getElementId() {
        return BasicElement.super.getElementId();
    }
}
