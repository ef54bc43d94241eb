/*
 * Builds the popup group of SQL console actions for the data source list. The group is shown only
 * when GigaSql is available, and it is enabled only when exactly one non-group JDBC data source is
 * selected. Its children are a "new console" action, a separator, and one entry for each console
 * that already exists. The actions read the list from the event's data context and act on it
 * later, when they are clicked.
 */
package com.obriro.database.toolWindow.popups.actions;

import com.obriro.database.console.DatabaseConsoleService;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.toolWindow.group.DataSourceItem;
import com.obriro.database.util.GigaSql;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowConsoleListDataSourceAction extends ActionGroup {

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        // Update runs on a background thread; the nested new-console action overrides this with
        // EDT.
        return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        super.update(e);
        // Despite the variable name, this result sets enablement; visibility below depends only on
        // whether GigaSql is available.
        var visible = ActionUtil.actionEnabled(e, ShowConsoleListDataSourceAction::sqlConsoleEnabled);
        e.getPresentation().setVisible(GigaSql.isGigaSqlAvailable());
        e.getPresentation().setEnabled(visible);
    }

    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent event) {
        // A null event or one with no project gives no children.
        var project = event == null ? null : event.getProject();
        if (project == null) return EMPTY_ARRAY;
        // The anonymous actions below capture this list and read its selection each time they
        // update or run.
        var list = DatasourceActionsContextKeys.DS_LIST.getData(event.getDataContext());
        List<AnAction> actions = new ArrayList<>();
        actions.add(new AnAction(
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.newConsole"),
                DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.newConsole.description"),
                null) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                // Yields null unless exactly one selected item has a data source, so the click
                // does nothing in any other case.
                var selectedDataSource = getSelectedDataSource(list);
                if (null != selectedDataSource) {
                    // The console is opened on the default session for that data source, looked up
                    // by its unique id.
                    DatabaseSession session = DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(selectedDataSource.getUniqueId());
                    DatabaseConsoleService.getInstance(project).openConsole("SQL Console", true, session);
                }
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                // Counts only items with a data source: if three items are selected and two of
                // them have none, the count is 1 and the action is enabled.
                e.getPresentation().setEnabled(getSelectedDataSourceCount(list) == 1);
            }

            @Override
            public @NotNull ActionUpdateThread getActionUpdateThread() {
                return ActionUpdateThread.EDT;
            }
        });
        actions.add(Separator.getInstance());
        List<String> existingConsoles = DatabaseConsoleService.getInstance(project).getExistingConsoles();
        for (var consoleName : existingConsoles) {
            // Escaping mnemonics stops characters such as underscores in a console name from
            // becoming keyboard mnemonic markers in the menu text.
            actions.add(new AnAction(StringUtil.escapeMnemonics(consoleName)) {
                @Override
                public void actionPerformed(@NotNull AnActionEvent e) {
                    // Existing consoles are reopened by name with a false flag and no session,
                    // unlike the new-console path.
                    DatabaseConsoleService.getInstance(project).openConsole(consoleName, false, null);
                }
            });
        }
        return actions.toArray(new AnAction[0]);
    }

    private static int getSelectedDataSourceCount(@NotNull JBList<DataSourceItem> list) {
        // Items whose data source is null, such as entries without one, are not counted.
        return ContainerUtil.count(list.getSelectedValuesList(), it -> it.getDataSource() != null);
    }

    private static @Nullable GigaDataSource getSelectedDataSource(@NotNull JBList<DataSourceItem> list) {
        List<DataSourceItem> items = getSelectedDataSourceItems(list);
        // Returns null for an empty selection or for more than one qualifying item.
        return items.size() == 1 ? items.getFirst().getDataSource() : null;
    }

    private static @NotNull List<DataSourceItem> getSelectedDataSourceItems(@NotNull JBList<DataSourceItem> list) {
        return ContainerUtil.findAll(list.getSelectedValuesList(), it -> it.getDataSource() != null);
    }

    /**
     * True only for a single selection that is not a group and whose data source is a
     * GigaJdbcDataSource.
     */
    public static boolean sqlConsoleEnabled(JBList<DataSourceItem> dataSourceList) {
        DataSourceItem dataSourceItem = dataSourceList.getSelectedValue();
        return dataSourceList.getSelectedValuesList().size() == 1 &&
                dataSourceItem != null &&
                !dataSourceItem.isGroup() &&
                dataSourceItem.getDataSource() instanceof GigaJdbcDataSource;
    }
}
