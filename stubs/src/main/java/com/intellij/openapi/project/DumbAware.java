// Stand-in for the IntelliJ Platform's DumbAware: marks what works while indexes are built (always, here).
package com.intellij.openapi.project;

public interface DumbAware {
}
