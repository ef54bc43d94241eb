/*
 * Models a named sequence with its specification, optional start value, cache size and cycle flag.
 * Each of these is also published as a meta property built from the matching getter and setter.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.meta.BasicMetaProperty;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicSequence extends BasicNamedElement {
    BasicMetaProperty<BasicSequence, SequenceSpecification> PROPERTY_SEQUENCE_SPECIFICATION = new BasicMetaProperty<>("sequenceSpecification", SequenceSpecification.class, BasicSequence::getSequenceSpecification, BasicSequence::setSequenceSpecification);
    /**
     * BigInteger lets the start value go beyond the long range, and the value is null when absent.
     */
    BasicMetaProperty<BasicSequence, BigInteger> PROPERTY_START_VALUE = new BasicMetaProperty<>("startValue", BigInteger.class, BasicSequence::getStartValue, BasicSequence::setStartValue);
    /**
     * Cache size and the cycle flag are primitives, so they have no null state and box to Long and
     * Boolean through their meta properties.
     */
    BasicMetaProperty<BasicSequence, Long> PROPERTY_CACHE_SIZE = new BasicMetaProperty<>("cacheSize", Long.class, BasicSequence::getCacheSize, BasicSequence::setCacheSize);
    BasicMetaProperty<BasicSequence, Boolean> PROPERTY_CYCLED = new BasicMetaProperty<>("cycled", Boolean.class, BasicSequence::isCycled, BasicSequence::setCycled);

    @NotNull
    SequenceSpecification getSequenceSpecification();
    void setSequenceSpecification(@NotNull SequenceSpecification v);

    @Nullable
    BigInteger getStartValue();
    void setStartValue(@Nullable BigInteger startValue);

    long getCacheSize();
    void setCacheSize(long cacheSize);

    boolean isCycled();
    void setCycled(boolean cycled);
}
