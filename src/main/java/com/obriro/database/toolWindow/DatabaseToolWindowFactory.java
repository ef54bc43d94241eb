/*
 * Builds the data source tool window. It finds exactly one project-level and one global data
 * source manager and shows both managers' data sources in a single list. It puts a toolbar of
 * registered actions around the list and opens a context menu on right-click. The panel is wrapped
 * in a data provider, so actions run inside it can get the list, both managers and the copy/paste
 * providers from the data context. The managers are resolved once, when the content is created,
 * and their data source collections go to the list model.
 */
package com.obriro.database.toolWindow;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.toolWindow.group.DataSourceItem;
import com.obriro.database.toolWindow.group.DataSourceItemRenderer;
import com.obriro.database.toolWindow.group.DataSourceListModel;
import com.obriro.database.toolWindow.popups.actions.DatasourceActionsContextKeys;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.ide.CopyProvider;
import com.intellij.ide.DataManager;
import com.intellij.ide.PasteProvider;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBList;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * DumbAware lets the platform create this tool window during indexing too.
 */
public class DatabaseToolWindowFactory implements ToolWindowFactory, DumbAware {

    /**
     * Clears the decorator's built-in add, remove and edit buttons and adds six actions, looked up
     * by id, in the order they appear on the toolbar.
     */
    @NotNull
    public ToolbarDecorator createToolbarDecorator(@NotNull Project project,
                                                   DataSourceManager<GigaDataSource> dataSourceManagerProject,
                                                   DataSourceManager<GigaDataSource> dataSourceManagerGlobal,
                                                   JBList<DataSourceItem> jbList) {
        ToolbarDecorator decorator = ToolbarDecorator.createDecorator(jbList);
        decorator.setAddAction(null);
        decorator.setRemoveAction(null);
        decorator.setEditAction(null);

        AnAction addAction = ActionManager.getInstance().getAction("Datasource.AddActions");
        AnAction removeAction = ActionManager.getInstance().getAction("Datasource.RemoveAction");
        AnAction editAction = ActionManager.getInstance().getAction("Datasource.EditAction");
        AnAction copyAction = ActionManager.getInstance().getAction("Datasource.CloneAction");
        AnAction showAction = ActionManager.getInstance().getAction("Datasource.ShowAction");
        AnAction showConsoleList = ActionManager.getInstance().getAction("Datasource.ShowConsoleList");

        decorator.addExtraAction(addAction);
        decorator.addExtraAction(removeAction);
        decorator.addExtraAction(editAction);
        decorator.addExtraAction(copyAction);
        decorator.addExtraAction(showAction);
        decorator.addExtraAction(showConsoleList);
        // Hides the move up/down buttons, so the toolbar cannot reorder the list.
        decorator.disableUpDownActions();
        return decorator;
    }

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        List<DataSourceManager<GigaDataSource>> dataSourceManagers = DataSourceManager.allByDataSource(project, GigaDataSource.class);

        // Exactly two managers are expected; any other count stops content creation with an
        // exception.
        if (dataSourceManagers.size() != 2) {
            throw new IllegalArgumentException("Datasource managers are not correctly set");
        }

        DataSourceManager<GigaDataSource> dataSourceManagerProject = null;
        DataSourceManager<GigaDataSource> dataSourceManagerGlobal = null;
        for (DataSourceManager<GigaDataSource> dataSourceManager : dataSourceManagers) {
            // Each manager must be a GigaDataSourceManager, or the cast throws ClassCastException;
            // isGlobal decides which slot it fills, and a later manager overwrites an earlier one
            // in the same slot.
            GigaDataSourceManager gigaDataSourceManager = (GigaDataSourceManager) dataSourceManager;
            if (gigaDataSourceManager.isGlobal()) {
                dataSourceManagerGlobal = dataSourceManager;
            } else {
                dataSourceManagerProject = dataSourceManager;
            }
        }

        // Catches two managers of the same kind, e.g. two global managers leave the project slot
        // null and fail here.
        if (dataSourceManagerProject == null || dataSourceManagerGlobal == null) {
            throw new IllegalArgumentException("Datasource managers are not correctly set");
        }

