package com.obriro.database.execution.ui.datagrid;

import com.obriro.database.dialects.JdbcIntrospectionTest;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.execution.actions.OpenBasicElementData;
import com.obriro.database.execution.ui.datagrid.comands.model.SetPageSizeCommand;
import com.obriro.database.execution.ui.datagrid.comands.model.TrySetStringCommand;
import com.obriro.database.execution.ui.datagrid.comands.table.SetColumnFilterCommand;
import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.datatable.header.ColumnListDialog;
import com.obriro.database.execution.ui.datagrid.model.DataTableModel;
import com.obriro.database.execution.ui.editor.ResultViewEditor;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.intellij.database.Dbms;
import com.intellij.database.DbmsSupport;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.UiInterceptors;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.ui.DialogWrapper;
import com.obriro.database.execution.ui.datagrid.importexport.*;
import com.obriro.database.execution.ui.datagrid.importexport.csv.AddEditCsvFormatDialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import com.intellij.ui.EditorTextField;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.obriro.database.execution.ui.datagrid.comands.table.SetColumnVisibleCommand;
import com.obriro.database.execution.ui.datagrid.toolbar.WhereOrderByPanel;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.execution2.ColumnMetaData;
import javax.swing.text.JTextComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static com.obriro.database.dialects.JdbcIntrospectionTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Each grid job on an H2 table of 40 rows of mixed types, opened as "Open table" opens it (survey J1-J10);
 * the jobs behind the licence run with the state the licence check would give, set here.
 */
class DataGridJobsTest {

    private static String url;
    private static final String[] TABLES = {"BROWSE", "FILTER", "REFINE", "UNDO", "PANEL", "EDIT", "EXPORT", "IMPORT", "FORMATS", "FREE"};
    private static Project project;
    private static GigaJdbcDataSource ds;
    private static GenericSchema schema;

    @BeforeAll
    static void boot() throws Exception {
        JdbcIntrospectionTest.boot();
        project = JdbcIntrospectionTest.project;
        SwingUtilities.invokeAndWait(() -> com.intellij.idea.Main.showFrame(project));
        url = "jdbc:h2:" + java.nio.file.Files.createTempDirectory("grid").resolve("db") + ";AUTO_SERVER=TRUE";
        try (Connection c = DriverManager.getConnection(url, "sa", "sa")) {
            run(c, "CREATE SCHEMA GRID");
            for (String table : TABLES) {
                run(c, "CREATE TABLE GRID." + table + " (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE NUMERIC(10, 2), MADE DATE,"
                       + " AT TIMESTAMP, OK BOOLEAN, NOTE VARCHAR(200))",
                    "INSERT INTO GRID." + table + " SELECT X, 'item ' || X, X * 1.5, DATEADD('DAY', X, DATE '2024-01-01'), TIMESTAMP '2024-01-01 10:00:00',"
                    + " MOD(X, 2) = 0, CASE WHEN X = 3 THEN '{\"a\": [1, 2]}' WHEN MOD(X, 5) = 0 THEN NULL ELSE 'n' || X END"
                    + " FROM SYSTEM_RANGE(1, 40)");
            }
        }
        ds = dataSource(Dbms.H2, url, "sa", "sa", org.h2.Driver.class);
        schema = schema(refresh(ds, true), "GRID");
    }

    @Test
    void browseWithPaging() throws Exception {
        DataGrid grid = open("BROWSE");
        DataTableModel model = grid.getTable().getModel();
        waitFor(() -> model.getRowCount() == 40);
        edt(() -> new SetPageSizeCommand(model, 10, model.getLimit()).run());
        waitFor(() -> model.getRowCount() == 10 && "item 1".equals(model.getValueAt(0, 1).toString()));
        press(grid, "Next Page");
        waitFor(() -> "item 11".equals(model.getValueAt(0, 1).toString()));
        press(grid, "Last Page");
        waitFor(() -> "item 40".equals(model.getValueAt(model.getRowCount() - 1, 1).toString()) && model.isLastPageReached());
        assertEquals("<null>", model.getValueAt(model.getRowCount() - 1, 6).toString());
    }

