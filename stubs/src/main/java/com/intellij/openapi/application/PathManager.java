// Stand-in for the IntelliJ Platform's PathManager: the config folder (system property idea.config.path).
package com.intellij.openapi.application;

import java.nio.file.Path;

public final class PathManager {
    public static String getConfigPath() {
        return System.getProperty("idea.config.path",
                Path.of(System.getProperty("user.home"), ".config", "obriro-host").toString());
    }
}
