// Stand-in for the IntelliJ Platform's PsiPresentableMetaData: meta data with a type name and an icon.
package com.intellij.psi.meta;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public interface PsiPresentableMetaData extends PsiMetaData {
  String getTypeName();

  @Nullable Icon getIcon();
}
