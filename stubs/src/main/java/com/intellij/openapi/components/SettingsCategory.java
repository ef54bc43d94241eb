// Stand-in for the IntelliJ Platform's SettingsCategory.
package com.intellij.openapi.components;

public enum SettingsCategory { TOOLS, PLUGINS, OTHER }
