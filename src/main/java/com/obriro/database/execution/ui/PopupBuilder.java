/*
 * Builds the right-click popup menus for the result grid's cells, its column headers, the
 * value-edit text fields and the result tabs. Each factory method fills a DefaultActionGroup with
 * anonymous actions that capture the table, text field or tabs passed in, then wraps the group
 * through ActionUtil.createActionPopupMenu and returns the Swing popup component. Cell actions
 * decide visibility in update from the live row and column selection, using getCellIfSelectedOne
 * for single-cell actions and selectionHasCondition for actions over the whole selection. Both
 * helpers convert view indices to model indices before reading cells, and edits run as command
 * objects, several grouped into one CompoundCommand.
 */
package com.obriro.database.execution.ui;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.actions.ClearSortingAction;
import com.obriro.database.execution.actions.ConfigureResultTabAction;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.execution.ui.datagrid.comands.CompoundCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.CloneRowCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.SetCurrentValueCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.UndeleteRowCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.SetColumnFilterCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.SetColumnVisibleCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.datatable.cells.ArrayEditDialog;
import com.obriro.database.execution.ui.datagrid.datatable.header.ColumnListAction;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;
import com.obriro.database.execution.ui.datagrid.splitpanel.SplitPanel;
import com.obriro.database.execution.ui.editor.ResultViewFile;
import com.obriro.database.execution.ui.results.SessionTabbedResults;
import com.obriro.database.util.ActionUtil;
import com.obriro.database.util.ClipboardUtil;
import com.obriro.database.util.FileTransferUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBTextField;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no state; every menu is rebuilt from its arguments, and actions read the table or tabs
 * when they update or run, not when the menu is built.
 */
public class PopupBuilder {

  /**
   * Builds the cell context menu. The popup is created from the still-empty group first, and the
   * same group instance is filled afterwards. Each item's visibility is recomputed in update from
   * the current selection.
   */
  public static JPopupMenu createCellPopup(DataTable table) {

    DefaultActionGroup actionGroup = new DefaultActionGroup();
    ActionPopupMenu actionPopupMenu = ActionUtil.createActionPopupMenu(table, "", actionGroup);
    JPopupMenu cellPopup = actionPopupMenu.getComponent();

    actionGroup.add(new BackgroundAction("Maximize", "Open Split panel", null) {

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // The grid comes from the event's data context rather than from the table, so nothing
        // happens when the context carries no DataGrid.
        DataGrid dataGrid = e.getData(DataGrid.SELF);
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        if (dataGrid != null && cell != null) {
          dataGrid.showSplitPanel(cell);
        }
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        SplitPanel splitPanel = e.getData(DataGrid.DATA_GRID_SPLIT_PANEL);
        // The item is hidden once the split panel is already shown, and also when zero or several
        // cells are selected.
        boolean splitPanelShown = splitPanel != null && splitPanel.isShown();
        e.getPresentation().setVisible(getCellIfSelectedOne(table) != null && !splitPanelShown);
      }
    });

