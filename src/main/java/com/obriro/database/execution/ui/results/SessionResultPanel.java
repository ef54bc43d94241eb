/*
 * Displays one database session's results and message log inside the IDE by listening to that
 * session's execution, statement, fetch, edit and session events. Each event becomes a line in a
 * console, an IDE notification balloon, or both. Successful statements also get a result viewer,
 * placed either in a tab of this panel or in an editor tab depending on the context and the plugin
 * settings. The tab set is built lazily by createUI; submitResult and submitError call it first,
 * while focusOnConsole and attachResultViewer expect it to have run already. Balloons record the
 * console position at the moment they are raised so that their "Show in Message Log" action can
 * scroll back to that text later.
 */
package com.obriro.database.execution.ui.results;

import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.ResultViewer;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution.ui.editor.ResultViewEditor;
import com.obriro.database.execution.ui.editor.ResultViewFile;
import com.obriro.database.execution.ui.explain.ExplainView;
import com.obriro.database.execution.ui.mongo.MongoCollectionView;
import com.obriro.database.execution.ui.service.DatabaseServiceContributor;
import com.obriro.database.execution.ui.session.TransactionIsolationLevel;
import com.obriro.database.execution2.DatabaseEditCancelledResult;
import com.obriro.database.execution2.DatabaseEditCompletedResult;
import com.obriro.database.execution2.DatabaseEditFailedResult;
import com.obriro.database.execution2.DatabaseEditListener;
import com.obriro.database.execution2.DatabaseEditResult;
import com.obriro.database.execution2.DatabaseExecutionListener;
import com.obriro.database.execution2.DatabaseExecutionResult;
import com.obriro.database.execution2.DatabaseExecutionService;
import com.obriro.database.execution2.DatabaseFetchListener;
import com.obriro.database.execution2.DatabaseFetchResult;
import com.obriro.database.execution2.DatabaseInteractionResult;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionConfig;
import com.obriro.database.execution2.DatabaseSessionListener;
import com.obriro.database.execution2.mongo.MongoCollectionDataResult;
import com.obriro.database.execution2.util.WrapperListenerAdapter;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.settings.DatabasePluginSettings;
import com.obriro.database.settings.UseTabViewPolicy;
import com.obriro.database.util.DataSourceUtil;
import com.obriro.database.util.ServiceWindowUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.execution.services.ServiceViewManager;
import com.intellij.ide.ActivityTracker;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBPanel;

