/*
 * Builds a converter for a requested class; as a functional interface, a factory can be passed as
 * a lambda to registerConverterFactory.
 */
package com.obriro.database.dataaccess;

import com.intellij.database.model.RawDataSource;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface DataConverterFactory<T> {

    @NotNull
    DataConverter<T> createConverter(@NotNull Class<?> dataClass, @NotNull RawDataSource dataSource, @NotNull DataFormatRegistry formatRegistry);

}
