/*
 * Specialises TemporalConverterBase for types that are already the Temporal the formatter works
 * on. The data-to-temporal bridge is therefore the identity and is made final, so subclasses such
 * as OffsetTimeConverter supply only the formatter and the SQL form.
 */
package com.obriro.database.dialects.generic.dataaccess.converters;

import java.time.temporal.Temporal;
import java.time.temporal.TemporalQuery;

import org.jetbrains.annotations.NotNull;

public abstract class TemporalConverter<T extends Temporal> extends TemporalConverterBase<T, T> {
    protected TemporalConverter(@NotNull Class<? extends T> dataClass, @NotNull TemporalQuery<T> temporalQuery) {
        super(dataClass, temporalQuery);
    }

    @Override
    protected final @NotNull T fromTemporal(@NotNull T temporal) {
        return temporal;
    }

    @Override
    protected final @NotNull T toTemporal(@NotNull T data) {
        return data;
    }

}
