/*
 * Toolbar "Add" action for a driver's artifact list that opens the popup of the action group
 * registered as "NewArtifactPopupMenuGroup". The action hands the list, the library panel and the
 * driver to that group's actions through a custom data context. The action is disabled whenever
 * the driver was read-only at construction time.
 */
package com.obriro.database.toolWindow.panels;

import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.popups.driver.ActionContextKeys;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.icons.AllIcons;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.ui.components.JBList;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

public class AddArtifactsAction extends AnAction {

    private JBList<Artifact> list;
    private DriverLibraryPanel driverLibraryPanel;
    private boolean readOnly;
    private DatabaseDriverDto driver;

    AddArtifactsAction(JBList<Artifact> list, DriverLibraryPanel driverLibraryPanel, DatabaseDriverDto driver) {
        super(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.generic.add"),
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.generic.add"),
                AllIcons.General.Add
        );
        this.list = list;
        this.driverLibraryPanel = driverLibraryPanel;
        this.driver = driver;
        // The read-only flag is read once here, so a later change on the driver does not affect
        // whether the action is enabled.
        this.readOnly = driver.isReadOnly();
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        ActionManager actionManager = ActionManager.getInstance();
        // If no action is registered under this id, the lookup yields null and the click does
        // nothing.
        ActionGroup popupGroup = (ActionGroup) actionManager.getAction("NewArtifactPopupMenuGroup");
        if (popupGroup != null) {
            DataContext parentContext = DataManager.getInstance().getDataContext(driverLibraryPanel.getPanel());
            // The panel's own context is kept as the parent, and the three entries are layered on
            // top, so actions in the group can fetch them via the ActionContextKeys.
            DataContext customContext = SimpleDataContext.builder()
                    .setParent(parentContext)
                    .add(ActionContextKeys.ARTIFACT_LIST, list)
                    .add(ActionContextKeys.DRIVER_LIBRARY_PANEL, driverLibraryPanel)
                    .add(ActionContextKeys.DRIVER, driver)
                    .build();

            ListPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(
                    null,
                    popupGroup,
                    customContext,
                    JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                    false
            );
            // The popup is anchored below the component that received the click; without a source
            // component nothing is shown.
            Component component = e.getInputEvent().getComponent();
            if (component != null) {
                popup.showUnderneathOf(component);
            }
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        // Enablement depends only on the cached flag, which is why the update can run on a
        // background thread.
        e.getPresentation().setEnabled(!readOnly);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
