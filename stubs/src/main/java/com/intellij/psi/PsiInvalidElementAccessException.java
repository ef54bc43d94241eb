// Stand-in for the IntelliJ Platform's PsiInvalidElementAccessException: thrown when an invalid element is used;
// keeps, per element, the trace of what made it invalid.
package com.intellij.psi;

import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiInvalidElementAccessException extends RuntimeException {
  private static final Key<Object> INVALIDATION_TRACE = Key.create("INVALIDATION_TRACE");

  public PsiInvalidElementAccessException(@Nullable PsiElement element, @Nullable String message) {
    super(message + (element == null ? "" : ": " + element), traceOf(element));
  }

  private static @Nullable Throwable traceOf(@Nullable PsiElement element) {
    return element == null ? null : getInvalidationTrace(element) instanceof Throwable t ? t : null;
  }

  public static @Nullable Object getInvalidationTrace(@NotNull PsiElement element) {
    return element.getUserData(INVALIDATION_TRACE);
  }

  public static void setInvalidationTrace(@NotNull PsiElement element, @Nullable Object trace) {
    element.putUserData(INVALIDATION_TRACE, trace);
  }
}
