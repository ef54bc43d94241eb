package com.obriro.database.toolWindow;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.datasource.GigaDataSourceManagerHelper;
import com.obriro.database.datasource.JdbcAdvancedSettings;
import com.obriro.database.toolWindow.driver.DatabaseDriver;
import com.obriro.database.toolWindow.driver.DatabaseDriverDto;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.obriro.database.toolWindow.group.DataSourceItem;
import com.obriro.database.toolWindow.panels.ConnectionPanel;
import com.obriro.database.introspection.Introspector;
import com.obriro.database.toolWindow.popups.actions.AddDataSourceAction;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.ide.DataManager;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.UiInterceptors;
import com.intellij.ui.components.JBList;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Adding and editing a global data source through the tool window's actions and the connection details dialog
 * (driven through its components): validation, URL parsed into fields and built back, driver, test connection.
 * The dialog sizes itself from the screen, so this needs a display (run under Xvfb).
 */
class ConnectionDetailsDialogTest {
  static final DatabaseDynamicBundle B = DatabaseDynamicBundle.INSTANCE;
  @TempDir
  Path dir;
  Project project;
  GigaDataSourceManager global;
  JBList<DataSourceItem> list;
  Throwable failure;

  @BeforeEach
  void open() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "the connection dialog needs a display");
    Main.closeApplication();
    System.setProperty("idea.config.path", dir.resolve("config").toString());
    project = Main.openProject(Files.createDirectories(dir.resolve("project")));
    global = GigaDataSourceManager.getGlobalDataSourceManager(project);
    list = find(ToolWindowManager.getInstance(project).getToolWindow("Database").getComponent(), JBList.class);
  }

  @AfterEach
  void close() {
    if (project != null) Main.closeProject(project);
    Main.closeApplication();
  }

  static <T extends Component> List<T> all(Component c, Class<T> type, List<T> into) {
    if (type.isInstance(c)) into.add(type.cast(c));
    if (c instanceof Container container) {
      for (Component child : container.getComponents()) all(child, type, into);
    }
    return into;
  }

  static JTextField labelled(Component root, String key) {
    return (JTextField) all(root, JLabel.class, new ArrayList<>()).stream()
        .filter(l -> B.getMessage(key).equals(l.getText())).findFirst().orElseThrow().getLabelFor();
  }

  // Runs the queued Swing events, as the loop of a shown modal dialog does
  static void flush() {
    SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(loop::exit));
    loop.enter();
  }

  // Runs the action on the Swing thread, as a click would
  void perform(AnAction action) throws Exception {
    SwingUtilities.invokeAndWait(() -> ActionManager.perform(action, DataManager.getInstance().getDataContext(list), null, "test"));
    if (failure != null) throw new AssertionError(failure);
  }

  // Registers a dialog handler; failures are kept for the test to rethrow
  <T> void when(Class<T> type, Consumer<T> handler) {
    UiInterceptors.register(new UiInterceptors.UiInterceptor<>(type, d -> {
      try {
        handler.accept(d);
      } catch (Throwable t) {
        failure = t;
      }
    }));
  }

  // Clicks "Test connection" and waits until the button is back from "Cancel"
  static void testConnection(AbstractButton test) throws InterruptedException {
    test.doClick();
    for (int i = 0; i < 200 && !B.getMessage("database.datasource.driver.test").equals(test.getText()); i++) {
      Thread.sleep(50);
      flush();
    }
    flush();
  }

  @Test
  void addH2WithValidationDriverAndTestConnection() throws Exception {
    String h2Jar = Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
    DatabaseDriver h2 = DatabaseDriverManager.getInstance().findDriver(null, List.of(h2Jar), "org.h2.Driver", "H2", false);
    when(ConnectionDetailsDialog.class, d -> {
      try {
        Component content = d.getContentPanel();
        ConnectionPanel connection = find(content, ConnectionPanel.class);
        assertEquals(B.getMessage("database.datasource.emptyUrl"), d.doValidate().message);
        connection.getUrl().setText("not a url");
        flush();
        assertEquals(B.getMessage("database.datasource.malformedUrl"), d.doValidate().message);
        d.getOKAction().actionPerformed(null);
        assertFalse(d.isOK());
        connection.getUrl().setText("jdbc:h2:mem:dialog;DB_CLOSE_DELAY=-1");
        flush();
        assertNull(d.doValidate());
        // the driver link opens the drivers dialog; the local H2 driver is chosen there
        JLabel driverLink = all(connection, JLabel.class, new ArrayList<>()).stream()
            .filter(l -> l.getText() != null && l.getText().contains("<a href")).findFirst().orElseThrow();
        driverLink.getMouseListeners()[0].mouseClicked(new MouseEvent(driverLink, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
        assertEquals(h2.getId(), connection.getDriver().getId());
        labelled(content, "database.datasource.name").setText("My H2");
        labelled(content, "database.datasource.user").setText("sa");
        all(content, JPasswordField.class, new ArrayList<>()).getFirst().setText("pw");
        AbstractButton test = all(content, AbstractButton.class, new ArrayList<>()).stream()
            .filter(b -> B.getMessage("database.datasource.driver.test").equals(b.getText())).findFirst().orElseThrow();
        testConnection(test);
        assertEquals("", d.resultTextRef.get()); // success: no error text
        assertNull(JdbcAdvancedSettings.DEFAULT.getInitScript()); // the test's settings are its own
        all(content, JPasswordField.class, new ArrayList<>()).getFirst().setText("wrong");
        testConnection(test);
        assertEquals(B.getMessage("database.datasource.test.auth.error"), d.resultTextRef.get());
        all(content, JPasswordField.class, new ArrayList<>()).getFirst().setText("pw");
        d.getOKAction().actionPerformed(null);
        assertTrue(d.isOK());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    when(DatabaseDriverDialog.class, d -> {
      JBList<?> drivers = find(d.getContentPanel(), JBList.class);
      for (int i = 0; i < drivers.getModel().getSize(); i++) {
        if (((DatabaseDriverDto) drivers.getModel().getElementAt(i)).getId().equals(h2.getId())) drivers.setSelectedIndex(i);
      }
      d.getOKAction().actionPerformed(null);
    });

    list.setSelectedIndex(0); // the global group: the new data source is global
    perform(new AddDataSourceAction(Dbms.H2));

    GigaDataSource added = global.getDataSources().getFirst();
    assertEquals("My H2", added.getName());
    assertTrue(added.isGlobal());
    assertSame(Dbms.H2, added.getDbType());
    assertEquals("jdbc:h2:mem:dialog;DB_CLOSE_DELAY=-1", added.getConnectionConfig().getUrl());
    assertEquals(h2.getId(), ((BasicConnectionConfig) added.getConnectionConfig()).getDriver().getId());
    assertEquals("My H2", list.getModel().getElementAt(1).getName());
  }

  @Test
  void editPostgresUrlFieldsAndName() throws Exception {
    GigaDataSource pg = DatabaseToolWindowTest.h2("Sales", "jdbc:postgresql://dbhost:5433/sales");
    pg.setDbType(Dbms.POSTGRES);
    GigaDataSourceManagerHelper.addDataSource(pg, GigaDataSourceManager.getProjectDataSourceManager(project), global);
    when(ConnectionDetailsDialog.class, d -> {
      try {
        flush();
        ConnectionPanel connection = find(d.getContentPanel(), ConnectionPanel.class);
        assertEquals("dbhost", connection.getHostField().getText());
        assertEquals("5433", connection.getPortField().getText());
        assertEquals("sales", connection.getDatabaseField().getText());
        connection.getPortField().setText("5432");
        connection.getDatabaseField().setText("crm");
        flush();
        assertEquals("jdbc:postgresql://dbhost:5432/crm", connection.getUrl().getText());
        labelled(d.getContentPanel(), "database.datasource.name").setText("CRM");
        d.getOKAction().actionPerformed(null);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    list.setSelectedIndex(1);
    perform(ActionManager.getInstance().getAction("Datasource.EditAction"));
    assertEquals("CRM", pg.getName());
    assertEquals("jdbc:postgresql://dbhost:5432/crm", pg.getConnectionConfig().getUrl());
    assertEquals("CRM", list.getModel().getElementAt(1).getName());
    // the Structure tab keeps what the introspection loads (all supported object types by default)
    assertEquals(Introspector.findByDbms(Dbms.POSTGRES).getSupportedIntrospectionObjectTypes(),
        pg.getIntrospectionSettings().getIntrospectableDbObjectTypes());
  }
}
