/*
 * Builds the structure tab for a JDBC data source, where the user edits catalog and schema regex
 * patterns, auto-start and fast-mode flags, the option to filter out inaccessible objects and the
 * object types to introspect. The constructor copies the saved IntrospectionSettings into the
 * fields and then calls initDbms, which sets databaseDialect and enables or disables each pattern
 * field by what the dialect supports. getPanel reads databaseDialect, so initDbms must run first.
 * doValidate checks both patterns and apply writes the settings back only when there are no
 * errors. onDbmsTypeChange reruns initDbms so that switching database type hides or restores the
 * fields the dialect supports.
 */
package com.obriro.database.toolWindow.tabs;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.IntrospectionSettings;
import com.obriro.database.introspection.IntrospectionObjectType;
import com.obriro.database.toolWindow.panels.IntrospectionObjectTypesPanel;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.openapi.ui.ComponentValidator;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.fields.ExpandableTextField;
import com.intellij.util.ui.FormBuilder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class JdbcConnectionDetailsStructure extends ConnectionDetailsStructure {
    /**
     * Holds the catalog regex text. While the dialect has no catalogs it is disabled and shows the
     * not-supported label instead.
     */
    private final JBTextField catalogPattern;
    private final ComponentValidator catalogPatternValidator;
    private final JBTextField schemaPattern;
    private final ComponentValidator schemaPatternValidator;
    /**
     * Text to put back into the field when a dialect that supports it returns; initDbms saves and
     * restores it.
     */
    private String oldCatalogPattern;
    private String oldSchemaPattern;
    /**
     * Set only in initDbms and read by getPanel and apply to decide which options count.
     */
    private DatabaseDialect databaseDialect;
    private final JCheckBox filterOutInaccessibleObjects;

    public JdbcConnectionDetailsStructure(@NotNull DialogWrapper dialog, @NotNull GigaDataSource dataSource) {
        super(dialog, dataSource);

        IntrospectionSettings settings = dataSource.getIntrospectionSettings();

        DatabaseDynamicBundle connection = DatabaseDynamicBundle.INSTANCE;

        // The parser wraps the text as a one-element list and the joiner concatenates with no
        // separator, so expanding and collapsing the field leaves a single-line pattern unchanged.
        catalogPattern = new ExpandableTextField(as -> List.of(as), as -> StringUtil.join(as, ""));
        // Zero columns means the preferred width is not a column count, so the form layout decides
        // how wide the field is.
        catalogPattern.setColumns(0);
        catalogPattern.setToolTipText(connection.getMessage("database.datasource.structure.catalogPattern.tooltip"));

        if (settings.getCatalogPattern() != null) {
            catalogPattern.setText(settings.getCatalogPattern().pattern());
        }

        // The validator is registered on the dialog's disposable, so it is released with the
        // dialog.
        catalogPatternValidator = new ComponentValidator(dialog.getDisposable()).installOn(catalogPattern);

        schemaPattern = new ExpandableTextField(as -> List.of(as), as -> StringUtil.join(as, ""));
        schemaPattern.setColumns(0);
        schemaPattern.setToolTipText(connection.getMessage("database.datasource.structure.schemaPattern.tooltip"));

        if (settings.getSchemaPattern() != null) {
            schemaPattern.setText(settings.getSchemaPattern().pattern());
        }

        schemaPatternValidator = new ComponentValidator(dialog.getDisposable()).installOn(schemaPattern);

        // Both snapshots are null when no pattern is saved. The initDbms call below writes them
        // back into any field the dialect supports.
        oldSchemaPattern = settings.getSchemaPattern() != null ? settings.getSchemaPattern().pattern() : null;
        oldCatalogPattern = settings.getCatalogPattern() != null ? settings.getCatalogPattern().pattern() : null;

        // The checkbox has no text of its own; getPanel puts a separate label beside it.
        filterOutInaccessibleObjects = new JCheckBox((String) null, settings.isFilterOutInaccessibleObjects());

        // init=true forces both branches in initDbms to run once, whatever the fields' current
        // enabled state.
        initDbms(dataSource.getDbType(), true);
    }

    /**
     * Builds a new panel from the given settings and the data source's database type; it does not
     * return the inherited introspectableDbObjectTypes field.
     */
    public IntrospectionObjectTypesPanel getIntrospectionObjectTypesPanel(IntrospectionSettings settings) {
        return new IntrospectionObjectTypesPanel(
                settings.getIntrospectableDbObjectTypes(), dataSource.getDbType());
    }

    @Override
    public JPanel getPanel() {
        DatabaseDynamicBundle b = DatabaseDynamicBundle.INSTANCE;

        FormBuilder formBuilder = FormBuilder.createFormBuilder()
                .addLabeledComponent(b.getMessage("database.datasource.structure.catalogPattern.label"), catalogPattern, 1, false)
                .addLabeledComponent(b.getMessage("database.datasource.structure.schemaPattern.label"), schemaPattern, 1, false);

        // Four columns: label, growing control, label, growing filled control. Zero insets and
        // zero row gap keep the block flush with the form. Auto-start and fast mode fill rows 0
        // and 1 on the left, and the filter option takes the right side of row 0.
        JPanel introspectionOptionsPanel = new JPanel(new MigLayout("ins 0, gapy 0, fillx", "[left]rel[grow]rel[left]rel[grow,fill]"));
        JLabel autoStartLabel = new JLabel(b.getMessage("database.datasource.structure.autoStart.label"));
        autoStartLabel.setToolTipText(b.getMessage("database.datasource.structure.autoStart.tooltip"));
        autoStartLabel.setLabelFor(autoStart);

        JLabel fastModeLabel = new JLabel(b.getMessage("database.datasource.structure.fastMode.label"));
        fastModeLabel.setToolTipText(b.getMessage("database.datasource.structure.fastMode.tooltip"));
        fastModeLabel.setLabelFor(fastMode);

        introspectionOptionsPanel.add(autoStartLabel, "cell 0 0");
        introspectionOptionsPanel.add(autoStart, "cell 1 0");
        introspectionOptionsPanel.add(fastModeLabel, "cell 0 1");
        introspectionOptionsPanel.add(fastMode, "cell 1 1");

        // The filter option is added only for dialects that can filter out inaccessible objects;
        // otherwise columns 2 and 3 stay empty.
        if (databaseDialect.canFilterOutInaccessibleObjects()) {
            JLabel filterOutInaccessibleObjectsLabel = new JLabel(b.getMessage("database.datasource.structure.filterOutInaccessibleObjects.label"));
            filterOutInaccessibleObjectsLabel.setToolTipText(b.getMessage("database.datasource.structure.filterOutInaccessibleObjects.tooltip"));
            filterOutInaccessibleObjectsLabel.setLabelFor(filterOutInaccessibleObjects);

            introspectionOptionsPanel.add(filterOutInaccessibleObjectsLabel, "cell 2 0");
            introspectionOptionsPanel.add(filterOutInaccessibleObjects, "cell 3 0");
        }

        formBuilder.addComponent(introspectionOptionsPanel, 0);

        // The second argument is a top inset of 10 pixels. The empty label that fills vertically
        // takes the spare height, so the content stays at the top of the tab.
        formBuilder.addComponent(introspectableDbObjectTypes, 10)
                .addComponentFillVertically(new JBLabel(""), 0);

        JPanel dbStructurePanel = formBuilder.getPanel();
        dbStructurePanel.setBorder(null);
        return dbStructurePanel;
    }

    @Override
    public List<ValidationInfo> doValidate() {
        List<ValidationInfo> infoList = new ArrayList<>();

        ValidationInfo validationInfo = validateRegExpText(catalogPattern, "database.datasource.structure.catalogPattern.validationError");

        // Updated even when the result is null, so an error shown earlier is cleared once the text
        // is valid again.
        catalogPatternValidator.updateInfo(validationInfo);
        if (validationInfo != null)
            infoList.add(validationInfo);

        // Each pattern is checked on its own, so a bad catalog and a bad schema pattern give two
        // entries. The list is empty when both are valid.
        validationInfo = validateRegExpText(schemaPattern, "database.datasource.structure.schemaPattern.validationError");

        schemaPatternValidator.updateInfo(validationInfo);
        if (validationInfo != null)
            infoList.add(validationInfo);

        return infoList;
    }

    /**
     * init=true loads the state from the stored values. init=false reacts to a type change and
     * only acts when a field's supported state actually flips.
     */
    private void initDbms(@NotNull Dbms dbms, boolean init) {
        // Throws a NullPointerException with this message when dbms is null, before any field is
        // touched.
        databaseDialect = DatabaseDialect.EP.forDbms(
                Objects.requireNonNull(dbms, "Datasource dbms is null"));

        if (databaseDialect.supportsSchema()) {
            // Restores the saved text only on init or when the field was disabled. Example: moving
            // between two dialects that both support schemas keeps what the user typed. Moving
            // from a dialect without schemas to one with them puts the saved text back.
            if (init || !schemaPattern.isEnabled()) {
                schemaPattern.setEnabled(true);
                schemaPattern.setText(oldSchemaPattern);
            }
        } else if (init || schemaPattern.isEnabled()) {
            // Saves the current text before the not-supported label replaces it, so a later switch
            // back can restore it.
            oldSchemaPattern = schemaPattern.getText();
            schemaPattern.setEnabled(false);
            schemaPattern.setText(DatabaseDynamicBundle.INSTANCE.getMessage("label.not.supported"));
        }

        if (databaseDialect.supportsCatalog()) {
            if (init || !catalogPattern.isEnabled()) {
                catalogPattern.setEnabled(true);
                catalogPattern.setText(oldCatalogPattern);
            }
        } else if (init || catalogPattern.isEnabled()) {
            oldCatalogPattern = catalogPattern.getText();
            catalogPattern.setEnabled(false);
            catalogPattern.setText(DatabaseDynamicBundle.INSTANCE.getMessage("label.not.supported"));
        }

        // Skipped when the inherited object-types panel is null. Otherwise it is told about the
        // new type.
        if (this.introspectableDbObjectTypes != null) {
            this.introspectableDbObjectTypes.updateStateOnDbmsChange(dbms);
        }

        if (databaseDialect.canFilterOutInaccessibleObjects()) {
            filterOutInaccessibleObjects.setToolTipText(
                    DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.structure.filterOutInaccessibleObjects.tooltip"));
        } else {
            // For dialects that cannot filter, the checkbox is hidden. getPanel also leaves out
            // its label in that case.
            filterOutInaccessibleObjects.setVisible(false);
        }
    }

    @Override
    public void apply() {
        // The base class applies its part first. The fields below are written only if this tab's
        // validation passes.
        super.apply();

        if (doValidate().isEmpty()) {
            IntrospectionSettings settings = dataSource.getIntrospectionSettings();
            settings.setAutoStart(autoStart.isSelected());
            settings.setFastMode(fastMode.isSelected());
            settings.setIntrospectableDbObjectTypes(introspectableDbObjectTypes.getSelected());
            // Saved as false for a dialect that cannot filter, whatever state the hidden checkbox
            // holds.
            settings.setFilterOutInaccessibleObjects(databaseDialect.canFilterOutInaccessibleObjects() && filterOutInaccessibleObjects.isSelected());


            // For a dialect without catalogs the pattern is cleared rather than compiled, so the
            // not-supported label text shown in the disabled field is never stored as a regex.
            if (databaseDialect.supportsCatalog()) {
                settings.setCatalogPattern(IntrospectionSettings.compilePattern(catalogPattern.getText()));
            } else {
                settings.setCatalogPattern(null);
            }

            if (databaseDialect.supportsSchema()) {
                settings.setSchemaPattern(IntrospectionSettings.compilePattern(schemaPattern.getText()));
            } else {
                settings.setSchemaPattern(null);
            }
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public Set<DataSourceChangeInfo.Change> getChanges() {
        // This tab reports no change entries; an empty immutable set is returned.
        return Set.of();
    }

    public IntrospectionObjectTypesPanel getIntrospectableDbObjectTypes() {
        return introspectableDbObjectTypes;
    }

    @Override
    public void onDbmsTypeChange(@NotNull Dbms dbms) {
        // init=false means only the fields whose support differs between the old and new dialect
        // are switched.
        initDbms(dbms, false);
    }
}
