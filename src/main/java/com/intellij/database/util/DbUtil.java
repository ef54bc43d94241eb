package com.intellij.database.util;

import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

public final class DbUtil {
  private static final ConcurrentHashMap<String, String> ourStrings = new ConcurrentHashMap<>();

  private DbUtil() {
  }

  /** @return a shared instance equal to the string, so that many models hold one copy of common names */
  @Contract("null -> null; !null -> !null")
  public static @Nullable String intern2(@Nullable String s) {
    if (s == null) return null;
    if (s.length() > 64) return s;
    String prev = ourStrings.putIfAbsent(s, s);
    return prev != null ? prev : s;
  }
}
