package com.obriro.database.execution.ui.mongo.dialogs;

import com.obriro.database.execution.ui.mongo.model.intefaces.SpecialEditorValueProducer;
import com.obriro.database.execution.ui.mongo.model.values.MongoRegexTreeNodeValue;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import javax.swing.JComponent;

import org.bson.BsonRegularExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits a BSON regular expression: its pattern and its options (the flags MongoDB knows: i, m, x, s, l, u).
 */
public class MongoRegularExpressionDialog extends DialogWrapper implements SpecialEditorValueProducer {
    private static final String OPTIONS = "imxslu";

    private final JBTextField patternField;
    private final JBTextField optionsField;

    public MongoRegularExpressionDialog(@NotNull Project project, @NotNull MongoRegexTreeNodeValue value) {
        super(project);
        BsonRegularExpression regex = value.getCurrentValue();
        this.patternField = new JBTextField(regex.getPattern());
        this.optionsField = new JBTextField(regex.getOptions());

        setTitle("Edit Regular Expression");
        setModal(true);
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        return FormBuilder.createFormBuilder()
            .addLabeledComponent("Pattern", patternField)
            .addLabeledComponent("Options", optionsField)
            .getPanel();
    }

    @Override
    protected @Nullable ValidationInfo doValidate() {
        for (char option : optionsField.getText().trim().toCharArray()) {
            if (OPTIONS.indexOf(option) < 0) {
                return new ValidationInfo("Unknown option '" + option + "', allowed are " + OPTIONS, optionsField);
            }
        }
        return super.doValidate();
    }

    @Override
    public @NotNull Object getValue() {
        return new BsonRegularExpression(patternField.getText(), optionsField.getText().trim());
    }
}
