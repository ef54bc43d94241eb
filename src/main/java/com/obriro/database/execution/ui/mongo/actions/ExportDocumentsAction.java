/*
 * Opens the export dialog for the collection shown in the current MongoCollectionTable, and
 * enables itself only when such a table is present and not empty.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.exportimport.MongoExportDialog;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ExportDocumentsAction extends AnAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        MongoCollectionTable collectionTable = e.getData(MongoCollectionTable.SELF);
        // getProject can return null, and the dialog needs both values, so otherwise the action
        // quietly does nothing.
        if (project != null && collectionTable != null) {
            new MongoExportDialog(project, collectionTable).show();
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        MongoCollectionTable collectionTable = e.getData(MongoCollectionTable.SELF);
        // An empty table disables the action but leaves it visible.
        e.getPresentation().setEnabled(null != collectionTable && !collectionTable.isEmpty());
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // update is run on the event dispatch thread, so the table is queried from the Swing
        // thread.
        return ActionUpdateThread.EDT;
    }
}
