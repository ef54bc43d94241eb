// Stand-in for the IntelliJ Platform's DaemonCodeAnalyzer: reruns highlighting (the editors' gutter marks and hints).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

public class DaemonCodeAnalyzer {
  private static final DaemonCodeAnalyzer INSTANCE = new DaemonCodeAnalyzer();

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return INSTANCE;
  }

  public void restart() {
    com.intellij.openapi.editor.impl.EditorGutterComponentImpl.restartAll();
  }
}
