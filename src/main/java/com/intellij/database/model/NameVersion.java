package com.intellij.database.model;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/** The product name and version a database reports. */
public final class NameVersion {
  public static final NameVersion UNKNOWN = new NameVersion("", "");

  private final String myName;
  private final String myVersion;

  public NameVersion(@NotNull String name, @NotNull String version) {
    myName = name;
    myVersion = version;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getVersion() {
    return myVersion;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NameVersion other && myName.equals(other.myName) && myVersion.equals(other.myVersion);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myVersion);
  }

  @Override
  public String toString() {
    return (myName + " " + myVersion).trim();
  }
}
