// Stand-in for the IntelliJ Platform's NlsActions: annotations that mark action texts.
package com.intellij.openapi.util;

public interface NlsActions {
    @interface ActionText {
    }

    @interface ActionDescription {
    }
}
