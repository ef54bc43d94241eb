/*
 * Builds the settings panel with two radio groups (where the data table opens, and how result tabs
 * are reused) plus a focus checkbox, and maps between those controls and
 * DatabasePluginSettings.State. The constructor lays out the form, then reads the state and
 * selects the matching controls. The getters turn the current selection back into enum values and
 * a boolean. revertChanges reloads controls from the state object captured at construction.
 */
package com.obriro.database.settings;

import com.obriro.database.util.ui.UiUtils;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;

public class DatabasePluginSettingsComponent {

    private final DatabasePluginSettings.State currentSettings;
    private final JPanel mainPanel;
    private final ButtonGroup useGroup = new ButtonGroup();
    private JRadioButton useEditorTabs;
    private JRadioButton useServiceTabs;
    private JCheckBox alwaysFocusOnResult;

    private final ButtonGroup resultTabsGroup = new ButtonGroup();
    private JRadioButton alwaysReplace;
    private JRadioButton tryReplace;
    private JRadioButton alwaysAddNew;

    public DatabasePluginSettingsComponent() {
        JBLabel executionResultSettings = UiUtils.createLabelForSeparator("Execution Result Settings");
        mainPanel = FormBuilder.createFormBuilder()
                .addLabeledComponent(executionResultSettings, new JSeparator(), 0, true)
                .addLabeledComponent(new JBLabel("Open data table in"), createUseRadioButtons(), 5, true)
                .addLabeledComponent(new JBLabel("Behavior of service tabs:"), createResultsRadioButtons(), 10,true)
                .addComponentFillVertically(new JPanel(), 0)
                .getPanel();

        // Keeps the very object getState returns, so values that apply later writes into it show
        // up when revertChanges runs.
        currentSettings = DatabasePluginSettings.getInstance().getState();
        // Must come after the form is built, since the create methods are what assign the button
        // fields setState uses.
        setState(currentSettings);
    }

    private @NotNull JComponent createUseRadioButtons() {
        useEditorTabs = new JRadioButton(UseTabViewPolicy.EDITOR_TABS.getLabel());
        useServiceTabs = new JRadioButton(UseTabViewPolicy.SERVICE_TABS.getLabel());
        alwaysFocusOnResult = new JCheckBox(
                "Always focus on editor tab on result was obtained");

        useGroup.add(useEditorTabs);
        useGroup.add(useServiceTabs);

        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
        radioPanel.setBorder(BorderFactory.createEmptyBorder());
        radioPanel.add(useEditorTabs);
        radioPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        radioPanel.add(useServiceTabs);

        JPanel viewPanel = new JPanel(new BorderLayout());
        viewPanel.add(radioPanel, BorderLayout.NORTH);
        viewPanel.add(alwaysFocusOnResult, BorderLayout.SOUTH);

        // Enables the checkbox while the editor-area button is selected and disables it when that
        // button is deselected, including by setSelected calls from setState.
        useEditorTabs.addChangeListener(e -> alwaysFocusOnResult.setEnabled(useEditorTabs.isSelected()));
        return viewPanel;
    }

    private @NotNull JComponent createResultsRadioButtons() {
        alwaysReplace = new JRadioButton(ResultTabViewPolicy.ALWAYS_REPLACE.getLabel());
        tryReplace = new JRadioButton(ResultTabViewPolicy.TRY_REPLACE_EXISTING.getLabel());
        alwaysAddNew = new JRadioButton(ResultTabViewPolicy.ALWAYS_ADD_NEW_TAB.getLabel());

        resultTabsGroup.add(alwaysReplace);
        resultTabsGroup.add(tryReplace);
        resultTabsGroup.add(alwaysAddNew);

        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.Y_AXIS));
        radioPanel.setBorder(BorderFactory.createEmptyBorder());
        radioPanel.add(alwaysReplace);
        radioPanel.add(tryReplace);
        radioPanel.add(alwaysAddNew);

        return radioPanel;
    }

    public @NotNull JPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * Any selection other than the first two falls to ALWAYS_ADD_NEW_TAB, so this never returns
     * null even with no button selected.
     */
    public @NotNull ResultTabViewPolicy getResultTabViewPolicy() {
        if (alwaysReplace.isSelected()) {
            return ResultTabViewPolicy.ALWAYS_REPLACE;
        } else if (tryReplace.isSelected()) {
            return ResultTabViewPolicy.TRY_REPLACE_EXISTING;
        } else {
            return ResultTabViewPolicy.ALWAYS_ADD_NEW_TAB;
        }
    }

    public @NotNull UseTabViewPolicy getUseTabViewPolicy() {
        if (useEditorTabs.isSelected()) {
            return UseTabViewPolicy.EDITOR_TABS;
        } else {
            return UseTabViewPolicy.SERVICE_TABS;
        }
    }

    /**
     * A ticked but disabled box counts as false, so choosing the service window saves false even
     * though the tick stays visible.
     */
    public boolean isAlwaysFocusOnResult() {
        return alwaysFocusOnResult.isEnabled() && alwaysFocusOnResult.isSelected();
    }

    /**
     * Each switch would throw on a null policy, which is why loadState fills in defaults first;
     * selecting one button in a ButtonGroup clears the others.
     */
    public void setState(@NotNull DatabasePluginSettings.State currentSettings) {
        switch (currentSettings.resultTabViewPolicy) {
            case ALWAYS_REPLACE -> alwaysReplace.setSelected(true);
            case TRY_REPLACE_EXISTING -> tryReplace.setSelected(true);
            case ALWAYS_ADD_NEW_TAB -> alwaysAddNew.setSelected(true);
        }
        switch (currentSettings.useTabViewPolicy) {
            case EDITOR_TABS -> useEditorTabs.setSelected(true);
            case SERVICE_TABS -> useServiceTabs.setSelected(true);
        }

        alwaysFocusOnResult.setSelected(currentSettings.alwaysFocusOnResult);
    }

    /**
     * Drops unsaved edits by reapplying the state object taken in the constructor.
     */
    public void revertChanges() {
        setState(currentSettings);
    }
}
