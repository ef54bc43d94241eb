/*
 * Builds the "Data Source" category of a solutions view as a lazily filled Swing tree: one root
 * node, one node per data source manager that has data sources, one node per data source, then
 * alternating family and element nodes taken from the data source's model. Each node builds its
 * child list only when the tree first asks for it, or after reset() has marked it dirty, and it
 * swaps in the new list through updateChildren. That method keeps existing node instances that
 * compare equal and fires the matching DefaultTreeModel events. Data source nodes attach model and
 * introspection listeners while an explorer is open and refresh the affected subtree on the event
 * dispatch thread. Element nodes render HTML labels with type-specific suffixes, error links and
 * search highlighting, and offer context actions.
 */
package com.obriro.database.ui.treeview;

import com.obriro.database.datasource.AbstractDataSource;
import com.obriro.database.datasource.AbstractDataSourceManager;
import com.obriro.database.datasource.BasicDataSource;
import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.datasource.JdbcDataSource;
import com.obriro.database.datasource.MongoDataSource;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.introspection.IntrospectionManager;
import com.obriro.database.model.CascadeRule;
import com.obriro.database.model.SequenceSpecification;
import com.obriro.database.model.basic.BasicCheck;
import com.obriro.database.model.basic.BasicConstraint;
import com.obriro.database.model.basic.BasicDatabase;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicForeignKey;
import com.obriro.database.model.basic.BasicIndex;
import com.obriro.database.model.basic.BasicKey;
import com.obriro.database.model.basic.BasicLikeColumn;
import com.obriro.database.model.basic.BasicLikeTable;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.basic.BasicRoot;
import com.obriro.database.model.basic.BasicRoutine;
import com.obriro.database.model.basic.BasicSchema;
import com.obriro.database.model.basic.BasicSequence;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.basic.BasicTableColumn;
import com.obriro.database.model.basic.BasicTablePartition;
import com.obriro.database.model.basic.BasicTrigger;
import com.obriro.database.model.basic.BasicView;
import com.obriro.database.model.family.Family;
import com.obriro.database.model.introspection.IntrospectionErrorAware;
import com.obriro.database.model.introspection.IntrospectionState;
import com.obriro.database.model.introspection.IntrospectionStateListener;
import com.obriro.database.model.introspection.IntrospectionUnit;
import com.obriro.database.util.ClipboardUtil;
import com.obriro.database.util.PresentationUtil;
import com.obriro.database.util.SQLGenerator;
import com.obriro.database.util.ui.DialogUtil;
import com.obriro.elements.ext.explorer.structureview.StructureTree;
import com.obriro.elements.service.config.ConfigGroup;
import com.obriro.elements.service.config.ConfigIcon;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.view.AbstractViewNode;
import com.obriro.elements.service.view.CategoryEvent;
import com.obriro.elements.service.view.CategoryListener;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.ISolutions;
import com.obriro.elements.service.view.IViewContent;
import com.obriro.elements.service.view.IViewPanel;
import com.obriro.elements.service.view.ViewContent;
import com.obriro.elements.utils.Formats;
import com.obriro.elements.utils.Icons;
import com.intellij.database.Dbms;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entry point for the category: the view asks accept() whether it applies to a panel, then
 * createChildren() for its top-level nodes, and reads group, title and icon through the config
 * annotations.
 */
public class DataSourcesViewNode extends AbstractViewNode {
    private static final String DATA_SOURCE = "Data Source";
    private static final Logger LOG = Logger.getInstance(DataSourcesViewNode.class);

    /**
     * Only panels that implement ISolutions get this category; every other panel gets false and no
     * data source nodes.
     */
    public boolean accept(ElementNode panel) {
        return panel instanceof ISolutions;
    }

    /**
     * Returns no children at all when the project has no data sources, so the category shows no
     * empty root. Otherwise it returns a single root node parented to the panel, and that node
     * builds its manager children lazily.
     */
    public List<ElementNode> createChildren(ElementNode panel) {
        LOG.debug("DataSourcesViewNode.createChildren");
        if (DataSourceManager.getDataSources(project).isEmpty()) {
            return List.of();
        }
        DataSourceRootElementNode dataSourceRootElementNode = new DataSourceRootElementNode(project);
        dataSourceRootElementNode.setParent(panel);
        return List.of(dataSourceRootElementNode);
    }

    /**
     * Fixed priority of 0; the value is returned unchanged for every panel.
     */
    public int priority() {
        return 0;
    }

    /**
     * Static metadata read through the config annotations: the group name, the title shared with
     * the root node label, and a generic icon.
     */
    @ConfigGroup
    public String group() {
        return "Solutions";
    }

    @ConfigTitle
    public String title() {
        return DATA_SOURCE;
    }

    public String tip() {
        return "";
    }

    @ConfigIcon
    public Icon icon() {
        return Icons.ANY;
    }

    /**
     * Base class for every node in this tree. Children stay null until the first refresh, and
     * equals/hashCode are abstract because updateChildren matches old and new children by semantic
     * equality rather than by instance.
     */
    public abstract static class ModelElementNode implements ElementNode {
        /**
         * View content that each parent hands to the children it creates; childrenChanged uses it
         * to find the tree, and element nodes use it to get the project and the search panel.
         */
        private IViewContent content;
        private ElementNode parent;
        /**
         * Null means never built. A non-null empty list means built and empty. Subclasses replace
         * it only through updateChildren so that tree events are fired.
         */
        protected List<ModelElementNode> children;
        /**
         * False by default; only ModelItemElementNode sets it from its inExplorer flag, and its
         * update() then lists families only when it is true.
         */
        private boolean allowsChildren = false;
        /**
         * Dirty flag guarded by this node's monitor; set by reset() and cleared at the start of a
         * subclass update().
         */
        private boolean needsUpdate = false;

        protected IViewContent getContent() {
            return content;
        }

        public void content(IViewContent content) {
            this.content = content;
        }

        @Override
        public ElementNode getParent() {
            return parent;
        }

        public void setParent(ElementNode parent) {
            this.parent = parent;
        }

        public String group() {
            return "All";
        }

