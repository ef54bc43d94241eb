/*
 * Builds the result grid's paging toolbar: first, previous, next and last buttons, a label showing
 * the current range, and a page-size combo box, followed by a separator. Each navigation button
 * and each page-size item acts by wrapping the shared PaginationUndoRedoModel in a command object
 * and running it, so the model holds all paging state and the toolbar only reads it. Button
 * enablement is recomputed in update from the model's hasPrevPage or hasNextPage plus canPaginate,
 * which also requires the execution session to exist, not be disposed and not be busy.
 */
package com.obriro.database.execution.ui.datagrid.toolbar;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.datagrid.comands.model.GoToFirstPageCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.GoToLastPageCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.GoToNextPageCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.GoToPrevPageCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.SetPageSizeCommand;
import com.obriro.database.execution.ui.datagrid.model.PaginationUndoRedoModel;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ComboBoxAction;
import com.intellij.openapi.actionSystem.ex.ToolbarLabelAction;
import com.intellij.openapi.util.NlsActions;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataTablePagination extends DefaultActionGroup {

    /**
     * Shared paging state read by every update method and passed to every command; the inner
     * action classes reach it through the enclosing instance.
     */
    private final PaginationUndoRedoModel model;
    /**
     * Taken once from the context and may be null, which canPaginate treats as not paginatable.
     */
    private final DatabaseSession session;
    private final DatabaseSessionManager sessionManager;

    public DataTablePagination(@NotNull PaginationUndoRedoModel model, @NotNull ExecutionContext context) {
        this.model = model;
        // The project-level manager is used only to ask whether this session is busy.
        this.sessionManager = DatabaseSessionManager.getInstance(context.getProject());
        this.session = context.getSession();
        add(new PaginationAction("First Page", "Move to the first page", AllIcons.Actions.Play_first) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // Rechecked because the model may have changed after update last enabled the
                // button; without it a command could run while already on the first page.
                if (model.hasPrevPage()) {
                    // The current starting row from getFrom() is passed to the command along with
                    // the model.
                    new GoToFirstPageCommand(model, model.getFrom()).run();
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(model.hasPrevPage() && canPaginate());
            }
        });
        add(new PaginationAction("Previous Page", "Move to the previous page", AllIcons.Actions.Play_back) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                if (model.hasPrevPage()) {
                    new GoToPrevPageCommand(model).run();
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(model.hasPrevPage() && canPaginate());
            }
        });
        add(new ToolbarLabelAction() {
            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setText(model.getPaginationText());
                // Unlike the buttons, the label checks only the model, not the session or its busy
                // state, so it can stay enabled while a query runs.
                e.getPresentation().setEnabled(model.canPaginate());
            }

            @Override
            public @NotNull ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.EDT;
            }
        });
        add(new PaginationAction("Next Page", "Move to the next page", AllIcons.Actions.Play_forward) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                if (model.hasNextPage()) {
                    new GoToNextPageCommand(model).run();
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(model.hasNextPage() && canPaginate());
            }
        });
        add(new PaginationAction("Last Page", "Move to the last page", AllIcons.Actions.Play_last) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                if (model.hasNextPage()) {
                    // The current starting row is passed to the command along with the model,
                    // mirroring the first-page button.
                    new GoToLastPageCommand(model, model.getFrom()).run();
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(model.hasNextPage() && canPaginate());
            }
        });

        add(new ComboBoxAction() {
            private final List<Integer> possibleSize = List.of(10, 25, 50, 100, 250, 500);

            @Override
            protected @NotNull DefaultActionGroup createPopupActionGroup(@NotNull JComponent button, @NotNull DataContext dataContext) {
                final DefaultActionGroup items = new DefaultActionGroup();
                // When the last page has been reached, the total row count is known and the list
                // stops at the first size that covers it; otherwise it stops at 500. Example: 37
                // rows gives 10, 25 and 50, since 50 is added before the size >= maxRow check
                // breaks the loop.
                final int maxRow = model.isLastPageReached() ? model.getMaxRow() : 500;

                for (Integer size : possibleSize) {
                    items.add(new PageSizeComboBoxAction(size));
                    if (size >= maxRow) {
                        break;
                    }
                }
                return items;
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                super.update(e);
                if (model.isLastPageReached()) {
                    final int maxRow = model.getMaxRow();
                    if (maxRow <= 10) {
                        e.getPresentation().setEnabled(false);
                    }
                }
                e.getPresentation().setEnabled(model.canPaginate());
                // The combo button's text shows the current page size, taken from the model's
                // limit.
                e.getPresentation().setText(String.valueOf(model.getLimit()));
            }

            private int getPreferPageSize(int max) {
                for (Integer size : possibleSize) {
                    if (size >= max) {
                        return size;
                    }
                }
                return 500;
            }

            @Override
            public @NotNull ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.EDT;
            }


        });

        add(new Separator());
    }

    /**
     * One entry in the size popup; its text is the size itself, and choosing it runs a
     * SetPageSizeCommand that carries both the new and the old size.
     */
    private class PageSizeComboBoxAction extends PaginationAction {
        private final int size;

        public PageSizeComboBoxAction(int size) {
            this.size = size;
            final Presentation presentation = getTemplatePresentation();
            presentation.setText(String.valueOf(size));
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
            final int oldPageSize = model.getLimit();
            // Choosing the size already in use returns early, so no command runs.
            if (oldPageSize == size) {
                return;
            }
            new SetPageSizeCommand(model, size, oldPageSize).run();
        }
    }

    /**
     * Base class for the paging buttons and size items; as an inner class, its canPaginate reads
     * the toolbar's session, manager and model.
     */
    public abstract class PaginationAction extends AnAction {
        public PaginationAction(@Nullable @NlsActions.ActionText String text, @Nullable @NlsActions.ActionDescription String description, @Nullable Icon icon) {
            super(text, description, icon);
        }

        public PaginationAction() {
        }

        protected boolean canPaginate() {
            // The null and disposed checks short-circuit before isBusy, so the manager is never
            // asked about a missing or disposed session.
            return session != null && !session.isDisposed() && model.canPaginate() && !sessionManager.isBusy(session);
        }

        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
            // Subclasses inherit EDT updates, matching the label and combo box, which declare the
            // same thread themselves.
            return ActionUpdateThread.EDT;
        }

    }
}
