package com.intellij.database.types;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

/** A type class known by its name only. */
public final class DasSimpleTypeClass implements DasTypeClass {
  private final String myName;

  @JsonCreator
  public DasSimpleTypeClass(@JsonProperty("name") @NotNull String name) {
    myName = name;
  }

  @JsonProperty("name")
  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DasSimpleTypeClass other && myName.equals(other.myName);
  }

  @Override
  public int hashCode() {
    return myName.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
