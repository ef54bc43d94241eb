package com.obriro.database.ui.action;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The data source actions of plugin.xml: Dump Data Sources (Internal > Dump, internal mode only) writes the loaded
 * structure to the log; Introspect Data Sources (Tools) loads again the data sources set to load on their own.
 */
class DataSourceActionsTest {
    private static Project project;

    @BeforeAll
    static void boot() throws Exception {
        System.setProperty("idea.is.internal", "true");
        project = open("actions");
    }

    @Test
    void dumpInInternalModeLogsTheStructure() throws Exception {
        h2DataSource(project, "H2 dump", "CREATE SCHEMA DUMP", "CREATE TABLE DUMP.PART (ID INT PRIMARY KEY, LABEL VARCHAR(20))",
                     "CREATE SEQUENCE DUMP.PART_SEQ");
        AnAction dump = ActionManager.getInstance().getAction("DumpDataSources");
        assertTrue(((DefaultActionGroup) ActionManager.getInstance().getAction("Internal.Dump")).containsAction(dump));
        List<String> log = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("").addHandler(handler);
        try {
            edt(() -> ActionManager.perform(dump, id -> id.equals(CommonDataKeys.PROJECT.getName()) ? project : null, null, "MainMenu"));
        } finally {
            Logger.getLogger("").removeHandler(handler);
        }
        String text = String.join("\n", log);
        assertTrue(text.matches("(?s).*Data source H2 dump/.*\tSchema DUMP: .*\tTable PART: .*\t\tColumn LABEL .*\tSequence PART_SEQ: .*"), text);
    }

    @Test
    void introspectDataSourcesLoadsTablesCreatedSince() throws Exception {
        GigaJdbcDataSource ds = h2DataSource(project, "H2 introspect", "CREATE SCHEMA LATER", "CREATE TABLE LATER.ONE (ID INT)");
        ds.getIntrospectionSettings().setAutoStart(true);
        String url = ((BasicConnectionConfig) ds.getConnectionConfig()).getUrl();
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            run(c, "CREATE TABLE LATER.TWO (ID INT)");
        }
        edt(() -> ActionManager.perform(ActionManager.getInstance().getAction("IntrospectDataSources"),
                                        id -> id.equals(CommonDataKeys.PROJECT.getName()) ? project : null, null, "MainMenu"));
        waitFor(() -> ds.getModel().getLockOwner() == null
                      && ((GenericModel) ds.getModel()).getRoot().getDatabases().first().getSchemas().get("LATER").getTables().get("TWO") != null);
    }
}
