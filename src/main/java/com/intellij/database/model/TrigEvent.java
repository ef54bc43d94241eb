package com.intellij.database.model;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The statement that fires a trigger. */
public enum TrigEvent {
  INSERT('I'), UPDATE('U'), DELETE('D'), SELECT('S'), TRUNCATE('T');

  /** one-letter code; a set of events is written as the string of its codes, e.g. "IUD" */
  public final char code;

  TrigEvent(char code) {
    this.code = code;
  }

  public static @Nullable TrigEvent of(char code) {
    for (TrigEvent event : values()) {
      if (event.code == Character.toUpperCase(code)) return event;
    }
    return null;
  }

  /** @param codes the codes of the events, e.g. "IUD"; unknown letters are ignored */
  public static @NotNull Set<TrigEvent> of(@Nullable String codes) {
    EnumSet<TrigEvent> result = EnumSet.noneOf(TrigEvent.class);
    if (codes != null) {
      for (int i = 0; i < codes.length(); i++) {
        TrigEvent event = of(codes.charAt(i));
        if (event != null) result.add(event);
      }
    }
    return result;
  }
}
