// Stand-in for the IntelliJ Platform's FileEditorState: what a file editor keeps between sessions.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
}
