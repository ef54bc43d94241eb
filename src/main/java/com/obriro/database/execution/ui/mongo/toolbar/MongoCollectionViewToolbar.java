/*
 * Builds the Mongo collection view's toolbar area: a horizontal action toolbar on the west edge
 * and the filter-and-sort panel along the bottom. Its action group lists pagination, undo/redo,
 * edit and export groups in that order, with a separator between each. The toolbar targets this
 * panel, so its actions take their data context from it.
 */
package com.obriro.database.execution.ui.mongo.toolbar;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.datagrid.model.PaginationUndoRedoModel;
import com.obriro.database.execution.ui.datagrid.toolbar.DataGridUndoRedoToolbar;
import com.obriro.database.execution.ui.datagrid.toolbar.DataTablePagination;
import com.obriro.database.execution.ui.mongo.MongoCollectionView;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class MongoCollectionViewToolbar extends JPanel {

    /**
     * Used only to build the pagination action, so it must be assigned before getActionToolbar
     * runs, as the constructor's order ensures.
     */
    private final ExecutionContext context;

    public MongoCollectionViewToolbar(@NotNull MongoCollectionView view, @NotNull ExecutionContext context) {
        super();
        this.context = context;
        setLayout(new BorderLayout());
        // The table model from the view drives pagination here, and the filter panel below reads
        // the same model from the view.
        add(getActionToolbar(view.getTable().getMyModel()).getComponent(), BorderLayout.WEST);
        add(new MongoFilterAndSortPanel(view), BorderLayout.SOUTH);
    }

    @NotNull
    private ActionToolbar getActionToolbar(@NotNull PaginationUndoRedoModel myModel) {
        ActionManager actionManager = ActionManager.getInstance();
        DefaultActionGroup actionGroup = new DefaultActionGroup(
                List.of(new DataTablePagination(myModel, context),
                        new Separator(),
                        new DataGridUndoRedoToolbar(),
                        new Separator(),
                        new MongoEditToolbar(),
                        new Separator(),
                        new MongoExportToolbar()));
        // The true flag makes the toolbar horizontal; DataGrid.Toolbar is the place name reported
        // to its actions.
        ActionToolbar actionToolbar = actionManager.createActionToolbar("DataGrid.Toolbar", actionGroup, true);
        actionToolbar.setTargetComponent(this);
        return actionToolbar;
    }

}
