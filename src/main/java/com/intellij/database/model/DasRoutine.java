package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A function or procedure. */
public interface DasRoutine extends DasSchemaChild {
  @NotNull Kind getRoutineKind();

  @Nullable String getPackageName();

  @NotNull Iterable<? extends DasArgument> getArguments();

  @Nullable DasArgument getReturnArgument();

  enum Kind {
    NONE, FUNCTION, PROCEDURE, AGGREGATE;

    /**
     * @param c first letter of a routine type as databases report it ("FUNCTION", "PROCEDURE", PostgreSQL's prokind
     *          'f', 'p', 'a', 'w'), any case
     */
    public static @NotNull Kind byChar(char c) {
      return switch (Character.toLowerCase(c)) {
        case 'f', 'w' -> FUNCTION;
        case 'p' -> PROCEDURE;
        case 'a' -> AGGREGATE;
        default -> NONE;
      };
    }
  }
}
