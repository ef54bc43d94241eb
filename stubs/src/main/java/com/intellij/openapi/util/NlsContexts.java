// Stand-in for the IntelliJ Platform's NlsContexts: annotations that mark user-visible strings.
package com.intellij.openapi.util;

public interface NlsContexts {
    @interface Label {
    }

    @interface ColumnName {
    }
}
