/*
 * Declares the single fake file type that result-view files use. It has a fixed name and
 * description, an empty default extension and a data-tables icon, and it reports text rather than
 * binary content.
 */
package com.obriro.database.execution.ui.editor;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.ex.FakeFileType;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class ResultViewFileType extends FakeFileType {
    public static final ResultViewFileType INSTANCE = new ResultViewFileType();

    public static ResultViewFileType getInstance() {
        return INSTANCE;
    }

    @NonNls
    @NotNull
    @Override
    public String getName() {
        return "ResultViewFileType";
    }

    @Override
    public @NlsContexts.Label @NotNull String getDescription() {
        return "Type for ResultView";
    }

    @Override
    public @NotNull String getDefaultExtension() {
        return "";
    }

    @Override
    public Icon getIcon() {
        return AllIcons.Nodes.DataTables;
    }

    @Override
    public boolean isBinary() {
        return false;
    }

    /**
     * Claims every file it is asked about, so matching never depends on a file's name or
     * extension.
     */
    @Override
    public boolean isMyFileType(@NotNull VirtualFile file) {
        return true;
    }
}
