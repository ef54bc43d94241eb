/*
 * Builds the driver-library section of the driver dialog: a list of the driver's artifacts inside
 * a toolbar with remove, edit, refresh and download buttons and an add-artifacts action, shown
 * below a repository settings panel. The list model is the working copy of the library. Removing
 * an entry rebuilds the driver's library from the model, marks the driver modified and calls
 * recalculateDriverClassNames. That method introspects the jars present on disk and passes the
 * class names it finds to the dialog's driver details panel. The readOnly flag from the driver
 * turns off double-click editing and the remove button.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.toolWindow.DatabaseDriverDialog;
import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.driver.DatabaseDriverLibrary;
import com.obriro.database.toolWindow.group.ArtifactRenderer;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.popups.driver.file.ArtifactFilesService;
import com.obriro.database.toolWindow.repos.RepositorySettingsPanel;
import com.obriro.database.toolWindow.utils.DriverIntrospectionUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBList;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;

import org.jetbrains.annotations.NotNull;

public class DriverLibraryPanel {
    /**
     * Used only to record an interrupted class-name scan.
     */
    private final static Logger log = Logger.getInstance(DriverLibraryPanel.class);
    private final Project project;
    private final DatabaseDriverDialog dialog;
    private RepositorySettingsPanel repositorySettingsPanel;
    private JBList<Artifact> list;
    private JPanel panel;
    /**
     * Read once in the constructor, so a later change to the driver's read-only flag does not
     * reach this panel's listener or remove button.
     */
    private final boolean readOnly;

    public DriverLibraryPanel(@NotNull final DatabaseDriverDialog dialog, @NotNull final DatabaseDriverDto driver) {
        readOnly = driver.isReadOnly();
        this.project = dialog.getProject();
        this.dialog = dialog;

        // The list starts with the driver's library artifacts, and getArtifacts, remove and the
        // class-name scan all read the list model, not the driver.
        list = new JBList<>(driver.getLibrary().getArtifacts());
        list.setCellRenderer(new ArtifactRenderer());
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // editArtifact ignores a selection that is not a remote artifact, so
                // double-clicking a local entry does nothing.
                if (e.getClickCount() == 2 && !readOnly) {
                    EditArtifactAction.editArtifact(project, list, driver, DriverLibraryPanel.this);
                }
            }
        });
        final ToolbarDecorator decorator = ToolbarDecorator.createDecorator(list);
        // No built-in add or remove handler is set; the extra actions added below supply those
        // buttons.
        decorator.setAddAction(null);
        decorator.setRemoveAction(null);
        //Add Artifacts button
        decorator.addExtraAction(new AddArtifactsAction(list, this, driver));

        //Remove button
        decorator.addExtraAction(new AnAction(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.remove"),
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.remove"), AllIcons.General.Remove) {
            @Override
            public void actionPerformed(@NotNull final AnActionEvent e) {

                list.getSelectedValue().getPath();
                ((DefaultListModel<Artifact>) (list.getModel())).remove(list.getSelectedIndex());
                // Copies every remaining model element into a new library so the driver matches
                // the list, e.g. list [a, b, c] with b removed gives library [a, c], then flags
                // the driver modified and rescans class names.
                final ListModel<Artifact> model = list.getModel();
                // TODO: Code duplication
                final List<Artifact> newArtifactList = new ArrayList<>();
                for (int i = 0; i < model.getSize(); i++) {
                    newArtifactList.add(model.getElementAt(i));
                }
                driver.setLibrary(new DatabaseDriverLibrary(newArtifactList));
                driver.setModified(true);
                recalculateDriverClassNames();
            }

            @Override
            public void update(@NotNull final AnActionEvent e) {
                super.update(e);
                // Enabled only for exactly one selected entry in an editable library.
                e.getPresentation().setEnabled(
                        !readOnly && list.getSelectedValuesList().size() == 1);

            }

            @Override
            public @NotNull ActionUpdateThread getActionUpdateThread() {
                // Runs the update on a background thread, so it reads only list and flag state.
                return ActionUpdateThread.BGT;
            }
        });

        //Edit button
        decorator.addExtraAction(new EditArtifactAction(project, list, driver, this));

        //Refresh button
        decorator.addExtraAction(new AnAction(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.refresh"),
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.refresh"), AllIcons.General.Refresh) {
            @Override
            public void actionPerformed(@NotNull final AnActionEvent e) {
                // Re-checks each artifact's local file and repaints so the renderer shows the new
                // state; the library itself is unchanged and no class-name rescan happens.
                driver.getLibrary().getArtifacts().forEach(artifact -> ArtifactFilesService.getInstance().markExisting(artifact));
                list.repaint();
            }

            @Override
            public void update(@NotNull final AnActionEvent e) {
                super.update(e);
                // Enabled as soon as the list holds at least one artifact.
                e.getPresentation().setEnabled(list.getModel().getSize() > 0);
            }

            @Override
            public @NotNull ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.BGT;
            }
        });

        //Download Artifact button
        decorator.addExtraAction(new DownloadArtifactsAction(list, this));

        // Artifact order cannot be changed from the toolbar.
        decorator.disableUpDownActions();

        final JPanel toolbarDecoratorPanel = decorator.createPanel();
        toolbarDecoratorPanel.setBorder(null);
        final JPanel actionsPanel = decorator.getActionsPanel();
        actionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        repositorySettingsPanel = new RepositorySettingsPanel(project);
        // Horizontal scrolling is turned off; a vertical scrollbar appears only when the list
        // overflows.
        final JScrollPane scrollPane = new JScrollPane(toolbarDecoratorPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        // The repository settings sit above the artifact list.
        panel.add(repositorySettingsPanel.getPanel(), BorderLayout.NORTH);
    }


    public JPanel getPanel() {
        return panel;
    }


    /**
     * Returns a new list in display order, so changes to it do not touch the list model.
     */
    public List<Artifact> getArtifacts() {
        final List<Artifact> result = new ArrayList<>();
        final ListModel<Artifact> model = list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            result.add(model.getElementAt(i));
        }
        return result;
    }


    /**
     * Only artifacts whose existsLocally is true add their path; with none, introspectDriver gets
     * an empty list. If the scan is interrupted it is logged and the details panel keeps its
     * previous class names.
     */
    public void recalculateDriverClassNames() {
        final ListModel<Artifact> model = list.getModel();
        final List<String> jarPaths = new ArrayList<>();
        int artifactsNumber = model.getSize();
        for (int i = 0; i < artifactsNumber; i++) {
            if (model.getElementAt(i).existsLocally()) {
                jarPaths.add(model.getElementAt(i).getPath());
            }
        }
        try {
            final List<String> availableClassNames = DriverIntrospectionUtil.introspectDriver(jarPaths, project);
            dialog.getDriverDetailsPanel().onDriverClassNamesChanged(availableClassNames);
        } catch (InterruptedException ex) {
            log.info("Driver library scan is interrupted", ex);
        }
    }

    /**
     * Repaints without touching the model, for callers that changed an artifact's state in place.
     */
    public void repaintArtifactList() {
        this.list.repaint();
    }

    public RepositorySettingsPanel getRepositorySettingsPanel() {
        return repositorySettingsPanel;
    }
}
