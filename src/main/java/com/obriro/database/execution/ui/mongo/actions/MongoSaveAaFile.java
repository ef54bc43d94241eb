/*
 * Saves the bytes of a selected binary field in a Mongo collection table to a local file. update
 * shows the action only for an editable table whose single selected node is a binary
 * MongoFieldTreeNode and where column 1 leads the column selection. actionPerformed re-checks the
 * table, the read-only flag and the node type, but not the column. The byte array is taken at
 * once, while the save chooser and the write through FileTransferUtil run later on the UI event
 * queue.
 */
package com.obriro.database.execution.ui.mongo.actions;

import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.MongoCollectionTable;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;
import com.obriro.database.execution.ui.mongo.model.values.MongoBinaryTreeNodeValue;
import com.obriro.database.util.FileTransferUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

public class MongoSaveAaFile extends BackgroundAction {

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
            if (fieldTreeNode.getValue().isBinary()) {
                JFileChooser jFileChooser = FileTransferUtil.createSaveAsFileChooser(null);
                // The cast relies on isBinary being true only for MongoBinaryTreeNodeValue
                // instances.
                MongoBinaryTreeNodeValue binaryValue = (MongoBinaryTreeNodeValue) fieldTreeNode.getValue();
                // The array reference is captured here, so the deferred save writes this value
                // even if the node gets a new value before the dialog closes.
                byte[] fileValue = binaryValue.getCurrentValue().getData();
                ApplicationManager.getApplication().invokeLater(() -> {
                    if (jFileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                        File file = jFileChooser.getSelectedFile();
                        // Guards against the chooser reporting approval with no selected file.
                        if (file == null) {
                            return;
                        }
                        FileTransferUtil.saveToFile(table.getProject(), fileValue, file);
                    }
                });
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
        // All three conditions must hold. For example, a binary field with column 0 leading gives
        // false and hides the action.
        return (node instanceof MongoFieldTreeNode && ((MongoFieldTreeNode) node).getValue().isBinary() && isValues);
    }

}
