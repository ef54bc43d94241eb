// Stand-in for the IntelliJ Platform's Navigatable: something the IDE can show (open, select).
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  boolean canNavigate();

  boolean canNavigateToSource();
}
