/*
 * Reuses the OffsetTime converter, with its data source and format registry, but turns off parsing
 * from text; writing values out is inherited unchanged.
 */
package com.obriro.database.dialects.postgresql.dataaccess.converters;

import com.obriro.database.dataaccess.DataConversionException;
import com.obriro.database.dataaccess.DataFormatRegistry;
import com.obriro.database.dialects.generic.dataaccess.converters.OffsetTimeConverter;
import com.intellij.database.model.RawDataSource;

import java.time.OffsetTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimeTZConverter extends OffsetTimeConverter {

    public TimeTZConverter(@NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry) {
        super(dataSource, formatRegistry);
    }

    @Override
    public @Nullable OffsetTime fromString(@Nullable String strValue) throws DataConversionException {
        // Every call throws, null included, and supportsFromString returns false to report that.
        throw new DataConversionException("Conversion not supported");
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }

}
