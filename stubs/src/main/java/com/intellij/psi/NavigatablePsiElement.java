// Stand-in for the IntelliJ Platform's NavigatablePsiElement.
package com.intellij.psi;

import com.intellij.pom.Navigatable;

public interface NavigatablePsiElement extends PsiElement, Navigatable {
}
