/*
 * Pairs a type class with a DataType as an immutable DasType value that Jackson can deserialize
 * through the nested Builder. The Builder collects both required properties and passes them to the
 * constructor in build. UNKNOWN is one shared instance for an unknown type, and getDescription
 * returns the same fixed text for every instance.
 */
package com.obriro.database.types;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.intellij.database.model.DataType;
import com.intellij.database.types.DasSimpleTypeClass;
import com.intellij.database.types.DasType;
import com.intellij.database.types.DasTypeClass;

import org.jetbrains.annotations.NotNull;

/**
 * Both fields are final and there are no setters, so Jackson must build instances through Builder
 * rather than by setting fields.
 */
@JsonDeserialize(builder = DasSimpleType.Builder.class)
public class DasSimpleType implements DasType {
    public static final DasType UNKNOWN = new DasSimpleType(new DasSimpleTypeClass("UNKNOWN"), DataType.UNKNOWN);

    @NotNull
    private final DasTypeClass typeClass;
    @NotNull
    private final DataType dataType;

    public DasSimpleType(@NotNull DasTypeClass typeClass, @NotNull DataType dataType) {
        this.typeClass = typeClass;
        this.dataType = dataType;
    }

    @JsonProperty(required = true)
    @Override
    public @NotNull DasTypeClass getTypeClass() {
        return typeClass;
    }

    /**
     * The explicit name "dataType" keeps the serialized property in line with the Builder's
     * dataType method. Without it, the non-getter method name would not map to that property.
     */
    @JsonProperty(required = true, value = "dataType")
    @Override
    public @NotNull DataType toDataType() {
        return dataType;
    }

    @Override
    public @NotNull String getDescription() {
        return "(getDescription: not implemented yet)";
    }

    public static class Builder {
        protected DasTypeClass typeClass;
        protected DataType dataType;

        /**
         * The explicit annotation lets Jackson use these unprefixed methods as builder setters,
         * since its default builder naming expects a "with" prefix.
         */
        @JsonProperty(required = true)
        public @NotNull Builder typeClass(@NotNull DasTypeClass typeClass) {
            this.typeClass = typeClass;
            return this;
        }

        @JsonProperty(required = true)
        public @NotNull Builder dataType(@NotNull DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public @NotNull DasSimpleType build() {
            return new DasSimpleType(typeClass, dataType);
        }
    }
}