        /**
         * Marks the node dirty without rebuilding anything; the rebuild happens on the next
         * refresh(), which any TreeNode query triggers. Returns true only on the clean-to-dirty
         * transition, so a second reset before a rebuild returns false.
         */
        @Override
        public synchronized boolean reset() {
            if (needsUpdate) {
                return false;
            } else {
                needsUpdate(true);
                return true;
            }
        }

        protected synchronized boolean needsUpdate() {
            return needsUpdate;
        }

        protected synchronized void needsUpdate(boolean needsUpdate) {
            this.needsUpdate = needsUpdate;
        }

        /**
         * Lazy build point: calls update() when the list was never built or is dirty, so a clean,
         * built node costs nothing on repeated tree queries.
         */
        protected synchronized void refresh() {
            if (children == null || needsUpdate) {
                update();
            }
        }

        @Override
        public boolean getAllowsChildren() {
            return allowsChildren;
        }

        @Override
        public void setAllowsChildren(boolean allowsChildren) {
            this.allowsChildren = allowsChildren;
        }

        /**
         * Every TreeNode accessor refreshes first, so the JTree asking for children is what
         * triggers the lazy build, and indices always refer to the freshly built list.
         */
        @Override
        public TreeNode getChildAt(int index) {
            refresh();
            return children.get(index);
        }

        @Override
        public int getChildCount() {
            refresh();
            return children.size();
        }

        @Override
        public int getIndex(TreeNode treeNode) {
            refresh();
            return children.indexOf(treeNode);
        }

        /**
         * A node whose rebuilt list is empty reports itself as a leaf even when
         * getAllowsChildren() is true.
         */
        @Override
        public boolean isLeaf() {
            refresh();
            return children.isEmpty();
        }

        @Override
        public Enumeration<? extends TreeNode> children() {
            refresh();
            return Collections.enumeration(children);
        }

        /**
         * Unlike the TreeNode accessors this does not refresh, so before the first build it
         * returns an empty list instead of building children.
         */
        @Override
        public List<? extends ElementNode> childrenList() {
            return children != null ? children : List.of();
        }

        /**
         * First build just assigns the list and fires no events. Later builds walk both lists in
         * step to sort each node into kept, inserted or removed. Example with old [A,B,C] and new
         * [A,C,D]: A matches (changed 0); B is absent from the new list (removed old index 1); C
         * matches (changed 1); D is left over (inserted 2). The events are then removed [1] with
         * [B], inserted [2] and changed [0,1]. The newChildren list passed in is modified in
         * place.
         */
        protected void updateChildren(List<ModelElementNode> newChildren) {
            List<ModelElementNode> oldChildren = children;
            if (oldChildren == null) {
                children = newChildren;
                return;
            }

            // build a new list of children, reusing old elements based on their semantic equality
            HashSet<ModelElementNode> newChildrenSet = new HashSet<>(newChildren);
            ArrayList<Integer> updatedIndices = new ArrayList<>();
            ArrayList<Integer> insertedIndices = new ArrayList<>();
            ArrayList<Integer> removedIndices = new ArrayList<>();
            ArrayList<ModelElementNode> removedElements = new ArrayList<>();
            int oldIndex = 0;
            int newIndex = 0;
            while (oldIndex < oldChildren.size() && newIndex < newChildren.size()) {
                ModelElementNode oldNode = oldChildren.get(oldIndex);
                ModelElementNode newNode = newChildren.get(newIndex);
                // fast path: next elements in both lists are equal
                if (Objects.equals(oldNode, newNode)) {
                    // Puts the old instance into the new list so its already built subtree, dirty
                    // flag and listeners survive the rebuild; the freshly created equal node is
                    // dropped.
                    newChildren.set(newIndex, oldNode);
                    updatedIndices.add(newIndex);
                    oldIndex++;
                    newIndex++;
                    continue;
                }
                // insertion: the next old element appears later in the new list
                if (newChildrenSet.contains(oldNode)) {
                    // The new node at newIndex has no counterpart yet, so it counts as inserted;
                    // oldIndex stays put so the old node can still be matched further on.
                    insertedIndices.add(newIndex);
                    newIndex++;
                    continue;
                }
                // deletion: the next old element is not in the new list
                removedIndices.add(oldIndex);
                removedElements.add(oldNode);
                oldIndex++;
            }
            // handle the remaining elements
            while (oldIndex < oldChildren.size()) {
                removedIndices.add(oldIndex);
                removedElements.add(oldChildren.get(oldIndex));
                oldIndex++;
            }
            // New nodes left after the old list ran out are appended insertions at their new
            // indices.
            while (newIndex < newChildren.size()) {
                insertedIndices.add(newIndex);
                newIndex++;
            }

            // update this node
            children = newChildren;

            // fire all the events
            if (updatedIndices.isEmpty() && insertedIndices.isEmpty() && removedIndices.isEmpty()) {
                return;
            }
            childrenChanged(
                    intListToArray(updatedIndices),
                    intListToArray(insertedIndices),
                    intListToArray(removedIndices),
                    removedElements.toArray(new ModelElementNode[0])
            );
        }

        /**
         * Locates the Swing tree that shows this node: through the DbElementNode returned by
         * root(), otherwise through the solution panel of the ViewContent, otherwise it only logs
         * a warning. Events fire in the order removed, inserted, changed; removal indices are old
         * positions and the other two are new positions. The tree's model must be a
         * DefaultTreeModel, or the cast fails.
         */
        private void childrenChanged(int[] updateChildrenIndices, int[] insertedChildrenIndices, int[] removedChildrenIndices, ElementNode[] removedChildren) {
            ElementNode root = root();
            Tree tree;
            if (root instanceof DbElementNode dbElementNode) {
                tree = dbElementNode.getTree().tree();
            } else if (content instanceof ViewContent viewContent) {
                tree = viewContent.getSolutionPanel().tree();
            } else {
                tree = null;
                LOG.warn("Unexpected root, can't retrieve the tree: " + root);
            }
            if (tree != null) {
                DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
                if (removedChildrenIndices.length > 0) {
                    treeModel.nodesWereRemoved(this, removedChildrenIndices, removedChildren);
                }
                if (insertedChildrenIndices.length > 0) {
                    treeModel.nodesWereInserted(this, insertedChildrenIndices);
                }
                if (updateChildrenIndices.length > 0) {
                    treeModel.nodesChanged(this, updateChildrenIndices);
                }
            }
        }

