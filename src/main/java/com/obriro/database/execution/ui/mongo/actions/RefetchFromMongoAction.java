/*
 * Reloads a Mongo collection table from the database, asking first when there are unsaved edits.
 * update enables the action for an editable table whose session is present and not busy, whether
 * or not the table has been modified.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import org.jetbrains.annotations.NotNull;

public class RefetchFromMongoAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if (table == null || project == null) {
            return;
        }

        // Starting at YES means an unmodified table refetches without a prompt. Only a modified
        // table asks, and any answer other than YES keeps the edits.
        int result = Messages.YES;
        if (table.getMyModel().isModified()) {
            result = DialogUtil.showYesNoDialog(project, "Unsaved Changes", "There are unsaved changes. Are you sure you want to fetch again?");
        }
        if (result == Messages.YES) {
            table.refetch();
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        e.getPresentation().setEnabled(
            table != null && !table.isReadOnly() && !checkBusy(e)
        );
    }

    /**
     * Same rule as in PushToMongoAction: a missing project or session counts as busy and disables
     * the action.
     */
    private boolean checkBusy(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return true;
        }
        DatabaseSession session = e.getData(ExecutionKeys.DATABASE_SESSION);
        if (session == null) {
            return true;
        }
        DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
        return sessionManager.isBusy(session);
    }

}
