// Stand-in for the IntelliJ Platform's PlatformDataKeys.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.CopyProvider;
import com.intellij.ide.PasteProvider;

public class PlatformDataKeys extends PlatformCoreDataKeys {
    public static final DataKey<CopyProvider> COPY_PROVIDER = DataKey.create("copyProvider");
    public static final DataKey<PasteProvider> PASTE_PROVIDER = DataKey.create("pasteProvider");
}
