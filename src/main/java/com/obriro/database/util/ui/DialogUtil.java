/*
 * Static helpers that show modal IntelliJ message dialogs for a project: an error and an info
 * dialog with a single OK button, and a yes/no warning prompt that returns the chosen button's
 * index. The named helpers read their title and message texts from DatabaseDynamicBundle by key
 * and pass them to these three base methods, so callers supply only the project. The private
 * constructor keeps the class from being instantiated.
 */
package com.obriro.database.util.ui;

import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DialogUtil {

    private static final String[] OPTIONS_OK = new String[]{"OK"};

    private static final String[] OPTIONS_YES_NO = new String[]{"Yes", "No"};

    private static final String[] OPTIONS_YES_CANCEL = new String[]{"Yes", "No", "Cancel"};

    private static final DatabaseDynamicBundle bundle = DatabaseDynamicBundle.INSTANCE;

    private DialogUtil() {
        // NOP
    }

    public static void showErrorDialog(@Nullable Project project, @Nullable String title,
                                       @Nullable String message) {
        // A missing project, title or message, or an empty message, makes the call a silent no-op,
        // with no dialog and no exception.
        if (project != null && title != null && message != null && !message.isEmpty()) {
            Messages.showDialog(project, message, title, OPTIONS_OK, 0, AllIcons.General.Error);
        }
    }

    public static void showInfoDialog(@Nullable Project project, @Nullable String title,
                                      @Nullable String message) {
        // Same guard as the error dialog: nothing is shown unless a project, a title and a
        // non-empty message are all present.
        if (project != null && title != null && message != null && !message.isEmpty()) {
            Messages.showDialog(project, message, title, OPTIONS_OK, 0, AllIcons.General.Information);
        }
    }

    /**
     * Unlike the two dialogs above, this makes no null check; the result is the index of the
     * pressed button in OPTIONS_YES_NO, so 0 means Yes and 1 means No, and Yes is the default
     * button.
     */
    public static int showYesNoDialog(@Nullable Project project, @Nullable String title,
                                      @Nullable String message) {
        return Messages.showDialog(project, message, title, OPTIONS_YES_NO, 0, AllIcons.General.Warning);
    }

    /**
     * Uses fixed English texts instead of bundle keys and returns 0 when the user picks Yes.
     */
    public static int showDisconnectSessionAlertDialog(Project project) {
        return showYesNoDialog(
            project,
            "Confirm disconnect",
            "You are about to disconnect the database session. In case you have any unsaved data in it, they will be " +
                "lost. Continue?");
    }

    public static void showDataSourceNotFoundError(@NotNull Project project) {
        String title = bundle.getMessage("dialogUtil.datasource.not.found"),
            message = bundle.getMessage("dialogUtil.datasource.not.found");
        showErrorDialog(project, title, message);
    }

    public static void showFileEmptyError(@NotNull Project project) {
        String title = bundle.getMessage("database.datasource.error"),
            message = bundle.getMessage("dialogUtil.fileIsEmpty");
        showErrorDialog(project, title, message);
    }

    public static void showNoSessionError(@NotNull Project project) {
        String title = bundle.getMessage("dialogUtil.noSession.title"),
            message = bundle.getMessage("dialogUtil.noSession.message");
        showErrorDialog(project, title, message);
    }

    public static void showSessionDisposedError(@NotNull Project project) {
        String title = bundle.getMessage("dialogUtil.sessionDisposed.title"),
            message = bundle.getMessage("dialogUtil.sessionDisposed.message");
        showErrorDialog(project, title, message);
    }

    public static int showWantToConnectDialog(@NotNull Project project) {
        String title = bundle.getMessage("dialogUtil.wantToConnect.title"),
            message = bundle.getMessage("dialogUtil.wantToConnect.message");
        return showYesNoDialog(project, title, message);
    }

}
