/*
 * Converts a set of UserEnvironmentType values to and from a comma-separated string for IDE XML
 * serialization.
 */
package com.obriro.database.toolWindow;

import com.intellij.util.xmlb.Converter;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UserEnvironmentTypeConverter extends Converter<Set<UserEnvironmentType>> {
    @Override
    public @Nullable Set<UserEnvironmentType> fromString(@NotNull String value) {
        if (value.isBlank()) {
            return EnumSet.noneOf(UserEnvironmentType.class);
        }

        // Pieces are trimmed and empty ones dropped, so " DEV, USER,," yields {DEV, USER}. An
        // unknown name makes valueOf throw IllegalArgumentException.
        return Arrays.stream(value.split(","))
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .map(UserEnvironmentType::valueOf)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(UserEnvironmentType.class)));
    }

    @Override
    public @Nullable String toString(@NotNull Set<UserEnvironmentType> value) {
        // An EnumSet iterates in declaration order, so {USER, DEV} is written as "DEV,USER".
        return value.stream().map(Enum::name).collect(Collectors.joining(","));
    }
}
