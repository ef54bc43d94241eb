// Stand-in for the IntelliJ Platform's PsiMetaOwner.
package com.intellij.psi.meta;

import org.jetbrains.annotations.Nullable;

public interface PsiMetaOwner {
  @Nullable PsiMetaData getMetaData();
}
