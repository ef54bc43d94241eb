/*
 * Draws the run marker in the gutter beside an executable SQL statement and turns clicks on it
 * into run actions. getIcon reads the statement's execution status from its user data and keeps it
 * in the status field. The tooltip, popup menu and navigate checks then consult that field, so
 * their answers follow whatever the last icon paint saw. While the session is busy, only statuses
 * tied to a queued run keep their icon, and every other marker goes blank. A plain click runs with
 * the results target from settings. The popup offers explicit service-tab and editor-tab runs, an
 * ExplainMarker entry and result tab configuration.
 */
package com.obriro.database.execution.runmarker;

import com.obriro.database.Icons;
import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionKeys;
import com.obriro.database.execution.actions.ConfigureResultTabAction;
import com.obriro.database.execution.ui.sqltoolbar.actions.ExplainMarker;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.settings.DatabasePluginSettings;
import com.obriro.database.settings.UseTabViewPolicy;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jdesktop.swingx.icon.EmptyIcon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecutableSqlStatementGutterRenderer  extends GutterIconRenderer {

    private final PsiElement psiElement;
    private final DatabaseSession session;
    private final DatabaseSessionManager sessionManager;

    /**
     * Statuses whose icons stay visible while the session is busy; see getIcon, where any other
     * status renders as an empty icon during that time.
     */
    private final List<ExecutionStatus> visibleOnExecute = List.of(ExecutionStatus.EXECUTING,
            ExecutionStatus.COMPLETED_IN_QUEUE, ExecutionStatus.QUEUED, ExecutionStatus.FAILED_IN_QUEUE);
    /**
     * Statuses for which isNavigateAction returns true; QUEUED, COMPLETED_IN_QUEUE and
     * FAILED_IN_QUEUE are not in this list.
     */
    private final List<ExecutionStatus> canRun = List.of(ExecutionStatus.READY, ExecutionStatus.COMPLETED,
            ExecutionStatus.EXECUTING, ExecutionStatus.FAILED, ExecutionStatus.CANCELLED);
    /**
     * Statuses that get a tooltip and popup menu; EXECUTING and the queue-related statuses are
     * absent, so those markers return null for both.
     */
    private final List<ExecutionStatus> hasPopup = List.of(ExecutionStatus.READY, ExecutionStatus.COMPLETED,
            ExecutionStatus.FAILED, ExecutionStatus.CANCELLED);

    /**
     * Overwritten on each getIcon call and READY until the first paint, so the other checks depend
     * on getIcon having run before them.
     */
    private ExecutionStatus status = ExecutionStatus.READY;

    public ExecutableSqlStatementGutterRenderer(@NotNull ExecutableSqlStatement sqlStatement, @NotNull DatabaseSession session) {
        super();
        this.psiElement = sqlStatement;
        this.session = session;
        // Taken from the statement's project and used only by getIcon to ask whether the session
        // is busy.
        this.sessionManager = DatabaseSessionManager.getInstance(sqlStatement.getProject());

    }

    @Override
    public @Nullable String getTooltipText() {
        if (hasPopup.contains(status)) {
            DatabasePluginSettings.State currentSettings = DatabasePluginSettings.getInstance().getState();
            boolean useEditorTabs = currentSettings.useTabViewPolicy == UseTabViewPolicy.EDITOR_TABS;
            boolean isMacOs = SystemInfo.isMac;

            // Example: on macOS with the EDITOR_TABS policy this gives "Click to run. Cmd+Click to
            // run and open in services window", because the modifier click inverts the configured
            // target.
            return String.format("Click to run. %s+Click to run and open in %s",
                    isMacOs ? "Cmd" : "Ctrl",
                    useEditorTabs ? "services window" : "editor area");
        }
        return null;
    }

    @Override
    public @Nullable ActionGroup getPopupMenuActions() {

        if (hasPopup.contains(status)) {
            DefaultActionGroup actionGroup = new DefaultActionGroup();
            actionGroup.addAction(new ExecutableStatementGutterAction(session, psiElement,
                    ExecutionContext.ResultsTarget.SERVICE_TAB));
            actionGroup.addAction(new ExecutableStatementGutterAction(session, psiElement,
                    ExecutionContext.ResultsTarget.EDITOR_TAB));
            actionGroup.addAction(new ExplainMarker(psiElement));
            actionGroup.addSeparator();
            actionGroup.addAction(new ConfigureResultTabAction());
            return actionGroup;
        }

        return null;
    }

    @Override
    public @Nullable AnAction getClickAction() {
        // Always BY_SETTINGS, whatever the status; the action switches to BY_SETTINGS_INVERTED
        // when the menu shortcut modifier is held, and cancels instead when the session is busy
        // and this statement is EXECUTING.
        return new ExecutableStatementGutterAction(session, psiElement, ExecutionContext.ResultsTarget.BY_SETTINGS);
    }

    @Override
    public boolean isNavigateAction() {
        return canRun.contains(status);
    }

    @Override
    public @NotNull Icon getIcon() {
        // The user data is null before the statement has any recorded status, which is treated as
        // READY.
        status = psiElement.getUserData(ExecutionKeys.EXECUTION_STATUS);
        if (status == null) {
            status = ExecutionStatus.READY;
        }

        // Example: with a busy session, a COMPLETED statement gets an empty icon while a QUEUED
        // one keeps its queued icon; a disposed session blanks every marker.
        if (session.isDisposed() || (sessionManager.isBusy(session) && !visibleOnExecute.contains(status))) {
            return new EmptyIcon();
        } else {
            return getIconByStatus();
        }
    }

    private @NotNull Icon getIconByStatus() {
        return switch (status) {
            case COMPLETED -> Icons.ExecutionStatus.COMPLETED;
            case COMPLETED_IN_QUEUE -> Icons.ExecutionStatus.COMPLETED_IN_QUEUE;
            case FAILED -> Icons.ExecutionStatus.FAILED;
            case FAILED_IN_QUEUE -> Icons.ExecutionStatus.FAILED_IN_QUEUE;
            // A running statement shows a stop icon, matching the action, which cancels when the
            // session is busy with an EXECUTING statement.
            case EXECUTING -> AllIcons.Run.Stop;
            case CANCELLED -> Icons.ExecutionStatus.CANCELLED;
            case QUEUED -> Icons.ExecutionStatus.QUEUED;
            // READY and any status not listed above fall through to the plain run icon.
            default -> AllIcons.Actions.Execute;
        };
    }

    public PsiElement getPsiElement() {
        return psiElement;
    }

    @Override
    public @NotNull Alignment getAlignment() {
        return Alignment.LEFT;
    }

    public @NotNull DatabaseSession getSession() {
        return session;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExecutableSqlStatementGutterRenderer that = (ExecutableSqlStatementGutterRenderer) o;

        // Two renderers are equal when the statement text and the session id match, so statements
        // with identical text in the same session compare equal; hashCode uses the same two values
        // to keep the contract.
        return Objects.equals(this.getPsiElement().getText(), that.getPsiElement().getText())
                && Objects.equals(session.getId(), that.getSession().getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(psiElement.getText(), session.getId());
    }
}