import java.awt.BorderLayout;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionResultPanel extends JBPanel<SessionResultPanel> implements Disposable.Default,
        DatabaseExecutionListener, DatabaseSessionListener, DatabaseFetchListener, DatabaseEditListener {

    public static final int MAX_RESULT_TAB_LENGTH = 20;
    /**
     * Caps the XML-escaped SQL shown in a balloon body at 5000 characters; longer statements are
     * cut with an ellipsis by StringUtil.shortenTextWithEllipsis.
     */
    public static final int MAX_BALLON_TEXT_LENGTH = 5000;

    private final Project project;
    private final DatabaseSession session;
    /**
     * Created in the constructor and registered with Disposer under this panel, so it is disposed
     * together with the panel.
     */
    private final SimpleConsole console;
    /**
     * Stays null until createUI runs; any method that touches tabs before that would fail.
     */
    private SessionTabbedResults tabs;

    /**
     * Guards createUI so the tabbed component is created and added to the layout only once,
     * however many results arrive.
     */
    private boolean init = false;

    public SessionResultPanel(@NotNull Project project, @NotNull DatabaseSession session) {
        this.project = project;
        this.console = new SimpleConsole(project);

        this.session = session;
        // The panel registers itself on the session through WrapperListenerAdapter rather than
        // directly, so session events reach the DatabaseSessionListener methods below through that
        // wrapper.
        this.session.addSessionListener(WrapperListenerAdapter.invokeLaterInAnyState(DatabaseSessionListener.class, this));

        // setBorder is overridden below with an empty body, so this call changes nothing; the
        // panel keeps whatever border it already had.
        setBorder(null);
        setLayout(new BorderLayout());
        Disposer.register(this, console);
    }

    /**
     * Idempotent: the first call builds SessionTabbedResults from the shared project, session and
     * console and puts it in the center; later calls return immediately because init is set.
     */
    public void createUI() {
        if (init) {
            return;
        }
        tabs = new SessionTabbedResults(project, session, console);
        add(tabs, BorderLayout.CENTER);
        init = true;
    }

    public SimpleConsole getConsole() {
        return console;
    }

    /**
     * Ignores every border passed in, including the null set by the constructor.
     */
    @Override
    public void setBorder(Border border) {
    }

    /**
     * Turns one completed statement into viewers and notifications. Select results get a DataGrid,
     * or an ExplainView when the context carries an explain-analyze option in JSON format. Update
     * results are reported and then released through DatabaseExecutionService. After the loop, in
     * panel mode only, the last created tab is selected, the matching service view node is
     * selected, and focus returns to the editor.
     */
    public void submitResult(@NotNull DatabaseExecutionResult.StatementCompletedResult results,
                             @NotNull ExecutionContext executionContext) {
        createUI();

        // Throws IllegalStateException when the result's statement index has no executable in the
        // context; see getExecutable.
        Executable executable = getExecutable(results, executionContext);
        String sql = executable.getSql();

        // Starts at the console tab, so when a statement yields only update results the console is
        // selected. Each select result shown in the panel overwrites this value with its new tab
        // index, which means that with two select results the second tab ends up selected.
        int addedIndex = 1; // console tab index
        // Counts all operation results, not just selects. notify* uses it to decide whether to
        // number a result: with one result the prefix is "Result: ", with more it becomes "Result
        // N: ".
        int resultsSize = results.getOperationResults().size();

        boolean openInEditorTab = isOpenResultInEditor(executionContext);
        // Only consulted on the editor-tab path; in panel mode the value is computed but not
        // passed anywhere.
        boolean holdEditorFocus = isHoldEditorFocus(openInEditorTab, executionContext);
        // Both conditions are needed: the option must be present and must request JSON output
        // before the plan table view replaces the normal grid.
        boolean showPlanTable = executionContext.get(ExecutionContext.EXPLAIN_ANALYZE_OPTION) != null
                && executionContext.get(ExecutionContext.EXPLAIN_ANALYZE_OPTION).jsonFormat();

        for (DatabaseExecutionResult.OperationResult result : results.getOperationResults()) {
            if (result instanceof DatabaseExecutionResult.SelectOperationResult selectResult) {
                ResultViewer resultViewer = showPlanTable
                        ? new ExplainView(selectResult, executionContext, executable)
                        : new DataGrid(selectResult, executionContext, executable);
                if (openInEditorTab) {
                    openInEditorTab(resultViewer, holdEditorFocus);
                } else {
                    addedIndex = tabs.createResultTab(resultViewer);
                }
                // Runs for both placements, so the console line and balloon appear whether the
                // viewer went to an editor tab or to a panel tab.
                notifySelectResult(executionContext, selectResult, sql, resultsSize);
            }
            if (result instanceof DatabaseExecutionResult.UpdateOperationResult updateResult) {
                notifyUpdateResult(executionContext, updateResult, sql, resultsSize);
                // The update's key is released right after reporting, since nothing in this panel
                // keeps a viewer for it; select results are not released here.
                DatabaseExecutionService.getInstance(project).disposeResult(updateResult.getKey());
            }
        }

        // results opened in editor tabs leave the current tab of the results window unchanged
        if (!openInEditorTab) {
            tabs.setSelectedIndex(addedIndex);
            // Execution types that come from a source file select that file's node in the service
            // view; all others select the session's node.
            if (executionContext.getType().hasOriginalSourceFile()) {
                ServiceViewManager.getInstance(project).select(executionContext.getVirtualFile(),
                        DatabaseServiceContributor.class, true, false);
            } else {
                ServiceViewManager.getInstance(project).select(executionContext.getSession(),
                        DatabaseServiceContributor.class, true, false);
            }
            // Moves focus back to the focused editor's file so that the cursor stays in the editor
            // after the results window has been updated.
            backToEditorWithCursor();
        }
    }

    /**
     * Moves the viewer into its ResultViewFile and opens that file through the editor manager.
     * When holdEditorFocus is true the new tab is neither made current nor focused, so the user's
     * editor keeps the caret.
     */
    private void openInEditorTab(@NotNull ResultViewer viewer, boolean holdEditorFocus) {
        // open viewer as a editor tab
        ResultViewFile editorFile = viewer.getResultViewFile();
        viewer.moveToEditorTab(editorFile);

        FileEditorManagerEx manager = (FileEditorManagerEx) FileEditorManager.getInstance(project);
        FileEditorOpenOptions options = new FileEditorOpenOptions()
                .withSelectAsCurrent(!holdEditorFocus)
                .withRequestFocus(!holdEditorFocus);
        // don't wait for the editor composite to finish opening
        try {
            // Sets the private waitForCompositeOpen flag of the options to false by reflection. If
            // the field does not exist or cannot be written, the exception is caught and the
            // options are used exactly as built above.
            Field selectAsCurrent = FileEditorOpenOptions.class.getDeclaredField("waitForCompositeOpen");
            selectAsCurrent.setAccessible(true);
            selectAsCurrent.set(options, false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
        // A null window lets the editor manager choose where to open the file; the options decide
        // selection and focus.
        manager.openFile(editorFile, null, options);
    }

    private void notifyUpdateResult(@NotNull ExecutionContext executionContext,
                                    @NotNull DatabaseExecutionResult.UpdateOperationResult updateResult,
                                    @NotNull String sql, int resultsSize) {
        // The balloon is shown before the console line is written so that it captures the offset
        // where the "rows updated" line is about to start; "Show in Message Log" later scrolls to
        // that spot.
        showUpdateResultBallon(updateResult, executionContext, sql, resultsSize);
        // Example: with two results, an update at result index 1 and 5 rows, this writes "Result
        // 2: 5 rows updated"; with a single result it writes "Result: 5 rows updated".
        console.writeSuccess(String.format("%s%d rows updated", fetchResultNumber(resultsSize, updateResult.getKey()), updateResult.getUpdateCount()));
    }

    private void notifySelectResult(@NotNull ExecutionContext executionContext,
                                    @NotNull DatabaseExecutionResult.SelectOperationResult selectResult,
                                    @NotNull String sql, int resultsSize) {
        // Opening a table writes no console line and raises no balloon for its select result; the
        // viewer is still created by submitResult.
        if (executionContext.getType() == ExecutionType.OPEN_DATABASE_TABLE) {
            return;
        }
        // Same numbering as for updates; a lone select writes "Result: rows selected".
        console.writeSuccess(String.format("%srows selected", fetchResultNumber(resultsSize, selectResult.getKey())));
        showSelectResultBallon(selectResult, executionContext, sql, resultsSize);
    }

    private void showErrorBallon(@NotNull DatabaseExecutionResult.StatementFailedResult results,
                                 @NotNull ExecutionContext context) {
        // Offset and clear epoch are read before submitError writes the error line, so they point
        // at the start of that line in the current console generation.
        int offset = console.getCurrentOffset();
        int clearEpoch = console.getClearEpoch();

        Executable executable = getExecutable(results, context);
        String sql = executable.getSql();
        // The SQL is escaped before being wrapped in bold tags, so characters such as "<" in the
        // statement are shown as text rather than parsed as markup by the balloon.
        String shortSql = "<b>" + StringUtil.shortenTextWithEllipsis(StringUtil.escapeXmlEntities(sql), MAX_BALLON_TEXT_LENGTH, 0, true) + "</b>";

        NotificationGroupManager.getInstance().getNotificationGroup("Database Result Notification")
                .createNotification("Execution failed", shortSql, NotificationType.ERROR)
                .addAction(new BackgroundAction("Show in Message Log", "Show in message log", null) {
                    @Override
                    public void actionPerformed(@NotNull AnActionEvent e) {
                        // The balloon can outlive the session; once the session is disposed the
                        // action shows a dialog and does nothing else.
                        if (context.getSession().isDisposed()) {
                            DialogUtil.showInfoDialog(project, "Session was disposed", "Session was disposed");
                            return;
                        }
                        focusOnConsole(offset, clearEpoch);
                        ServiceWindowUtil.openContextServiceNode(context);
                    }
                }).notify(project);
    }

    private void showUpdateResultBallon(@NotNull DatabaseExecutionResult.UpdateOperationResult updateResult,
                                        @NotNull ExecutionContext context,
                                        @NotNull String sql, int resultsSize) {

        // Captured here, before notifyUpdateResult writes its console line; see focusOnConsole for
        // how a later clear invalidates them.
        int offset = console.getCurrentOffset();
        int clearEpoch = console.getClearEpoch();

        int updateCount = updateResult.getUpdateCount();
        int resultNumber = updateResult.getKey().getResultIndex();
        String shortSql = "<b>" + StringUtil.shortenTextWithEllipsis(StringUtil.escapeXmlEntities(sql), MAX_BALLON_TEXT_LENGTH, 0, true) + "</b>";
        // The result number is index + 1 and is shown only when the statement produced more than
        // one result; with a single result the slot is left empty.
        String text = String.format("%d total row(s) updated as the result %s of SQL: <br /> %s",
                updateCount, resultsSize == 1 ? "" : " " + (resultNumber + 1), shortSql);

        NotificationGroupManager.getInstance().getNotificationGroup("Database Result Notification")
                .createNotification("Update successful", text, NotificationType.INFORMATION)
                .addAction(new BackgroundAction("Show in Message Log", "Show in message log", null) {
                    @Override
                    public void actionPerformed(@NotNull AnActionEvent e) {
                        if (context.getSession().isDisposed()) {
                            DialogUtil.showInfoDialog(project, "Session was disposed", "Session was disposed");
                            return;
                        }
                        ServiceWindowUtil.openContextServiceNode(context);
                        focusOnConsole(offset, clearEpoch);
                    }
                }).notify(project);
    }

    /**
     * Unlike the update and error balloons, this one records no console offset; its action opens
     * the result itself through showResultBallon.
     */
    private void showSelectResultBallon(@NotNull DatabaseExecutionResult.SelectOperationResult selectResult,
                                        @NotNull ExecutionContext context,
                                        @NotNull String sql, int resultsSize) {
        int resultNumber = selectResult.getKey().getResultIndex();
        String shortSql = "<b>" + StringUtil.shortenTextWithEllipsis(StringUtil.escapeXmlEntities(sql), MAX_BALLON_TEXT_LENGTH, 0, true) + "</b>";
        // Example: resultsSize 3 and result index 1 give "The result 2 ready for SQL:" followed by
        // the bolded SQL; resultsSize 1 gives "The result ready for SQL:".
        String text = String.format("The result%s ready for SQL:<br />%s", resultsSize == 1 ? "" : " " + (resultNumber + 1), shortSql);
        showResultBallon(selectResult.getKey(), context, "Database Result Notification", "Query successful", text);
    }

    /**
     * Shared by SQL selects and Mongo collection opens. The key is any object whose equals matches
     * a viewer's result key, so lookups rely on equals of the key type.
     */
    private void showResultBallon(@NotNull Object key,
                                  @NotNull ExecutionContext context,
                                  @NotNull String group,
                                  @NotNull String title,
                                  @NotNull String text) {
        NotificationGroupManager.getInstance().getNotificationGroup(group)
                .createNotification(title, text, NotificationType.INFORMATION)
                .addAction(new BackgroundAction("Open Result", "Open result", null) {
                    @Override
                    public void actionPerformed(@NotNull AnActionEvent e) {
                        // An open editor tab holding the viewer with this key wins: it is reopened
                        // with focus and the action stops there.
                        FileEditorManager editorManager = FileEditorManager.getInstance(project);
                        FileEditor[] allEditors = FileEditorManager.getInstance(project).getAllEditors();
                        for (FileEditor editor : allEditors) {
                            if (editor instanceof ResultViewEditor) {
                                ResultViewEditor resultViewerEditor = (ResultViewEditor) editor;
                                if (resultViewerEditor.getViewer().getResultKey().equals(key)) {
                                    editorManager.openFile(resultViewerEditor.getFile(), true);
                                    return;
                                }
                            }
                        }
                        // Falls back to the panel's own tabs. When a tab with the key is found,
                        // the service node is opened as long as the session is still alive; a
                        // disposed session only shows a dialog.
                        boolean serviceTabExist = focusOnResult(key);
                        if (serviceTabExist) {
                            if (context.getSession().isDisposed()) {
                                DialogUtil.showInfoDialog(project, "Session was disposed", "Session was disposed");
                                return;
                            }
                            ServiceWindowUtil.openContextServiceNode(context);
                        } else {
                            // Reached when neither an editor tab nor a panel tab holds the key,
                            // for example after the user closed the result.
                            DialogUtil.showInfoDialog(project, "Results not found", "Results not found, perhaps they were closed");
                        }
                    }
                }).notify(project);
    }

    /**
     * Negative offset or clear epoch is treated as "no position" and ignored. If the console has
     * been cleared since the values were captured, the epochs differ and a dialog is shown instead
     * of scrolling to text that no longer exists.
     */
    public void focusOnConsole(int offset, int clearEpoch) {
        if (offset < 0 || clearEpoch < 0) {
            return;
        }
        if (clearEpoch == console.getClearEpoch()) {
            // Tab index 1 is the console tab, the same index that submitResult starts from.
            tabs.setSelectedIndex(1);
            console.scrollTo(offset);
            // Highlights a fixed 27 characters starting at the remembered offset.
            console.getEditor().getSelectionModel().setSelection(offset, offset + 27);
        } else {
            DialogUtil.showInfoDialog(project, "Message log was cleared", "Message log was cleared, text not found");
        }
    }

    /**
     * Needs createUI to have run; tabs is null before that.
     */
    public void focusOnConsole() {
        tabs.setSelectedIndex(1);
    }

    /**
     * SessionTabbedResults reports -1 when no tab holds the key; any other value counts as found.
     */
    private boolean focusOnResult(@NotNull Object key) {
        return tabs.focusOnResult(key) != -1;
    }

    /**
     * Editor-tab mode: the editor keeps focus unless the alwaysFocusOnResult setting is on or the
     * type is MARKER, OPEN_DATABASE_TABLE or EXPLAIN_MARKER, which take focus. Panel mode: only
     * CURSOR and SELECTED executions report holding focus. For example, a MARKER run in editor-tab
     * mode with the setting off returns false, so the new tab is selected and focused.
     */
    private boolean isHoldEditorFocus(boolean openInEditorTab, @NotNull ExecutionContext executionContext) {
        ExecutionType type = executionContext.getType();
        if (openInEditorTab) {
            boolean alwaysFocusOnResult = DatabasePluginSettings
                    .getInstance().getState().alwaysFocusOnResult;
            if (alwaysFocusOnResult) {
                return false;
            }
            return type != ExecutionType.MARKER
                    && type != ExecutionType.OPEN_DATABASE_TABLE
                    && type != ExecutionType.EXPLAIN_MARKER;
        }
        return type == ExecutionType.CURSOR || type == ExecutionType.SELECTED;
    }

    /**
     * BY_SETTINGS follows the tab view policy, BY_SETTINGS_INVERTED flips it, and the explicit
     * targets answer directly. A missing target matches none of the constants, so results then go
     * to the panel.
     */
    private boolean isOpenResultInEditor(@NotNull ExecutionContext executionContext) {
        ExecutionContext.ResultsTarget resultsTarget = executionContext.get(ExecutionContext.RESULT_TARGET);
        DatabasePluginSettings.State currentSettings = DatabasePluginSettings.getInstance().getState();

        if (resultsTarget == ExecutionContext.ResultsTarget.BY_SETTINGS) {
            return currentSettings.useTabViewPolicy == UseTabViewPolicy.EDITOR_TABS;
        } else if (resultsTarget == ExecutionContext.ResultsTarget.BY_SETTINGS_INVERTED) {
            return currentSettings.useTabViewPolicy != UseTabViewPolicy.EDITOR_TABS;
        } else {
            return resultsTarget == ExecutionContext.ResultsTarget.EDITOR_TAB;
        }
    }

    /**
     * Adds a viewer built elsewhere as a new tab and selects it. tabs must already exist because
     * createUI is not called here. The service view selection uses the same file-or-session rule
     * as submitResult, but with a true last argument.
     */
    public void attachResultViewer(ResultViewer viewer) {
        ExecutionContext context = viewer.getExecutionContext();
        int addedIndex = tabs.createResultTab(viewer);
        tabs.setSelectedIndex(addedIndex);
        if (viewer.getExecutionContext().getType().hasOriginalSourceFile()) {
            ServiceViewManager.getInstance(project).select(context.getVirtualFile(),
                    DatabaseServiceContributor.class, true, true);
        } else {
            ServiceViewManager.getInstance(project).select(context.getSession(),
                    DatabaseServiceContributor.class, true, true);
        }
    }

    private void backToEditorWithCursor() {
        // return to editor
        FileEditorManager editorManager = FileEditorManager.getInstance(project);
        FileEditor focusedEditor = editorManager.getFocusedEditor();
        // Does nothing when no editor has focus or the focused editor has no file.
        if (focusedEditor != null && focusedEditor.getFile() != null) {
            VirtualFile file = focusedEditor.getFile();
            editorManager.openFile(file, true);
            // Called after reopening so that the file's tab presentation is refreshed.
            editorManager.updateFilePresentation(file);
        }
    }

    @NotNull
    private Executable getExecutable(@NotNull DatabaseExecutionResult.StatementResult result,
                                     @NotNull ExecutionContext context) {
        // The statement index points into the context's executable list. Example: with 3
        // executables, index 2 returns the last one and index 3 throws.
        int statementIndex = result.getKey().getStatementIndex();
        if (statementIndex > context.getExecutables().size() - 1) {
            throw new IllegalStateException("Executable not found in result");
        }
        return context.getExecutables().get(statementIndex);
    }

    public void submitError(@NotNull DatabaseExecutionResult.StatementFailedResult result,
                            @NotNull ExecutionContext executionContext) {
        // Errors that arrive after the project has been disposed are dropped before any UI is
        // created.
        if (project.isDisposed()) {
            return;
        }
        createUI();
        // The balloon goes first so it captures the console offset of the error line written next.
        showErrorBallon(result, executionContext);
        console.writeError("Statement execution failed: " + result.getException().getMessage());
        // Always switches to the console tab so the failure message is visible, even when result
        // tabs are open.
        tabs.setSelectedIndex(1);
        ExecutionType type = executionContext.getType();
        if (type.hasOriginalSourceFile()) {
            ServiceViewManager.getInstance(project).select(executionContext.getVirtualFile(),
                    DatabaseServiceContributor.class, true, false);
        } else {
            ServiceViewManager.getInstance(project).select(executionContext.getSession(),
                    DatabaseServiceContributor.class, true, false);
        }
    }

    @Override
    public void onExecutionStarted(@NotNull Long executionUniqueId, @Nullable Object userContext) {
        // Events whose user context is not an ExecutionContext write nothing.
        if (userContext instanceof ExecutionContext context) {
            if (context.getType() == ExecutionType.MONGO_OPEN_COLLECTION) {
                BasicElement basicElement = context.get(ExecutionContext.BASIC_ELEMENT);
                // Reads the element from the context without a null check, so
                // MONGO_OPEN_COLLECTION executions are expected to carry a BASIC_ELEMENT.
                console.writeInfo("Opening collection '" + basicElement.getName() + "'");
            } else {
                console.writeInfo("Start execution with id = " + executionUniqueId);
            }
        }
    }

    @Override
    public void onExecutionCompleted(@NotNull DatabaseInteractionResult result) {
        if (result instanceof DatabaseExecutionResult databaseExecutionResult) {
            // A run counts as "with errors" if any one of its statement results failed; the
            // summary line is then written as an error instead of info.
            boolean hasErrors = databaseExecutionResult.getStatementResults().stream()
                    .anyMatch(r -> r instanceof DatabaseExecutionResult.StatementFailedResult);
            String consoleInfo = String.format("Execution with id = %d completed%s", databaseExecutionResult.getExecutionUniqueId(),
                    hasErrors ? " with errors" : "");
            if (hasErrors) {
                console.writeError(consoleInfo);
            } else {
                console.writeInfo(consoleInfo);
            }
        }

        if (result instanceof MongoCollectionDataResult mongoCollectionDataResult) {
            // For Mongo results the user context is cast straight to ExecutionContext, so such
            // results must carry one.
            ExecutionContext context = (ExecutionContext) result.getUserContext();
            if (context.getType() == ExecutionType.MONGO_OPEN_COLLECTION) {
                ResultViewer resultViewer = new MongoCollectionView(project, mongoCollectionDataResult);
                // Mongo collections always open in an editor tab and take focus, whatever the
                // result-target setting says.
                openInEditorTab(resultViewer, false);
                BasicElement basicElement = context.get(ExecutionContext.BASIC_ELEMENT);
                // Falls back to "<unknown>" when the context has no element, unlike
                // onExecutionStarted, which dereferences it directly.
                String text = "Collection '%s' was opened successfully"
                        .formatted(basicElement == null ? "<unknown>" : basicElement.getDisplayName());
                showResultBallon(mongoCollectionDataResult.getResultKey(),
                        mongoCollectionDataResult.getUserContext(),
                        "Mongo Interaction", "Successful interaction with Mongo",
                        text);
                console.writeSuccess(text);
            }
        }

        // Runs for every completed interaction, whichever branch matched, so IDE actions
        // re-evaluate their state.
        ActivityTracker.getInstance().inc();
    }

    @Override
    public void onExecutionCancelled(@NotNull DatabaseInteractionResult result) {
        NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                .createNotification("Execution canceled", NotificationType.WARNING)
                .notify(project);
        // Cancellation is reported to the console as info, not as an error.
        console.writeInfo("Execution canceled by user");
        ActivityTracker.getInstance().inc();
    }

    @Override
    public void onExecutionFailed(@NotNull Throwable cause, @Nullable Object userContext) {
        // Only failures of MONGO_OPEN_COLLECTION are reported here; other failed executions
        // produce no output from this method.
        if (userContext instanceof ExecutionContext context) {
            ExecutionType type = context.getType();
            if (type == ExecutionType.MONGO_OPEN_COLLECTION) {
                NotificationGroupManager.getInstance().getNotificationGroup("Mongo Interaction")
                        .createNotification("Interaction with Mongo failed: %s"
                                .formatted(cause.getMessage()), NotificationType.ERROR)
                        .notify(project);
                console.writeError("Interaction with Mongo failed: %s"
                        .formatted(cause.getMessage()));
            }
        }
    }

    @Override
    public void onStatementStarted(DatabaseExecutionResult.@NotNull StatementResultKey statementKey, @Nullable Object userContext) {
        if (userContext instanceof ExecutionContext context) {
            int statementIndex = statementKey.getStatementIndex();
            // An index past the end of the executable list is skipped silently instead of throwing
            // as getExecutable does.
            if (statementIndex < context.getExecutables().size()) {
                Executable executable = context.getExecutables().get(statementIndex);
                // For statements whose parameters were substituted natively, both the original
                // text and the substituted SQL are logged.
                if (executable.isNativeParams()) {
                    String sql = executable.getSql();
                    String plainText = executable.getPlainText();

                    console.writeInfo("Start execution of statement with parameters");
                    console.writeInfo("Original statement: " + plainText);
                    console.writeInfo("Statement with parameters replaced: " + sql);
                } else {
                    console.writeInfo("Start execution of statement: " + executable.getSql());
                }

                // Parameter values are logged through toString, so a null value in the list would
                // fail at this point.
                List<String> params = executable.getParams().stream().map(Object::toString).toList();
                List<String> paramNames = executable.getParamsNames();

                List<String> addedParams = new ArrayList<>();
                // Numbers anonymous "?" parameters in order of appearance, starting at 1.
                int queryParamsCount = 1;
                if (!params.isEmpty()) {
                    StringBuilder paramsString = new StringBuilder("Statement parameters: ");
                    // Without names, values are joined on one line, for example "Statement
                    // parameters: 1, abc".
                    if (paramNames.isEmpty()) {
                        paramsString.append(String.join(", ", params));
                    } else {
                        for (int i = 0; i < params.size(); i++) {
                            String name = paramNames.get(i);
                            String value = params.get(i);
                            // Named parameters are printed only the first time their name appears.
                            // "?" is never added to addedParams, so every positional one is
                            // printed with its own number. Example: names [":id", "?", ":id", "?"]
                            // with values [7, a, 7, b] print ":id => 7", "? #1 => a" and "? #2 =>
                            // b".
                            if (!addedParams.contains(name)) {
                                if (!name.equals("?")) {
                                    addedParams.add(name);
                                } else {
                                    name = name + " #" + queryParamsCount;
                                    queryParamsCount++;
                                }
                                paramsString.append("\n");
                                paramsString.append("\t");
                                paramsString.append(name).append(" => ").append(value);
                            }
                        }
                    }
                    console.writeInfo(paramsString.toString());
                }
            }
        }
    }

    @Override
    public void onStatementCompleted(DatabaseExecutionResult.@NotNull StatementCompletedResult result, @Nullable Object userContext) {
        // Skips disposed projects and callers that pass no ExecutionContext, so no viewers or
        // console lines are produced for them.
        if (project.isDisposed() || !(userContext instanceof ExecutionContext context)) {
            return;
        }
        // Refinements of an open table do not create new viewers or notifications, but they still
        // log warnings and timing below.
        if (context.getType() != ExecutionType.OPEN_DATABASE_TABLE_REFINEMENT) {
            submitResult(result, context);
        }
        printWarnings(result.getWarning());
        // Chooses the completion message: when at least one update is present, the summed row
        // count is appended.
        boolean hasUpdates = result.getOperationResults().stream().anyMatch(r -> r instanceof DatabaseExecutionResult.UpdateOperationResult);
        if (hasUpdates) {
            console.writeSuccess(String.format("Statement execution completed. Execution time: %d ms. Total updated rows: %d",
                    result.getExecutionTime().toMillis(), calculateTotalUpdatedRows(result)));
        } else {
            console.writeSuccess(String.format("Statement execution completed. Execution time: %d ms", result.getExecutionTime().toMillis()));
        }
        ActivityTracker.getInstance().inc();
    }

    @Override
    public void onStatementFailed(DatabaseExecutionResult.@NotNull StatementFailedResult result, @Nullable Object userContext) {
        // A null context is ignored. Any other non-null value is cast to ExecutionContext, so
        // callers must pass one.
        if (userContext == null) {
            return;
        }
        submitError(result, (ExecutionContext) userContext);
        ActivityTracker.getInstance().inc();
    }

    /**
     * Warnings are printed before the summary so they appear above the "Fetched N rows" line in
     * the console.
     */
    @Override
    public void onFetchCompleted(@NotNull DatabaseFetchResult result, @NotNull DatabaseExecutionResult.SelectOperationResult selectOperationResult, @Nullable Object userContext) {
        printWarnings(result.getWarning());
        console.writeSuccess(String.format("Fetched %d rows. Fetch time = %d ms", result.getRows().size(), result.getFetchTime().toMillis()));
    }

    @Override
    public void onFetchFailed(DatabaseExecutionResult.@NotNull OperationResultKey resultKey, @NotNull SQLException exception, @Nullable Object userContext) {
        // Only the exception message is logged; no balloon is raised for fetch failures.
        console.writeError("Fetch failed: " + exception.getMessage());
    }

    @Override
    public void onTransactionCommit(@NotNull DatabaseSession session) {
        // Session and data source names are escaped for the balloon, which renders markup such as
        // the italic tags, but go unescaped into the plain console text.
        String dataSourceName = DataSourceUtil.getDataSourceDisplayNameBySession(project, session);
        NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                .createNotification("Transaction committed for session <i>\"%s\"</i> of data source \"%s\""
                        .formatted(StringUtil.escapeXmlEntities(session.getName()), StringUtil.escapeXmlEntities(dataSourceName)),
                        NotificationType.INFORMATION).notify(project);
        console.writeSuccess("Transaction committed. (Session: '" + session.getName() + "', Data source: '" + dataSourceName + "')");
    }

    @Override
    public void onTransactionRollback(@NotNull DatabaseSession session) {
        String dataSourceName = DataSourceUtil.getDataSourceDisplayNameBySession(project, session);
        NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                .createNotification("Transaction rolled back for session <i>\"%s\"</i> of data source \"%s\""
                        .formatted(StringUtil.escapeXmlEntities(session.getName()), StringUtil.escapeXmlEntities(dataSourceName)),
                        NotificationType.INFORMATION).notify(project);
        console.writeSuccess("Transaction rolled back. (Session: '" + session.getName() + "', Data source: '" + dataSourceName + "')");
    }

    @Override
    public void onConfigChanged(@NotNull DatabaseSession session, @NotNull DatabaseSessionConfig config, @NotNull DatabaseSessionConfig changes, @NotNull Map<DatabaseSessionConfig.KeyId, Throwable> failures) {
        StringBuilder keyValue = new StringBuilder();

        String dataSourceName = DataSourceUtil.getDataSourceDisplayNameBySession(project, session);
        // changes is iterated as key/value entries. Each pair is appended as "KEY = value; ". For
        // example, turning off auto commit and setting isolation gives "AUTO_COMMIT = false;
        // TRANSACTION_ISOLATION = <level>; ".
        for (Map.Entry<DatabaseSessionConfig.KeyId, Object> entry : changes) {
            DatabaseSessionConfig.KeyId key = entry.getKey();
            Object value = entry.getValue();
            if (key == DatabaseSessionConfig.KeyId.AUTO_COMMIT) {
                // The balloon wording is taken from changes.getAutoCommit rather than from the
                // entry value.
                Boolean autoCommit = changes.getAutoCommit();
                NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                        .createNotification("Auto commit turned " + (autoCommit ? "ON" : "OFF")
                                + " for session <i>\"%s\"</i> of data source \"%s\"".formatted(StringUtil.escapeXmlEntities(session.getName()), StringUtil.escapeXmlEntities(dataSourceName)),
                                NotificationType.INFORMATION).notify(project);
            }
            if (key == DatabaseSessionConfig.KeyId.TRANSACTION_ISOLATION) {
                // The raw integer isolation value is replaced by its TransactionIsolationLevel so
                // that the console shows the level rather than the number.
                value = TransactionIsolationLevel.fromIntValue((Integer) value);
            }
            keyValue.append(key).append(" = ").append(value).append("; ");
        }
        // With no changes the summary line is skipped, but failures are still reported one error
        // line each.
        if (!keyValue.isEmpty()) {
            console.writeInfo("Configuration (Session: '" + session.getName() + "', Data source: '" + dataSourceName + "') has been changed: " + keyValue);
        }
        for (Map.Entry<DatabaseSessionConfig.KeyId, Throwable> entry : failures.entrySet()) {
            // Each failed key gets its own error line carrying the exception message.
            console.writeError("Failed to update config (Session: '" + session.getName() + "', Data source: '" + dataSourceName + "') (" + entry.getKey().toString() + ": " + entry.getValue().getMessage());
        }
    }

    @Override
    public void onEditCompleted(@NotNull DatabaseEditCompletedResult result, @Nullable Object userContext) {
        if (project.isDisposed()) {
            return;
        }
        // Warnings come before the success message so they are not read as part of a later
        // operation.
        printWarnings(result.getWarning());
        // The false argument here differs from onPartialResult, which passes true for the same
        // message builder.
        String message = DataTableModel.getEditSuccessMessage(result, false);
        console.writeSuccess(message + " Edit time = " + result.getEditTime().toMillis() + " ms. ");

        NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                .createNotification(message, NotificationType.INFORMATION).notify(project);
        ActivityTracker.getInstance().inc();
    }

    @Override
    public void onEditFailed(@NotNull DatabaseEditFailedResult result, @Nullable Object userContext) {
        // Partial changes are reported before the failure text, so the console shows what was
        // applied and then why editing stopped.
        onPartialResult(result);
        StringBuilder message = new StringBuilder("Editing failed");
        Exception e = result.getException();
        // The exception may be null; the message then stays "Editing failed" with no suffix.
        if (e != null) {
            message.append(": ").append(e.getMessage());
        }
        console.writeError(message.toString());
        NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                .createNotification(message.toString(), NotificationType.ERROR).notify(project);
        ActivityTracker.getInstance().inc();
    }

    /**
     * Shared by the failed and cancelled paths. When the result still has changes, they are
     * reported as a warning balloon and an error-styled console line with the edit time. Warnings
     * are printed first whenever present.
     */
    private void onPartialResult(@NotNull DatabaseEditResult result) {
        if (project.isDisposed()) {
            return;
        }
        if (result.getWarning() != null) {
            printWarnings(result.getWarning());
        }
        if (result.hasChanges()) {
            String successMessage = DataTableModel.getEditSuccessMessage(result, true);
            NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                    .createNotification(successMessage, NotificationType.WARNING).notify(project);
            console.writeError(successMessage + " Edit time = " + result.getEditTime().toMillis() + " ms.");
        }
    }

    @Override
    public void onEditCancelled(@NotNull DatabaseEditCancelledResult result, @Nullable Object userContext) {
        // Same order as onEditFailed: partial changes first, then the cancellation line.
        onPartialResult(result);
        String message = "Editing cancelled";
        console.writeError(message + " Edit time = " + result.getEditTime().toMillis() + " ms.");
        NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                .createNotification(message, NotificationType.WARNING).notify(project);
        ActivityTracker.getInstance().inc();
    }

    @Override
    public void onSessionDisposed(@NotNull DatabaseSession session) {
        console.writeInfo("Session with name '" + session.getName() + "' was closed");
    }

    @Override
    public void onSessionConnected(@NotNull DatabaseSession session) {
        console.writeInfo("Session with name '" + session.getName() + "' was connected to database");
    }

    @Override
    public void onSessionDisconnected(@NotNull DatabaseSession session) {
        console.writeInfo("Session with name '" + session.getName() + "' was disconnected from database");
    }

    @Override
    public void onSessionConnectionFailed(@NotNull DatabaseSession session, @NotNull Throwable exception) {
        console.writeError("Connection failed for session with name '" + session.getName() + "': " + exception.getMessage());
    }

    /**
     * Prints all warnings to the console within a chain starting from the provided {@link SQLWarning} object.
     * Each warning's message is written to the console with a "SQL WARNING: " prefix.
     * If the warning message is null or empty, it is skipped.
     *
     * @param warning the first {@link SQLWarning} in the chain; can be null
     */
    private void printWarnings(@Nullable SQLWarning warning) {
        while (warning != null) {
            String message = warning.getMessage();

            if (message != null && !message.isEmpty()) {
                console.writeWarning("SQL WARNING: " + message);
            }

            warning = warning.getNextWarning();
        }
    }

    /**
     * Calculates the total number of rows updated across all operations in a {@link DatabaseExecutionResult.StatementCompletedResult}.
     *
     * This method iterates through all operation results in the statement completed result. For each result
     * that is an instance of {@link DatabaseExecutionResult.UpdateOperationResult}, it adds the update count
     * (number of rows affected) to the total.
     *
     * @param result the statement completed result containing operation results
     * @return the total number of rows updated across all update operations
     */
    private int calculateTotalUpdatedRows(DatabaseExecutionResult.StatementCompletedResult result) {
        int totalUpdatedRows = 0;

        for (DatabaseExecutionResult.@NotNull OperationResult operationResult : result.getOperationResults()) {
            if (operationResult instanceof DatabaseExecutionResult.UpdateOperationResult updateResult) {
                // Example: a statement with a select and two updates of 3 and 4 rows returns 7;
                // the select adds nothing.
                totalUpdatedRows += updateResult.getUpdateCount();
            }
        }

        return totalUpdatedRows;
    }

    /**
     * Writes plain info text to the console for callers outside this panel.
     */
    public void writeInfoToConsole(@NotNull String consoleOutput) {
        console.writeInfo(consoleOutput);
    }

    @NotNull
    private static String fetchResultNumber(int resultsSize, DatabaseExecutionResult.OperationResultKey updateResult) {
        String resultNumber = "Result: ";
        if (resultsSize > 1) {
            resultNumber = "Result " + (updateResult.getResultIndex() + 1) + ": ";
        }
        return resultNumber;
    }
}
