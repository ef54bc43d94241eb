/*
 * Represents a column type whose name is one of the Postgres serial pseudo-types, keeping that
 * name next to the usual type class and data type so DDL can write it back. It can be built
 * directly or deserialized by Jackson through its builder, where all three properties are
 * required.
 */
package com.obriro.database.dialects.postgres.types;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.obriro.database.types.DasSimpleType;
import com.intellij.database.model.DataType;
import com.intellij.database.types.DasTypeClass;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;

@JsonDeserialize(builder = PostgresSerialType.Builder.class)
public class PostgresSerialType extends DasSimpleType {
    private static final String[] SERIAL_NAMES = {"smallserial", "serial", "bigserial"};

    public static class Builder extends DasSimpleType.Builder {
        private String serialName;

        @JsonProperty(required = true)
        public Builder typeClass(@NotNull DasTypeClass typeClass) {
            return (Builder)super.typeClass(typeClass);
        }

        @JsonProperty(required = true)
        public Builder dataType(@NotNull DataType dataType) {
            return (Builder)super.dataType(dataType);
        }

        @JsonProperty(required = true)
        public Builder serialName(@NotNull String serialName) {
            this.serialName = serialName;
            return this;
        }

        @Override
        public @NotNull PostgresSerialType build() {
            // Uses the type class and data type held in the parent builder's fields, together with
            // the serial name set here.
            return new PostgresSerialType(typeClass, dataType, serialName);
        }
    }

    public static boolean isSerial(@NotNull String serialName) {
        // Matching lowercases the input, so BIGSERIAL passes, while names such as serial4 do not.
        return ArrayUtil.contains(serialName.toLowerCase(), SERIAL_NAMES);
    }

    private final @NotNull String serialName;

    public PostgresSerialType(@NotNull DasTypeClass typeClass, @NotNull DataType dataType, @NotNull String serialName) {
        super(typeClass, dataType);
        // The check runs only when assertions are enabled, and the name is stored in the case it
        // was given.
        assert isSerial(serialName);
        this.serialName = serialName;
    }

    @JsonProperty(required = true)
    public @NotNull String getSerialName() {
        return serialName;
    }
}
