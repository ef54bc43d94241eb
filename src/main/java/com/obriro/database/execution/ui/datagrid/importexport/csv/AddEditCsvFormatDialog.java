/*
 * Modal dialog for entering a CSV format name and description, used both to add a new format and
 * to edit an existing one. Validation trims the name and rejects it when it is blank or matches an
 * entry in the given list of existing names. In edit mode the format's current name is first
 * removed from that list, so keeping the name unchanged still passes.
 */
package com.obriro.database.execution.ui.datagrid.importexport.csv;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.util.ui.FormBuilder;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddEditCsvFormatDialog extends DialogWrapper {

    /**
     * The caller's list itself, not a copy; in edit mode it loses the edited name, so it must be
     * mutable.
     */
    private final List<String> existingNames;

    private final JTextField nameField;
    private final JTextField descriptionField;

    protected AddEditCsvFormatDialog(@Nullable Project project, @Nullable String name,
                                     @Nullable String description, @NotNull List<String> existingNames,
                                     boolean isEdit) {
        super(project);
        this.existingNames = existingNames;
        // Removes only the first equal entry, and is skipped in add mode so a duplicate of any
        // name is rejected.
        if (isEdit) this.existingNames.remove(name);

        // A null name or description starts as an empty field 30 columns wide.
        this.nameField = new JTextField(name == null ? "" : name, 30);
        this.descriptionField = new JTextField(description == null ? "" : description, 30);

        setModal(true);
        setTitle(isEdit ? "Edit CSV Format" : "Add New CSV Format");
        // Runs last because it builds the content from the fields and title already set above.
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return FormBuilder.createFormBuilder()
                .addLabeledComponent("Format name", nameField)
                .addLabeledComponent("Format description", descriptionField)
                .addComponentFillVertically(new JLabel(), 0)
                .getPanel();
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
        // Trims before checking, so "  " counts as empty and " A " is compared as "A".
        String name = nameField.getText() == null ? "" : nameField.getText().trim();
        if (name.isEmpty()) {
            return new ValidationInfo("Name cannot be empty.", nameField);
        }
        // The match is exact and case-sensitive, so "a" passes when "A" exists.
        if (existingNames.contains(name)) {
            return new ValidationInfo("A format with that name already exists!", nameField);
        }
        return super.doValidate();
    }

    @NotNull
    public String getFormatName() {
        // Returns the untrimmed text, so surrounding spaces that validation ignored reach the
        // caller.
        return nameField.getText();
    }

    @NotNull
    public String getFormatDescription() {
        return descriptionField.getText();
    }
}