        /**
         * Abstract so each concrete node defines the identity that updateChildren and the HashSet
         * in it depend on; equal nodes are treated as the same tree node.
         */
        @Override
        public abstract int hashCode();

        @Override
        public abstract boolean equals(Object obj);
    }

    /**
     * Top node of the category; its identity is just the project, so a rebuilt root for the same
     * project equals the old one.
     */
    static class DataSourceRootElementNode extends ModelElementNode {
        private final Project project;

        DataSourceRootElementNode(Project project) {
            this.project = project;
        }

        @Override
        public String title() {
            return Formats.html(Formats.header(DATA_SOURCE));
        }

        public String tip() {
            return "Data source root node";
        }

        public Icon icon() {
            return com.obriro.database.Icons.Elements.DATA_SOURCES;
        }

        /**
         * Rebuilds only when never built or dirty. The flag is cleared first, then managers are
         * sorted by name and those without data sources are skipped, so an empty manager gets no
         * grouping node. The local list shadows the children field; the field changes only inside
         * updateChildren.
         */
        @Override
        public synchronized void update() {
            if (children == null || needsUpdate()) {
                // initialize the update
                needsUpdate(false);
                // create new list of children
                ArrayList<DataSourceManager<?>> dataSourceManagers = new ArrayList<>(DataSourceManager.getManagers(project));
                dataSourceManagers.sort(AbstractDataSourceManager.NAME_COMPARATOR);
                List<ModelElementNode> children = new ArrayList<>(dataSourceManagers.size());
                for (DataSourceManager<?> dataSourceManager : dataSourceManagers) {
                    if (dataSourceManager.getDataSources().isEmpty()) {
                        continue;
                    }
                    DataSourceManagerElementNode dsManagerElementNode = new DataSourceManagerElementNode(project, dataSourceManager);
                    dsManagerElementNode.setParent(this);
                    dsManagerElementNode.content(getContent());
                    children.add(dsManagerElementNode);
                }
                // update the list of children
                updateChildren(children);
                // write a debug message
                if (LOG.isDebugEnabled()) {
                    LOG.debug("DataSourcesElementNode.update: children=" + children);
                }
            }
        }

        @Override
        public int hashCode() {
            // Includes the class literal so node types with the same fields hash apart; equals
            // checks the exact class for the same reason.
            return Objects.hash(DataSourceRootElementNode.class, project);
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj.getClass() == this.getClass() && Objects.equals(this.project, ((DataSourceRootElementNode) obj).project);
        }
    }

    /**
     * Groups the data sources of one manager; its identity is the project plus the manager
     * instance itself, compared with == rather than equals.
     */
    static class DataSourceManagerElementNode extends ModelElementNode {
        private final Project project;
        private final DataSourceManager<?> dataSourceManager;

        DataSourceManagerElementNode(Project project, DataSourceManager<?> dataSourceManager) {
            this.project = project;
            this.dataSourceManager = dataSourceManager;
        }

        @Override
        public String title() {
            // Example: a manager named "X" renders as header "X" followed by plain " / Data
            // Source".
            return Formats.html(Formats.header(dataSourceManager.getManagerName()) + Formats.plain(" / " + DATA_SOURCE));
        }

        public String tip() {
            return "Data source grouping node";
        }

        public Icon icon() {
            return AllIcons.Nodes.Folder;
        }

        /**
         * Sorts the data sources by name and wraps each one with inExplorer false. Those list
         * nodes therefore have allowsChildren false, show no families, and listen for explorer
         * open/close category events.
         */
        @Override
        public synchronized void update() {
            if (children == null || needsUpdate()) {
                // initialize the update
                needsUpdate(false);
                // create new list of children
                ArrayList<? extends RawDataSource> dataSources = new ArrayList<>(dataSourceManager.getDataSources());
                dataSources.sort(AbstractDataSource.NAME_COMPARATOR);
                List<ModelElementNode> children = new ArrayList<>(dataSources.size());
                for (RawDataSource dataSource : dataSources) {
                    DataSourceElementNode dsElementNode = new DataSourceElementNode(project, dataSource, false);
                    dsElementNode.setParent(this);
                    dsElementNode.content(getContent());
                    children.add(dsElementNode);
                }
                // update the list of children
                updateChildren(children);
                // write a debug message
                if (LOG.isDebugEnabled()) {
                    LOG.debug("DataSourceManagerElementNode.update: children=" + children);
                }
            }
        }

        @Override
        public int hashCode() {
            // identityHashCode matches the == comparison of the manager in equals, so equal nodes
            // always hash alike.
            return Objects.hash(DataSourceManagerElementNode.class, project, System.identityHashCode(dataSourceManager));
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj.getClass() == this.getClass() && Objects.equals(this.project, ((DataSourceManagerElementNode) obj).project) && dataSourceManager == ((DataSourceManagerElementNode) obj).dataSourceManager;
        }
    }

    /**
     * One data source, shown as an item node over its model root. Identity is project plus
     * uniqueId, so a rename keeps the same node across rebuilds. Name, distinctive name and
     * comment are cached and refreshed in update(). The list copy (inExplorer false) attaches
     * listeners when an explorer opens; the copy made by cut() has allowsChildren true and shows
     * the model's families.
     */
    static class DataSourceElementNode extends ModelItemElementNode implements DbElementNode {
        private final Project project;
        /**
         * The data source itself is not held; each getDataSource() call looks it up again by this
         * id.
         */
        private final String uniqueId;
        private String shortName;
        private String distinctiveName;
        private String comment;
        /**
         * Model captured at construction; getModel() returns this captured object, and the super
         * constructor used its root as the node's element.
         */
        @NotNull
        private final BasicModel model;
        private final CategoryListenerSupport categoryListenerSupport = new CategoryListenerSupport();
        /**
         * Kept in a field so the same listener instance can be added in explorerWillBeOpened and
         * removed in explorerClosed.
         */
        private final BasicDataSource.Listener dataSourceListener = new BasicDataSource.Listener() {
            @Override
            public void dataSourceModelUpdated(@NotNull BasicDataSource dataSource) {
                DataSourceElementNode.this.dataSourceModelUpdated(dataSource);
            }
        };

