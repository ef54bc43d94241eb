package com.intellij.database.psi;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasScopeProcessor;
import com.intellij.database.model.ObjectKind;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A database object (or data source) as a PSI element, wrapping a model object ({@link #getDelegate()}). */
public interface DbElement extends DasObject, PsiFileSystemItem, NavigatablePsiElement {
  /** @return the wrapped model object or data source */
  @NotNull Object getDelegate();

  @NotNull DbDataSource getDataSource();

  @NotNull Dbms getDbms();

  @Override
  @Nullable DbElement getParent();

  @Override
  default @Nullable DbElement getDasParent() {
    return getParent();
  }

  @Override
  @NotNull JBIterable<? extends DbElement> getDasChildren(@Nullable ObjectKind kind);

  @NotNull String getTypeName();

  /** @return the sort weight among siblings (lower first) */
  int getWeight();

  @NotNull StringBuilder getDocumentation(boolean hover);

  @NotNull StringBuilder getDocumentationBase();

  @NotNull Processor<DbElement> createDeclarationProcessor(@NotNull DasScopeProcessor processor, @NotNull ResolveState state,
                                                          @Nullable PsiElement lastParent, @NotNull PsiElement place);
}
