package com.intellij.database.util;

import com.intellij.database.model.ObjectKind;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable path of (kind, name) steps from a model root down to an object, e.g. {@code root/database/schema/table}.
 * A path is its last step ({@link #kind}, {@link #name}) plus the path of its parent.
 */
public final class ObjectPath {
  public final @NotNull String name;
  public final @NotNull ObjectKind kind;
  private final @Nullable ObjectPath myParent;
  private final int mySize;
  private final int myHash;

  private ObjectPath(@Nullable ObjectPath parent, @NotNull String name, @NotNull ObjectKind kind) {
    this.name = name;
    this.kind = kind;
    myParent = parent;
    mySize = parent == null ? 1 : parent.mySize + 1;
    myHash = Objects.hash(parent == null ? 0 : parent.myHash, name, kind.code());
  }

  /** @return a one-step path */
  public static @NotNull ObjectPath create(@NotNull String name, @NotNull ObjectKind kind) {
    return new ObjectPath(null, name, kind);
  }

  /** @return this path extended by a step */
  public @NotNull ObjectPath append(@NotNull String name, @NotNull ObjectKind kind) {
    return new ObjectPath(this, name, kind);
  }

  /** @return the number of steps */
  public int getSize() {
    return mySize;
  }

  /** @return the path {@code levels} steps up: this for 0, null above the first step */
  public @Nullable ObjectPath getParent(int levels) {
    ObjectPath p = this;
    for (int i = 0; i < levels && p != null; i++) p = p.myParent;
    return p;
  }

  /** @return true if this path is a prefix of {@code other}; with {@code strict} a proper prefix */
  public boolean isAncestorOf(@NotNull ObjectPath other, boolean strict) {
    int diff = other.mySize - mySize;
    if (diff < 0 || strict && diff == 0) return false;
    return equals(other.getParent(diff));
  }

  /**
   * @return the steps of this path below {@code parent}, e.g. {@code schema/table} for {@code root/db/schema/table}
   * without {@code root/db}; null if {@code parent} is not a proper prefix of this path
   */
  public @Nullable ObjectPath withoutParent(@NotNull ObjectPath parent) {
    if (!parent.isAncestorOf(this, true)) return null;
    ObjectPath result = null;
    for (ObjectPath step : steps().subList(parent.mySize, mySize)) {
      result = result == null ? create(step.name, step.kind) : result.append(step.name, step.kind);
    }
    return result;
  }

  /** @return the path of the steps that satisfy the condition, in order; null if none does */
  public @Nullable ObjectPath filter(@NotNull Predicate<? super ObjectPath> condition) {
    ObjectPath result = null;
    for (ObjectPath step : steps()) {
      if (condition.test(step)) {
        result = result == null ? create(step.name, step.kind) : result.append(step.name, step.kind);
      }
    }
    return result;
  }

  /** Folds the steps from the first to the last (this); each step is the path up to it. */
  public <T> T reduce(T initial, @NotNull BiFunction<T, ? super ObjectPath, T> function) {
    T result = initial;
    for (ObjectPath step : steps()) {
      result = function.apply(result, step);
    }
    return result;
  }

  /** @return the paths of each step, first step first */
  private @NotNull List<ObjectPath> steps() {
    List<ObjectPath> result = new ArrayList<>(mySize);
    for (ObjectPath p = this; p != null; p = p.myParent) result.add(0, p);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ObjectPath other) || myHash != other.myHash || mySize != other.mySize) return false;
    return kind == other.kind && name.equals(other.name) && Objects.equals(myParent, other.myParent);
  }

  @Override
  public int hashCode() {
    return myHash;
  }

  /** @return e.g. {@code database:db/schema:public/table:t} */
  @Override
  public String toString() {
    return reduce(new StringBuilder(), (sb, step) -> {
      if (!sb.isEmpty()) sb.append('/');
      return sb.append(step.kind.code()).append(':').append(step.name);
    }).toString();
  }
}
