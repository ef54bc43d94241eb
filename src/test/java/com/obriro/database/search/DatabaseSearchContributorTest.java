package com.obriro.database.search;

import com.obriro.database.datasource.GigaDataSource;
import com.obriro.database.datasource.GigaDataSourceFactory;
import com.obriro.database.datasource.GigaDataSourceManager;
import com.obriro.database.datasource.JdbcIntrospectionSettings;
import com.obriro.database.dialects.generic.model.GenericModel;
import com.obriro.database.dialects.generic.model.GenericSchema;
import com.obriro.database.dialects.generic.model.GenericTable;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.database.ui.treeview.DbStructureTree;
import com.intellij.database.Dbms;
import com.intellij.database.psi.DbElement;
import com.intellij.ide.DataManager;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory;
import com.intellij.ide.actions.searcheverywhere.WeightedSearchEverywhereContributor;
import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Search Everywhere as the frame opens it: the contributor of plugin.xml finds a table of a global data source by
 * name, and choosing it (Enter) selects the table in the data source's Explorer tab.
 */
class DatabaseSearchContributorTest {

    @Test
    @SuppressWarnings("unchecked")
    void foundTableIsFocusedInItsExplorerTab() throws Exception {
        Path dir = Files.createTempDirectory("search-test");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(dir.resolve("project"));
        GigaDataSource ds = GigaDataSourceFactory.createDataSource(Dbms.H2);
        ds.setName("search");
        ds.setGlobal(true);
        ((JdbcIntrospectionSettings) ds.getIntrospectionSettings()).setAutoStart(false);
        GenericSchema schema = ((GenericModel) ds.getModel()).getRoot().getDatabases().createOrGet("DB").getSchemas().createOrGet("PUBLIC");
        GenericTable employee = schema.getTables().createOrGet("EMPLOYEE");
        schema.getTables().createOrGet("DEPARTMENT");
        GigaDataSourceManager.getGlobalDataSourceManager(project).addDataSource(ds);
        JFrame[] frame = {null};
        SwingUtilities.invokeAndWait(() -> frame[0] = Main.showFrame(project));

        SearchEverywhereContributorFactory<?> factory = ExtensionPointName.<SearchEverywhereContributorFactory<?>>create(
                "com.intellij.searchEverywhereContributor").getExtensionList().getFirst();
        var contributor = (WeightedSearchEverywhereContributor<DbElement>) factory.createContributor(AnActionEvent.createFromAnAction(
                ActionManager.getInstance().getAction("SearchEverywhere"), null, "test", DataManager.getInstance().getDataContext(frame[0])));
        List<DbElement> found = new ArrayList<>();
        contributor.fetchWeightedElements("EMPL", new EmptyProgressIndicator(), d -> found.add(d.getItem()));
        assertEquals(List.of("EMPLOYEE"), found.stream().map(DbElement::getName).toList());

        SwingUtilities.invokeAndWait(() -> contributor.processSelectedItem(found.getFirst(), 0, "EMPL"));
        Object[] selected = {null};
        for (int i = 0; i < 100 && selected[0] != employee; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> selected[0] = selectedItem(frame[0]));
        }
        assertSame(employee, selected[0]);
    }

    /** The model object selected in an Explorer structure tree of the frame. */
    private static Object selectedItem(Component c) {
        if (c instanceof DbStructureTree t && t.tree().getLastSelectedPathComponent() instanceof DbItemElementNode n) return n.getDbItem();
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                Object item = selectedItem(child);
                if (item != null) return item;
            }
        }
        return null;
    }
}
