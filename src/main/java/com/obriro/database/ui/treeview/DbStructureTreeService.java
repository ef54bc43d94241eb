/*
 * Finds data source and model nodes in the project's solution panel tree and drives the matching
 * explorer tabs. openExplorerAndFocusOnModel finds the data source node by unique id and asks
 * NodeUtils to explore its category. Its callback maps a model element to a tree node by walking
 * family and item pairs down from the data source, then expands, selects and focuses that node.
 * The update and remove methods share processDataSourceExplorer, which finds the Explorer tab
 * named after the data source's category.
 */
package com.obriro.database.ui.treeview;

import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicItem;
import com.obriro.database.model.basic.BasicRoot;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.ISolutionPanel;
import com.obriro.elements.service.view.ViewService;
import com.obriro.elements.utils.NodeUtils;
import com.obriro.elements.view.explorer.ExplorerTab;
import com.intellij.database.psi.DataSourceChangeInfo;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.treeStructure.Tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project-level service, so each project gets its own instance and every lookup runs against that
 * project's views and tool windows.
 */
@Service(Service.Level.PROJECT)
public final class DbStructureTreeService {
    @NotNull private final Project project;

    public DbStructureTreeService(@NotNull Project project) {
        this.project = project;
    }

    @NotNull
    public static DbStructureTreeService getInstance(@NotNull Project project) {
        return project.getService(DbStructureTreeService.class);
    }

    /**
     * When no data source node matches, for example because the solution panel is not built, a
     * warning goes to the Database Explorer notification group and nothing is opened. A null model
     * element passes no callback, so the category is explored without focusing anything.
     */
    public void openExplorerAndFocusOnModel(@NotNull String dataSourceUniqueId, @Nullable BasicElement modelElement) {
        DataSourcesViewNode.DataSourceElementNode dataSourceNode = findDataSourceNode(dataSourceUniqueId);
        if (dataSourceNode != null) {
            NodeUtils.exploreCategory(dataSourceNode, project, modelElement != null ? c -> focusOn(c, modelElement) : null);
        } else {
            NotificationGroupManager.getInstance().getNotificationGroup("Database Explorer")
                    .createNotification("Data source %s not found. Are Solutions loaded?".formatted(dataSourceUniqueId),
                            NotificationType.WARNING)
                    .notify(project);
        }
    }

    private void focusOn(@NotNull JComponent c, @Nullable BasicElement modelElement) {
        if (modelElement == null) {
            return;
        }
        // Only a DbStructureTree is handled, and its model root must be the data source node, as
        // the cast requires; any other component is ignored.
        if (c instanceof DbStructureTree tree) {
            DataSourcesViewNode.DataSourceElementNode dataSourceNode = (DataSourcesViewNode.DataSourceElementNode) tree.tree().getModel().getRoot();
            ElementNode elementNode = findModelElement(dataSourceNode, modelElement);
            if (elementNode != null) {
                expandParentsAndFocus(tree.tree(), elementNode);
            }
        }
    }

    /**
     * Ancestors are collected leaf to root and reversed, and their path is expanded so the node
     * becomes visible. Only then is the node's row looked up, because a JTree reports no row for a
     * path hidden under a collapsed parent.
     */
    private void expandParentsAndFocus(@NotNull Tree tree, @NotNull TreeNode treeNode) {
        ArrayList<TreeNode> nodes = new ArrayList<>();
        TreeNode parent = treeNode.getParent();
        while (parent != null) {
            nodes.add(parent);
            parent = parent.getParent();
        }
        Collections.reverse(nodes); // Reverse in order to expand from top parent to bottom child.
        TreePath expandPath = new TreePath(nodes.toArray());
        tree.expandPath(expandPath);

        nodes.add(treeNode);
        TreePath focusPath = new TreePath(nodes.toArray());
        int row = tree.getRowForPath(focusPath);
        tree.setSelectionRow(row);
        tree.scrollRowToVisible(row);
        // Focus is requested on a later event-queue pass, after selection and scrolling have been
        // applied.
        ApplicationManager.getApplication().invokeLater(tree::requestFocusInWindow);
    }

