package com.obriro.database.execution.ui.mongo.dialogs;

import com.obriro.database.execution.ui.mongo.model.intefaces.SpecialEditorValueProducer;
import com.obriro.database.execution.ui.mongo.model.values.MongoObjectIdTreeNodeValue;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JButton;
import javax.swing.JComponent;

import org.bson.types.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits an ObjectId as its 24 hex digits, or generates a new one.
 */
public class MongoObjectIdEditDialog extends DialogWrapper implements SpecialEditorValueProducer {
    private final JBTextField hexField;

    public MongoObjectIdEditDialog(@NotNull Project project, @NotNull MongoObjectIdTreeNodeValue value) {
        super(project);
        this.hexField = new JBTextField(value.getCurrentValue().toHexString());

        setTitle("Edit ObjectId");
        setModal(true);
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JButton generate = new JButton("Generate");
        generate.addActionListener(e -> hexField.setText(new ObjectId().toHexString()));
        return FormBuilder.createFormBuilder()
            .addLabeledComponent("ObjectId", hexField)
            .addComponent(generate)
            .getPanel();
    }

    @Override
    protected @Nullable ValidationInfo doValidate() {
        if (!ObjectId.isValid(hexField.getText().trim())) {
            return new ValidationInfo("An ObjectId has 24 hexadecimal digits", hexField);
        }
        return super.doValidate();
    }

    @Override
    public @NotNull Object getValue() {
        return new ObjectId(hexField.getText().trim());
    }
}
