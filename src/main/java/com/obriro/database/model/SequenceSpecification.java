package com.obriro.database.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;
import java.util.Objects;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The generator settings of a sequence or of an auto-increment (identity) column.
 * An unknown value is {@code null}; {@link #UNKNOWN} has no value at all.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class SequenceSpecification {
    public static final SequenceSpecification UNKNOWN = new SequenceSpecification(null, null, null, null);

    @JsonProperty("min")
    @Nullable
    public final BigInteger min;
    @JsonProperty("start")
    @Nullable
    public final BigInteger start;
    @JsonProperty("increment")
    @Nullable
    public final BigInteger increment;
    @JsonProperty("max")
    @Nullable
    public final BigInteger max;

    @JsonCreator
    public SequenceSpecification(@JsonProperty("min") @Nullable BigInteger min,
                                 @JsonProperty("start") @Nullable BigInteger start,
                                 @JsonProperty("increment") @Nullable BigInteger increment,
                                 @JsonProperty("max") @Nullable BigInteger max) {
        this.min = min;
        this.start = start;
        this.increment = increment;
        this.max = max;
    }

    @NotNull
    public static SequenceSpecification of(@Nullable BigInteger min, @Nullable BigInteger start,
                                           @Nullable BigInteger increment, @Nullable BigInteger max) {
        if (min == null && start == null && increment == null && max == null) {
            return UNKNOWN;
        }
        return new SequenceSpecification(min, start, increment, max);
    }

    @NotNull
    public static SequenceSpecification of(long min, long start, long increment, long max) {
        return of(BigInteger.valueOf(min), BigInteger.valueOf(start), BigInteger.valueOf(increment), BigInteger.valueOf(max));
    }

    /**
     * @return a short text of the known values, e.g. "START 1 INCREMENT 1 MIN 1 MAX 99999",
     * or "null" when nothing is known.
     */
    @NotNull
    public String getSpecification() {
        StringJoiner joiner = new StringJoiner(" ");
        if (start != null) joiner.add("START " + start);
        if (increment != null) joiner.add("INCREMENT " + increment);
        if (min != null) joiner.add("MIN " + min);
        if (max != null) joiner.add("MAX " + max);
        return joiner.length() == 0 ? "null" : joiner.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SequenceSpecification that && Objects.equals(min, that.min) && Objects.equals(start, that.start)
                && Objects.equals(increment, that.increment) && Objects.equals(max, that.max);
    }

    @Override
    public int hashCode() {
        return Objects.hash(min, start, increment, max);
    }

    @Override
    public String toString() {
        return getSpecification();
    }
}
