// Stand-in for the IntelliJ Platform's ModificationTracker: a counter that changes on each modification.
package com.intellij.openapi.util;

public interface ModificationTracker {
    long getModificationCount();
}
