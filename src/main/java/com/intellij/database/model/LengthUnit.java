package com.intellij.database.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.util.StdConverter;
import com.intellij.database.util.DbUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the kind of length unit used in database column constraints such as CHAR(10) or VARCHAR2(4000 BYTE).
 */
@JsonSerialize(converter = LengthUnit.SerializeConverter.class)
@JsonDeserialize(converter = LengthUnit.DeserializeConverter.class)
public final class LengthUnit {
  public static final LengthUnit NONE = new LengthUnit("");
  public static final LengthUnit DIGIT = new LengthUnit("digit");
  public static final LengthUnit BYTE = new LengthUnit("byte");
  public static final LengthUnit CHAR = new LengthUnit("char");

  @NotNull
  public final String suffix;

  LengthUnit(@NotNull String suffix) {
    this.suffix = suffix;
  }

  /**
   * @param value textual representation of length unit in database. Well known values are: BYTE | CHAR | DIGIT, but other values are possible, too.
   */
  public static @NotNull LengthUnit of(String value) throws IllegalArgumentException {
    if (value == null) return NONE;
    // Trimming and lowercasing let " BYTES " or "B" resolve to BYTE.
    String name = StringUtil.toLowerCase(value.trim());
    LengthUnit unit = ourPossibleNames.get(name);
    // Unknown names yield a fresh instance on every call, and no equals is defined, so identity
    // comparison only works for the four constants.
    return unit != null ? unit : new LengthUnit(DbUtil.intern2(name));
  }

  public static class SerializeConverter extends StdConverter<LengthUnit, String> {
    @Override
    public String convert(LengthUnit lengthUnit) {
      // Writes the canonical suffix, which of() maps back to the same constant.
      return lengthUnit.suffix;
    }
  }

  public static class DeserializeConverter extends StdConverter<String, LengthUnit> {
    @Override
    public LengthUnit convert(String s) {
      return LengthUnit.of(s);
    }
  }

  /**
   * This map must stay below the four constants: static fields initialize in textual order, and
   * Map.of rejects the null values they would still hold.
   */
  private static final Map<String, LengthUnit> ourPossibleNames = Map.of(
    "b", BYTE, "byte", BYTE, "bytes", BYTE,
    "c", CHAR, "char", CHAR, "chars", CHAR,
    "d", DIGIT, "digit", DIGIT, "digits", DIGIT,
    "", NONE);
}
