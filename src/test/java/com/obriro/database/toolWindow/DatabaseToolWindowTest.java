package com.obriro.database.toolWindow;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.datasource.GigaDataSourceManagerHelper;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.toolWindow.group.DataSourceItem;
import com.intellij.database.Dbms;
import com.intellij.ide.DataManager;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.components.JBList;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The "Database" tool window of plugin.xml: its list shows the global and project groups, and its actions
 * (clone, copy, paste, remove) change the global data sources.
 */
class DatabaseToolWindowTest {
  @TempDir
  Path dir;
  Project project;
  GigaDataSourceManager global;
  JBList<DataSourceItem> list;

  @BeforeEach
  void open() throws Exception {
    Main.closeApplication();
    System.setProperty("idea.config.path", dir.resolve("config").toString());
    project = Main.openProject(Files.createDirectories(dir.resolve("project")));
    global = GigaDataSourceManager.getGlobalDataSourceManager(project);
    GigaDataSourceManagerHelper.addDataSource(h2("Zeta", "jdbc:h2:mem:zeta"), GigaDataSourceManager.getProjectDataSourceManager(project), global);
    ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow("Database");
    assertNotNull(window);
    assertEquals("Database", window.getStripeTitle());
    list = find(window.getComponent(), JBList.class);
  }

  @AfterEach
  void close() {
    Main.closeProject(project);
    Main.closeApplication();
  }

  static GigaJdbcDataSource h2(String name, String url) {
    GigaJdbcDataSource dataSource = new GigaJdbcDataSource();
    dataSource.setName(name);
    dataSource.setGlobal(true);
    dataSource.setDbType(Dbms.H2);
    ((BasicConnectionConfig) dataSource.getConnectionConfig()).setUrl(url);
    return dataSource;
  }

  List<String> items() {
    ListModel<DataSourceItem> model = list.getModel();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < model.getSize(); i++) names.add(model.getElementAt(i).getName());
    return names;
  }

  void perform(String actionId) {
    ActionManager.perform(ActionManager.getInstance().getAction(actionId), DataManager.getInstance().getDataContext(list), null, "test");
  }

  @Test
  void listsGroupsAndFollowsTheManagers() {
    assertEquals(List.of("GLOBAL", "Zeta", "PROJECT"), items());
    list.setSelectedIndex(2);
    GigaDataSourceManagerHelper.addDataSource(h2("Alpha", "jdbc:h2:mem:alpha"), GigaDataSourceManager.getProjectDataSourceManager(project), global);
    assertEquals(List.of("GLOBAL", "Alpha", "Zeta", "PROJECT"), items());
    assertArrayEquals(new int[]{3}, list.getSelectedIndices()); // one intervalAdded per add: the selection stays on PROJECT
    assertNull(list.getModel().getElementAt(0).getDataSource());
    assertTrue(list.getModel().getElementAt(1).getUrl().contains("jdbc:h2:mem:alpha"));
  }

  @Test
  void cloneCopyPasteAndRemove() {
    GigaDataSource zeta = global.getDataSources().getFirst();
    list.setSelectedIndex(1);
    perform("Datasource.CloneAction");
    assertEquals(2, global.getDataSources().size());
    GigaDataSource clone = global.getDataSources().stream().filter(d -> d != zeta).findAny().orElseThrow();
    assertNotEquals(zeta.getName(), clone.getName());
    assertNotEquals(zeta.getUniqueId(), clone.getUniqueId());
    assertEquals("jdbc:h2:mem:zeta", clone.getConnectionConfig().getUrl());

    list.setSelectedValue(new DataSourceItem(zeta), false);
    perform("Datasource.CopyAction");
    perform("Datasource.PasteAction");
    assertEquals(3, global.getDataSources().size());
    Set<String> ids = global.getDataSources().stream().map(GigaDataSource::getUniqueId).collect(Collectors.toSet());
    assertEquals(3, ids.size());
    assertEquals(3, items().size() - 2);

    list.setSelectionInterval(1, 3);
    TestDialogManager.setTestDialog(TestDialog.OK); // yes to the confirmation
    try {
      perform("Datasource.RemoveAction");
    } finally {
      TestDialogManager.setTestDialog(TestDialog.DEFAULT);
    }
    assertTrue(global.getDataSources().isEmpty());
    assertEquals(List.of("GLOBAL", "PROJECT"), items());
  }
}
