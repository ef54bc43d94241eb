package com.intellij.database.util;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * How a database stores identifiers: unquoted ones may be folded to upper or lower case; quoted ones are kept.
 */
public final class Casing {
  public static final Casing EXACT = new Casing(null);
  public static final Casing UPPER = new Casing(Boolean.TRUE);
  public static final Casing LOWER = new Casing(Boolean.FALSE);

  /** TRUE: upper, FALSE: lower, null: as written */
  private final Boolean myUpper;

  private Casing(Boolean upper) {
    myUpper = upper;
  }

  /** @return the name as the database stores it */
  public @NotNull String apply(@NotNull String name, boolean quoted) {
    if (quoted || myUpper == null) return name;
    return myUpper ? name.toUpperCase(Locale.ROOT) : name.toLowerCase(Locale.ROOT);
  }

  @Override
  public String toString() {
    return myUpper == null ? "EXACT" : myUpper ? "UPPER" : "LOWER";
  }
}
