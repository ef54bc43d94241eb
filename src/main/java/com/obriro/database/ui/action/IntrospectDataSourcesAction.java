/*
 * Starts introspection for each of the project's data sources whose delegate is a JdbcDataSource
 * with auto-start turned on in its introspection settings. Sources that fail either test are
 * skipped without a log line. As in the dump action, the action is enabled only while a project is
 * open, and that check runs on a background thread.
 */
package com.obriro.database.ui.action;

import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.introspection.IntrospectionManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.ObjectUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IntrospectDataSourcesAction extends AnAction {
    private static final Logger LOG = Logger.getInstance(IntrospectDataSourcesAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Without a project there are no data sources to read, so the action logs a warning and
        // returns.
        final Project project = e.getProject();
        if (project == null) {
            LOG.warn("IntrospectDataSourcesAction.actionPerformed: No current project");
            return;
        }

        final DbPsiFacade dbPsiFacade = DbPsiFacade.getInstance(project);
        final List<DbDataSource> dbDataSources = dbPsiFacade.getDataSources();

        LOG.info("+++ *** IntrospectDataSources action is being performed *** +++\n" +
                "\tdbDataSources=" + dbDataSources);

        for (DbDataSource dbDataSource : dbDataSources) {
            // tryCast gives null when the delegate is not a JdbcDataSource, and the null check
            // below then skips that source.
            final JdbcDataSource jdbcDataSource = ObjectUtils.tryCast(
                    dbDataSource.getDelegateDataSource(), JdbcDataSource.class);
            if (jdbcDataSource != null) {
                if (AbstractDataSource.getIntrospectionSettings(jdbcDataSource).isAutoStart()) {
                    LOG.info("+++ *** Introspect data source: " +
                            jdbcDataSource.getDistinctiveName() + " *** +++");
                    // Each refresh request is logged just before it is made, so the log shows
                    // which sources were picked.
                    IntrospectionManager.getInstance(e.getProject()).refreshDataSource(jdbcDataSource, true);
                }
            }
        }

        // Logged once the loop ends, however many sources were refreshed, including none.
        LOG.info("Introspect data sources action completed");
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabled(e.getProject() != null);
    }
}
