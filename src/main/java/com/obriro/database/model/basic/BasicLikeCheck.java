/*
 * Models a named check constraint that belongs to a table and holds its predicate text, which may
 * be null.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaProperty;

import org.jetbrains.annotations.Nullable;

/**
 * 検査制約
 */
public interface BasicLikeCheck extends BasicNamedElement, BasicTableChildObject {

    BasicMetaProperty<BasicLikeCheck, String> PROPERTY_PREDICATE = new BasicMetaProperty<>("predicate", String.class, BasicLikeCheck::getPredicate, BasicLikeCheck::setPredicate);

    @Nullable
    String getPredicate();

    void setPredicate(@Nullable String predicate);

}
