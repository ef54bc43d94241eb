// Stand-in for the IntelliJ Platform's FileEditorOpenOptions.
package com.intellij.openapi.fileEditor.impl;

public final class FileEditorOpenOptions {
    private boolean selectAsCurrent = true, requestFocus;

    public FileEditorOpenOptions withSelectAsCurrent(boolean b) {
        selectAsCurrent = b;
        return this;
    }

    public FileEditorOpenOptions withRequestFocus(boolean b) {
        requestFocus = b;
        return this;
    }

    public boolean getSelectAsCurrent() {
        return selectAsCurrent;
    }

    public boolean getRequestFocus() {
        return requestFocus;
    }
}
