package com.intellij.database.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Types;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parsed column data type: {@code [schema.][package.]name[(size[, scale] [unit]) | (enum values) | (args)][ suffix]}.
 */
public final class DataType {
  /** size of a type without a size, e.g. {@code text} */
  public static final int NO_SIZE = -1;
  /** size written as {@code max} */
  public static final int MAX_SIZE = Integer.MAX_VALUE;
  /** size written as {@code *} */
  public static final int STAR_SIZE = Integer.MAX_VALUE - 1;

  public static final DataType UNKNOWN = new DataType(null, "unknown", null, false, Types.OTHER);

  @JsonProperty public final @Nullable String schemaName;
  @JsonProperty public final @Nullable String packageName;
  @JsonProperty public final @NotNull String typeName;
  @JsonProperty public final int size;
  @JsonProperty public final int scale;
  @JsonProperty public final @NotNull LengthUnit sizeUnit;
  @JsonProperty public final boolean unitExplicit;
  @JsonProperty public final @Nullable String vagueArgs;
  @JsonProperty public final @Nullable List<String> enumValues;
  @JsonProperty public final @Nullable String suffix;
  @JsonProperty public final boolean custom;
  @JsonProperty public final int jdbcType;

  @JsonCreator
  public DataType(@JsonProperty("schemaName") @Nullable String schemaName,
                  @JsonProperty("packageName") @Nullable String packageName,
                  @JsonProperty("typeName") @NotNull String typeName,
                  @JsonProperty("size") int size,
                  @JsonProperty("scale") int scale,
                  @JsonProperty("sizeUnit") @Nullable LengthUnit sizeUnit,
                  @JsonProperty("unitExplicit") boolean unitExplicit,
                  @JsonProperty("vagueArgs") @Nullable String vagueArgs,
                  @JsonProperty("enumValues") @Nullable List<String> enumValues,
                  @JsonProperty("suffix") @Nullable String suffix,
                  @JsonProperty("custom") boolean custom,
                  @JsonProperty("jdbcType") int jdbcType) {
    this.schemaName = schemaName;
    this.packageName = packageName;
    this.typeName = typeName;
    this.size = size;
    this.scale = scale;
    this.sizeUnit = sizeUnit != null ? sizeUnit : LengthUnit.NONE;
    this.unitExplicit = unitExplicit;
    this.vagueArgs = vagueArgs;
    this.enumValues = enumValues == null ? null : List.copyOf(enumValues);
    this.suffix = suffix == null || suffix.isBlank() ? null : suffix.trim();
    this.custom = custom;
    this.jdbcType = jdbcType;
  }

  public DataType(@Nullable String schemaName, @NotNull String typeName, int size, int scale, @Nullable LengthUnit sizeUnit,
                  boolean unitExplicit, @Nullable String suffix, boolean custom, int jdbcType) {
    this(schemaName, null, typeName, size, scale, sizeUnit, unitExplicit, null, null, suffix, custom, jdbcType);
  }

  public DataType(@Nullable String schemaName, @NotNull String typeName, @Nullable String suffix, boolean custom, int jdbcType) {
    this(schemaName, typeName, NO_SIZE, 0, LengthUnit.NONE, false, suffix, custom, jdbcType);
  }

  /** @return the type as written in DDL, e.g. {@code varchar(10 char)}, {@code numeric(10,2)}, {@code enum('a','b')} */
  public @NotNull String getSpecification() {
    StringBuilder sb = new StringBuilder();
    if (schemaName != null) sb.append(schemaName).append('.');
    if (packageName != null) sb.append(packageName).append('.');
    sb.append(typeName);
    if (enumValues != null) {
      sb.append('(').append(String.join(",", enumValues)).append(')');
    }
    else if (vagueArgs != null) {
      sb.append('(').append(vagueArgs).append(')');
    }
    else if (size != NO_SIZE) {
      sb.append('(').append(size == MAX_SIZE ? "max" : size == STAR_SIZE ? "*" : String.valueOf(size));
      if (scale != 0) sb.append(',').append(scale);
      if (unitExplicit && !sizeUnit.suffix.isEmpty()) sb.append(' ').append(sizeUnit.suffix);
      sb.append(')');
    }
    if (suffix != null) sb.append(' ').append(suffix);
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DataType t && size == t.size && scale == t.scale && unitExplicit == t.unitExplicit &&
           custom == t.custom && jdbcType == t.jdbcType && Objects.equals(schemaName, t.schemaName) &&
           Objects.equals(packageName, t.packageName) && typeName.equals(t.typeName) && sizeUnit.suffix.equals(t.sizeUnit.suffix) &&
           Objects.equals(vagueArgs, t.vagueArgs) && Objects.equals(enumValues, t.enumValues) && Objects.equals(suffix, t.suffix);
  }

  @Override
  public int hashCode() {
    return Objects.hash(schemaName, packageName, typeName, size, scale, suffix);
  }

  @Override
  public String toString() {
    return getSpecification();
  }
}
