package com.obriro.database.ui.treeview;

import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.introspection.IntrospectionManager;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.ViewService;
import com.obriro.elements.utils.NodeUtils;
import com.obriro.elements.view.explorer.ExplorerTab;
import com.intellij.database.Dbms;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The Explorer tool window as the start joins it: the Solutions "Data Source" branch, a PostgreSQL data source's
 * structure tab with Reload / Rescan / Refresh of one schema, and the DDL, data and partitions tabs of its tables.
 */
public class DatabaseExplorerTest {

    @Test
    void solutionsStructureTabRefreshesAndToolTabsOfAPostgresDataSource() throws Exception {
        String server = pgServer(), db = "explorer";
        try (Connection c = DriverManager.getConnection(server + "postgres", env("PGUSER"), env("PGPASSWORD"))) {
            run(c, "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)", "CREATE DATABASE " + db);
        }
        try (Connection c = DriverManager.getConnection(server + db, env("PGUSER"), env("PGPASSWORD"))) {
            run(c, "CREATE SCHEMA explorer_a", "CREATE SCHEMA explorer_b",
                "CREATE TABLE explorer_a.dept (id int PRIMARY KEY, name varchar(50) NOT NULL)",
                "INSERT INTO explorer_a.dept VALUES (2, 'Sales'), (1, 'Research')",
                "CREATE TABLE explorer_a.measure (id int, at date) PARTITION BY RANGE (at)",
                "CREATE TABLE explorer_a.measure_2025 PARTITION OF explorer_a.measure FOR VALUES FROM ('2025-01-01') TO ('2026-01-01')",
                "CREATE TABLE explorer_a.measure_2026 PARTITION OF explorer_a.measure FOR VALUES FROM ('2026-01-01') TO ('2027-01-01')");
            Project project = open("explorer");
            GigaJdbcDataSource ds = pgDataSource(project, "PG explorer", server + db);

            // Solutions: Data Source > the global manager > the data source; opening it makes its Explorer tab
            JTree solutions = ViewService.getInstance(project).getSolutionPanel().tree();
            Object dsNode = node(solutions.getModel(), solutions.getModel().getRoot(), "Data Source", "Global", "PG explorer");
            DbStructureTree[] opened = new DbStructureTree[1];
            edt(() -> NodeUtils.exploreCategory((DataSourcesViewNode.DataSourceElementNode) dsNode, project,
                                                c1 -> opened[0] = (DbStructureTree) c1));
            DbStructureTree tree = opened[0];
            assertNotNull(tree);

            // Reload loads the whole structure
            edt(() -> ActionManager.perform(ActionManager.getInstance().getAction("DBExplorer.Reload"), tree, null, "Explorer"));
            waitFor(() -> ds.getModel().getLockOwner() == null && find(tree.tree().getModel(), "dept") != null);

            // Rescan loads the schema list: a schema created since shows not introspected; refreshing it loads it
            run(c, "CREATE SCHEMA explorer_c", "CREATE TABLE explorer_c.late (id int)");
            edt(() -> ActionManager.perform(ActionManager.getInstance().getAction("DBExplorer.Rescan"), tree, null, "Explorer"));
            waitFor(() -> ds.getModel().getLockOwner() == null && find(tree.tree().getModel(), "explorer_c") != null);
            ElementNode schemaC = find(tree.tree().getModel(), "explorer_c");
            assertTrue(schemaC.title().contains("Not introspected yet"), schemaC.title());
            // a right click on it (another node selected) selects it and shows its popup, whose Refresh loads it
            edt(() -> {
                Main.showFrame(project);
                select(tree.tree(), find(tree.tree().getModel(), "dept"));
                Rectangle row = tree.tree().getPathBounds(new TreePath(((DefaultTreeModel) tree.tree().getModel()).getPathToRoot(schemaC)));
                for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    tree.tree().dispatchEvent(new MouseEvent(tree.tree(), id, 0, InputEvent.BUTTON3_DOWN_MASK, row.x + 5, row.y + 5, 1, false, MouseEvent.BUTTON3));
                }
                JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                find(popup, JMenuItem.class, item -> "Refresh".equals(item.getText())).doClick();
            });
            waitFor(() -> ds.getModel().getLockOwner() == null && find(tree.tree().getModel(), "late") != null);
            assertFalse(find(tree.tree().getModel(), "explorer_c").title().contains("Not introspected"));

            // a table's tool tabs: its DDL, its first rows ordered by the primary key; a partitioned table's partitions
            JTabbedPane tools = find(SwingUtilities.getAncestorOfClass(ExplorerTab.class, tree), JTabbedPane.class);
            edt(() -> select(tree.tree(), find(tree.tree().getModel(), "dept")));
            assertEquals(List.of("DDL", "Data examples"), titles(tools).subList(0, 2));
            assertTrue(find(tools.getComponentAt(0), JTextComponent.class).getText().contains("CREATE TABLE"));
            edt(() -> tools.setSelectedIndex(1));
            waitFor(() -> find(tools.getComponentAt(1), JTable.class) != null);
            JTable rows = find(tools.getComponentAt(1), JTable.class);
            assertEquals(2, rows.getRowCount());
            assertEquals("Research", String.valueOf(rows.getValueAt(0, 1)));

            edt(() -> select(tree.tree(), find(tree.tree().getModel(), "measure")));
            assertTrue(titles(tools).contains("Partitions"), titles(tools).toString());
            TreeModel partitions = find(tools.getComponentAt(titles(tools).indexOf("Partitions")), JTree.class).getModel();
            assertEquals(2, partitions.getChildCount(partitions.getRoot()));
        } finally {
            try (Connection c = DriverManager.getConnection(server + "postgres", env("PGUSER"), env("PGPASSWORD"))) {
                run(c, "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
            }
        }
    }

