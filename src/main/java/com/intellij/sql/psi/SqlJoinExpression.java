/*
 * Describes a join between two table expressions in the SQL tree; it narrows both getDasType
 * overloads to a non-null table type and adds left and right flags.
 */
package com.intellij.sql.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqlJoinExpression extends SqlBinaryExpression, SqlLateralAwareExpression {
  
  @NotNull
  @Override
  SqlTableType getDasType();

  @NotNull
  @Override
  SqlTableType getDasType(@Nullable PsiElement expression);

  boolean isLeft();

  boolean isRight();
}