        /**
         * Also a single instance for add/remove pairing. The callback only posts work to the event
         * dispatch thread, because the handler touches the Swing tree model.
         */
        private final IntrospectionStateListener introspectionStateListener = new IntrospectionStateListener() {
            @Override
            public void introspectionStateChanged(@NotNull IntrospectionUnit introspectionUnit) {
                // handle the state change later on the event dispatch thread
                ApplicationManager.getApplication().invokeLater(() -> {
                    DataSourceElementNode.this.introspectionStateChanged(introspectionUnit);
                });
            }
        };
        /**
         * Structure tree currently showing this node; null means none, and then both listener
         * handlers do nothing. Cleared by explorerClosed.
         */
        private DbStructureTree tree;

        /**
         * Casts the data source's model to BasicModel, which fails if it is another type. Only the
         * list copy registers the category listener, and it reacts only to events whose source is
         * this very node, attaching on EXPLORER_WILL_BE_OPENED and detaching on EXPLORER_CLOSED.
         */
        DataSourceElementNode(Project project, RawDataSource dataSource, boolean inExplorer) {
            this(project, dataSource.getUniqueId(), dataSource.getName(), dataSource.getDistinctiveName(), dataSource.getComment(), (BasicModel) dataSource.getModel(), inExplorer);
            if (!inExplorer) {
                addCategoryListener(new CategoryListener() {
                    @Override
                    public void categoryProcessed(CategoryEvent e) {
                        if (e.source() == DataSourceElementNode.this) {
                            if (e.type() == CategoryEvent.TYPE.EXPLORER_WILL_BE_OPENED) {
                                explorerWillBeOpened();
                            } else if (e.type() == CategoryEvent.TYPE.EXPLORER_CLOSED) {
                                explorerClosed();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Attaches to whatever data source the id currently resolves to; if it no longer resolves
         * to a BasicDataSource, nothing is attached.
         */
        private void explorerWillBeOpened() {
            BasicDataSource dataSource = getDataSource();
            if (dataSource != null) {
                dataSource.addListener(dataSourceListener);
                dataSource.getModel().addIntrospectionListener(introspectionStateListener);
            }
        }

        /**
         * Clears the tree first, so introspection handlers already queued on the dispatch thread
         * read null and return. Detaching needs the id to still resolve, since removal goes
         * through a fresh lookup.
         */
        private void explorerClosed() {
            tree = null;
            BasicDataSource dataSource = getDataSource();
            if (dataSource != null) {
                dataSource.removeListener(dataSourceListener);
                dataSource.getModel().removeIntrospectionListener(introspectionStateListener);
            }
        }

        /**
         * Fresh lookup by uniqueId; null when the id no longer resolves or the result is not a
         * BasicDataSource.
         */
        @Override
        @Nullable
        public BasicDataSource getDataSource() {
            return ObjectUtils.tryCast(DataSourceManager.findDataSource(project, uniqueId), BasicDataSource.class);
        }

        @Override
        @NotNull
        public BasicModel getModel() {
            return model;
        }

        /**
         * Copies the field to a local so the null check and the queued rebuild use the same tree
         * even if explorerClosed clears the field in between. The whole subtree from the tree's
         * root is rebuilt on the dispatch thread.
         */
        private void dataSourceModelUpdated(@NotNull BasicDataSource dataSource) {
            DbStructureTree tree = this.tree;
            if (tree != null) {
                ApplicationManager.getApplication().invokeLater(() -> {
                    DbStructureTreeUtil.updateSubtree((ModelElementNode) tree.getRoot());
                });
            }
        }

        /**
         * Runs on the dispatch thread. It maps the introspection unit to its node under the tree's
         * root (the root is cast to DataSourceElementNode). For a final state it repaints the
         * node, rebuilds its subtree, then resets, rebuilds and repaints the parent, so a parent
         * family node's "(n)" count follows the new contents. For an interim state it only
         * repaints, which updates the state text that suffix() puts in the label.
         */
        private void introspectionStateChanged(@NotNull IntrospectionUnit introspectionUnit) {
            DbStructureTree tree = this.tree;
            if (tree == null) {
                return;
            }

            // find affected node
            DataSourceElementNode dataSourceElementNode = (DataSourceElementNode) tree.getRoot();
            ModelElementNode introspectionUnitElementNode = DbStructureTreeUtil.findModelNode(dataSourceElementNode, introspectionUnit);
            if (introspectionUnitElementNode == null) {
                LOG.warn("Can't refresh introspection state for " + introspectionUnit);
                return;
            }

            // update the node
            DefaultTreeModel treeModel = (DefaultTreeModel) tree.tree().getModel();
            if (introspectionUnit.getIntrospectionState().isFinal()) {
                treeModel.nodeChanged(introspectionUnitElementNode);
                // refresh the subtree of the introspected node
                DbStructureTreeUtil.updateSubtree(introspectionUnitElementNode);

                // refresh the parent node as well
                ElementNode parent = introspectionUnitElementNode.getParent();
                if (parent != null) {
                    parent.reset();
                    parent.update();
                    treeModel.nodeChanged(parent);
                } else {
                    LOG.warn("Introspection unit " + introspectionUnit + " has no parent");
                }
            } else {
                treeModel.nodeChanged(introspectionUnitElementNode);
            }
        }

        /**
         * When dirty, it refreshes the cached name, distinctive name and comment from the current
         * data source before super.update rebuilds the families; if the data source is gone, the
         * old values stay. The flag is only read here; super.update clears it.
         */
        @Override
        public synchronized void update() {
            if (needsUpdate()) {
                RawDataSource dataSource = getDataSource();
                if (dataSource != null) {
                    this.shortName = dataSource.getName();
                    this.distinctiveName = dataSource.getDistinctiveName();
                    this.comment = dataSource.getComment();
                }
            }
            super.update();
        }

        /**
         * After the normal diff it queues an expansion of the root path, so the explorer keeps the
         * data source's top level open after each rebuild; nothing is queued when no tree is
         * attached.
         */
        @Override
        protected void updateChildren(List<ModelElementNode> newChildren) {
            super.updateChildren(newChildren);
            DbStructureTree tree = getTree();
            if (tree != null) {
                ApplicationManager.getApplication().invokeLater(() -> tree.tree().expandPath(new TreePath(tree.getRoot())));
            }
        }

        /**
         * Only connectable data sources can be re-introspected; deepMode is passed through
         * unchanged to the introspection manager, and other data sources are ignored.
         */
        @Override
        public void reloadModel(boolean deepMode) {
            ConnectableDataSource<?, ?> dataSource = ObjectUtils.tryCast(getDataSource(), ConnectableDataSource.class);
            if (dataSource != null) {
                IntrospectionManager.getInstance(project).refreshDataSource(dataSource, deepMode);
            }
        }

        /**
         * Shared by both public paths: the model root becomes the item and inExplorer becomes
         * allowsChildren in the ModelItemElementNode constructor.
         */
        private DataSourceElementNode(Project project, String uniqueId, String shortName, String distinctiveName, String comment, BasicModel model, boolean inExplorer) {
            super(model.getRoot(), inExplorer);
            this.project = project;
            this.uniqueId = uniqueId;
            this.shortName = shortName;
            this.distinctiveName = distinctiveName;
            this.comment = comment;
            this.model = model;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        @Override
        public String title() {
            // Escapes XML entities so names containing < or & appear literally in the HTML label.
            return Formats.html(Formats.plain(StringUtil.escapeXmlEntities(shortName)));
        }

        @Override
        public String tip() {
            return comment;
        }

        @Override
        public Icon icon() {
            return com.obriro.database.Icons.Elements.DATA_SOURCE;
        }

        @Override
        public String tab() {
            return distinctiveName;
        }

        /**
         * Category key built from the id, e.g. uniqueId "abc" gives "DataSource/abc"; setCategory
         * ignores its argument because the key is always derived this way.
         */
        @Override
        public String getCategory() {
            return "DataSource/" + uniqueId;
        }

        public void setCategory(String category) {
            // nothing
        }

        /**
         * Explorer copy: the same identity fields and model, with inExplorer true so it lists
         * families and registers no category listener. It shares this node's content but starts
         * with no tree and no children. By equals it is equal to the original.
         */
        @Override
        public DataSourceElementNode cut() {
            DataSourceElementNode r = new DataSourceElementNode(project, uniqueId, shortName, distinctiveName, comment, model, true);
            r.content(getContent());
            return r;
        }

        @Override
        public DbStructureTree getTree() {
            return tree;
        }

        @Override
        public void setTree(DbStructureTree tree) {
            this.tree = tree;
        }

        /**
         * Set-based storage, so registering the same listener twice keeps one entry.
         */
        public void addCategoryListener(CategoryListener categoryListener) {
            categoryListenerSupport.addCategoryListener(categoryListener);
        }

        /**
         * Returns the support's backing set itself, so changes made through it change this node's
         * listeners.
         */
        public Set<CategoryListener> categoryListeners() {
            return categoryListenerSupport.categoryListeners();
        }

        /**
         * Hashing on uniqueId, not on the cached names, keeps the node stable in updateChildren
         * diffs when a data source is renamed.
         */
        @Override
        public int hashCode() {
            return Objects.hash(DataSourceElementNode.class, project, uniqueId);
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj.getClass() == this.getClass() && Objects.equals(this.project, ((DataSourceElementNode) obj).project) && Objects.equals(this.uniqueId, ((DataSourceElementNode) obj).uniqueId);
        }
    }

    /**
     * Plain HashSet holder with no synchronization; uniqueness follows each listener's equals.
     */
    private static class CategoryListenerSupport {
        private final Set<CategoryListener> categoryListeners = new HashSet<>();

        public void addCategoryListener(CategoryListener categoryListener) {
            categoryListeners.add(categoryListener);
        }

        public Set<CategoryListener> categoryListeners() {
            return categoryListeners;
        }
    }

    /**
     * Groups the elements of one kind under an item node. The label text is computed once from the
     * kind and the DBMS, while the count in title() is read live from the family on every call.
     */
    static class ModelFamilyElementNode extends ModelElementNode {
        private final Family<?> family;
        private final String familyTitle;

        ModelFamilyElementNode(Family<?> family) {
            this.family = family;
            // Requires a non-null model here, while icon() falls back to Dbms.UNKNOWN when the
            // model is null.
            Dbms dbms = Objects.requireNonNull(family.getModel()).getRoot().getDbms();
            this.familyTitle = StringUtil.capitalizeWords(PresentationUtil.getPresentableName(family.getMetaObject().getKind(), dbms, true), true);
        }

        public Family<?> getDbFamily() {
            return family;
        }

        /**
         * Example: a title "X" with a family of size 3 renders header "X" plus suffix " (3)"; an
         * empty family shows no count.
         */
        @Override
        public String title() {
            int childCount = family.size();
            return Formats.html(Formats.header(StringUtil.escapeXmlEntities(familyTitle)) + (childCount > 0 ? Formats.suffix(" (" + childCount + ")") : ""));
        }

        public String tip() {
            return "";
        }

        public Icon icon() {
            BasicModel model = family.getModel();
            Dbms dbms = model != null ? model.getRoot().getDbms() : Dbms.UNKNOWN;
            return PresentationUtil.getBaseIcon(dbms, family.getMetaObject().getKind(), true);
        }

        /**
         * Creates one item node per element in the family's iteration order, each with inExplorer
         * true so it can list its own families in turn.
         */
        @Override
        public synchronized void update() {
            if (children == null || needsUpdate()) {
                // initialize the update
                needsUpdate(false);
                // create new list of children
                List<ModelElementNode> children = new ArrayList<>();
                for (BasicElement elem : family) {
                    ModelItemElementNode node = new ModelItemElementNode(elem, true);
                    node.setParent(this);
                    node.content(getContent());
                    children.add(node);
                }
                // update the list of children
                updateChildren(children);
                // write a debug message
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ModelFamilyElementNode.update for family=" + family + ": children=" + children);
                }
            }
        }

        @Override
        public int hashCode() {
            // Identity is the family object itself, matching the == check in equals.
            return Objects.hash(ModelFamilyElementNode.class, System.identityHashCode(family));
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj.getClass() == this.getClass() && family == ((ModelFamilyElementNode) obj).family;
        }

        @Override
        public String toString() {
            return familyTitle;
        }
    }

    /**
     * Node for a single model element, identified by that element instance. The highlight colors
     * are resolved from theme keys once, when the class loads, and stored as hex strings for
     * inline HTML styles; the foreground fallback is chosen by JBColor.isBright() at that moment.
     */
    static class ModelItemElementNode extends ModelElementNode implements DbItemElementNode {
        @NotNull
        private final BasicElement item;
        private static final Color searchMatchBackground = JBColor.namedColor("SearchMatch.startBackground", new Color(186, 151, 82));
        private static final Color searchMatchForeground = JBColor.namedColor("SpeedSearch.foreground", JBColor.isBright() ? JBColor.BLACK : JBColor.WHITE);
        private static final String spanBackgroundColor = "#" + UIUtil.colorToHex(searchMatchBackground);
        private static final String spanFontColor = "#" + UIUtil.colorToHex(searchMatchForeground);


        ModelItemElementNode(@NotNull BasicElement item, boolean inExplorer) {
            this.item = item;
            setAllowsChildren(inExplorer);
        }

        @Override
        @NotNull
        public BasicElement getDbItem() {
            return item;
        }

        /**
         * Walks up through model nodes until it meets a DataSourceElementNode and returns that
         * node's fresh lookup; a non-model ancestor or a null parent ends the walk with null.
         * DataSourceElementNode overrides this to resolve itself directly.
         */
        @Override
        @Nullable
        public BasicDataSource getDataSource() {
            ElementNode parentNode = getParent();
            while (parentNode instanceof ModelElementNode modelParentNode) {
                if (modelParentNode instanceof DataSourceElementNode dataSourceNode) {
                    return dataSourceNode.getDataSource();
                }
                parentNode = modelParentNode.getParent();
            }
            return null;
        }

        /**
         * Actions exist only inside a DbStructureTree; any other tree gets null. Every element
         * gets the DDL and open-table actions, introspection units add refresh, and table-like
         * elements add import plus a "Generate SQL" group for JDBC sources, or a collection import
         * for MongoDataSource.
         */
        @Override
        @Nullable
        public DefaultActionGroup getActions(@NotNull StructureTree tree) {
            if (tree instanceof DbStructureTree) {
                ActionManager actionManager = ActionManager.getInstance();
                DefaultActionGroup actionGroup = new DefaultActionGroup();
                actionGroup.add(actionManager.getAction("OpenDDLInEditor"));
                actionGroup.add(actionManager.getAction("OpenDatabaseTable"));
                BasicElement element = getDbItem();
                if (element instanceof IntrospectionUnit) {
                    actionGroup.add(actionManager.getAction("RefreshDatabaseItem"));
                }
                if (element instanceof BasicLikeTable basicLikeTable) {
                    BasicDataSource dataSource = getDataSource();
                    if (dataSource instanceof JdbcDataSource) {
                        actionGroup.add(actionManager.getAction("ImportToTableAction"));
                        // The true flag makes the group a popup, so the four generators appear as
                        // a submenu.
                        DefaultActionGroup generateSqlActionGroup = new DefaultActionGroup("Generate SQL", true);
                        // SELECT, INSERT and UPDATE first ask SQLGenerator.checkElement; a
                        // non-null message is shown as an error dialog and nothing is generated or
                        // copied.
                        generateSqlActionGroup.add(new BackgroundAction("SELECT", "SELECT", null) {
                            @Override
                            public void actionPerformed(@NotNull AnActionEvent e) {
                                String errorMessage = SQLGenerator.checkElement(basicLikeTable);
                                if (errorMessage != null) {
                                    DialogUtil.showErrorDialog(getContent().getProject(), "SQL Generation Error", errorMessage);
                                    return;
                                }
                                String sql = SQLGenerator.generateSelect(basicLikeTable);
                                onSqlGenerated(sql);
                            }
                        });
                        generateSqlActionGroup.add(new BackgroundAction("INSERT", "SELECT", null) {
                            @Override
                            public void actionPerformed(@NotNull AnActionEvent e) {
                                String errorMessage = SQLGenerator.checkElement(basicLikeTable);
                                if (errorMessage != null) {
                                    DialogUtil.showErrorDialog(getContent().getProject(), "SQL Generation Error", errorMessage);
                                    return;
                                }
                                String sql = SQLGenerator.generateInsert(basicLikeTable);
                                onSqlGenerated(sql);
                            }
                        });
                        generateSqlActionGroup.add(new BackgroundAction("UPDATE", "SELECT", null) {
                            @Override
                            public void actionPerformed(@NotNull AnActionEvent e) {
                                String errorMessage = SQLGenerator.checkElement(basicLikeTable);
                                if (errorMessage != null) {
                                    DialogUtil.showErrorDialog(getContent().getProject(), "SQL Generation Error", errorMessage);
                                    return;
                                }
                                String sql = SQLGenerator.generateUpdate(basicLikeTable);
                                onSqlGenerated(sql);
                            }
                        });
                        // DELETE calls generateDelete directly without the checkElement step; a
                        // null result still ends in onSqlGenerated's failure dialog.
                        generateSqlActionGroup.add(new BackgroundAction("DELETE", "DELETE", null) {
                            @Override
                            public void actionPerformed(@NotNull AnActionEvent e) {
                                String sql = SQLGenerator.generateDelete(basicLikeTable);
                                onSqlGenerated(sql);
                            }
                        });
                        actionGroup.add(generateSqlActionGroup);
                    }
                    if (dataSource instanceof MongoDataSource) {
                        actionGroup.add(actionManager.getAction("Mongo.ImportToCollectionAction"));
                    }
                }
                return actionGroup;
            }
            return null;
        }

        /**
         * Null SQL shows a failure dialog; otherwise the text goes to the clipboard and a
         * confirmation dialog follows. It needs this node's content to be set, since the project
         * comes from it.
         */
        public void onSqlGenerated(@Nullable String sql) {
            Project project = getContent().getProject();
            if (sql == null) {
                DialogUtil.showErrorDialog(project, "SQL Generation Error", "Failed to generate SQL");
            } else {
                ClipboardUtil.toClipboard(sql);
                DialogUtil.showInfoDialog(project, "SQL Copied", "SQL copied to clipboard");
            }
        }

        /**
         * Builds the HTML label: escaped and highlighted name, then ": " and the suffix, then " -
         * " and the error as a link. A schema without an error whose introspection timestamp is
         * null shows "Not introspected yet" instead. Example: name "id", suffix "S", no error
         * gives html("id" + plain(": ") + suffix("S")).
         */
        @Override
        public String title() {
            String name = StringUtil.escapeXmlEntities(item.getDisplayName());
            String suffix = suffix(item);
            String errorDescription = errorDescription(item);
            if (errorDescription == null && item instanceof BasicSchema schema && schema.getIntrospectionTimestamp() == null) {
                errorDescription = "Not introspected yet";
            }

            name = markSearchText(name);

            return Formats.html(name
                    + (suffix != null ? Formats.plain(": ") + Formats.suffix(StringUtil.escapeXmlEntities(suffix)) : "")
                    + (errorDescription != null ? " - " + Formats.link(StringUtil.escapeXmlEntities(errorDescription)) : ""));
        }

        /**
         * Casts the content to ViewContent and reads the search text from its DbStructureTree
         * panel. The search text is escaped like the name so both compare in escaped form,
         * case-insensitively, and only the first match is wrapped in a colored span while the
         * name's own casing is kept. Example: "OrderItems" with search "item" finds index 5 and
         * gives "Order" + span("Item") + "s".
         */
        private String markSearchText(String name) {
            String searchText = "";
            IViewPanel viewPanel = ((ViewContent) getContent()).getViewPanel(DbStructureTree.class);
            if (viewPanel instanceof DbStructureTree dbTree) {
                searchText = dbTree.getSearchText();
            }

            if (searchText != null && !searchText.isEmpty()) {
                // escape HTML characters in the search text
                searchText = StringUtil.escapeXmlEntities(searchText);

                String searchTextLowerCase = searchText.toLowerCase();
                String nameLowerCase = name.toLowerCase();

                // if the name contains the search text, highlight the search text in the name
                if (nameLowerCase.contains(searchTextLowerCase)) {
                    StringBuilder stringBuilder = new StringBuilder();

                    int index = nameLowerCase.indexOf(searchTextLowerCase);
                    String originSearchText = name.substring(index, index + searchText.length());

                    // Use the high-lighted color to display the search text in the name
                    String span = String.format("<span style='background-color: %s; color: %s;'>%s</span>"
                            , spanBackgroundColor, spanFontColor
                            , originSearchText);
                    stringBuilder.append(name, 0, index);
                    stringBuilder.append(span);
                    stringBuilder.append(name, index + searchText.length(), name.length());
                    name = stringBuilder.toString();
                }
            }
            return name;
        }

        /**
         * Precedence: an introspection unit in any state other than COMPLETE shows only that
         * state's name; databases and schemas otherwise show nothing. Other kinds collect words
         * joined by single spaces, with the comment appended in parentheses. An empty result
         * becomes null, so title() omits the ": " part.
         */
        private static String suffix(BasicElement item) {
            if (item instanceof IntrospectionUnit u) {
                IntrospectionState introspectionState = u.getIntrospectionState();
                if (introspectionState != IntrospectionState.COMPLETE) {
                    return introspectionState.getDisplayName();
                }
            }
            if (item instanceof BasicDatabase) {
                return null;
            } else if (item instanceof BasicSchema) {
                return null;
            } else {
                List<String> suffix = new ArrayList<>();
                if (item instanceof BasicTable table) {
                    if (table.isSystem()) {
                        suffix.add("SYSTEM");
                    }
                    if (table.isTemporary()) {
                        suffix.add("TEMPORARY");
                    }
                } else if (item instanceof BasicView view) {
                    if (view.isSystem()) {
                        suffix.add("SYSTEM");
                    }
                    if (view.isTemporary()) {
                        suffix.add("TEMPORARY");
                    }
                } else if (item instanceof BasicLikeColumn column) {
                    suffix.add(column.getDasType().getSpecification());
                    if (column.isNotNull()) {
                        suffix.add("NOT NULL");
                    }
                    if (item instanceof BasicTableColumn tableColumn) {
                        SequenceSpecification sequenceSequence = tableColumn.getSequenceSpecification();
                        if (sequenceSequence != null &&
                                !"null".equals(sequenceSequence.getSpecification())) {
                            suffix.add(sequenceSequence.getSpecification());
                        }
                    }
                    if (!StringUtil.isEmpty(column.getDefault())) {
                        suffix.add("=");
                        suffix.add(column.getDefault());
                    }
                } else if (item instanceof BasicIndex index) {
                    suffix.add(getColumns(index.getColumnNames(), index.getReverseColNames()));
                    if (index.isUnique()) {
                        suffix.add("UNIQUE");
                    }
                } else if (item instanceof BasicKey key) {
                    suffix.add(getColumns(key.getColumnNames()));
                    if (key.isPrimary()) {
                        suffix.add("PRIMARY");
                    }
                } else if (item instanceof BasicForeignKey foreignKey) {
                    suffix.add(getColumns(foreignKey.getColumnNames()));
                    suffix.add("REFERENCES");
                    suffix.add(getReferencedTable(foreignKey));
                    suffix.add(getColumns(foreignKey.getRefColumnNames()));
                    String deferability = getDeferrability(foreignKey);
                    if (deferability != null) {
                        suffix.add(deferability);
                    }
                    String onUpdate = getCascadeRule(foreignKey.getOnUpdate());
                    if (onUpdate != null) {
                        suffix.add("ON UPDATE");
                        suffix.add(onUpdate);
                    }
                    String onDelete = getCascadeRule(foreignKey.getOnDelete());
                    if (onDelete != null) {
                        suffix.add("ON DELETE");
                        suffix.add(onDelete);
                    }
                } else if (item instanceof BasicCheck check) {
                    String predicate = check.getPredicate();
                    if (predicate != null) {
                        suffix.add(predicate);
                    }
                    String deferability = getDeferrability(check);
                    if (deferability != null) {
                        suffix.add(deferability);
                    }
                } else if (item instanceof BasicTrigger trigger) {
                    TrigTurn turn = trigger.getTurn();
                    if (turn != null) {
                        suffix.add(turn.name().replace('_', ' '));
                    }
                    Set<TrigEvent> events = trigger.getEvents();
                    if (!events.isEmpty()) {
                        suffix.add(events.stream().map(Enum::name).collect(Collectors.joining(", ")));
                    }
                    String condition = trigger.getCondition();
                    if (condition != null) {
                        suffix.add("WHEN (");
                        suffix.add(condition);
                        suffix.add(")");
                    }
                    String source = trigger.getSource();
                    if (source != null) {
                        suffix.add(source);
                    }
                } else if (item instanceof BasicSequence sequence) {
                    suffix.add(sequence.getSequenceSpecification().getSpecification());
                    if (sequence.isCycled()) {
                        suffix.add("CYCLED");
                    }
                } else if (item instanceof BasicRoutine routine) {
                    suffix.add(StringUtil.isNotEmpty(routine.getArgumentsString()) ? "(" + routine.getArgumentsString() + ")" : "()");
                    suffix.add(StringUtil.isNotEmpty(routine.getReturnString()) ? ": " + routine.getReturnString() : "");
                } else if (!(item instanceof BasicTablePartition)) {
                    return null;
                }
                String comment = item.getComment();
                if (comment != null && !comment.isEmpty()) {
                    suffix.add("(" + comment + ")");
                }
                return suffix.isEmpty() ? null : String.join(" ", suffix);
            }
        }

        /**
         * Null unless the element is error-aware and reports an introspection error; title() then
         * shows the description as a link.
         */
        private static String errorDescription(BasicElement item) {
            if (item instanceof IntrospectionErrorAware n) {
                if (n.hasIntrospectionError()) {
                    return n.getIntrospectionError().getDescription();
                }
            }
            return null;
        }

        /**
         * Any exception while resolving the referenced table is logged at debug level and shown as
         * "<unknown table>", the same text used when there is no table; the name is
         * schema-qualified when the schema name is known.
         */
        private static String getReferencedTable(BasicForeignKey foreignKey) {
            try {
                BasicTable refTable = foreignKey.getRefTable();
                if (refTable == null) {
                    return "<unknown table>";
                }
                BasicSchema refTableSchema = refTable.getSchema();
                String schemaName = refTableSchema != null ? refTableSchema.getName() : null;
                return schemaName != null ? schemaName + "." + refTable.getName() : refTable.getName();
            } catch (Exception e) {
                LOG.debug("Can't get referenced table for foreign key " + foreignKey, e);
                return "<unknown table>";
            }
        }

        private static String getColumns(List<String> names) {
            return getColumns(names, Set.of());
        }

        /**
         * Joins names with ", " and adds " DESC" for names in descendingNames. A length above 1
         * means at least one name was appended, so the trailing separator is trimmed; an empty
         * list yields "()". Example: [a, b] with {b} gives "(a, b DESC)".
         */
        private static String getColumns(List<String> names, Set<String> descendingNames) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (String name : names) {
                sb.append(name);
                if (descendingNames.contains(name)) {
                    sb.append(" ").append("DESC");
                }
                sb.append(", ");
            }
            if (sb.length() > 1) {
                sb.setLength(sb.length() - 2);
            }
            sb.append(")");
            return sb.toString();
        }

        /**
         * Initially deferred takes precedence over merely deferrable; a constraint that is neither
         * adds no word.
         */
        private static String getDeferrability(BasicConstraint constraint) {
            if (constraint.isInitiallyDeferred()) {
                return "DEFERRED";
            } else if (constraint.isDeferrable()) {
                return "DEFERRABLE";
            } else {
                return null;
            }
        }

        /**
         * no_action counts as the default and is hidden; any other rule shows its keyword in upper
         * case.
         */
        private static String getCascadeRule(CascadeRule rule) {
            return rule != CascadeRule.no_action
                    ? rule.getKeyword().toUpperCase()
                    : null;
        }

        /**
         * Tooltip of the form "<kind> of <parent kind> <parent name>"; the parent part is dropped
         * when there is no parent or the parent is the model root.
         */
        public String tip() {
            StringBuilder sb = new StringBuilder();
            BasicElement item = this.item;
            BasicElement parent = item.getParent();
            sb.append(StringUtil.capitalizeWords(item.getKind().getPresentableName(), false));
            if (parent != null && !(parent instanceof BasicRoot)) {
                sb.append(" of ").
                        append(parent.getKind().getPresentableName()).
                        append(" ").
                        append(parent.getName());
            }
            return sb.toString();
        }

        /**
         * Elements with an introspection error get the error mark drawn over their normal icon as
         * a second layer.
         */
        public Icon icon() {
            Icon icon = PresentationUtil.getIcon(item);
            if (item instanceof IntrospectionErrorAware n) {
                if (n.hasIntrospectionError()) {
                    LayeredIcon layeredIcon = new LayeredIcon(2);
                    layeredIcon.setIcon(icon, 0);
                    layeredIcon.setIcon(AllIcons.Nodes.ErrorMark, 1);
                    return layeredIcon;
                }
            }
            return icon;
        }

        /**
         * Children are the element's non-empty families, listed only when allowsChildren is true;
         * DataSourceElementNode inherits this, so its families come from the model root.
         */
        @Override
        public synchronized void update() {
            if (children == null || needsUpdate()) {
                // initialize the update
                needsUpdate(false);
                // create new list of children
                List<ModelElementNode> children = new ArrayList<>();
                if (getAllowsChildren()) {
                    for (Family<?> family : item.getFamilies()) {
                        if (family.isEmpty()) {
                            continue;
                        }
                        ModelFamilyElementNode node = new ModelFamilyElementNode(family);
                        node.setParent(this);
                        node.content(getContent());
                        children.add(node);
                    }
                }
                // update the list of children
                updateChildren(children);
                // write a debug message
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ModelItemElementNode.update for item=" + this.item + ": children=" + children);
                }
            }
        }

        @Override
        public int hashCode() {
            // Identity is the element instance, so a model that produces new element objects
            // yields new nodes in the diff rather than reusing the old subtrees.
            return Objects.hash(ModelItemElementNode.class, System.identityHashCode(item));
        }

        @Override
        public boolean equals(Object obj) {
            return obj != null && obj.getClass() == this.getClass() && item == ((ModelItemElementNode) obj).item;
        }

        /**
         * Display name used when the debug logs print child lists.
         */
        @Override
        public String toString() {
            return item.getDisplayName();
        }
    }

    /**
     * Unboxes the collected indices into the int arrays the DefaultTreeModel event methods take,
     * keeping their order.
     */
    private static int[] intListToArray(List<Integer> integers) {
        int[] r = new int[integers.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = integers.get(i);
        }
        return r;
    }
}
