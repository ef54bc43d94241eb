// Stand-in for com.intellij.json.JsonFileType: the JSON file type (.json), shown as text here.
package com.intellij.json;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public final class JsonFileType implements FileType {
    public static final JsonFileType INSTANCE = new JsonFileType();

    public String getName() {
        return "JSON";
    }

    public String getDescription() {
        return "JSON";
    }

    public String getDefaultExtension() {
        return "json";
    }

    public Icon getIcon() {
        return null;
    }

    public boolean isBinary() {
        return false;
    }
}
