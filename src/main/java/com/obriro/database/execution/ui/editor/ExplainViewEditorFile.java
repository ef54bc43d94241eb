package com.obriro.database.execution.ui.editor;

import com.obriro.database.execution.ui.explain.ExplainView;

import org.jetbrains.annotations.NotNull;

/**
 * Editor tab file of a explain plan.
 */
public class ExplainViewEditorFile extends ResultViewFile {
    public ExplainViewEditorFile(@NotNull ExplainView viewer) {
        super(viewer);
    }
}
