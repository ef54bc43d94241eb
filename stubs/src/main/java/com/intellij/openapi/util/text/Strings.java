// Stand-in for the IntelliJ Platform's Strings.
package com.intellij.openapi.util.text;

public final class Strings {
    public static boolean isNotEmpty(CharSequence s) {
        return s != null && !s.isEmpty();
    }
}