    /**
     * Searches exactly three levels below the solution tree root: data source roots, then manager
     * nodes, then data source nodes. It returns the first node whose unique id equals the
     * argument, and null when the panel, its tree or its root is missing or no id matches.
     */
    @Nullable
    private DataSourcesViewNode.DataSourceElementNode findDataSourceNode(@NotNull String dataSourceUniqueId) {
        ISolutionPanel solutionPanel = ViewService.getInstance(project).getSolutionPanel();
        if (solutionPanel == null) {
            return null;
        }
        Tree tree = solutionPanel.tree();
        if (tree == null) {
            return null;
        }
        ElementNode root = (ElementNode) tree.getModel().getRoot();
        if (root == null) {
            return null;
        }

        for (ElementNode node : root.childrenList()) {
            if (node instanceof DataSourcesViewNode.DataSourceRootElementNode dataSourceRootNode) {

                Enumeration<?> managers = dataSourceRootNode.children();
                while (managers.hasMoreElements()) {
                    if (managers.nextElement() instanceof DataSourcesViewNode.DataSourceManagerElementNode manager) {

                        Enumeration<?> dataSources = manager.children();
                        while (dataSources.hasMoreElements()) {
                            if (dataSources.nextElement() instanceof DataSourcesViewNode.DataSourceElementNode dataSource) {
                                if (dataSourceUniqueId.equals(dataSource.getUniqueId())) {
                                    return dataSource;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each round looks up the family under the current node, then the item under that family. For
     * column c of table t in schema s, the path is [family of s, s, family of t, t, family of c,
     * c], so the walk ends on c's node. Any miss returns null, and an empty path, as for a
     * BasicRoot, returns the data source node itself.
     */
    @Nullable
    private ElementNode findModelElement(@NotNull DataSourcesViewNode.DataSourceElementNode dataSourceNode, @NotNull BasicElement modelElement) {
        List<BasicItem> modelPathToParent = buildPathToRoot(modelElement);
        ElementNode node = dataSourceNode;
        Iterator<BasicItem> items = modelPathToParent.iterator();
        while (items.hasNext()) {
            BasicItem family = items.next();
            ElementNode familyNode = findChildModelElement(node, family);
            if (familyNode == null) {
                return null;
            }
            if (!items.hasNext()) {
                return familyNode;
            }
            BasicItem item = items.next();
            ElementNode itemNode = findChildModelElement(familyNode, item);
            if (itemNode == null) {
                return null;
            }
            node = itemNode;
        }
        return node;
    }

    /**
     * Children match by object identity against their item or family, and the first match wins;
     * other node types never match.
     */
    @Nullable
    private ElementNode findChildModelElement(@NotNull ElementNode node, @NotNull BasicItem item) {
        Enumeration<? extends TreeNode> en = node.children();
        while (en.hasMoreElements()) {
            if (en.nextElement() instanceof DataSourcesViewNode.ModelElementNode modelElementNode) {
                if (modelElementNode instanceof DataSourcesViewNode.ModelItemElementNode modelItemElementNode) {
                    if (modelItemElementNode.getDbItem() == item) {
                        return modelItemElementNode;
                    }
                }
                if (modelElementNode instanceof DataSourcesViewNode.ModelFamilyElementNode modelFamilyElementNode) {
                    if (modelFamilyElementNode.getDbFamily() == item) {
                        return modelFamilyElementNode;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds each element and then its parent family, walking up until null or a BasicRoot, which is
     * left out. Reversing the list yields family and item pairs ordered from the top down.
     */
    @NotNull
    private List<@NotNull BasicItem> buildPathToRoot(@Nullable BasicElement modelElement) {
        ArrayList<BasicItem> path = new ArrayList<>();
        BasicElement elem = modelElement;
        while (elem != null && !(elem instanceof BasicRoot)) {
            path.add(elem);
            path.add(elem.getParentFamily());
            elem = elem.getParent();
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * Only a name or manager change retitles the tab, using the node's tab() text; null or other
     * changes do nothing.
     */
    public void updateDataSourceExplorer(@NotNull String dataSourceUniqueId, @Nullable DataSourceChangeInfo changes) {
        if (changes == null) {
            return;
        }
        if (changes.containsAny(DataSourceChangeInfo.Change.NAME, DataSourceChangeInfo.Change.MANAGER)) {
            processDataSourceExplorer(dataSourceUniqueId, (contentManager, content, dataSourceNode) -> {
                content.setDisplayName(dataSourceNode.tab());
            });
        }
    }

    /**
     * The true argument has the content manager dispose the tab's content as it is removed.
     */
    public void removeDataSourceExplorer(@NotNull String dataSourceUniqueId) {
        processDataSourceExplorer(dataSourceUniqueId, (contentManager, content, dataSourceNode) -> {
            contentManager.removeContent(content, true);
        });
    }

    public void updateEmptyText(@NotNull String dataSourceUniqueId) {
        processDataSourceExplorer(dataSourceUniqueId, (contentManager, content, dataSourceNode) -> {
            // The tab component must be an ExplorerTab, as the cast requires.
            JComponent component = ((ExplorerTab) content.getComponent()).getFirstComponent();
            if (component instanceof DbStructureTree tree) {
                tree.updateEmptyText();
            }
        });
    }

    /**
     * Does nothing if the data source node, the Explorer tool window or a tab named after the
     * node's category is missing; only the first matching tab is processed.
     */
    private void processDataSourceExplorer(@NotNull String dataSourceUniqueId, @NotNull DataSourceExplorerProcessor processor) {
        DataSourcesViewNode.DataSourceElementNode dataSourceNode = findDataSourceNode(dataSourceUniqueId);
        if (dataSourceNode == null) {
            return;
        }

        ToolWindow tool = ToolWindowManager.getInstance(project).getToolWindow("Explorer");
        if (tool != null) {
            ContentManager contentManager = tool.getContentManager();
            Content[] contents = contentManager.getContents();
            for (Content content : contents) {
                if (dataSourceNode.getCategory().equals(content.getTabName())) {
                    processor.process(contentManager, content, dataSourceNode);
                    return;
                }
            }
        }
    }

    /**
     * Receives the content manager, the matched tab and its data source node, so a caller can
     * rename, remove or inspect that tab.
     */
    @FunctionalInterface
    private interface DataSourceExplorerProcessor {
        void process(@NotNull ContentManager contentManager, @NotNull Content content, @NotNull DataSourcesViewNode.DataSourceElementNode dataSourceNode);
    }
}