    @Test
    void filterFindAndColumnList() throws Exception {
        DataGrid grid = open("FILTER");
        DataTable table = grid.getTable();
        waitFor(() -> table.getModel().getRowCount() == 40);
        edt(() -> {
            click(grid, "Local Search");
            grid.getSearchTextField().setText("item 1");
            enter(grid.getSearchTextField().getTextEditor());
            assertEquals(11, table.getRowCount()); // item 1, item 10 ... item 19
            click(grid, "Local Column Filter");
            new SetColumnFilterCommand(table, 5, Set.of("true"), null).run();
            assertEquals(5, table.getRowCount());
            table.clearAllFilters();
            assertEquals(40, table.getRowCount());

            UiInterceptors.register(new UiInterceptors.UiInterceptor<>(ColumnListDialog.class, dialog -> {
                JTable columns = find(dialog.getContentPanel(), JTable.class);
                assertEquals("NAME", ((ColumnMetaData) columns.getValueAt(1, 0)).getColumnName());
                columns.setValueAt(false, 1, 1);
            }));
            table.showColumnList();
            assertEquals(0, table.getColumnModel().getColumn(1).getWidth());
        });
    }

    @Test
    void whereAndOrderByRefineTheRows() throws Exception {
        DataGrid grid = open("REFINE");
        DataTableModel model = grid.getTable().getModel();
        waitFor(() -> model.getRowCount() == 40);
        WhereOrderByPanel panel = grid.getToolbar().getWhereOderByPanel();
        EditorTextField where = find(panel, EditorTextField.class), orderBy = find(panel, EditorTextField.class, f -> f != where);
        edt(() -> {
            type(where, "ID > 35");
            type(orderBy, "ID DESC");
            enter(where.getEditor().getContentComponent());
        });
        waitFor(() -> model.getRowCount() == 5 && "40".equals(model.getValueAt(0, 0).toString()));
        edt(() -> {
            type(where, " AND NOPE = 1");
            enter(where.getEditor().getContentComponent());
        });
        waitFor(() -> console().contains("NOPE"));
        assertEquals(5, model.getRowCount());
    }

    @Test
    void undoAndRedo() throws Exception {
        DataGrid grid = open("UNDO");
        DataTable table = grid.getTable();
        waitFor(() -> table.getModel().getRowCount() == 40);
        edt(() -> {
            click(grid, "Local Column Filter");
            new SetColumnFilterCommand(table, 0, Set.of("7"), null).run();
            new SetColumnVisibleCommand(table, 2, false).run();
            assertEquals(1, table.getRowCount());
            click(grid, "Undo");
            assertTrue(table.getColumnModel().getColumn(2).getWidth() > 0);
            click(grid, "Undo");
            assertEquals(40, table.getRowCount());
            click(grid, "Redo");
            assertEquals(1, table.getRowCount());
        });
    }

    @Test
    void sidePanelShowsTheCell() throws Exception {
        DataGrid grid = open("PANEL");
        DataTableModel model = grid.getTable().getModel();
        waitFor(() -> model.getRowCount() == 40);
        edt(() -> {
            grid.showSplitPanel(model.getValueAt(2, 6));
            assertEquals("JSON", grid.getSplitPanel().getDetectedFileType().getName());
            assertTrue(find(grid.getSplitPanel(), JTextComponent.class, t -> t.getText().contains("\"a\"")) != null);
            grid.onChangeSelectedCell(model.getValueAt(0, 1));
            assertEquals(PlainTextFileType.INSTANCE, grid.getSplitPanel().getDetectedFileType());
            grid.closeSplitPanel();
        });
    }

