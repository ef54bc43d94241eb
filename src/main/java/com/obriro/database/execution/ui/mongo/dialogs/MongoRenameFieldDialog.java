package com.obriro.database.execution.ui.mongo.dialogs;

import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNodeExpandable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the new name of a field; the name must not be empty nor taken by another field of the same object.
 */
public class MongoRenameFieldDialog extends DialogWrapper {
    private final AbstractMongoTreeNode node;
    private final JBTextField nameField;

    public MongoRenameFieldDialog(@NotNull Project project, @NotNull AbstractMongoTreeNode node) {
        super(project);
        this.node = node;
        this.nameField = new JBTextField(node.getName().toString());

        setTitle("Rename Field");
        setModal(true);
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        return FormBuilder.createFormBuilder()
            .addLabeledComponent("New name", nameField)
            .getPanel();
    }

    @Override
    public @Nullable JComponent getPreferredFocusedComponent() {
        return nameField;
    }

    @Override
    protected @Nullable ValidationInfo doValidate() {
        String name = getValue();
        if (name.isEmpty()) {
            return new ValidationInfo("Field name cannot be empty", nameField);
        }
        if (node.getParent() instanceof AbstractMongoTreeNodeExpandable parent) {
            for (AbstractMongoTreeNode sibling : parent) {
                if (sibling != node && sibling.getName().toString().equals(name)) {
                    return new ValidationInfo("That name already exists in parent node", nameField);
                }
            }
        }
        return super.doValidate();
    }

    @NotNull
    public String getValue() {
        return nameField.getText().trim();
    }
}
