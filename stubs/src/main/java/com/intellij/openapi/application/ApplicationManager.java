// Stand-in for the IntelliJ Platform's ApplicationManager: the application, booted from META-INF/plugin.xml on first use.
package com.intellij.openapi.application;

import com.intellij.idea.ApplicationImpl;

public final class ApplicationManager {
    public static Application getApplication() {
        return ApplicationImpl.getInstance();
    }
}
