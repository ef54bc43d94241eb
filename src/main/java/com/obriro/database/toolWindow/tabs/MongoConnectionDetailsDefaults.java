/*
 * Builds the defaults tab for a MongoDB data source. It shows only the inherited "Editable
 * results" checkbox, disabled so it cannot be changed. There is nothing to validate, and apply
 * defers entirely to the base class. getPanel builds a new panel on every call and stores it in
 * the inherited defaultsPanel field before returning it.
 */
package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.GigaDataSource;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class MongoConnectionDetailsDefaults extends ConnectionDetailsDefaults {

    public MongoConnectionDetailsDefaults(@NotNull GigaDataSource dataSource) {
        super(dataSource);
    }

    @Override
    public JPanel getPanel() {
        defaultsPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent("Editable results", resultsEditable)
                .addComponentFillVertically(new JBLabel(" "), 0)
                .getPanel();

        // Disabled after being added, so the checkbox shows its current state without letting the
        // user change it.
        resultsEditable.setEnabled(false);
        defaultsPanel.setBorder(null);

        return defaultsPanel;
    }

    @Override
    public List<ValidationInfo> doValidate() {
        // Always valid: the only control is disabled, so an empty immutable list is returned.
        return List.of();
    }

    @Override
    public void apply() {
        super.apply();
    }

    @Override
    public void dispose() {

    }

    @Override
    public Set<DataSourceChangeInfo.Change> getChanges() {
        return Set.of();
    }
}
