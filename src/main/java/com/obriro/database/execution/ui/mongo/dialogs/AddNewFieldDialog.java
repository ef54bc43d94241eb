/*
 * Modal dialog that asks for the name and value type of a node to add to a Mongo document tree, or
 * only for a new type when an existing node is replaced. The constructor records whether the
 * target is an array and whether this is a replace. It then builds the name field, type combo and
 * insert-above checkbox before filling in the name, because the array index text reads that
 * checkbox. Under an array parent the name is a fixed index such as [3]; otherwise it is free text
 * checked for emptiness and for clashes with sibling names.
 */
package com.obriro.database.execution.ui.mongo.dialogs;

import com.obriro.database.dialects.mongo.types.MongoFieldValueType;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNodeExpandable;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoArrayTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoFieldTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddNewFieldDialog extends DialogWrapper {
    private final JBTextField fieldNameTextField;
    private final JComboBox<MongoFieldValueType> fieldTypeComboBox;
    private final JCheckBox insertAbove;
    private final AbstractMongoTreeNode parentNode;
    private final AbstractMongoTreeNode targetNode;
    /**
     * True when the node the dialog was opened on is itself an array; when true, the
     * duplicate-name check is skipped.
     */
    private final boolean targetIsArray;
    private final boolean isReplace;

    public AddNewFieldDialog(@NotNull Project project, @NotNull AbstractMongoTreeNode parentNode, @NotNull AbstractMongoTreeNode targetNode, boolean isReplace) {
        super(project);

        this.parentNode = parentNode;
        this.targetNode = targetNode;
        this.targetIsArray = targetNode instanceof MongoArrayTreeNode;
        this.isReplace = isReplace;

        this.fieldNameTextField = new JBTextField();
        this.fieldTypeComboBox = initFieldTypeComboBox();
        // Must exist before initNameTextField runs, since fetchArrayIndexForNode reads its
        // selection.
        this.insertAbove = initInsertAbove();

        initNameTextField();

        setTitle(createTitle());
        setModal(true);

        // DialogWrapper.init builds the panel through createCenterPanel, so it comes last, once
        // every field is set.
        init();
    }

    private void initNameTextField() {
        if (parentNode instanceof MongoArrayTreeNode) {
            fetchArrayIndexForNode();
        }

        // Runs after the array index text is set, so in replace mode the target's current name
        // overwrites it and the field stays disabled.
        if (isReplace) {
            fieldNameTextField.setEnabled(false);
            fieldNameTextField.setText(targetNode.getName().toString());
        }
    }

    private @NotNull String createTitle() {
        // The array check comes first, so replacing inside an array still shows the insert title.
        if (parentNode instanceof MongoArrayTreeNode) {
            return "Insert New Array element";
        } else if (isReplace) {
            return "Select New Type";
        } else {
            return "Add New Field";
        }
    }

    private @NotNull JComboBox<MongoFieldValueType> initFieldTypeComboBox() {
        // Defaults to String. An array parent suggests the type of its first element, and a field
        // target then overrides that with the type of its own current value.
        MongoFieldValueType selectedItem = MongoFieldValueType.STRING;
        if (parentNode instanceof MongoArrayTreeNode arrayTreeNode) {
            List<Object> list = arrayTreeNode.getValue().getCurrentValue();
            if (!list.isEmpty()) {
                selectedItem = MongoFieldValueType.getTypeByValue(list.getFirst());
            }
        }

        if (targetNode instanceof MongoFieldTreeNode fieldNode) {
            selectedItem = MongoFieldValueType.getTypeByValue(fieldNode.getValue().getCurrentValue());
        }


        ComboBox<MongoFieldValueType> mongoType = new ComboBox<>(MongoFieldValueType.values());
        mongoType.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Shows each type's label instead of its toString.
                value = ((MongoFieldValueType) value).getLabel();
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        mongoType.setSwingPopup(false);
        mongoType.setSelectedItem(selectedItem);
        return mongoType;
    }

    private void fetchArrayIndexForNode() {
        final int insertIndex;

        // Opening the dialog on the array itself appends: with 4 elements the name becomes [4].
        // Opening it on an element uses that element's position plus one, unless inserting above.
        // For example, the element at 2 gives [3], or [2] with the box ticked.
        if (parentNode == targetNode) {
            insertIndex = ((MongoArrayTreeNode) targetNode).getValue().getCurrentValue().size();
        } else {
            insertIndex = parentNode.getIndex(targetNode) + (insertAbove.isSelected() ? 0 : 1);
        }

        this.fieldNameTextField.setText("[" + insertIndex + "]");
        this.fieldNameTextField.setEnabled(false);
    }

    private JCheckBox initInsertAbove() {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setSelected(false);
        // Recomputes the index text whenever the box is toggled, so the shown index matches the
        // insert position.
        checkBox.addActionListener(e -> fetchArrayIndexForNode());
        return checkBox;
    }


    @Override
    protected @Nullable JComponent createCenterPanel() {
        FormBuilder formBuilder = FormBuilder.createFormBuilder()
            .addLabeledComponent("Field name", fieldNameTextField)
            .addLabeledComponent("Field type", fieldTypeComboBox);

        // Shown only when inserting next to an existing array element, the one case where above or
        // below matters.
        if (this.parentNode != this.targetNode && !isReplace && this.parentNode instanceof MongoArrayTreeNode) {
            formBuilder.addLabeledComponent("Insert above", insertAbove);
        }

        return formBuilder.addComponentFillVertically(new JLabel(""), 0).getPanel();
    }

    @Override
    protected @Nullable ValidationInfo doValidate() {
        if (fieldNameTextField.getText().isEmpty()) {
            return new ValidationInfo("Field name cannot be empty", fieldNameTextField);
        }

        // Clashes are checked only for a plain new field under a non-array parent, since array
        // slots and replacements keep a fixed name. Typing age when the parent already has a child
        // named age is rejected.
        if (!this.targetIsArray && !isReplace && !(this.parentNode instanceof MongoArrayTreeNode)) {
            boolean nameExists = false;
            if (this.parentNode instanceof AbstractMongoTreeNodeExpandable expandable) {
                for (AbstractMongoTreeNode child : expandable) {
                    if (child.getName().toString().equals(fieldNameTextField.getText())) {
                        nameExists = true;
                        break;
                    }
                }
            }

            if (nameExists) {
                return new ValidationInfo("That name already exists in parent node", fieldNameTextField);
            }
        }

        return super.doValidate();
    }

    public String getFieldName() {
        return fieldNameTextField.getText();
    }

    public MongoFieldValueType getFieldType() {
        Object item = fieldTypeComboBox.getSelectedItem();
        return (MongoFieldValueType) item;
    }

    public boolean insertAbove() {
        return insertAbove.isSelected();
    }
}
