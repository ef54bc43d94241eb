/*
 * Wraps a ResultViewer as an in-memory virtual file so the viewer can be opened as an editor tab.
 * The tab name is taken from the viewer's title at construction, and the type is the shared
 * ResultViewFileType instance. Modification state and tooltip are read from the viewer each time
 * they are asked for.
 */
package com.obriro.database.execution.ui.editor;

import com.obriro.database.execution.ui.ResultViewer;
import com.intellij.ide.actions.SplitAction;
import com.intellij.testFramework.LightVirtualFile;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

public abstract class ResultViewFile extends LightVirtualFile {
    @NotNull
    protected final ResultViewer viewer;

    public ResultViewFile(@NotNull ResultViewer viewer) {
        super(viewer.getTitle(), ResultViewFileType.getInstance(), "");
        // Flags the file so its editor tab cannot be split.
        putUserData(SplitAction.FORBID_TAB_SPLIT, true);
        this.viewer = viewer;
    }

    @NotNull
    public ResultViewer getViewer() {
        return viewer;
    }

    @Override
    public boolean shouldSkipEventSystem() {
        return true;
    }

    @Override
    protected void storeCharset(Charset charset) {  // charset is not stored
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    public boolean hasModified() {
        return getViewer().isModified();
    }

    public String getTooltipText() {
        return viewer.getTooltip();
    }
}
