package com.intellij.sql.psi;

import com.intellij.database.types.DasType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An expression with two operands. */
public interface SqlBinaryExpression extends PsiElement {
  @NotNull DasType getDasType();

  /** @return the type of the expression as seen from {@code expression} */
  @NotNull DasType getDasType(@Nullable PsiElement expression);
}
