/*
 * Builds the toolbar strip above a split panel that shows and edits one data-grid cell. The
 * constructor fills two action groups: one for editing, formatting, file type, file transfer,
 * clipboard and status, and one for closing. It lays their toolbars out left and right in a
 * BorderLayout. Each action reads the shared SplitPanel's current cell and flags on every update
 * and hands its work to that panel, so the toolbar keeps no cell state of its own.
 */
package com.obriro.database.execution.ui.datagrid.splitpanel;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.datagrid.DataGrid;
import com.obriro.database.util.FileTransferUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.ComboBoxAction;
import com.intellij.openapi.actionSystem.ex.ToolbarLabelAction;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class SplitPanelToolbar extends JPanel {
    private final SplitPanel splitPanel;
        /**
         * Matched against FileType.getName() with an exact, case-sensitive contains, so a
         * registered type appears in the combo only when its name equals one of these entries;
         * entries that match no registered type add nothing.
         */
        private final List<String> allowedFileTypes = List.of(
            "HTML",
            "XML",
            "PLAIN_TEXT",
            "JSON",
            "JSON5",
            "YAML",
            "XHTML",
            "IMAGE",
            "RegExp",
            "Markdown",
            "Properties");

    public SplitPanelToolbar(@NotNull SplitPanel splitPanel) {
        super();
        this.splitPanel = splitPanel;
        setLayout(new BorderLayout());

        var controls = new DefaultActionGroup();
        // Enabled only when a cell is selected, the panel has changes, the cell is editable and
        // the panel is not read-only; the null check comes first so the later getCell() calls
        // cannot be reached with no cell.
        controls.add(new BackgroundAction("Set in Cell", "Set in cell", AllIcons.Vcs.Arrow_left) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                splitPanel.setValueToCell();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(splitPanel.getCell() != null && splitPanel.hasChanges() && splitPanel.getCell().isEditable() && !splitPanel.isReadOnly());
            }
        });
        // Uses the same four conditions as Set in Cell in a different order, so the two buttons
        // always enable and disable together.
        controls.add(new BackgroundAction("Revoke Changes", "Revoke changes", AllIcons.Actions.Rollback) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                splitPanel.backToOriginalValue();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(splitPanel.getCell() != null && splitPanel.getCell().isEditable() && splitPanel.hasChanges() && !splitPanel.isReadOnly());
            }

        });
        controls.add(new ToggleAction("Toggle Auto Formatting", "Toggle auto formatting", AllIcons.Actions.ReformatCode) {
            @Override
            public boolean isSelected(@NotNull AnActionEvent e) {
                return splitPanel.isAutoFormat();
            }

            @Override
            public void setSelected(@NotNull AnActionEvent e, boolean state) {
                splitPanel.setAutoFormat(state);
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                // super.update runs first so ToggleAction can apply the selected state from
                // isSelected before enablement is overridden from isAutoFormatAllowed.
                super.update(e);
                e.getPresentation().setEnabled(splitPanel.isAutoFormatAllowed());
            }

            @NotNull
            @Override
            public ActionUpdateThread getActionUpdateThread() {
                // BGT makes the platform call update on a background thread rather than the event
                // dispatch thread.
                return ActionUpdateThread.BGT;
            }
        });

        controls.add(new ComboBoxAction() {
            @Override
            @NotNull
            protected DefaultActionGroup createPopupActionGroup(@NotNull JComponent button, @NotNull DataContext dataContext) {
                // The popup group is rebuilt from the registered file types each time the combo
                // opens, sorted case-insensitively by name and then filtered; for example
                // "Markdown", "JSON", "HTML" come out as HTML, JSON, Markdown.
                var items = new DefaultActionGroup();
                var allTypes = FileTypeManager.getInstance().getRegisteredFileTypes();
                Arrays.stream(allTypes).
                    sorted((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName())).
                    filter(ft -> allowedFileTypes.contains(ft.getName())).
                    forEach(fileType -> {
                        items.add(new FileTypeComboAction(fileType));
                    });

                return items;
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                super.update(e);
                // Disabled for binary cells and when no cell is selected.
                e.getPresentation().setEnabled(splitPanel.getCell() != null && !splitPanel.getCell().isBinary());
                // The combo caption shows the file type the user picked if there is one, otherwise
                // the type the panel detected.
                e.getPresentation().setText(splitPanel.getSelectedFileType() == null ?
                    splitPanel.getDetectedFileType().getName() :
                    splitPanel.getSelectedFileType().getName());
            }

            @NotNull
            @Override
            public ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.BGT;
            }
        });
        controls.add(new Separator());
        controls.add(new BackgroundAction("Save As File", "Save as file", AllIcons.Actions.MenuSaveall) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // The save dialog is set up from the cell's media type; a cancelled dialog or a
                // missing selected file ends the action without writing anything.
                var fileChooser = FileTransferUtil.createSaveAsFileChooser(splitPanel.getCell().getMediaType());
                if (fileChooser.showSaveDialog(splitPanel) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File file = fileChooser.getSelectedFile();
                if (file == null) {
                    return;
                }

                splitPanel.saveToFile(file);
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                // Shown only for binary, BLOB or CLOB cells and hidden for ordinary text values.
                e.getPresentation().setVisible(splitPanel.getCell() != null && (splitPanel.getCell().isBinary() || splitPanel.getCell().isBlob() || splitPanel.getCell().isClob()));
            }
        });
        controls.add(new BackgroundAction("Upload File", "Upload file", AllIcons.ToolbarDecorator.Import) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // The arguments allow picking files and JAR files as files, but not folders or JAR
                // contents, and only one item at a time; chooseFile returns null when the user
                // cancels.
                var fileChooserDescrdiptor = new FileChooserDescriptor(true, false, true, true, false, false);
                var virtualFile = FileChooser.chooseFile(fileChooserDescrdiptor, e.getProject(), null);
                if (virtualFile == null) {
                    return;
                }

                splitPanel.uploadFile(virtualFile);
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setVisible(splitPanel.getCell() != null && (splitPanel.getCell().isBinary() || splitPanel.getCell().isBlob() || splitPanel.getCell().isClob()));
                // Visibility follows the same cell kinds as Save As File, but the button is also
                // disabled in read-only mode, so it stays visible yet greyed out.
                e.getPresentation().setEnabled(!splitPanel.isReadOnly());
            }
        });
        controls.add(new BackgroundAction("Fit Picture Size", "Fit picture size", AllIcons.General.FitContent) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                splitPanel.updateEditor();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                // Appears only for binary cells that hold an image; clicking it rebuilds the
                // editor through updateEditor.
                e.getPresentation().setVisible(splitPanel.getCell() != null && splitPanel.getCell().isBinary() && splitPanel.getCell().isImage());
            }
        });
        controls.add(new BackgroundAction("Copy to Clipboard","Copy to clipboard", AllIcons.Actions.Copy) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // Repeats the update check at click time so that an empty panel or a null value
                // copies nothing.
                if (splitPanel.getCell() == null || splitPanel.getCell().getCurrentValue() == null) {
                    return;
                }
                var text = splitPanel.getCell().getText();
                var stringSelection = new StringSelection(text);
                // Copies the cell's text form, not its raw value; passing null as owner means no
                // callback when the clipboard contents are later replaced.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                var cell = splitPanel.getCell();
                // Also disabled when the cell has a special view, even if it holds a value.
                e.getPresentation().setEnabled(cell != null && cell.getCurrentValue() != null && !cell.hasSpecialView());
            }
        });

        controls.add(new Separator());
        controls.add(new ToolbarLabelAction() {
            @Override
            public void update(@NotNull AnActionEvent e) {
                // Shows "Cell Not Selected" with no cell, "Read Only" when either the panel is
                // read-only or the cell is not editable, and "Editable" otherwise.
                e.getPresentation().setText(splitPanel.getCell() == null ?
                                        "Cell Not Selected" :
                                        (splitPanel.isReadOnly() || !splitPanel.getCell().isEditable() ?
                                       "Read Only" : "Editable"));
            }

            @NotNull
            @Override
            public ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.BGT;
            }
        });

        var close = new DefaultActionGroup();
        close.add(new BackgroundAction("Close", "Close panel", AllIcons.General.Close) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // The grid is looked up in the event's data context, which comes from the split
                // panel set as target component below; when no grid is found the click does
                // nothing.
                var dataGrid = e.getData(DataGrid.SELF);
                if (dataGrid != null) {
                    dataGrid.closeSplitPanel();
                }
            }
        });

        // A random UUID serves as the action place, so every toolbar created here gets its own
        // place string; setting the split panel as target component makes actions resolve their
        // data context from it.
        var controlsToolbar = ActionManager.getInstance().createActionToolbar(UUID.randomUUID().toString(), controls, true);
        controlsToolbar.setTargetComponent(splitPanel);
        var closeToolbar = ActionManager.getInstance().createActionToolbar(UUID.randomUUID().toString(), close, true);
        closeToolbar.setTargetComponent(splitPanel);

        // The main controls sit on the left and the close button on the right, with free space
        // between them.
        add(controlsToolbar.getComponent(), BorderLayout.WEST);
        add(closeToolbar.getComponent(), BorderLayout.EAST);
    }

    /**
     * One popup entry per allowed file type; its text is set once on the template presentation
     * from the type's name, and choosing it passes the type to the panel's onFileTypeSelected.
     */
    private class FileTypeComboAction extends BackgroundAction {
        private final FileType fileType;

        public FileTypeComboAction(FileType fileType) {
            this.fileType = fileType;
            var presentation = getTemplatePresentation();
            presentation.setText(fileType.getName());
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
            splitPanel.onFileTypeSelected(fileType);
        }
    }
}
