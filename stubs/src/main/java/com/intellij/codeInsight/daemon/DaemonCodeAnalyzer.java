// Stand-in for the IntelliJ Platform's DaemonCodeAnalyzer: reruns highlighting. The stand-in editor keeps no
// highlighting results, so there is nothing to redo.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

public class DaemonCodeAnalyzer {
  private static final DaemonCodeAnalyzer INSTANCE = new DaemonCodeAnalyzer();

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return INSTANCE;
  }

  public void restart() {
  }
}
