// Stand-in for the IntelliJ Platform's ActionUpdateThread: where update() runs (always the Swing thread here).
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT, EDT }
