package com.obriro.database.datasource;

import com.intellij.database.psi.DataSourceManager;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.obriro.elements.service.view.CategoryNode;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.utils.NodeUtils;
import com.obriro.elements.view.explorer.ExplorerToolWindowFactory;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.find;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Under idea.is.internal the internal fake data source (plugin.xml's _FakeDataSourceManager) shows its fixed model
 * in the Explorer, once behind the licence check (the test gives the manager the set a passed check gives).
 */
class FakeDataSourceManagerTest {
    @TempDir
    Path dir;

    @Test
    void fakeDataSourceShowsItsModelInTheExplorer() throws Exception {
        System.setProperty("idea.is.internal", "true");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(Files.createDirectories(dir.resolve("project")));
        try {
            _FakeDataSourceManager manager = DataSourceManager.getManagers(project).stream()
                .filter(_FakeDataSourceManager.class::isInstance).map(_FakeDataSourceManager.class::cast).findAny().orElseThrow();
            assertTrue(manager.getDataSources().isEmpty()); // the licence check refused
            passLicenceCheck(manager, List.of(_FakeDataSource.INSTANCE));

            ExplorerToolWindowFactory.SolutionPanel panel =
                find(ToolWindowManager.getInstance(project).getToolWindow("Explorer").getComponent(), ExplorerToolWindowFactory.SolutionPanel.class);
            panel.refresh();
            List<ElementNode> solutions = new ArrayList<>();
            collect((TreeNode) panel.tree().getModel().getRoot(), solutions);
            CategoryNode fake = (CategoryNode) solutions.stream().filter(n -> n.title().contains("Fake DS")).findAny().orElseThrow();
            JComponent[] explorer = new JComponent[1];
            NodeUtils.exploreCategory(fake, project, c -> explorer[0] = c); // a double click on the node
            List<ElementNode> nodes = new ArrayList<>();
            collect((TreeNode) find(explorer[0], JTree.class).getModel().getRoot(), nodes);
            List<String> titles = nodes.stream().map(ElementNode::title).toList();
            for (String name : List.of("MyDatabase", "MySchema_1", "MySchema_2", "MyTable_1_1", "Column_1_1_1")) {
                assertTrue(titles.stream().anyMatch(t -> t.contains(name)), name + " in " + titles);
            }
        } finally {
            Main.closeProject(project);
            System.clearProperty("idea.is.internal");
        }
    }

    /** Gives the manager the set of data sources that its constructor keeps when the licence check passes. */
    static void passLicenceCheck(AbstractDataSourceManager<?> manager, List<?> dataSources) throws Exception {
        Field field = AbstractDataSourceManager.class.getDeclaredField("dataSources");
        field.setAccessible(true);
        field.set(manager, Collections.synchronizedSet(new LinkedHashSet<>(dataSources)));
    }

    static void collect(TreeNode node, List<ElementNode> nodes) {
        if (node instanceof ElementNode element) nodes.add(element);
        for (int i = 0; i < node.getChildCount(); i++) collect(node.getChildAt(i), nodes);
    }
}
