package com.obriro.database.search;

import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.database.ui.treeview.DbStructureTree;
import com.obriro.elements.view.explorer.ExplorerTab;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.ide.actions.searcheverywhere.FoundItemDescriptor;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory;
import com.intellij.ide.actions.searcheverywhere.WeightedSearchEverywhereContributor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.h2DataSource;
import static com.obriro.database.ui.treeview.DatabaseExplorerTest.open;
import static com.obriro.database.ui.treeview.DatabaseExplorerTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Search Everywhere through plugin.xml's contributor: objects of the loaded data sources by a part of their name,
 * tables before columns and sequences; the chosen one is focused in its data source's Explorer tab.
 */
class DatabaseSearchContributorTest {
    @Test
    @SuppressWarnings("unchecked")
    void findsObjectsByNameAndFocusesTheChosenOneInItsExplorerTab() throws Exception {
        Project project = open("search");
        GigaJdbcDataSource ds = h2DataSource(project, "H2 search", "CREATE SCHEMA SHOP",
            "CREATE TABLE SHOP.PARCELS (ID INT PRIMARY KEY, PARCEL_NO VARCHAR(10))",
            "CREATE TABLE SHOP.ITEM (ID INT, PARCEL_ID INT)", "CREATE SEQUENCE SHOP.PARCEL_SEQ");
        SearchEverywhereContributorFactory<?> factory = ExtensionPointName.<SearchEverywhereContributorFactory<?>>create(
            "com.intellij.searchEverywhereContributor").getExtensionList().getFirst();
        var contributor = (WeightedSearchEverywhereContributor<DbElement>) factory.createContributor(new AnActionEvent(
            null, id -> id.equals(CommonDataKeys.PROJECT.getName()) ? project : null, "SearchEverywhere", new Presentation()));

        List<DbElement> found = search(contributor, "parcel");
        assertEquals(List.of("PARCELS", "PARCEL_ID", "PARCEL_NO", "PARCEL_SEQ"), found.stream().map(DbElement::getName).toList());
        assertEquals(List.of(ObjectKind.TABLE, ObjectKind.COLUMN, ObjectKind.COLUMN, ObjectKind.SEQUENCE),
                     found.stream().map(DbElement::getKind).toList());
        assertTrue(search(contributor, "nothing_like_it").isEmpty());
        assertTrue(search(contributor, "").isEmpty());

        assertTrue(contributor.processSelectedItem(found.getFirst(), 0, "parcel"));
        waitFor(() -> {
            for (Content content : ToolWindowManager.getInstance(project).getToolWindow("Explorer").getContentManager().getContents()) {
                if (content.getComponent() instanceof ExplorerTab tab && tab.getFirstComponent() instanceof DbStructureTree tree
                    && tree.tree().getSelectionPath() != null
                    && tree.tree().getSelectionPath().getLastPathComponent() instanceof DbItemElementNode node) {
                    return content.getTabName().equals("DataSource/" + ds.getUniqueId()) && node.getDbItem().getName().equals("PARCELS");
                }
            }
            return false;
        });
    }

    private static List<DbElement> search(WeightedSearchEverywhereContributor<DbElement> contributor, String pattern) {
        List<DbElement> found = new ArrayList<>();
        contributor.fetchWeightedElements(pattern, new EmptyProgressIndicator(), (FoundItemDescriptor<DbElement> d) -> found.add(d.getItem()));
        return found;
    }
}
