// Stand-in for the IntelliJ Platform's TokenSet: a set of element types.
package com.intellij.psi.tree;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(Set.of());

  private final Set<IElementType> myTypes;

  private TokenSet(@NotNull Set<IElementType> types) {
    myTypes = types;
  }

  public static @NotNull TokenSet create(IElementType @NotNull ... types) {
    return new TokenSet(Set.of(types));
  }

  public boolean contains(@Nullable IElementType type) {
    return type != null && myTypes.contains(type);
  }
}
