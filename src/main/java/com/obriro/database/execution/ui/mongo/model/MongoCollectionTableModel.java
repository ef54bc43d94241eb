/*
 * Shows one page of a Mongo collection's documents as a two-column tree table of field names and
 * values. Paging state (from, limit, maxRow) drives fetchDocuments, which asks MongoService for a
 * window of documents and then rebuilds the node tree. When the tree is rebuilt, each node's
 * expanded flag is carried over from the previous tree. Edits through setValueAt, addNode,
 * removeNode, markDeleted and replaceNode notify the parent node and Swing listeners, then update
 * the modified flag. A set modified flag also turns pagination off until a refetch or a filter
 * change, and pushToMongo hands pending changes to the edit helper while editProcess is set.
 */
package com.obriro.database.execution.ui.mongo.model;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.ui.datagrid.comands.DataGridCommandExecutor;
import com.obriro.database.execution.ui.datagrid.model.PaginationUndoRedoModel;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.AbstractMongoTreeNodeExpandable;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoRootTreeNode;
import com.obriro.database.execution.ui.mongo.utils.MongoUtils;
import com.obriro.database.execution.ui.results.SessionResultPanel;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.mongo.MongoCollectionDataResult;
import com.obriro.database.execution2.mongo.MongoFetchResult;
import com.obriro.database.execution2.mongo.MongoService;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.util.ServiceWindowUtil;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.ui.treeStructure.treetable.TreeTableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoCollectionTableModel extends DefaultTreeModel implements TreeTableModel, PaginationUndoRedoModel {
  private static final Logger LOG = Logger.getInstance(MongoCollectionTableModel.class);

  /**
   * Column 0 is the tree column holding the field name; column 1 holds the value.
   */
  public static final List<String> columnsNames = List.of("Field", "Value");

  private final Project project;
  private final ExecutionContext context;
  private final RawDataSource dataSource;
  private final List<Document> documents = new ArrayList<>();
  private final SessionResultPanel resultPanel;
  private final String collectionName;

  private final MongoCollectionEditHelper editHelper;

  private final DataGridCommandExecutor commandExecutor;

  /**
   * modified and paginate move together through setModified, so a page with pending changes cannot
   * be paged away from.
   */
  private boolean modified = false;
  private boolean readonly = false;
  private boolean paginate = true;
  private boolean editProcess = false;

  /**
   * Total document count reported by the last fetch; it feeds the "of N" text, the last-page
   * offset for from = -1, and hasNextPage.
   */
  private int maxRow;

  private int limit = 10;

  /**
   * One-based index of the first document on the page; fetchDocuments turns it into a zero-based
   * offset.
   */
  private int from = 1;


  /**
   * Each required piece (collection element, result panel, session, data source) is checked first,
   * and a missing one throws IllegalArgumentException, which is what lets the getters promise
   * non-null results.
   */
  public MongoCollectionTableModel(@NotNull MongoCollectionDataResult result, @NotNull DataGridCommandExecutor commandExecutor) {
    super(null);
    this.context = result.getUserContext();
    this.project = context.getProject();

    BasicElement basicElement = context.get(ExecutionContext.BASIC_ELEMENT);
    if (basicElement == null) {
      throw new IllegalArgumentException("No collection name found");
    }

    this.resultPanel = ServiceWindowUtil.getResultPanel(context);
    if (this.resultPanel == null) {
      throw new IllegalArgumentException("No Result Panel found");
    }

    DatabaseSession session = context.getSession();
    if (session == null) {
      throw new IllegalArgumentException("No Session in context");
    }

    this.dataSource = DataSourceManager.findDataSource(project, session.getDataSourceUniqueId());
    if (this.dataSource == null) {
      throw new IllegalArgumentException("No Datasource found");
    }

    this.commandExecutor = commandExecutor;
    this.collectionName = basicElement.getName();
    this.editHelper = new MongoCollectionEditHelper(resultPanel, this);

    this.maxRow = result.getMaxRows();
    this.documents.addAll(result.getDocuments());
    // super(null) left the root empty, so this first build has no old root to copy expansion from.
    replaceTree();
  }

  public @NotNull Project getProject() {
    return this.project;
  }

  public @NotNull ExecutionContext getContext() {
    return this.context;
  }

  public @NotNull String getCollectionName() {
    return this.collectionName;
  }

  public @NotNull RawDataSource getDataSource() {
    return this.dataSource;
  }

  @Override
  public void refetch() {
    this.paginate = true;
    this.modified = false;
    this.commandExecutor.clear();


    fetchDocuments(from, limit);
  }

  /**
   * A newFrom of -1 means the last page. from, limit and maxRow change only after the service call
   * succeeds, so a failed fetch keeps the previous window. Failures go to the console and a
   * notification and are rethrown wrapped in IllegalStateException.
   */
  private void fetchDocuments(int newFrom, int newLimit) {
    try {
      if (newFrom == -1) {
        // Example: maxRow 25 and limit 10 give max(24,0)/10*10+1 = 21, and maxRow 0 gives 1. A
        // zero newLimit throws ArithmeticException, which the catch reports as a failed fetch.
        newFrom = Math.max(maxRow - 1, 0) / newLimit * newLimit + 1;
      }

      resultPanel.getConsole().writeInfo("Fetching '%s' collection documents from %d to %d...".formatted(this.collectionName, newFrom, newFrom + newLimit));
      // The service takes a zero-based offset, hence newFrom - 1.
      MongoFetchResult fetchResult = MongoService.getInstance(this.project).fetchDocuments(this.context, newFrom - 1, newLimit);
      this.onFetchCompleted(fetchResult.documents(), fetchResult.maxRows());

      this.from = newFrom;
      this.limit = newLimit;
      this.maxRow = fetchResult.maxRows();
    } catch (Exception e) {
      // Cancellation is reported as information rather than an error, but both paths rethrow, so
      // applyFilter and other callers still see the failure.
      if (e instanceof ProcessCanceledException) {
        String fetchCanceled = "Fetch canceled";
        resultPanel.getConsole().writeInfo(fetchCanceled);
        NotificationGroupManager.getInstance().getNotificationGroup("Mongo Interaction").createNotification(fetchCanceled, NotificationType.INFORMATION).notify(project);
      } else {
        String fetchFailed = "Fetch failed: " + e.getMessage();
        resultPanel.getConsole().writeError(fetchFailed);
        NotificationGroupManager.getInstance().getNotificationGroup("Mongo Interaction").createNotification(fetchFailed, NotificationType.ERROR).notify(project);

      }
      throw new IllegalStateException(e);
    }
  }

  /**
   * Replaces the whole document list and rebuilds the tree. The long count is narrowed to int.
   */
  public void onFetchCompleted(@NotNull List<Document> fetched, long documentCount) {
    resultPanel.getConsole().writeSuccess("Successfully retrieved %d document(s)".formatted(fetched.size()));

    this.maxRow = (int) documentCount;
    this.documents.clear();
    this.documents.addAll(fetched);
    this.replaceTree();
  }

  /**
   * A fresh root is built from the current documents. When an old root exists, expansion flags are
   * copied across by matching document ids before setRoot, so the new tree opens the way the user
   * left it.
   */
  private void replaceTree() {
    MongoRootTreeNode newRoot = MongoUtils.createTreeFromDocuments(this.collectionName, this.documents, dataSource);
    MongoRootTreeNode oldRoot = this.getRoot();
    if (oldRoot != null) {
      saveExpandedState(newRoot, oldRoot);
    }

    this.setRoot(newRoot);
  }

  /**
   * Documents with no match by id in the old root, such as those on a newly fetched page, keep
   * their default expansion.
   */
  private void saveExpandedState(@NotNull MongoRootTreeNode newRoot, @NotNull MongoRootTreeNode oldRoot) {
    for (MongoDocumentTreeNode newDocument : newRoot) {
      MongoDocumentTreeNode oldDocument = oldRoot.getDocumentNodeById(newDocument.getId());
      if (oldDocument != null) {
        saveExpandedState(newDocument, oldDocument);
      }
    }
  }

  /**
   * Copies this node's flag first. It then recurses only into same-named children whose old copy
   * was expanded, so a collapsed old child leaves the new child at its default.
   */
  public void saveExpandedState(@NotNull AbstractMongoTreeNodeExpandable newExpandable, @NotNull AbstractMongoTreeNodeExpandable oldExpandable) {
    newExpandable.setExpanded(oldExpandable.isExpanded());
    Map<String, AbstractMongoTreeNodeExpandable> expandableChildren = newExpandable.getExpandableChildren();
    expandableChildren.forEach((name, newExpandableChild) -> {
      AbstractMongoTreeNodeExpandable oldExpandableChild = oldExpandable.getExpandableChild(name);
      if (oldExpandableChild != null && oldExpandableChild.isExpanded()) {
        saveExpandedState(newExpandableChild, oldExpandableChild);
      }
    });
  }

  /**
   * The new filter and sort are put into the context before fetching from document 1. If the fetch
   * fails, the previous values are restored and false is returned; fetchDocuments has already
   * reported the error.
   */
  public boolean applyFilter(@Nullable Document filterDocument, @Nullable Document sortDocument) {
    Bson oldFilter = this.context.get(ExecutionContext.MONGO_FILTER);
    Bson oldSort = this.context.get(ExecutionContext.MONGO_SORT);

    this.context.put(ExecutionContext.MONGO_FILTER, filterDocument);
    this.context.put(ExecutionContext.MONGO_SORT, sortDocument);

    try {
      this.fetchDocuments(1, this.limit);
      this.paginate = true;
      this.modified = false;
      this.commandExecutor.clear();

      return true;
    } catch (Exception e) {
      this.context.put(ExecutionContext.MONGO_FILTER, oldFilter);
      this.context.put(ExecutionContext.MONGO_SORT, oldSort);

      return false;
    }
  }

  @Override
  public MongoRootTreeNode getRoot() {
    return (MongoRootTreeNode) super.getRoot();
  }

  @Override
  public int getColumnCount() {
    return columnsNames.size();
  }

  @Override
  public String getColumnName(int column) {
    return columnsNames.get(column);
  }

  @Override
  public Class<?> getColumnClass(int column) {
    // The TreeTableModel.class column type marks column 0 as the one rendered as the tree.
    return column == 0 ? TreeTableModel.class : String.class;
  }

  @Override
  public Object getValueAt(Object node, int column) {
    if (node instanceof MongoTreeNode mongoTreeNode) {
      return column == 0 ? mongoTreeNode.getName() : mongoTreeNode.getValue();
    }

    throw new IllegalArgumentException("Unexpected node type: " + node.getClass());
  }

  @Override
  public boolean isCellEditable(Object node, int column) {
    // A read-only model refuses every cell regardless of the node's own flags.
    if (readonly) {
      return false;
    }

    if (node instanceof MongoTreeNode mongoTreeNode) {
      if (column == 0) {
        // MongoTreeNodeName starts with inline editing off, so name cells are not edited in place
        // unless that flag is turned on.
        return mongoTreeNode.getName().isEditable() && mongoTreeNode.getName().isInlineEdit();
      }

      MongoTreeNodeValue<?> value = mongoTreeNode.getValue();
      // A value marked deleted stays uneditable until it is unmarked.
      return value.isEditable() && value.isInlineEdit() && !value.isDeleted();

    }
    return false;
  }


  @Override
  public void setValueAt(Object aValue, Object node, int column) {
    // Nodes that are not AbstractMongoTreeNode are ignored silently.
    if (node instanceof AbstractMongoTreeNode fieldNode) {
      if (column == 0) {
        fieldNode.getName().setCurrentValue(aValue);
      }

      if (column == 1) {
        fieldNode.getValue().setCurrentValue(aValue);
      }

      // The flag is recomputed from the document nodes rather than set to true, so it reflects the
      // whole page.
      checkAndSetModified();
      this.nodeChanged(fieldNode);
    }
  }


  @Override
  public void setTree(JTree tree) {
    // do nothing
  }

  @Override
  public DataGridCommandExecutor getCommandExecutor() {
    return this.commandExecutor;
  }

  /**
   * Example: from 11 with 7 documents and maxRow 17 gives "11 - 17 of 17".
   */
  @Override
  public String getPaginationText() {
    if (this.documents.isEmpty()) {
      return "0 - 0 of 0";
    }

    long to = from + this.documents.size() - 1;
    return String.format("%d - %d of %s", from, to, maxRow);
  }

  @Override
  public int getFrom() {
    return from;
  }

  @Override
  public int getLimit() {
    return limit;
  }

  @Override
  public int getMaxRow() {
    return maxRow;
  }

  @Override
  public void goToNextPage() {
    // There is no upper bound check here; hasNextPage is the guard.
    this.setFrom(this.from + limit);
  }

  @Override
  public void goToPrevPage() {
    // Clamps to the first document; for example, from 5 with limit 10 goes to 1 rather than -5.
    if (from - limit <= 0) {
      this.setFrom(1);
    } else {
      this.setFrom(from - limit);
    }
  }

  @Override
  public void setLimit(int newLimit) {
    this.fetchDocuments(this.from, newLimit);
  }

  @Override
  public void setFrom(int newFrom) {
    this.fetchDocuments(newFrom, this.limit);
  }

  @Override
  public boolean hasNextPage() {
    // Example: from 11, limit 10, maxRow 20 gives 21 <= 20, so there is no next page.
    return this.from + this.limit <= this.maxRow;
  }

  @Override
  public boolean hasPrevPage() {
    return this.from > 1;
  }

  @Override
  public boolean isLastPageReached() {
    return true;
  }

  @Override
  public boolean canPaginate() {
    return this.paginate;
  }

  public void setPaginate(boolean paginate) {
    this.paginate = paginate;
  }

  public boolean isReadonly() {
    return readonly;
  }

  public void setReadonly(boolean readonly) {
    this.readonly = readonly;
  }

  public boolean isModified() {
    return modified;
  }

  /**
   * Pagination is allowed exactly when nothing is pending, so clearing the flag re-enables it.
   */
  public void setModified(boolean modified) {
    this.modified = modified;
    this.paginate = !modified;
  }

  private void checkAndSetModified() {
    this.setModified(this.hasChangedChildren());
  }

  private boolean hasChangedChildren() {
    // Only the direct children of the root are checked, stopping at the first one that is
    // modified, added or deleted.
    for (AbstractMongoTreeNode document : this.getRoot()) {
      if (document.isModified() || document.isAdded() || document.isDeleted()) {
        return true;
      }
    }

    return false;
  }

  /**
   * A null index appends the node. Either way, the position actually used is what onFieldAdded and
   * the insertion event receive. The model is marked modified without a recheck.
   */
  public void addNode(@NotNull AbstractMongoTreeNode parent, @NotNull AbstractMongoTreeNode node, @Nullable Integer index) {
    int insertIndex;
    if (index == null) {
      parent.add(node);
      insertIndex = parent.getChildCount() - 1;
    } else {
      parent.insert(node, index);
      insertIndex = index;
    }

    parent.onFieldAdded(node.getName().toString(), node.getValue().getCurrentValue(), insertIndex,false);
    this.setModified(true);
    this.nodesWereInserted(parent, new int[]{insertIndex});
  }

  public void removeNode(@NotNull AbstractMongoTreeNode node) {
    AbstractMongoTreeNode parent = node.getParent();
    // The index must be read before removal, since the removal event needs it and the node can no
    // longer be found afterwards.
    int childIndex = parent.getIndex(node);
    parent.remove(node);

    parent.onFieldRemoved(node.getName().getCurrentValue(),false );

    this.checkAndSetModified();

    this.nodesWereRemoved(parent, new int[]{childIndex}, new Object[]{node});
  }

  /**
   * The node and all its descendants get the deleted flag. Only the node itself gets
   * onFieldMarkRemoved and a nodeChanged event.
   */
  public void markDeleted(@NotNull AbstractMongoTreeNode node, boolean deleted) {
    node.setDeleted(deleted);
    if (node instanceof AbstractMongoTreeNodeExpandable expandable) {
      markChildren(expandable, deleted);
    }

    node.onFieldMarkRemoved(node.getName().toString(),deleted );

    this.checkAndSetModified();
    this.nodeChanged(node);
  }

  private void markChildren(@NotNull AbstractMongoTreeNodeExpandable node, boolean deleted) {
    for (AbstractMongoTreeNode child : node) {
      child.setDeleted(deleted);
      if (child instanceof AbstractMongoTreeNodeExpandable expandable) {
        markChildren(expandable, deleted);
      }
    }
  }

  /**
   * Listeners get a removal event and then a separate insertion event at the same index, and the
   * parent is told only about the added field.
   */
  public void replaceNode(@NotNull AbstractMongoTreeNode parent, @NotNull AbstractMongoTreeNode node, int index) {
    AbstractMongoTreeNode removed = parent.getChildAt(index);
    parent.remove(index);
    this.nodesWereRemoved(parent, new int[]{index}, new Object[]{removed});

    parent.insert(node, index);
    parent.onFieldAdded(node.getName().toString(), node.getValue().getCurrentValue(), index,false);
    this.checkAndSetModified();
    this.nodesWereInserted(parent, new int[]{index});
  }

  /**
   * Undo history is cleared before the push. editProcess stays true for its duration and is reset
   * in finally, even if the helper throws.
   */
  public void pushToMongo() {
    editProcess = true;
    try {
      commandExecutor.clear();
      editHelper.pushToMongo();
    } finally {
      editProcess = false;
    }
  }

  public boolean isEditProcess() {
    return editProcess;
  }
}