    // ---------------------------------------------------------------- helpers (also used by the other Explorer tests)

    /** Boots the application and a project as the start does, with the Explorer tool window made. */
    public static Project open(String name) throws Exception {
        Path dir = Files.createTempDirectory("explorer-" + name);
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(Files.createDirectories(dir.resolve("project")));
        edt(() -> ToolWindowManager.getInstance(project).getToolWindow("Explorer"));
        return project;
    }

    public static String env(String name) {
        String value = System.getProperty(name, System.getenv(name));
        assumeTrue(value != null, name + " is not set");
        return value;
    }

    public static String pgServer() {
        return "jdbc:postgresql://" + env("PGHOST") + ":" + env("PGPORT") + "/";
    }

    public static GigaJdbcDataSource pgDataSource(Project project, String name, String url) throws Exception {
        return dataSource(project, Dbms.POSTGRES, name, url, env("PGUSER"), env("PGPASSWORD"), org.postgresql.Driver.class);
    }

    /** A global JDBC data source as the program makes one, the driver jar of the class as the driver's library. */
    public static GigaJdbcDataSource dataSource(Project project, Dbms dbms, String name, String url, String user, String password,
                                                Class<? extends java.sql.Driver> driverClass) throws Exception {
        GigaJdbcDataSource ds = JdbcIntrospectionTest.dataSource(project, dbms, name, url, user, password, driverClass);
        edt(() -> { });
        return ds;
    }

    /** A global H2 data source on a new file database made by the statements, its structure loaded. */
    public static GigaJdbcDataSource h2DataSource(Project project, String name, String... sql) throws Exception {
        String url = "jdbc:h2:" + Files.createTempDirectory("explorer-h2").resolve("db") + ";AUTO_SERVER=TRUE";
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            run(c, sql);
        }
        GigaJdbcDataSource ds = dataSource(project, Dbms.H2, name, url, "sa", "sa", org.h2.Driver.class);
        boolean[] loaded = new boolean[1];
        ds.addListener(source -> loaded[0] = true);
        IntrospectionManager.getInstance(project).refreshDataSource(ds, true);
        waitFor(() -> loaded[0] && ds.getModel().getLockOwner() == null);
        return ds;
    }

    public static void run(Connection c, String... sql) throws Exception {
        try (Statement st = c.createStatement()) {
            for (String s : sql) st.execute(s);
        }
    }

    public static void edt(Runnable r) {
        ApplicationManager.getApplication().invokeAndWait(r);
    }

    /** Waits (up to two minutes) until the condition holds on the Swing thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean[] holds = new boolean[1];
        for (int i = 0; i < 150 && !holds[0]; i++) {
            Thread.sleep(100);
            edt(() -> holds[0] = condition.getAsBoolean());
        }
        assertTrue(holds[0], "condition not met in time");
    }

    /** The node reached from parent through children whose titles contain the texts in turn. */
    public static Object node(TreeModel model, Object parent, String... titles) {
        for (String title : titles) {
            Object next = null;
            for (int i = 0; i < model.getChildCount(parent) && next == null; i++) {
                Object child = model.getChild(parent, i);
                if (((ElementNode) child).title().contains(title)) next = child;
            }
            assertNotNull(next, title + " under " + parent);
            parent = next;
        }
        return parent;
    }

    /** The first node (depth first) whose title names it: the name followed by a tag end, a colon, space or end. */
    public static ElementNode find(TreeModel model, String name) {
        return find(model, model.getRoot(), name);
    }

    private static ElementNode find(TreeModel model, Object parent, String name) {
        for (int i = 0; i < model.getChildCount(parent); i++) {
            ElementNode child = (ElementNode) model.getChild(parent, i);
            if (child.title().matches("(<[^>]*>)*" + name + "(<.*|:.*| .*)?")) return child;
            ElementNode found = find(model, child, name);
            if (found != null) return found;
        }
        return null;
    }

    static void dump(TreeModel m, Object n, String ind) { System.err.println(ind + ((ElementNode) n).title()); for (int i = 0; i < m.getChildCount(n); i++) dump(m, m.getChild(n, i), ind + "  "); }

    public static void select(JTree tree, ElementNode node) {
        TreePath path = new TreePath(((DefaultTreeModel) tree.getModel()).getPathToRoot(node));
        tree.expandPath(path.getParentPath());
        tree.setSelectionPath(path);
    }

    static List<String> titles(JTabbedPane tabs) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTitleAt(i));
        return titles;
    }

    /** The first component of the type in the tree under {@code c}, {@code c} included, depth first. */
    public static <T> T find(Component c, Class<T> type) {
        return find(c, type, x -> true);
    }

    public static <T> T find(Component c, Class<T> type, Predicate<T> condition) {
        if (type.isInstance(c) && condition.test(type.cast(c))) return type.cast(c);
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                T found = find(child, type, condition);
                if (found != null) return found;
            }
        }
        return null;
    }
}