    actionGroup.add(new BackgroundAction("Edit...", "Edit cell value", AllIcons.Actions.Edit) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        if (cell != null) {
          table.onSpecialEdit(cell);
        }
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setVisible(!table.getSelectionModel().isSelectionEmpty());
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        // This later call sets the final visibility: a table that is not read-only, exactly one
        // selected cell, and a cell that has a special editor.
        e.getPresentation().setVisible(!table.isReadOnly() && cell != null && cell.hasSpecialEditor());
      }
    });

    actionGroup.add(new BackgroundAction("Generate Value", "Generate new value", AllIcons.Actions.Edit) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        if (cell != null) {
          // The editable check is made again at run time, although update only checked
          // canGenerate; the generated value is a fresh random UUID.
          if (cell.isEditable() && cell.canGenerate()) {
            new SetCurrentValueCommand(cell, UUID.randomUUID()).run();
          }
        }
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        e.getPresentation().setVisible(!table.isReadOnly() && cell != null && cell.canGenerate());
      }
    });

    actionGroup.add(new BackgroundAction("Undo Delete Row", "Undo delete row", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        int[] selectedRows = table.getSelectionModel().getSelectedIndices();
        CompoundCommand<UndeleteRowCommand> compound = new CompoundCommand<>(table.getModel());

        // Only row indices matter here: each selected view row is mapped to its model row, and
        // rows not marked deleted are skipped, so a mixed selection restores only the deleted
        // ones.
        for (int rowIndex : selectedRows) {
          rowIndex = table.convertRowIndexToModel(rowIndex);
          if (table.getModel().isRowDeleted(rowIndex)) {
            compound.addCommand(new UndeleteRowCommand(table.getModel(), rowIndex));
          }
        }
        // Nothing runs when no row qualifies; after running, the table scrolls to the rows the
        // compound touched.
        if (compound.isNotEmpty()) {
          compound.run();
          table.scrollToCommandTarget(compound);
        }
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setVisible(selectionHasCondition(table, DataTableCell::isDeleted));
      }
    });

    actionGroup.add(new BackgroundAction("Set Original Value", "Set original value to cell", AllIcons.Actions.Rollback) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        int[] selectedRows = table.getSelectionModel().getSelectedIndices();
        int[] selectedColumns = table.getColumnModel().getSelectionModel().getSelectedIndices();
        CompoundCommand<SetCurrentValueCommand> compound = new CompoundCommand<>(table.getModel());

        // Every selected row and column pair is visited, so a 2-row by 3-column selection checks 6
        // cells; only modified cells get a command restoring their original value, and all of them
        // run as one compound.
        for (int rowIndex : selectedRows) {
          for (int colIndex : selectedColumns) {
            int modelRowIndex = table.convertRowIndexToModel(rowIndex);
            int modelColumnIndex = table.convertColumnIndexToModel(colIndex);
            DataTableCell<?> cell = table.getModel().getValueAt(modelRowIndex, modelColumnIndex);
            if (cell != null) {
              if (cell.isModified()) {
                compound.addCommand(new SetCurrentValueCommand(cell, cell.getOriginalValue()));
              }
            }
          }
        }

        if (compound.isNotEmpty()) {
          compound.run();
        }
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        // Shown when at least one selected cell is modified; unlike Set Null, this check does not
        // look at read-only.
        e.getPresentation().setVisible(selectionHasCondition(table, DataTableCell::isModified));
      }
    });

    actionGroup.add(new BackgroundAction("Set Null", "Set null to cell", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        int[] selectedRows = table.getSelectionModel().getSelectedIndices();
        int[] selectedColumns = table.getColumnModel().getSelectionModel().getSelectedIndices();
        CompoundCommand<SetCurrentValueCommand> compound = new CompoundCommand<>(table.getModel());

        for (int rowIndex : selectedRows) {
          for (int colIndex : selectedColumns) {
            int modelRowIndex = table.convertRowIndexToModel(rowIndex);
            int modelColumnIndex = table.convertColumnIndexToModel(colIndex);
            DataTableCell<?> cell = table.getModel().getValueAt(modelRowIndex, modelColumnIndex);
            if (cell != null) {
              // Cells that cannot hold null are skipped without notice, so a selection across a
              // nullable and a non-null column clears only the nullable one.
              if (cell.canSetNull()) {
                compound.addCommand(new SetCurrentValueCommand(cell, null));
              }
            }
          }
        }

        if (compound.isNotEmpty()) {
          compound.run();
        }
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        // Shown only when some selected cell both has a non-null value and accepts null, so a
        // selection that is already all null hides the item.
        e.getPresentation().setVisible(!table.isReadOnly() && selectionHasCondition(table, (cell) -> cell.getCurrentValue() != null && cell.canSetNull()));
      }
    });

    actionGroup.add(new BackgroundAction("Save As File...", "Save as File", AllIcons.Actions.MenuSaveall) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        if (cell == null) {
          return;
        }

        // The chooser is prepared now from the cell's media type but shown later on the UI thread
        // through invokeLater; the cell captured here is the one saved, even if the selection
        // changes meanwhile.
        JFileChooser fileChooser = FileTransferUtil.createSaveAsFileChooser(cell.getMediaType());
        ApplicationManager.getApplication().invokeLater(() -> {
          int result = fileChooser.showSaveDialog(null);
          // Cancelling or closing the dialog returns something other than APPROVE_OPTION, and
          // nothing is written.
          if (result == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file == null) {
              return;
            }
            FileTransferUtil.saveToFile(table.getProject(), cell, file);
          }
        });

      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        // Offered for a single cell holding binary, BLOB or CLOB data, with no read-only check,
        // since saving reads the cell without changing it.
        e.getPresentation().setVisible(cell != null && (cell.isBinary() || cell.isBlob() || cell.isClob()));
      }
    });

    actionGroup.add(new BackgroundAction("Upload File...", "Load file to cell", AllIcons.ToolbarDecorator.Import) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        if (cell == null) {
          return;
        }

        // Allows picking one file, with archive files treated as plain files, but no folders and
        // no multiple selection.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, true, true, false, false);
        VirtualFile virtualFile = FileChooser.chooseFile(descriptor, e.getProject(), null);
        // A null result means the chooser was cancelled, and the cell is left unchanged.
        if (virtualFile == null) {
          return;
        }

        table.onUploadFile(cell, virtualFile);
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        e.getPresentation().setVisible(!table.isReadOnly() && cell != null && (cell.isBinary() || cell.isBlob() || cell.isClob()));
      }
    });

    actionGroup.add(new BackgroundAction("Clone Row", "Clone row", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        if (cell == null) {
          return;
        }
        int[] selectedRows = table.getSelectionModel().getSelectedIndices();
        // The guard above means exactly one row is selected, so index 0 is that row, converted to
        // its model index before cloning.
        int modelIndex = table.convertRowIndexToModel(selectedRows[0]);
        new CloneRowCommand(table.getModel(), modelIndex).run();
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        DataTableCell<?> cell = getCellIfSelectedOne(table);
        e.getPresentation().setVisible(!table.isReadOnly() && cell != null);
      }
    });

    actionGroup.add(new Separator());

    actionGroup.add(new BackgroundAction("Copy to Clipboard", "Copy cells content to clipboard", AllIcons.General.Copy) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Reuses the table's Swing copy action from its action map, the one the standard copy key
        // binding uses; if the map has no copy entry the item does nothing.
        Action copy = table.getActionMap().get("copy");
        if (copy != null) {
          copy.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
        }
      }
    });

    actionGroup.add(new BackgroundAction("Paste from Clipboard", "Paste cells content from clipboard", AllIcons.Actions.MenuPaste) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        table.onPaste();
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        // Shown for one selected cell when the clipboard holds cell values; on a read-only table
        // it stays visible but disabled.
        e.getPresentation().setVisible(getCellIfSelectedOne(table) != null && !ClipboardUtil.getCellsValuesFromClipboard().isEmpty());
        e.getPresentation().setEnabled(!table.isReadOnly() );
      }
    });

    actionGroup.add(new Separator());

    actionGroup.add(new ClearSortingAction(table));

    actionGroup.add(new BackgroundAction("Clear All Filters", "Clear all filters", AllIcons.General.Filter) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        table.clearAllFilters();
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        // Shown when either per-column filters or the full-text filter is active.
        e.getPresentation().setVisible(table.hasColumnFilters() || table.hasFullTextFilter());
      }
    });

    return cellPopup;
  }

  /**
   * Builds the column-header menu for the column at view index colIndex; that index is fixed when
   * the menu is built, and actions that touch the model convert it to a model index when they run.
   */
  public static JPopupMenu createTableHeaderPopupMenu(final @NotNull DataTable table, final int colIndex) {

    DefaultActionGroup actionGroup = new DefaultActionGroup();

    actionGroup.add(new BackgroundAction("Hide Column", "Hide column from table", AllIcons.General.TbHidden) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        int modelIndex = table.convertColumnIndexToModel(colIndex);
        new SetColumnVisibleCommand(table, modelIndex, false).run();
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        // The base update runs first, then visibility follows the table's isLastColumnVisible
        // check.
        super.update(e);
        e.getPresentation().setVisible(!table.isLastColumnVisible());
      }
    });

    actionGroup.add(new AnAction("Select Column", "Select column from table", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // The row range is skipped on an empty table because an interval from 0 to -1 would be out
        // of range; selecting all rows plus this one column selects the whole column.
        if (table.getRowCount() > 0) {
          table.setRowSelectionInterval(0, table.getRowCount() - 1);
        }
        // Column selection works on view indices, so colIndex is used without conversion.
        table.setColumnSelectionInterval(colIndex, colIndex);
      }
    });

    AnAction columnListAction = new ColumnListAction(table);
    // The shortcut is read from the keymap entry under the ColumnList id and registered on the
    // table, so it also works while the table has focus, not only from this menu.
    KeyboardShortcut findShortcut = ActionManager.getInstance().getKeyboardShortcut("ColumnList");
    ShortcutSet ctrlF12 = new CustomShortcutSet(findShortcut);
    columnListAction.registerCustomShortcutSet(ctrlF12, table);
    actionGroup.add(columnListAction);

    actionGroup.add(new AnAction("Copy Column Name", "Copy Column Name to clipboard", AllIcons.General.Copy) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Takes the header name at the view index and puts it on the system clipboard as plain
        // text.
        String columnName = table.getColumnName(colIndex);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        clipboard.setContents(new StringSelection(columnName), null);
      }
    });

    actionGroup.add(new Separator());

    actionGroup.add(new ClearSortingAction(table));

    actionGroup.add(new BackgroundAction("Clear Column Filter", "Clear filter for column", AllIcons.General.Filter) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        int modelIndex = table.convertColumnIndexToModel(colIndex);
        Set<String> oldFilters = table.getColumnFilters(modelIndex);
        // Applies an empty filter set and passes the current filters as the previous value, so the
        // command carries both the new and the old state.
        new SetColumnFilterCommand(table, modelIndex, new HashSet<>(), oldFilters).run();
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        int modelIndex = table.convertColumnIndexToModel(colIndex);
        boolean hasFilters = !table.getColumnFilters(modelIndex).isEmpty();
        // Shown only when column filtering is enabled and this column has at least one filter
        // value.
        e.getPresentation().setVisible(table.isColumnFilterEnabled() && hasFilters);
      }
    });

    ActionPopupMenu actionPopupMenu = ActionUtil.createActionPopupMenu(table, "", actionGroup);
    return actionPopupMenu.getComponent();
  }

  /**
   * Builds the menu for a single-value edit field; Set Null marks null by text and colour only,
   * writing NULL in the inactive foreground colour, then moves focus to the parent container.
   */
  public static JPopupMenu createDialogTextFieldPopup(final JTextField textField) {
    DefaultActionGroup actionGroup = new DefaultActionGroup();

    actionGroup.add(new BackgroundAction("Set Null", "Set null to cell", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        textField.setText("NULL");
        textField.setForeground(JBColor.namedColor("TextField.inactiveForeground"));
        textField.getParent().requestFocus();
      }
    });

    ActionPopupMenu actionPopupMenu = ActionUtil.createActionPopupMenu(textField, "", actionGroup);
    return actionPopupMenu.getComponent();
  }

  /**
   * Builds the menu for one element field in the array editor; null handling is left to the
   * dialog, and Set Empty String is added only when the element class is String.
   */
  public static JPopupMenu createArrayDialogTextFieldPopup(final ArrayEditDialog<?> dialog, final JBTextField textField, Class<?> paramClass) {
    DefaultActionGroup actionGroup = new DefaultActionGroup();

    actionGroup.add(new BackgroundAction("Set Null", "Set null to cell", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        dialog.setNullValue(textField);
      }
    });

    if (paramClass == String.class) {
      actionGroup.add(new BackgroundAction("Set Empty String", "Set empty string to cell", null) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          // The field is emptied and its placeholder reads EMPTY STRING, so the empty value is
          // still shown to the user.
          textField.setText("");
          textField.getEmptyText().setText("EMPTY STRING");
          textField.getParent().requestFocus();
        }
      });
    }

    ActionPopupMenu actionPopupMenu = ActionUtil.createActionPopupMenu(textField, "", actionGroup);
    return actionPopupMenu.getComponent();
  }

  /**
   * Builds the menu for a result tab; Move and Close act on the selected tab, while the other
   * close actions are placed relative to tabTitle, the tab component the menu belongs to.
   */
  public static JPopupMenu createTabPopup(final SessionTabbedResults tabs, final SessionTabbedResults.TabTitle tabTitle) {
    DefaultActionGroup actionGroup = new DefaultActionGroup();

    actionGroup.add(new BackgroundAction("Move to Editor Area", "Move to editor area", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
          return;
        }

        // Only a tab whose content is a ResultViewer can move; the tab is removed silently first,
        // then the viewer is attached to its editor file, which is opened and focused.
        Component tabComponentAt = tabs.getComponentAt(tabs.getSelectedIndex());
        if (tabComponentAt instanceof ResultViewer resultViewer) {
          ResultViewFile editorFile = resultViewer.getResultViewFile();
          tabs.removeTabSilently(tabs.getSelectedIndex());
          resultViewer.moveToEditorTab(editorFile);
          FileEditorManager.getInstance(project).openFile(editorFile, true);

          // Hides whichever tool window is active after the move, which leaves the space to the
          // editor.
          ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
          String activeToolWindowId = toolWindowManager.getActiveToolWindowId();
          ToolWindow toolWindow = toolWindowManager.getToolWindow(activeToolWindowId);
          if (toolWindow != null) {
            toolWindow.hide();
          }
        }
      }
    });

    actionGroup.add(new Separator());

    actionGroup.add(new BackgroundAction("Close", "Close", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Closes the selected tab, which need not be the tab this menu was opened on.
        tabs.closeSelected();
      }
    });
    actionGroup.add(new BackgroundAction("Close Other Tabs", "Close other", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        tabs.closeOther(tabTitle);
      }
    });
    actionGroup.add(new BackgroundAction("Close All Tabs", "Close all", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        tabs.closeAll();
      }
    });
    actionGroup.add(new BackgroundAction("Close Tabs on the Left", "Close Tabs on the Left", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Removes tabs from just left of tabTitle down to index 2, right to left so removals never
        // shift indices still to be visited; for a title at index 5, indices 4, 3 and 2 are
        // removed.
        int from = tabs.indexOfTabComponent(tabTitle);
        for (int i = from -1; i > 1; i--) {
          tabs.removeTabAt(i);
        }
      }
    });

    actionGroup.add(new BackgroundAction("Close Tabs on the Right", "Close Tabs on the Right", null) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Walks from the last tab down to just after tabTitle, removing right to left so lower
        // indices stay valid; with 6 tabs and the title at 2, indices 5, 4 and 3 go.
        int to = tabs.indexOfTabComponent(tabTitle);
        for (int i = tabs.getTabCount() - 1; i > to; i--) {
          tabs.removeTabAt(i);
        }
      }
    });

    actionGroup.add(new Separator());

    actionGroup.add(new ConfigureResultTabAction());

    ActionPopupMenu actionPopupMenu = ActionUtil.createActionPopupMenu(tabs, "", actionGroup);
    return actionPopupMenu.getComponent();
  }

  /**
   * Returns the cell only when exactly one row and one column are selected, otherwise null. View
   * indices are converted so sorting or column moves do not pick the wrong cell: with rows sorted,
   * view row 0 may map to model row 4.
   */
  public static DataTableCell<?> getCellIfSelectedOne(@NotNull DataTable table) {
    int[] selectedRows = table.getSelectionModel().getSelectedIndices();
    int[] selectedColumns = table.getColumnModel().getSelectionModel().getSelectedIndices();

    if (selectedRows.length == 1 && selectedColumns.length == 1) {
      return table.getModel().getValueAt(table.convertRowIndexToModel(selectedRows[0]), table.convertColumnIndexToModel(selectedColumns[0]));
    }
    return null;
  }

  /**
   * Tests the cells of the selection's row-by-column product and stops at the first match; an
   * empty selection yields false.
   */
  private static boolean selectionHasCondition(@NotNull DataTable table, @NotNull Predicate<DataTableCell<?>> predicate) {
    int[] selectedRows = table.getSelectionModel().getSelectedIndices();
    int[] selectedColumns = table.getColumnModel().getSelectionModel().getSelectedIndices();

    for (int rowIndex : selectedRows) {
      for (int colIndex : selectedColumns) {
        DataTableCell<?> cell = table.getModel().getValueAt(table.convertRowIndexToModel(rowIndex), table.convertColumnIndexToModel(colIndex));
        if (predicate.test(cell)) {
          return true;
        }
      }
    }
    return false;
  }
}
