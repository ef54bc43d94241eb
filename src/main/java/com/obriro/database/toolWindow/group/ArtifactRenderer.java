/*
 * Draws each Artifact in a list as a new panel on every call. The panel holds an icon for whether
 * the artifact exists locally and its display name. Its background and foreground follow the
 * list's selection colours.
 */
package com.obriro.database.toolWindow.group;

import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.intellij.icons.AllIcons;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBPanelWithEmptyText;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import net.miginfocom.swing.MigLayout;

public class ArtifactRenderer extends SimpleColoredComponent implements ListCellRenderer<Artifact> {

    @Override
    public Component getListCellRendererComponent(JList<? extends Artifact> list, Artifact value, int index, boolean isSelected, boolean cellHasFocus) {
        // Zero insets keep the cell flush with the list edges, and the empty border removes any
        // default padding.
        JBPanel<JBPanelWithEmptyText> artifactCellPanel = new JBPanel<>(new MigLayout("insets 0"));
        artifactCellPanel.setBorder(BorderFactory.createEmptyBorder());
        String name = value.getDisplayName();
        // A null display name is shown as the literal text NULL rather than as an empty label.
        JBLabel nameLabel = new JBLabel(name == null ? "NULL" : name);

        if (isSelected) {
            artifactCellPanel.setBackground(list.getSelectionBackground());
            artifactCellPanel.setForeground(list.getSelectionForeground());
        } else {
            artifactCellPanel.setBackground(list.getBackground());
            artifactCellPanel.setForeground(list.getForeground());
        }
        boolean existsLocally = value.existsLocally();
        // A present artifact gets the OK check icon, and a missing one gets the error icon.
        Icon downloadStatusIcon = existsLocally ? AllIcons.General.InspectionsOK : AllIcons.General.Error;

        // Writes the status just checked back onto the artifact, so the artifact holds the value
        // this cell shows.
        value.setExistsLocally(existsLocally);
        JBLabel downloadStatusLabel = new JBLabel(downloadStatusIcon);
        artifactCellPanel.add(downloadStatusLabel, "align left");
        // pushx and growx give the name the rest of the row's width, which keeps the icon pinned
        // at the left.
        artifactCellPanel.add(nameLabel, "align left, pushx, growx");


        return artifactCellPanel;
    }
}