        DefaultListModel<DataSourceItem> listModel = new DataSourceListModel(project, dataSourceManagerProject.getDataSources(), dataSourceManagerGlobal.getDataSources());
        JBList<DataSourceItem> list = new JBList<>(listModel);
        list.setCellRenderer(new DataSourceItemRenderer());

        // Effectively final copies so the data provider lambda below can capture them.
        var finalProjectDataSourceManager = dataSourceManagerProject;
        var finalGlobalDataSourceManager = dataSourceManagerGlobal;
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only right-clicks are handled; left clicks keep JList's default selection
                // behaviour.
                if (SwingUtilities.isRightMouseButton(e)) {
                    DataContext dataContext = DataManager.getInstance().getDataContext(list);
                    // A child context adds the click point on top of the list's own context, so
                    // popup actions see both the list data and where the click landed.
                    DataContext sharedContext = SimpleDataContext
                            .builder()
                            .setParent(dataContext)
                            .add(DatasourceActionsContextKeys.CLICK_POINT, e.getPoint())
                            .build();
                    // locationToIndex gives -1 when no cell lies near the point, such as on an
                    // empty list; then the selection is left as it is.
                    int index = list.locationToIndex(e.getPoint());
                    if (index != -1) {
                        DataSourceItem item = list.getModel().getElementAt(index);
                        // If the clicked item is already selected, the existing multi-selection is
                        // kept so the menu acts on all of it; otherwise the clicked item becomes
                        // the single selection and is scrolled into view.
                        if (item != null && !list.getSelectedValuesList().contains(item)) {
                            list.setSelectedValue(item, true);
                        }
                    }

                    ActionManager actionManager = ActionManager.getInstance();
                    // The registered group is cast to DefaultActionGroup, so it must be registered
                    // as that type.
                    DefaultActionGroup actionGroup = (DefaultActionGroup) actionManager.getAction("Datasource.BasicActions");
                    ActionPopupMenu popupMenu = actionManager.createActionPopupMenu("DatabaseToolWindowPlace", actionGroup);
                    popupMenu.setTargetComponent(list);
                    // The popup uses the shared context, so its actions get the click point as
                    // well as the list's data.
                    popupMenu.setDataContext(() -> sharedContext);
                    // The menu opens at the click coordinates relative to the component that
                    // received the event.
                    popupMenu.getComponent().show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        ToolbarDecorator decorator = createToolbarDecorator(project, dataSourceManagerProject, dataSourceManagerGlobal, list);

        toolWindow.setStripeTitle(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.title"));
        JPanel comp = decorator.createPanel();
        comp.setBorder(null);

        JPanel tbActionsPanel = decorator.getActionsPanel();
        tbActionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // The sink is filled when data is requested from inside the wrapped panel, so the actions
        // are looked up on each request.
        JComponent wrappedComp = UiDataProvider.wrapComponent(comp, sink -> {
            sink.set(PlatformCoreDataKeys.CONTEXT_COMPONENT, list);
            AnAction copyAction = ActionManager.getInstance().getAction("Datasource.CopyAction");
            // If a registered action does not implement the provider interface, a null provider is
            // set for that key.
            CopyProvider copyProvider = copyAction instanceof CopyProvider ? (CopyProvider) copyAction : null;
            AnAction pasteAction = ActionManager.getInstance().getAction("Datasource.PasteAction");
            PasteProvider pasteProvider = pasteAction instanceof PasteProvider ? (PasteProvider) pasteAction : null;
            sink.set(PlatformDataKeys.COPY_PROVIDER, copyProvider);
            sink.set(PlatformDataKeys.PASTE_PROVIDER, pasteProvider);
            sink.set(DatasourceActionsContextKeys.PROJECT_DS_MANAGER, finalProjectDataSourceManager);
            sink.set(DatasourceActionsContextKeys.GLOBAL_DS_MANAGER, finalGlobalDataSourceManager);
            sink.set(DatasourceActionsContextKeys.DS_LIST, list);
        });
        // The content gets no display name and false for isLockable.
        Content content = ContentFactory.getInstance().createContent(wrappedComp, null, false);

        toolWindow.getContentManager().addContent(content);
    }
}
