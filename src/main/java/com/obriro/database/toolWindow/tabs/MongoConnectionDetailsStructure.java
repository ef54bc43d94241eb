/*
 * Builds the structure tab for a MongoDB data source: one regex pattern for database names and the
 * auto-start flag. The pattern is stored in the IntrospectionSettings schema-pattern slot, both
 * when it is loaded and when it is saved. The inherited object-types panel is hidden because this
 * tab does not offer it. doValidate checks the regex and shows the result on the field. apply
 * saves auto-start and the compiled pattern only after the base class applies and validation
 * passes.
 */
package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.IntrospectionSettings;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.fields.ExpandableTextField;
import com.intellij.util.ui.FormBuilder;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class MongoConnectionDetailsStructure extends ConnectionDetailsStructure {
    private final JBTextField mongoDatabasePattern;
    private final ComponentValidator mongoDatabasePatternValidator;
    /**
     * Kept as the stored pattern string, or null when none is saved. Unlike the JDBC tab, nothing
     * here changes the field's enabled state later.
     */
    private String oldMongoDatabasePattern;

    public MongoConnectionDetailsStructure(@NotNull DialogWrapper dialog, @NotNull GigaDataSource dataSource) {
        super(dialog, dataSource);

        // The base class creates the object-types panel; it is hidden here, and getPanel below
        // does not place it.
        introspectableDbObjectTypes.setVisible(false);

        IntrospectionSettings settings = dataSource.getIntrospectionSettings();

        DatabaseDynamicBundle connection = DatabaseDynamicBundle.INSTANCE;

        mongoDatabasePattern = new ExpandableTextField(as -> List.of(as), as -> StringUtil.join(as, ""));
        mongoDatabasePattern.setColumns(0);
        mongoDatabasePattern.setToolTipText(connection.getMessage("database.datasource.structure.mongoPattern.tooltip"));

        // Database names are filtered through the schema pattern slot, the same slot apply writes
        // to.
        if (settings.getSchemaPattern() != null) {
            mongoDatabasePattern.setText(settings.getSchemaPattern().pattern());
        }

        mongoDatabasePatternValidator = new ComponentValidator(dialog.getDisposable()).installOn(mongoDatabasePattern);

        oldMongoDatabasePattern = settings.getSchemaPattern() != null ? settings.getSchemaPattern().pattern() : null;
        mongoDatabasePattern.setEnabled(true);
        // Sets the same stored text again. With no saved pattern the value is null, which leaves
        // the field empty.
        mongoDatabasePattern.setText(oldMongoDatabasePattern);
    }

    @Override
    public JPanel getPanel() {
        // Only the pattern field and auto-start are laid out. The empty label fills the remaining
        // height so both stay at the top.
        JPanel dbStructurePanel = FormBuilder.createFormBuilder()
                .addLabeledComponent(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.structure.mongoPattern.label"),
                        mongoDatabasePattern, 1, false)
                .addLabeledComponent(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.structure.autoStart.label"),
                        autoStart, 1, false)
                .addComponentFillVertically(new JBLabel(""), 0)
                .getPanel();
        dbStructurePanel.setBorder(null);
        return dbStructurePanel;
    }

    @Override
    public List<ValidationInfo> doValidate() {
        List<ValidationInfo> infoList = new ArrayList<>();

        ValidationInfo validationInfo = validateRegExpText(mongoDatabasePattern, "database.datasource.structure.mongoPattern.validationError");

        // Updated even with null, so a fixed pattern clears the error shown earlier.
        mongoDatabasePatternValidator.updateInfo(validationInfo);
        if (validationInfo != null)
            infoList.add(validationInfo);

        return infoList;
    }

    @Override
    public void apply() {
        super.apply();

        if (doValidate().isEmpty()) {
            IntrospectionSettings settings = dataSource.getIntrospectionSettings();
            settings.setAutoStart(autoStart.isSelected());
            // The database pattern goes into the schema-pattern slot, matching where the
            // constructor read it from.
            settings.setSchemaPattern(IntrospectionSettings.compilePattern(mongoDatabasePattern.getText()));
        }
    }
}
