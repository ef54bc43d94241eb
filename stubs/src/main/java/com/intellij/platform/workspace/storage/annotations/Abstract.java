// Stand-in for the IntelliJ Platform's workspace-model @Abstract marker annotation.
package com.intellij.platform.workspace.storage.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Abstract {
}
