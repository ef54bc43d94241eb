/*
 * Builds the panel above a data grid: an action toolbar row on top, an optional WHERE/ORDER BY
 * panel in the center, and a find bar at the bottom that toggleFindPanel shows and hides. The
 * action toolbar targets this panel, so its actions read grid data through this panel's component
 * tree. The find bar's search field drives the table's full-text filter: Enter applies the typed
 * text, and an empty field or the clear button removes the filter. A commit toolbar can be
 * attached to the right of the action row and detached again, with the row's child count showing
 * whether it is present.
 */
package com.obriro.database.execution.ui.datagrid.toolbar;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ExecutionType;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.datagrid.comands.table.ClearFullTextFilterCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.FullTextFilterCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution.ui.sqltoolbar.CommitToolbar;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.ui.SearchTextField;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DataGridToolbar extends JPanel {
    public static final String PLACE = "DataGrid.Toolbar";

    /**
     * Holds the search field; it is not part of this panel until toggleFindPanel adds it.
     */
    private final JPanel findPanel;
    /**
     * Row with the action toolbar at WEST and, while attached, the commit toolbar at EAST;
     * addCommitToolbar and removeCommitToolbar depend on it having one or two children.
     */
    private final JPanel toolBarPanel;
    private final DataTable dataTable;
    private final ExecutionContext context;
    private WhereOrderByPanel whereOrderByPanel;
    private SearchTextField searchTextField;
    /**
     * Created on the first addCommitToolbar call and reused each time it is attached again.
     */
    private CommitToolbar commitToolbar;

    public DataGridToolbar(@NotNull DataTable dataTable, @NotNull ExecutionContext context) {
        this.dataTable = dataTable;
        this.context = context;

        this.findPanel = new JPanel(new BorderLayout());
        // With width 0, BorderLayout at SOUTH still stretches the bar across the panel and uses
        // only the 32-pixel height.
        this.findPanel.setPreferredSize(new Dimension(0, 32));

        this.findPanel.add(initSearchTextField(), BorderLayout.CENTER);

        this.findPanel.setBackground(DatabaseColors.DATATABLE_BACKGROUND);


        this.toolBarPanel = new JPanel(new BorderLayout());

        DataTableModel model = dataTable.getModel();
        ActionManager actionManager = ActionManager.getInstance();

        setLayout(new BorderLayout());

        toolBarPanel.add(getActionToolbar(context, model, actionManager).getComponent(), BorderLayout.WEST);
        add(toolBarPanel, BorderLayout.NORTH);

        ExecutionType type = context.getType();
        // The filter panel appears only for open-table runs that carry a BASIC_ELEMENT; otherwise
        // whereOrderByPanel stays null, and getWhereOderByPanel and onSessionClose allow for that.
        if (type.isOpenTable() && context.get(ExecutionContext.BASIC_ELEMENT) != null) {
            this.whereOrderByPanel = new WhereOrderByPanel(dataTable, context);
            add(whereOrderByPanel, BorderLayout.CENTER);

            // The top line separates the find bar from the filter panel, so it is set only when
            // that panel exists.
            this.findPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, JBUI.CurrentTheme.Editor.BORDER_COLOR));
        }

    }


    @NotNull
    private ActionToolbar getActionToolbar(@NotNull ExecutionContext context, @NotNull DataTableModel model, @NotNull ActionManager actionManager) {
        // Group order is pagination, undo/redo, edit controls (skipped for read-only contexts),
        // look-and-filter, then import/export, with separators in between.
        DefaultActionGroup controls = new DefaultActionGroup(List.of(new DataTablePagination(model, context), new Separator(),
                new DataGridUndoRedoToolbar(), new Separator()));
        if (!context.isReadOnly()) {
            controls.addAll(new AnAction[]{new DataTableEditToolbar(dataTable, context), new Separator()});
        }
        controls.addAll(new AnAction[]{new LookAndFilterToolbar(dataTable), new Separator(),

                new DatatableImportExportToolbar()});
        ActionToolbar actionToolbar = actionManager.createActionToolbar(PLACE, controls, true);
        // Actions in this toolbar resolve their data context from this panel.
        actionToolbar.setTargetComponent(this);
        return actionToolbar;
    }

    public void addCommitToolbar() {
        if (commitToolbar == null) {
            context.getProject();
            commitToolbar = new CommitToolbar(CommitToolbar.Place.RESULTS);

        }
        // A count of exactly one means only the action toolbar is present, so repeated calls never
        // add a second commit toolbar.
        if (toolBarPanel.getComponentCount() == 1) {
            toolBarPanel.add(commitToolbar.getToolbar(this).getComponent(), BorderLayout.EAST);
        }
    }


    public void removeCommitToolbar() {
        // Index 1 is the commit toolbar added by addCommitToolbar; the kept instance can be added
        // again later.
        if (toolBarPanel.getComponentCount() == 2) {
            toolBarPanel.remove(1);
        }
    }

    @NotNull
    private SearchTextField initSearchTextField() {
        this.searchTextField = new SearchTextField(true) {
            @Override
            protected void onFieldCleared() {
                // The clear command runs only when a non-empty filter is active, so clearing a
                // field that was never applied does nothing.
                if (dataTable.getFullTextFilter() != null && !dataTable.getFullTextFilter().isEmpty()) {
                    new ClearFullTextFilterCommand(dataTable, searchTextField).run();
                }
            }
        };
        this.searchTextField.setBorder(BorderFactory.createEmptyBorder());
        this.searchTextField.getTextEditor().setBorder(BorderFactory.createEmptyBorder());
        this.searchTextField.getTextEditor().setBackground(DatabaseColors.DATATABLE_BACKGROUND);
        this.searchTextField.setFocusable(false);
        this.searchTextField.addKeyboardListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {

            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter applies the typed text as a filter; when the text is empty, it clears the
                // filter instead.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (searchTextField.getText().isEmpty()) {
                        new ClearFullTextFilterCommand(dataTable, searchTextField).run();

                    } else {
                        new FullTextFilterCommand(dataTable, searchTextField).run();
                    }
                }


            }

            @Override
            public void keyReleased(KeyEvent e) {

            }
        });

        // Reuses the key bound to the IDE's Find action, registered only on the search field:
        // pressing it there, while the bar is showing, closes the bar and returns focus to the
        // table.
        KeyboardShortcut findShortcut = ActionManager.getInstance().getKeyboardShortcut("Find");
        ShortcutSet ctrlF = new CustomShortcutSet(new Shortcut[]{findShortcut});
        new BackgroundAction("Close Find Panel", null, null) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                toggleFindPanel();
                dataTable.requestFocus();
            }

        }.registerCustomShortcutSet(ctrlF, searchTextField);

        return searchTextField;

    }

    public void toggleFindPanel() {
        // The table's text-filter flag tells whether the find bar is showing, and each call flips
        // the flag and the bar together.
        if (dataTable.isTextFilterEnabled()) {
            dataTable.setTextFilterEnabled(false);
            remove(findPanel);
        } else {
            dataTable.setTextFilterEnabled(true);
            add(findPanel, BorderLayout.SOUTH);
            searchTextField.requestFocus();
        }

    }


    public SearchTextField getSearchTextField() {
        return searchTextField;
    }

    @Nullable
    public WhereOrderByPanel getWhereOderByPanel() {
        return whereOrderByPanel;
    }

    public void onSessionClose() {
        // The filter panel is disabled separately when it exists.
        setEnabled(false);
        if (whereOrderByPanel != null) {
            whereOrderByPanel.setEnabled(false);
        }
    }
}