    @Test
    void editAddDeleteAndPushBehindTheLicence() throws Exception {
        licence(false);
        DataGrid free = open("FREE");
        waitFor(() -> free.getTable().getModel().getRowCount() == 40);
        edt(() -> {
            assertTrue(free.getTable().isReadOnly());
            assertFalse(find(free, AbstractButton.class, b -> "Export Data...".equals(b.getToolTipText())).isEnabled());
        });

        licence(true);
        DataGrid grid = open("EDIT");
        DataTable table = grid.getTable();
        DataTableModel model = table.getModel();
        waitFor(() -> model.getRowCount() == 40);
        java.util.function.BiConsumer<Component, Integer> key = (c, code) ->
            SwingUtilities.processKeyBindings(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
        edt(() -> {
            // the cell editor: Tab and Enter end an edit (keeping no tab or line break), Escape cancels one
            table.changeSelection(1, 1, false, false);
            table.editCellAt(1, 1);
            ((JTextComponent) table.getEditorComponent()).setText("changed");
            key.accept(table.getEditorComponent(), KeyEvent.VK_TAB);
            assertFalse(table.isEditing());
            table.editCellAt(1, 2);
            ((JTextComponent) table.getEditorComponent()).setText("9");
            key.accept(table.getEditorComponent(), KeyEvent.VK_ESCAPE);
            assertFalse(table.isEditing());
            assertEquals("3.00", model.getValueAt(1, 2).toString());
            click(grid, "Add Row");
            new TrySetStringCommand(model.getValueAt(40, 0), "41", false).run();
            table.changeSelection(40, 1, false, false);
            table.editCellAt(40, 1);
            ((JTextComponent) table.getEditorComponent()).setText("added");
            key.accept(table.getEditorComponent(), KeyEvent.VK_ENTER);
            assertFalse(table.isEditing());
            table.setRowSelectionInterval(2, 2);
            click(grid, "Delete Row");
        });
        press(grid, "Push to Database");
        waitFor(() -> !model.hasModified() && model.getRowCount() == 40);
        try (Connection c = DriverManager.getConnection(url, "sa", "sa");
             ResultSet rs = c.createStatement().executeQuery("SELECT ID || ':' || NAME FROM GRID.EDIT WHERE ID IN (2, 3, 41) ORDER BY ID")) {
            assertTrue(rs.next());
            assertEquals("2:changed", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("41:added", rs.getString(1));
            assertFalse(rs.next());
        }
    }

    @Test
    void exportCsvInsertAndUpdateBehindTheLicence() throws Exception {
        Map<String, String> env = env("PGHOST", "PGPORT", "PGUSER", "PGPASSWORD");
        String server = "jdbc:postgresql://" + env.get("PGHOST") + ":" + env.get("PGPORT") + "/";
        String user = env.get("PGUSER"), password = env.get("PGPASSWORD"), db = "grid_" + System.nanoTime();
        try (Connection c = DriverManager.getConnection(server + "postgres", user, password)) {
            run(c, "CREATE DATABASE " + db);
        }
        try (Connection c = DriverManager.getConnection(server + db, user, password)) {
            run(c, "CREATE SCHEMA grid_s", "CREATE TABLE grid_s.items (id int PRIMARY KEY, name text, made date, doc xml)",
                "INSERT INTO grid_s.items SELECT x, 'item ' || x, DATE '2024-01-01' + x, ('<a>' || x || '</a>')::xml FROM generate_series(1, 5) x");
            GigaJdbcDataSource pg = dataSource(Dbms.POSTGRES, server + db, user, password, org.postgresql.Driver.class);
            licence(true);
            DataGrid grid = open(pg, schema(refresh(pg, true), "grid_s").getTables().get("items"));
            waitFor(() -> grid.getTable().getModel().getRowCount() == 5);
            File csv = Files.createTempDirectory("grid-export").resolve("items.csv").toFile();
            ExportDialog dialog = openExportDialog(grid);
            answerFileChooser(csv);
            edt(() -> button(dialog, "Export to File").doClick());
            String[] sql = new String[2];
            for (int i = 1; i <= 2; i++) {
                int exporter = i;
                edt(() -> {
                    find(dialog.getContentPanel(), JComboBox.class, b -> b.getItemAt(0) instanceof DataExporter).setSelectedIndex(exporter);
                    button(dialog, "Export to Clipboard").doClick();
                    sql[exporter - 1] = clipboard();
                });
            }
            assertTrue(Files.readString(csv.toPath()).replace("\r", "").startsWith("id,name,made,doc\n1,item 1,"), Files.readString(csv.toPath()));
            assertTrue(sql[1].startsWith("UPDATE grid_s.items SET "), sql[1]);
            run(c, "DELETE FROM grid_s.items", sql[0]);
            try (ResultSet rs = c.createStatement().executeQuery("SELECT count(*) FROM grid_s.items")) {
                assertTrue(rs.next());
                assertEquals(5, rs.getInt(1));
            }
        } finally {
            try (Connection c = DriverManager.getConnection(server + "postgres", user, password)) {
                run(c, "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
            }
        }
    }

    @Test
    void csvAndDateFormats() throws Exception {
        licence(true);
        DataGrid grid = open(ds, schema.getTables().get("FORMATS"));
        waitFor(() -> grid.getTable().getModel().getRowCount() == 40);
        ExportDialog dialog = openExportDialog(grid);
        // the dialogs in the order they open
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(AddEditCsvFormatDialog.class, add -> {
            button(add, "OK").doClick();
            assertFalse(add.isOK(), "an empty name is refused");
            find(add.getContentPanel(), JTextField.class).setText("grid format");
            button(add, "OK").doClick();
            assertTrue(add.isOK());
        }));
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(AdvancedExportImportSettingsDialog.class, advanced -> {
            find(advanced.getContentPanel(), JTextField.class, f -> f.getText().equals("yyyy-MM-dd")).setText("dd.MM.yyyy");
            button(advanced, "OK").doClick();
        }));
        waitFor(() -> enabled(dialog.getContentPanel(), "Add"));
        String[] exported = new String[1];
        edt(() -> {
            click(dialog.getContentPanel(), "Add");
            JLabel advanced = find(dialog.getContentPanel(), HyperlinkLabel.class);
            for (MouseListener l : advanced.getMouseListeners()) l.mouseClicked(new MouseEvent(advanced, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            button(dialog, "Export to Clipboard").doClick();
            exported[0] = clipboard();
        });
        assertTrue(exported[0].contains("1,item 1,1.50,02.01.2024,"), exported[0]);
        assertTrue(ApplicationManager.getApplication().getService(DatabaseExportImportSettingsStateHolder.class).getState()
                       .getCustomCsvFormats().stream().anyMatch(f -> f.getName().equals("grid format")));
    }

    @Test
    void importCsvBehindTheLicence() throws Exception {
        licence(true);
        DataGrid grid = open(ds, schema.getTables().get("IMPORT"));
        waitFor(() -> grid.getTable().getModel().getRowCount() == 40);
        Path csv = Files.createTempDirectory("grid-import").resolve("rows.csv");
        Files.writeString(csv, "ID,NAME\n41,imported\n42,\"with, comma\"\n");
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(FileChooserDialog.class, chooser -> chooser.setChosenFiles(csv.toFile())));
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(ImportDialog.class, dialog -> button(dialog, "Import to Table").doClick()));
        press(grid, "Import Data from File...");
        try (Connection c = DriverManager.getConnection(url, "sa", "sa");
             ResultSet rs = c.createStatement().executeQuery("SELECT NAME FROM GRID.IMPORT WHERE ID > 40 ORDER BY ID")) {
            assertTrue(rs.next());
            assertEquals("imported", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("with, comma", rs.getString(1));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the grid's export dialog from its toolbar; the test then works in it as a user would. */
    private static ExportDialog openExportDialog(DataGrid grid) throws Exception {
        ExportDialog[] dialog = new ExportDialog[1];
        UiInterceptors.register(new UiInterceptors.UiInterceptor<>(ExportDialog.class, d -> dialog[0] = d));
        press(grid, "Export Data...");
        assertNotNull(dialog[0]);
        return dialog[0];
    }

    private static void press(Container root, String action) throws Exception {
        waitFor(() -> enabled(root, action));
        edt(() -> click(root, action));
    }

    private static AbstractButton button(DialogWrapper dialog, String text) {
        return find(dialog.getContentPanel(), AbstractButton.class, b -> text.equals(b.getText()));
    }

    private static String clipboard() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the file in the save dialog that is about to open, as a user would. */
    private static void answerFileChooser(File file) {
        new Thread(() -> {
            for (int i = 0; i < 300; i++) {
                for (Window w : Window.getWindows()) {
                    JFileChooser chooser = w.isShowing() && w instanceof JDialog d ? find(d.getContentPane(), JFileChooser.class) : null;
                    if (chooser != null) {
                        SwingUtilities.invokeLater(() -> {
                            chooser.setSelectedFile(file);
                            chooser.approveSelection();
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    private static String console() {
        var ctx = (com.obriro.database.execution.ui.session.SessionContext) DatabaseSessionManager.getInstance(project).getSessionContext(
            DatabaseSessionManager.getInstance(project).getDefaultSessionByDataSourceId(ds.getUniqueId()));
        ctx.getResultPanel().getConsole().flushDeferredText();
        return ctx.getResultPanel().getConsole().getEditor().getDocument().getText();
    }

    /** Sets the work mode the licence check would give (the stand-in always refuses). */
    static void licence(boolean full) throws Exception {
        java.lang.reflect.Field mode = DbmsSupport.class.getDeclaredField("fullMode");
        mode.setAccessible(true);
        mode.set(null, full);
    }

    /** Opens the table's data as the explorer's "Open table" does and returns its grid. */
    private static DataGrid open(String table) throws Exception {
        return open(ds, schema.getTables().get(table));
    }

    private static DataGrid open(GigaJdbcDataSource ds, com.obriro.database.model.basic.BasicElement element) throws Exception {
        String table = element.getName();
        edt(() -> OpenBasicElementData.openData(project, ds, element));
        DataGrid[] grid = new DataGrid[1];
        waitFor(() -> {
            for (FileEditor editor : FileEditorManager.getInstance(project).getAllEditors()) {
                if (editor instanceof ResultViewEditor e && e.getViewer() instanceof DataGrid g && g.getTitle().contains(table)) {
                    grid[0] = g;
                }
            }
            return grid[0] != null;
        });
        return grid[0];
    }

    /** @return true when the toolbar shows the action enabled (toolbars update a while after a change) */
    private static boolean enabled(Container root, String action) {
        return find(root, AbstractButton.class, b -> action.equals(b.getToolTipText()) && b.isEnabled()) != null;
    }

    /** Presses the toolbar button of the action with this text, as a user would. */
    private static void click(Container root, String action) {
        AbstractButton button = find(root, AbstractButton.class, b -> action.equals(b.getToolTipText()));
        assertNotNull(button, action);
        assertTrue(button.isEnabled(), action + " is disabled");
        button.doClick();
    }

    /** Types the text at the end of the field. */
    private static void type(EditorTextField field, String text) {
        JTextComponent area = (JTextComponent) field.getEditor().getContentComponent();
        area.setCaretPosition(area.getDocument().getLength());
        area.replaceSelection(text);
    }

    private static void enter(Component c) {
        // as the focused component gets it: its key listeners, then the key bindings of it and its parents
        KeyEvent event = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
        for (java.awt.event.KeyListener listener : c.getKeyListeners()) listener.keyPressed(event);
        SwingUtilities.processKeyBindings(event);
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    static void edt(ThrowingRunnable r) throws Exception {
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.run();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) throw error[0];
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        boolean[] ok = new boolean[1];
        for (int i = 0; i < 300 && !ok[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> ok[0] = condition.getAsBoolean());
        }
        assertTrue(ok[0], "condition not reached in 30 s");
    }
}
