// Stand-in for the IntelliJ Platform's ApplicationInfo: the name and build of this host.
package com.intellij.openapi.application;

public final class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public String getFullApplicationName() {
        return "Obriro Host";
    }

    public BuildNumber getBuild() {
        return new BuildNumber();
    }

    public static final class BuildNumber {
        public String asStringWithoutProductCode() {
            return "1.0";
        }
    }
}
