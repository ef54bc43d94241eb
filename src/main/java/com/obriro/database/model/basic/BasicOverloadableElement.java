package com.obriro.database.model.basic;

import org.jetbrains.annotations.NotNull;

public interface BasicOverloadableElement extends BasicElement {
    @Override
    @NotNull
    default String getElementId() {
        String id = BasicElement.super.getElementId();
        return id;
    }
}
