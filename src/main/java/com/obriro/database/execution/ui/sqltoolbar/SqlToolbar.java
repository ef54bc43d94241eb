/*
 * Provides the toolbar panel shown above a SQL file editor, from which the user runs statements
 * against the database session bound to that file, cancels a run, commits, and connects or
 * disconnects. The bound session changes through association events from the project message bus
 * for this file, and through disposal callbacks from the session itself. An execution request is
 * checked, packed into an ExecutionContext and passed to DatabaseExecutionService together with a
 * listener that forwards callbacks to the session's result panel and to this toolbar. Those
 * callbacks write status and timing into the user data of each executed PSI statement and refresh
 * code vision so that inline hints follow progress. executionId holds the running execution's id,
 * with -1 meaning idle.
 */
package com.obriro.database.execution.ui.sqltoolbar;

import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.execution.Executable;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.runmarker.ExecutionStatus;
import com.obriro.database.execution.ui.SessionConnectOperations;
import com.obriro.database.execution.ui.session.SessionContext;
import com.obriro.database.execution.ui.sqltoolbar.actions.SqlToolbarAction;
import com.obriro.database.execution2.DatabaseExecutionListener;
import com.obriro.database.execution2.DatabaseExecutionResult;
import com.obriro.database.execution2.DatabaseExecutionService;
import com.obriro.database.execution2.DatabaseInteractionResult;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionListener;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.execution2.util.MulticastListenerAdapter;
import com.obriro.database.execution2.util.WrapperListenerAdapter;
import com.obriro.database.extensions.ExecutableFileProvider;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.codeInsight.codeVision.CodeVisionHost;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.SplitButtonAction;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.ObjectUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlToolbar extends JPanel implements
    DatabaseSessionListener,
    DatabaseSessionManager.Listener,
    DatabaseExecutionListener,
    Disposable,
    SessionConnectOperations,
    UiDataProvider {

    /**
     * Added as one entry of the main action group, between separators.
     */
    private final CommitToolbar commitToolbar;
    private final ActionManager actionManager;
    private final Project project;
    private final ExecutableFileProvider provider;
    private final VirtualFile virtualFile;
    private final DatabaseSessionManager sessionManager;
    private final FileEditor editor;
    /**
     * Session currently bound to the file, or null when none is bound; it is replaced only through
     * onSelectSession.
     */
    private DatabaseSession session;
    /**
     * Id returned by the execution service, or -1 while idle; it is set when a run starts and
     * reset by the completed or cancelled callbacks. It is volatile so that those writes are
     * visible to isBusy and cancelExecute when they run on another thread.
     */
    private volatile long executionId = -1;
    /**
     * Wrapper registered on the current session; the same instance must be passed to
     * removeSessionListener, so it is kept here.
     */
    private DatabaseSessionListener invokeLater;
    /**
     * PSI element of the statement now running; it is set when a statement starts and cleared on
     * completion, failure or cancellation.
     */
    private PsiElement executingStatement;


    /**
     * Builds both toolbars and subscribes to session association events, so that the file's
     * session arrives later through onSessionAssociationChanged. It starts with no session
     * selected.
     */
    public SqlToolbar(@NotNull Project project, @NotNull VirtualFile virtualFile, @NotNull FileEditor editor, @NotNull ExecutableFileProvider provider) {
        this.project = project;
        this.provider = provider;
        this.virtualFile = virtualFile;
        this.editor = editor;
        this.actionManager = ActionManager.getInstance();
        this.commitToolbar = new CommitToolbar(CommitToolbar.Place.FILE);
        this.sessionManager = DatabaseSessionManager.getInstance(project);

        // connect(this) ties the bus subscription to this disposable, so the subscription ends
        // when the toolbar is disposed.
        this.project.getMessageBus()
                    .connect(this)
                    .subscribe(DatabaseSessionManager.TOPIC, this);


        this.setLayout(new BorderLayout());
        this.add(createActionToolbar(), BorderLayout.CENTER);
        this.add(createDropDownActionToolbar(), BorderLayout.EAST);

        // Registering under the editor disposes the toolbar when the editor closes, which runs
        // dispose() and drops the bus connection.
        Disposer.register(editor, this);
    }

    @NotNull
    public JComponent createActionToolbar() {
        final DefaultActionGroup controls = new DefaultActionGroup();

        // The execute split button appears only when the provider offers at least one execution
        // type; the other controls are always shown.
        if (!provider.getExecutionTypes().isEmpty()) {
            controls.add(createSplitButton());
        }

        controls.addAll(actionManager.getAction("CancelExecution"),
                        new Separator(),
                        commitToolbar,
                        new Separator(),
                        actionManager.getAction("OpenMessageLog"),
                        actionManager.getAction("ConnectDatabaseToggle"),
                        new Separator(),
                        actionManager.getAction("DatabaseSettings"));
        ActionToolbar actionToolbar = actionManager.createActionToolbar("SqlToolbar",
                                                                        controls, true);
        // Targeting this panel makes actions read their data from uiDataSnapshot, which supplies
        // this toolbar and its session.
        actionToolbar.setTargetComponent(this);
        return actionToolbar.getComponent();
    }



    /**
     * Builds the run menu from the provider's execution types. The order of the checks sets the
     * order of the menu entries. CURSOR adds both execute-at-cursor and explain-at-cursor, and
     * SELECTED adds both execute-selected and explain-selected.
     */
    @NotNull
    private SplitButtonAction createSplitButton() {
        final List<ExecutionType> executionTypes = provider.getExecutionTypes();
        final DefaultActionGroup executionGroup = new DefaultActionGroup();
        if (executionTypes.contains(ExecutionType.CURSOR)) {
            // The cast requires the registered ExecuteAtCursor action to be a SqlToolbarAction;
            // any other class would throw ClassCastException here.
            executionGroup.add(linkWithShortcut((SqlToolbarAction)actionManager.getAction("ExecuteAtCursor")));
        }
        if (executionTypes.contains(ExecutionType.ALL_STATEMENTS)) {
            executionGroup.add(actionManager.getAction("ExecuteAllStatements"));
        }
        if (executionTypes.contains(ExecutionType.SCRIPT)) {
            executionGroup.add(actionManager.getAction("ExecuteAsScript"));
        }
        if (executionTypes.contains(ExecutionType.SELECTED)) {
            executionGroup.add(actionManager.getAction("ExecuteSelected"));
        }
        if (executionTypes.contains(ExecutionType.SELECTED_STATEMENTS)) {
            executionGroup.add(actionManager.getAction("ExecuteSelectedStatements"));
        }
        if (executionTypes.contains(ExecutionType.CURSOR)) {
            executionGroup.add(actionManager.getAction("ExplainAtCursor"));
        }
        if (executionTypes.contains(ExecutionType.SELECTED)) {
            executionGroup.add(actionManager.getAction("ExplainSelected"));
        }

        final SplitButtonAction splitAction = new SplitButtonAction(executionGroup) {
            @Override
            public void update(@NotNull AnActionEvent e) {
                super.update(e);
                // The button is disabled when no session is bound, when it is disposed, or while
                // the session manager reports it busy, whichever toolbar started that work.
                e.getPresentation().setEnabled(session != null &&
                                               !session.isDisposed() &&
                                               !sessionManager.isBusy(session));
            }
        };
        splitAction.setDefaultIcon(false);
        return splitAction;
    }

    /**
     * Re-registers the action's keymap shortcut on the editor component so that it also fires
     * while focus is in the editor. Only the single shortcut returned by getKeyboardShortcut is
     * used, and an action without one is returned unchanged.
     */
    private SqlToolbarAction linkWithShortcut(final SqlToolbarAction action) {
        final KeyboardShortcut shortcut = ActionManager.getInstance()
                                                       .getKeyboardShortcut(action.getId());
        if (shortcut != null) {
            final CustomShortcutSet customShortcutSetFallback = new CustomShortcutSet(shortcut);
            action.registerCustomShortcutSet(customShortcutSetFallback, editor.getComponent());
        }
        return action;
    }

    public JComponent createDropDownActionToolbar() {
        // The cast requires the registered action to be an ActionGroup.
        final ActionGroup controls = (ActionGroup)actionManager.getAction("SqlToolbar.SessionDropDown");
        ActionToolbar actionToolbar = actionManager.createActionToolbar("SqlToolbar",
                                                                        controls, true);
        actionToolbar.setTargetComponent(this);
        return actionToolbar.getComponent();
    }

    public void execute(@NotNull ExecutionType type, @NotNull Executable executable) {
        execute(type, List.of(executable), null);
    }

    public void execute(@NotNull ExecutionType type, @NotNull List<Executable> executables) {
        execute(type, executables, null);
    }


    /**
     * The checks run in a fixed order and each one stops the run: an empty file, no session, a
     * disposed session, a busy session (stopped without any message), and then a disconnected
     * session whose connect prompt returns anything other than 0. Only after all of them pass are
     * the optional params copied into the context as key/value pairs.
     */
    public <T> void execute(@NotNull ExecutionType type, @NotNull List<Executable> executables, @Nullable Map<Key<T>, T> params) {
        if (virtualFile.getLength() == 0) {
            DialogUtil.showFileEmptyError(project);
            return;
        }

        if (session == null) {
            DialogUtil.showNoSessionError(project);
            return;
        }

        if (session.isDisposed()) {
            DialogUtil.showSessionDisposedError(project);
            return;
        }

        if (DatabaseSessionManager.getInstance(project)
                                  .isBusy(session)) {
            // already busy
            return;
        }
        // The short-circuit shows the prompt only when the session is not connected; a result of 0
        // lets execution continue.
        if (!session.isConnected() && DialogUtil.showWantToConnectDialog(project) != 0) {
            return;
        }

        ExecutionContext context = new ExecutionContext(project, virtualFile, session, type, executables);
        if (params != null) {
            params.forEach(context::put);
        }
        execute(context);

    }

    /**
     * Starts a run only when the session manager holds a SessionContext for the session; otherwise
     * nothing happens and executionId keeps its old value.
     */
    private void execute(@NotNull ExecutionContext context) {
        if (DatabaseSessionManager.getInstance(project)
                                  .getSessionContext(session) instanceof SessionContext sessionContext) {

            // Callbacks are fanned out to the result panel first and then to this toolbar, so both
            // see every event in the same order.
            final MulticastListenerAdapter<DatabaseExecutionListener> delegateListenerAdapter =
                new MulticastListenerAdapter<>(DatabaseExecutionListener.class);
            delegateListenerAdapter.addDelegateListener(sessionContext.getResultPanel());
            delegateListenerAdapter.addDelegateListener(this);

            // This local wrapper shadows the session-listener field of the same name and is never
            // stored; only the service keeps a reference to it.
            final DatabaseExecutionListener invokeLater = WrapperListenerAdapter.invokeLater(DatabaseExecutionListener.class,
                                                                                             delegateListenerAdapter.getProxyListener());
            // The stored id lets isBusy report the run and lets cancelExecute target it.
            executionId = DatabaseExecutionService.getInstance(project)
                                                  .execute(session,
                                                           context.getSqls(),
                                                           context.getParameters(),
                                                           context,
                                                           invokeLater);
        }
    }

    /**
     * Clears the selection whatever session is passed; calls reach here through the wrapper that
     * onSelectSession adds to the current session.
     */
    @Override
    public void onSessionDisposed(@NotNull DatabaseSession session) {
        onSelectSession(null);
    }

    /**
     * Events for other files are ignored; a null session unbinds this file.
     */
    @Override
    public void onSessionAssociationChanged(@Nullable final DatabaseSession session, @NotNull final VirtualFile file) {
        if (this.virtualFile.equals(file)) {
            onSelectSession(session);
        }
    }

    /**
     * The wrapper is removed from the old session before the switch so that the old session stops
     * calling this toolbar. Each new session then gets a new wrapper, and passing null leaves no
     * session and no wrapper.
     */
    public void onSelectSession(@Nullable DatabaseSession session) {
        if (this.session != null) {
            if (invokeLater != null) {
                this.session.removeSessionListener(invokeLater);
                invokeLater = null;
            }
        }
        this.session = session;
        if (this.session != null) {
            invokeLater = WrapperListenerAdapter.invokeLater(DatabaseSessionListener.class, this);
            this.session.addSessionListener(invokeLater);
        }
    }


    /**
     * Returns null when no session is bound or when the data source found for the session's unique
     * id is not a JdbcDataSource.
     */
    @Nullable
    public JdbcDataSource getDataSource() {
        if (session == null) {
            return null;
        }
        return ObjectUtils.tryCast(DataSourceManager.findDataSource(project, session.getDataSourceUniqueId()),
                                   JdbcDataSource.class);
    }

    /**
     * Sends a cancel only when an id is held; while idle it does nothing.
     */
    public void cancelExecute() {
        if (isBusy()) {
            DatabaseExecutionService.getInstance(project)
                                    .cancelExecution(executionId);
        }
    }

    /**
     * Reflects only runs started from this toolbar, and goes back to false on the completed or
     * cancelled callback.
     */
    public boolean isBusy() {
        return executionId != -1;
    }

    @Nullable
    public DatabaseSession getSession() {
        return session;
    }

    @NotNull
    public ExecutableFileProvider getProvider() {
        return provider;
    }

    /**
     * Returns true after delegating to ExecuteSelected when the provider supports SELECTED;
     * otherwise it returns false and leaves the event to the caller.
     */
    public boolean performExecuteSelected(@NotNull AnActionEvent e) {
        if (provider.getExecutionTypes().contains(ExecutionType.SELECTED)) {
            final AnAction action = actionManager.getAction("ExecuteSelected");
            action.actionPerformed(e);
            return true;
        }
        return false;
    }


    /**
     * Data reporting starts
     */
    @Override
    public void onExecutionStarted(@NotNull Long executionUniqueId, @Nullable Object userContext) {
        // Prepares the marks for every executable that still has a live element. Batch types
        // (ALL_STATEMENTS, SELECTED_STATEMENTS) mark each element QUEUED. Cursor, marker and batch
        // types clear the stored time and refresh hints once per element. For example,
        // ALL_STATEMENTS over 3 statements gives 3 QUEUED marks and 3 hint refreshes.
        if (userContext instanceof ExecutionContext context) {
            context.getExecutables()
                   .forEach((executable) -> {
                       SmartPsiElementPointer<PsiElement> pointer = executable.getPointer();
                       if (pointer == null) {
                           return;
                       }
                       final PsiElement psiElement = pointer.getElement();
                       if (psiElement != null) {
                           if (context.getType() == ExecutionType.ALL_STATEMENTS ||
                               context.getType() == ExecutionType.SELECTED_STATEMENTS) {
                               psiElement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                                      ExecutionStatus.QUEUED);

                           }
                           if (context.getType() == ExecutionType.MARKER ||
                               context.getType() == ExecutionType.CURSOR ||
                               context.getType() == ExecutionType.ALL_STATEMENTS ||
                               context.getType() == ExecutionType.SELECTED_STATEMENTS) {
                               psiElement.putUserData(ExecutionKeys.EXECUTION_TIME, null);
                               updateHints();
                           }
                       }
                   });
        }
    }


    @Override
    public void onStatementStarted(DatabaseExecutionResult.@NotNull StatementResultKey statementKey, final @Nullable Object userContext) {
        // Only cursor, marker and batch runs track the running statement, so other types leave
        // executingStatement untouched.
        if (userContext instanceof ExecutionContext context &&
            (context.getType() == ExecutionType.MARKER ||
             context.getType() == ExecutionType.ALL_STATEMENTS ||
             context.getType() == ExecutionType.SELECTED_STATEMENTS ||
             context.getType() == ExecutionType.CURSOR
                )) {
            // The reported index is used directly as a position in the context's executables, so
            // it must match their order; an index outside the list throws.
            final int statementIndex = statementKey.getStatementIndex();
            final Executable executable = context.getExecutables()
                                                 .get(statementIndex);
            SmartPsiElementPointer<@NotNull PsiElement> pointer = executable.getPointer();
            if (pointer == null) {
                return;
            }

            // Stored even when the pointer resolves to null, so the completion handlers then skip
            // the status write.
            executingStatement = pointer.getElement();

            if (executingStatement != null) {
                executingStatement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                               ExecutionStatus.EXECUTING);
            }
        }
    }

    @Override
    public void onStatementCompleted(DatabaseExecutionResult.@NotNull StatementCompletedResult result, final @Nullable Object userContext) {
        // Batch runs get an interim in-queue status that the end-of-run handlers turn into the
        // final one; single-statement runs get the final status at once.
        if (executingStatement != null) {
            if ((userContext instanceof ExecutionContext context &&
                 (context.getType() == ExecutionType.ALL_STATEMENTS ||
                  context.getType() == ExecutionType.SELECTED_STATEMENTS
                 ))) {
                executingStatement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                               ExecutionStatus.COMPLETED_IN_QUEUE);
            }
            else {
                executingStatement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                               ExecutionStatus.COMPLETED);
            }
            // The duration is kept in whole milliseconds as an int, so a duration longer than
            // Integer.MAX_VALUE ms (about 24.8 days) would overflow the cast.
            executingStatement.putUserData(ExecutionKeys.EXECUTION_TIME,
                                           (int)result.getExecutionTime()
                                                      .toMillis());
        }

        // Cleared in every case, so a later callback cannot write to the finished statement.
        executingStatement = null;
        updateHints();


    }

    @Override
    public void onStatementFailed(DatabaseExecutionResult.@NotNull StatementFailedResult result, final @Nullable Object userContext) {
        // Mirrors completion: batch runs get FAILED_IN_QUEUE and others FAILED, but no execution
        // time is stored.
        if (executingStatement != null) {
            if ((userContext instanceof ExecutionContext context &&
                 (context.getType() == ExecutionType.ALL_STATEMENTS ||
                  context.getType() == ExecutionType.SELECTED_STATEMENTS
                 ))) {
                executingStatement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                               ExecutionStatus.FAILED_IN_QUEUE);
            }
            else {
                executingStatement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                               ExecutionStatus.FAILED);
            }
        }

        executingStatement = null;

    }

    @Override
    public void onExecutionCancelled(@NotNull DatabaseInteractionResult result) {
        // The statement that was running is marked CANCELLED before the remaining queued ones are
        // handled.
        if (executingStatement != null) {
            executingStatement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                           ExecutionStatus.CANCELLED);
        }
        executingStatement = null;
        // Resetting here makes isBusy false again and stops cancelExecute from targeting the
        // finished id.
        executionId = -1;

        if (result.getUserContext() instanceof ExecutionContext context) {
            // For batch runs this marks the still-queued statements CANCELLED and turns in-queue
            // results into final ones.
            setCancelStatusForStatement(context);
        }
    }

    @Override
    public void onExecutionCompleted(@NotNull DatabaseInteractionResult result) {
        // Idle again; for batch runs the interim in-queue statuses are then made final.
        executionId = -1;

        if (result.getUserContext() instanceof ExecutionContext context) {
            setCompletedStatusForStatement(context);
        }
    }

    /**
     * Drops the PSI caches and then fires code vision's invalidate signal so that lenses redraw
     * from the updated user data. When the CodeVisionHost service is missing, it does nothing.
     */
    private void updateHints() {
        CodeVisionHost codeVisionHost = project.getService(CodeVisionHost.class);
        if (codeVisionHost != null) {
            PsiManager.getInstance(project)
                      .dropPsiCaches();
            codeVisionHost.getInvalidateProviderSignal()
                          .fire(new CodeVisionHost.LensInvalidateSignal(null,
                                                                        new ArrayList<>()));
        }
    }


    /**
     * Applies only to batch runs, turning COMPLETED_IN_QUEUE into COMPLETED and FAILED_IN_QUEUE
     * into FAILED. Elements still QUEUED, and elements whose pointer no longer resolves, are left
     * as they are.
     */
    private void setCompletedStatusForStatement(final ExecutionContext context) {
        if (context.getType() == ExecutionType.ALL_STATEMENTS ||
            context.getType() == ExecutionType.SELECTED_STATEMENTS) {
            context.getExecutables()
                   .forEach((executable) -> {
                       SmartPsiElementPointer<PsiElement> pointer = executable.getPointer();
                       if (pointer == null) {
                           return;
                       }
                       final PsiElement psiElement = pointer.getElement();
                       if (psiElement == null) {
                           return;
                       }

                       final ExecutionStatus executionCommand = psiElement.getUserData(ExecutionKeys.EXECUTION_STATUS);
                       if (executionCommand == ExecutionStatus.COMPLETED_IN_QUEUE) {
                           psiElement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                                  ExecutionStatus.COMPLETED);
                       }
                       if (executionCommand == ExecutionStatus.FAILED_IN_QUEUE) {
                           psiElement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                                  ExecutionStatus.FAILED);
                       }
                   });
        }
    }

    /**
     * Applies only to batch runs. For example, with four statements where the first finished and
     * the second was running when the cancel came: the first goes from COMPLETED_IN_QUEUE to
     * COMPLETED, the second was already set to CANCELLED, and the third and fourth go from QUEUED
     * to CANCELLED.
     */
    private void setCancelStatusForStatement(final ExecutionContext context) {
        if (context.getType() == ExecutionType.ALL_STATEMENTS ||
            context.getType() == ExecutionType.SELECTED_STATEMENTS) {
            context.getExecutables()
                   .forEach((executable) -> {
                       SmartPsiElementPointer<PsiElement> pointer = executable.getPointer();
                       if (pointer == null) {
                           return;
                       }
                       final PsiElement psiElement = pointer.getElement();
                       if (psiElement == null) {
                           return;
                       }

                       final ExecutionStatus executionCommand = psiElement.getUserData(ExecutionKeys.EXECUTION_STATUS);
                       if (executionCommand == ExecutionStatus.QUEUED) {
                           psiElement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                                  ExecutionStatus.CANCELLED);
                       }
                       if (executionCommand == ExecutionStatus.COMPLETED_IN_QUEUE) {
                           psiElement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                                  ExecutionStatus.COMPLETED);
                       }
                       if (executionCommand == ExecutionStatus.FAILED_IN_QUEUE) {
                           psiElement.putUserData(ExecutionKeys.EXECUTION_STATUS,
                                                  ExecutionStatus.FAILED);
                       }
                   });
        }
    }

    /**
     * Blocks behind a modal progress dialog that cannot be cancelled until the manager's connect
     * future finishes. A failure from the future is shown as an info dialog with its message, and
     * when no session is bound the call does nothing.
     */
    @Override
    public void acquireConnection() {
        if (session == null) {
            return;
        }
        final Future<Void> connectFuture = sessionManager.connect(session);
        try {
            ProgressManager.getInstance()
                           .runProcessWithProgressSynchronously((ThrowableComputable<Void, Exception>)() -> {
                               // Busy process
                               connectFuture.get();

                               return null;
                           }, "Connecting", false, project);
        }
        catch (Exception ex) {
            DialogUtil.showInfoDialog(project, "Can not connect", "Can not connect to database: %s".formatted(ex.getMessage()));
        }
    }

    /**
     * Same blocking pattern as acquireConnection, but it waits on the manager's disconnect future
     * and reports failures the same way.
     */
    @Override
    public void releaseConnection() {
        if (session == null) {
            return;
        }
        final Future<Void> connectFuture = sessionManager.disconnect(session);
        try {
            ProgressManager.getInstance()
                           .runProcessWithProgressSynchronously((ThrowableComputable<Void, Exception>)() -> {
                               // Busy process
                               connectFuture.get();

                               return null;
                           }, "Disconnecting", false, project);
        }
        catch (Exception ex) {
            DialogUtil.showInfoDialog(project, "Can disconnect", "Can not disconnect to database: %s".formatted(ex.getMessage()));
        }
    }

    @Override
    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    /**
     * True whenever a session is bound, even one that is disposed or already connected.
     */
    @Override
    public boolean canConnect() {
        return session != null;
    }

    /**
     * Serves the toolbar, the possibly null session and this connect handler to actions whose
     * target component is this panel.
     */
    @Override
    public void uiDataSnapshot(@NotNull DataSink dataSink) {
        dataSink.set(ExecutionKeys.SQL_TOOLBAR, this);
        dataSink.set(ExecutionKeys.DATABASE_SESSION, session);
        dataSink.set(ExecutionKeys.SESSION_CONNECT_OPERATIONS, this);
    }

    /**
     * Detaches the wrapper from the current session; the message bus connection made with
     * connect(this) is released through this same disposable.
     */
    @Override
    public void dispose() {
        if (this.session != null && invokeLater != null) {
            session.removeSessionListener(invokeLater);
        }
    }
}
