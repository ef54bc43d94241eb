/*
 * Measures elapsed time between nanoTime readings and formats durations as short readable strings.
 * mark() takes a reading, and the static methods subtract it from the current time or from a later
 * mark. formatDuration starts at the largest nonzero unit and prints it with at most the two units
 * below it.
 */
package com.obriro.database.util;

import java.time.Duration;

import org.jetbrains.annotations.NotNull;

public class TimeMark {

  private final long timeNs;

  private TimeMark() {
    timeNs = System.nanoTime();
  }

  public static @NotNull TimeMark mark() {
    return new TimeMark();
  }

  public static @NotNull Duration elapsedNow(@NotNull TimeMark start) {
    return Duration.ofNanos(elapsed(start.timeNs, System.nanoTime()));
  }

  public static @NotNull String elapsedNowString(@NotNull TimeMark start) {
    return formatDuration(elapsedNow(start));
  }

  public static @NotNull Duration elapsed(@NotNull TimeMark start, @NotNull TimeMark end) {
    return Duration.ofNanos(elapsed(start.timeNs, end.timeNs));
  }

  public static @NotNull String elapsedString(@NotNull TimeMark start, @NotNull TimeMark end) {
    return formatDuration(elapsed(start, end));
  }

  /**
   * This is the raw difference of nanoTime values, so a start taken after the end gives a negative
   * result.
   */
  private static long elapsed(long start, long end) {
    return end - start;
  }

  public static @NotNull String formatDuration(@NotNull Duration duration) {
    // toHours counts total hours, so days are folded into the hour figure rather than dropped.
    long hours = duration.toHours();
    long minutes = duration.toMinutesPart();
    long seconds = duration.toSecondsPart();
    long millis = duration.toMillisPart();
    // Splits the sub-second nanos: 1,234,567 ns gives 1 ms, 234 micros and 567 nanos, which prints
    // as "1ms 234µs".
    long micros = (duration.toNanosPart() % 1000_000) / 1000;
    long nanos = (duration.toNanosPart() % 1000_000) % 1000;

    if (hours > 0) {
      return String.format("%dh %dm %ds", hours, minutes, seconds);
    } else if (minutes > 0) {
      return String.format("%dm %ds %dms", minutes, seconds, millis);
    } else if (seconds > 0) {
      return String.format("%ds %dms", seconds, millis);
    } else if (millis > 0) {
      return String.format("%dms %d\u00B5s", millis, micros);
    } else if (micros > 0) {
      return String.format("%d\u00B5s %dns", micros, nanos);
    }

    // A zero duration falls through every branch to "0ns".
    return String.format("%dns", nanos);
  }
}
