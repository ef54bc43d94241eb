/*
 * Lets the user edit a selected Mongo field in the value type's own editor dialog and writes the
 * result back into the table model. update shows the action only when an editable table has one
 * selected MongoFieldTreeNode whose value reports a special editor, and column 1 leads the column
 * selection. actionPerformed asks the value for its dialog and shows it modally. On OK it passes
 * the producer's value to SetNodeValueCommand, which runs at once.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.commands.tree.SetNodeValueCommand;
import com.obriro.database.execution.ui.mongo.model.intefaces.SpecialEditorValueProducer;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class MongoSpecialEditAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if (table == null || table.isReadOnly()) {
            return;
        }

        TreePath treePath = table.collectAloneSelected();
        if (treePath == null) {
            return;
        }

        Object node = treePath.getLastPathComponent();
        if (node instanceof MongoFieldTreeNode) {
            MongoFieldTreeNode fieldTreeNode = (MongoFieldTreeNode) node;
            if (fieldTreeNode.getValue().hasSpecialEditor()) {
                DialogWrapper dialog = fieldTreeNode.getValue().getSpecialEditorDialog(project);
                // Only dialogs that also implement SpecialEditorValueProducer are shown. Any other
                // dialog, or null, is skipped, because no value could be read back from it.
                if (dialog instanceof SpecialEditorValueProducer) {
                    SpecialEditorValueProducer producer = (SpecialEditorValueProducer)dialog;
                    dialog.show();
                    // Cancelling or closing the dialog leaves the node untouched; the value is
                    // read only after an OK exit.
                    if (dialog.isOK()) {
                        Object value = producer.getValue();
                        // The command is built against the table's model and run directly, the
                        // same way MongoUploadFile applies its new value.
                        SetNodeValueCommand valueCommand = new SetNodeValueCommand(table.getMyModel(), fieldTreeNode, value);
                        valueCommand.run();
                    }
                }
            }
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Presentation p = e.getPresentation();
        p.setVisible(checkNode(e));
    }

    private boolean checkNode(@NotNull AnActionEvent e) {
        MongoCollectionTable table = e.getData(MongoCollectionTable.SELF);
        if (table == null || table.isReadOnly()) {
            return false;
        }

        TreePath treePath = table.collectAloneSelected();
        if (treePath == null) {
            return false;
        }

        Object node = treePath.getLastPathComponent();
        // column 1 holds the values
        boolean isValues = table.getColumnModel().getSelectionModel().getLeadSelectionIndex() == 1;
        return (node instanceof MongoFieldTreeNode && ((MongoFieldTreeNode) node).getValue().hasSpecialEditor() && isValues);
    }

}
