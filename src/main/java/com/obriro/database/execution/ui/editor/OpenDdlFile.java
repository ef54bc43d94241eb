package com.obriro.database.execution.ui.editor;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * In-memory file showing the DDL of a database object.
 */
public class OpenDdlFile extends LightVirtualFile {
    public OpenDdlFile(@NotNull String name, @NotNull LanguageFileType fileType, @NotNull String text) {
        super(name, fileType, text);
    }
}
