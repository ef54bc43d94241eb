/*
 * Models a named partition with its defining expression, an estimated count, an optional
 * subpartition key and its subpartitions as a named family.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.family.NamedFamily;
import com.obriro.database.model.meta.BasicMetaProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 分割エリア
 */
public interface BasicLikePartition extends BasicNamedElement {

    BasicMetaProperty<BasicLikePartition, String> PROPERTY_EXPRESSION = new BasicMetaProperty<>("expression", String.class, BasicLikePartition::getExpression, BasicLikePartition::setExpression);
    BasicMetaProperty<BasicLikePartition, String> PROPERTY_SUBPARTITION_KEY = new BasicMetaProperty<>("subpartitionKey", String.class, BasicLikePartition::getSubpartitionKey, BasicLikePartition::setSubpartitionKey);
    /**
     * The count is a primitive long in the accessors but is declared to the meta property as Long,
     * so values pass through boxing.
     */
    BasicMetaProperty<BasicLikePartition, Long> PROPERTY_ESTIMATED_COUNT = new BasicMetaProperty<>("estimatedCount", Long.class, BasicLikePartition::getEstimatedCount, BasicLikePartition::setEstimatedCount);

    @NotNull
    String getExpression();

    void setExpression(@NotNull String expression);

    long getEstimatedCount();

    void setEstimatedCount(long estimatedCount);

    @Nullable
    String getSubpartitionKey();

    void setSubpartitionKey(@Nullable String subpartitionKey);

    /**
     * The family is declared non-null, so callers check it for content rather than for null.
     */
    @NotNull
    NamedFamily<? extends BasicTableSubpartition> getSubpartitions();

}
