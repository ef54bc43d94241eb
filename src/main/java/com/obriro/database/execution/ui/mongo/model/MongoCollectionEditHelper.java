/*
 * Sends the edits made in a Mongo collection's document tree to the server, then reports and
 * applies the outcome. pushToMongo sorts the root's document nodes into removed, added and
 * modified lists and makes one MongoService call with them. A completed edit is reported and the
 * whole model is refetched. A failed or cancelled edit is patched into the tree in place: failed
 * nodes are flagged, removed nodes are dropped, and added and modified nodes are replaced with the
 * documents the server returned. Each change fires the matching tree-model events. Added documents
 * are matched to the root's added nodes by position, not by _id.
 */
package com.obriro.database.execution.ui.mongo.model;

import com.obriro.database.execution.ExecutionContext;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoDocumentTreeNode;
import com.obriro.database.execution.ui.mongo.model.nodes.MongoRootTreeNode;
import com.obriro.database.execution.ui.mongo.utils.MongoUtils;
import com.obriro.database.execution.ui.results.SessionResultPanel;
import com.obriro.database.execution.ui.results.SimpleConsole;
import com.obriro.database.execution2.mongo.MongoCollectionEditCanceledResult;
import com.obriro.database.execution2.mongo.MongoCollectionEditCompletedResult;
import com.obriro.database.execution2.mongo.MongoCollectionEditFailedResult;
import com.obriro.database.execution2.mongo.MongoCollectionEditResult;
import com.obriro.database.execution2.mongo.MongoService;
import com.obriro.database.util.ServiceWindowUtil;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

public class MongoCollectionEditHelper {

    private static final Logger LOG = Logger.getInstance(MongoCollectionEditHelper.class);
    private final Project project;
    private final SimpleConsole console;
    private final SessionResultPanel resultPanel;
    private final MongoCollectionTableModel model;
    private final ExecutionContext context;

    public MongoCollectionEditHelper(@NotNull SessionResultPanel resultPanel, @NotNull MongoCollectionTableModel model) {
        this.console = resultPanel.getConsole();
        this.resultPanel = resultPanel;
        this.model = model;
        this.project = model.getProject();
        this.context = model.getContext();
    }

    public void pushToMongo() {
        List<Document> modified = new ArrayList<>();
        List<Document> removed = new ArrayList<>();
        List<Document> added = new ArrayList<>();

        // The checks run in order, so a node that is both added and deleted is sent only as
        // removed, and an added node that was also edited is sent only as added.
        for (MongoDocumentTreeNode documentNode : getRoot()) {
            if (documentNode.isDeleted()) {
                removed.add(documentNode.getValue().getCurrentValue());
            } else if (documentNode.isAdded()) {
                added.add(documentNode.getValue().getCurrentValue());
            } else if (documentNode.isModified()) {
                // MongoUtils.removeMarkedFields runs on the node before its current value is read,
                // so the modified document sent reflects that change.
                MongoUtils.removeMarkedFields(documentNode);
                modified.add(documentNode.getValue().getCurrentValue());
            }
        }
        try {
            // Exceptions from the call are only logged at warn level. The console, the
            // notifications and the tree are then left unchanged.
            MongoCollectionEditResult editResult = MongoService.getInstance(project).modifyCollection(context, removed, added, modified);
            // The three type checks are independent. A result of any other type is ignored.
            if (editResult instanceof MongoCollectionEditCompletedResult completedResult) {
                onEditCompleted(completedResult);
            }
            if (editResult instanceof MongoCollectionEditFailedResult failedResult) {
                onEditFailed(failedResult);
            }
            if (editResult instanceof MongoCollectionEditCanceledResult canceledResult) {
                onEditCancelled(canceledResult);
            }
        } catch (Exception e) {
            LOG.warn("Can not modify collection: "
                    + e.getMessage());
        }
    }

    private MongoRootTreeNode getRoot() {
        return model.getRoot();
    }

    private void onEditCompleted(@NotNull MongoCollectionEditCompletedResult result) {
        String collectionName = context.get(ExecutionContext.MONGO_COLLECTION_NAME);
        String successMessage = createSuccessMessage(collectionName, result);
        console.writeSuccess(successMessage);
        NotificationGroupManager.getInstance()
                .getNotificationGroup("Mongo Interaction")
                .createNotification(successMessage, NotificationType.INFORMATION)
                .notify(project);
        // On full success the tree is reloaded from the server instead of being patched node by
        // node.
        model.refetch();
    }

    private void onEditFailed(@NotNull MongoCollectionEditFailedResult result) {
        String collectionName = context.get(ExecutionContext.MONGO_COLLECTION_NAME);
        String failedMessage = createFailedMessage(collectionName, result);
        // The console offset and clear epoch are captured before the error is written. The
        // notification action can then focus the console at the start of this error text.
        int offset = console.getCurrentOffset();
        int clearEpoch = console.getClearEpoch();
        console.writeError(failedMessage + "\n" + collectErrorMessages(result));
        NotificationGroupManager.getInstance()
                .getNotificationGroup("Mongo Interaction")
                .createNotification(failedMessage, NotificationType.ERROR)
                .addAction(new BackgroundAction("Show in Message Log", "Show in message log", null) {
                    @Override
                    public void actionPerformed(@NotNull AnActionEvent e) {
                        // A disposed session has no console to show, so only a dialog appears.
                        if (context.getSession().isDisposed()) {
                            DialogUtil.showInfoDialog(project, "Session was disposed", "Session was disposed");
                            return;
                        }
                        ServiceWindowUtil.openContextServiceNode(context);
                        resultPanel.focusOnConsole(offset, clearEpoch);
                    }
                })
                .notify(project);
        onPartialEdit(result);
    }

    private void onEditCancelled(@NotNull MongoCollectionEditCanceledResult result) {
        String collectionName = context.get(ExecutionContext.MONGO_COLLECTION_NAME);
        String cancelledMessage = createCancelledMessage(collectionName, result);
        console.writeInfo(cancelledMessage);
        NotificationGroupManager.getInstance()
                .getNotificationGroup("Mongo Interaction")
                .createNotification(cancelledMessage, NotificationType.INFORMATION)
                .notify(project);
        onPartialEdit(result);
    }


    /**
     * Error flags are set first, while the failed nodes are still the user's own nodes. Removals
     * follow, then added and modified replacements. Failed added entries are null and are skipped
     * by proceedAddedDocuments, so those nodes keep their error flag.
     */
    private void onPartialEdit(@NotNull MongoCollectionEditResult result) {
        if (result instanceof MongoCollectionEditFailedResult failedResult) {
            proceedEditErrors(failedResult);
        }
        proceedRemovedDocuments(result);
        proceedAddedDocuments(result);
        proceedModifiedDocuments(result);
    }

    private void proceedEditErrors(@NotNull MongoCollectionEditFailedResult failedResult) {
        MongoRootTreeNode root = getRoot();
        // Failed removals and modifications are found by _id. A document with no matching node is
        // skipped.
        for (Document d : failedResult.getRemovedErrorDocs().keySet()) {
            MongoDocumentTreeNode nodeById = getRoot().getDocumentNodeById(d.get("_id"));
            if (nodeById != null) {
                nodeById.setError(true);
            }
        }
        // Documents that failed to insert are null entries in the added list
        List<Document> added = failedResult.getAdded();
        List<Integer> errorIndexes = new ArrayList<>();
        for (int i = 0; i < added.size(); i++) {
            if (added.get(i) == null) {
                errorIndexes.add(i);
            }
        }
        List<MongoDocumentTreeNode> exist = root.getAddedNodes();
        int errorOrder = 0;
        for (Map.Entry<Document, Exception> ignored : failedResult.getAddedErrorDocs().entrySet()) {
            Integer errorIndex = errorIndexes.get(errorOrder);
            MongoDocumentTreeNode errorNode = exist.get(errorIndex);
            errorNode.setError(true);
            errorOrder++;
        }

        for (Document d : failedResult.getModifiedErrorDocs().keySet()) {
            MongoDocumentTreeNode nodeById = getRoot().getDocumentNodeById(d.get("_id"));
            if (nodeById != null) {
                nodeById.setError(true);
            }
        }
    }

    /**
     * Only nodes whose _id matches a returned document are rebuilt. Each one is replaced at its
     * own index, so the tree order stays the same.
     */
    private void proceedModifiedDocuments(@NotNull MongoCollectionEditResult result) {
        MongoRootTreeNode root = getRoot();
        for (Document modifiedDocument : result.getModified()) {
            MongoDocumentTreeNode existNode = root.getDocumentNodeById(modifiedDocument.get("_id"));
            if (existNode != null) {
                MongoDocumentTreeNode newNode = MongoUtils.createDocumentNode(modifiedDocument, model.getDataSource());
                replaceDocumentNode(newNode, existNode);
            }
        }
    }

    private void proceedAddedDocuments(@NotNull MongoCollectionEditResult result) {
        MongoRootTreeNode root = getRoot();
        List<Document> added = result.getAdded();
        List<MongoDocumentTreeNode> exist = root.getAddedNodes();

        // Position i in the result's added list stands for the i-th node from getAddedNodes. For
        // example, result [A, null] replaces added node 0 with a node built from A and leaves
        // added node 1 as it is.
        for (int i = 0; i < added.size(); i++) {
            Document addedDocument = added.get(i);
            if (addedDocument != null) {
                MongoDocumentTreeNode newNode = MongoUtils.createDocumentNode(addedDocument, model.getDataSource());
                MongoDocumentTreeNode existNode = exist.get(i);
                replaceDocumentNode(newNode, existNode);
            }
        }
    }

    private void proceedRemovedDocuments(@NotNull MongoCollectionEditResult result) {
        MongoRootTreeNode root = getRoot();

        for (Document document : result.getRemoved()) {
            Object id = document.get("_id");
            // A removed document without an _id cannot be matched to a node, so it is skipped.
            if (id == null) continue;
            // The node is fetched before removeById detaches it, so the removal event can carry
            // the removed node.
            MongoDocumentTreeNode documentNode = getRoot().getDocumentNodeById(id);
            int removedIndex = root.removeById(id);
            // removeById gives -1 when no node has this _id, and then no event is fired.
            if (removedIndex != -1) {
                model.nodesWereRemoved(root, new int[]{removedIndex}, new Object[]{documentNode});
            }
        }
    }

    private void replaceDocumentNode(@NotNull MongoDocumentTreeNode newNode, @NotNull MongoDocumentTreeNode existNode) {
        // Expanded state is copied while the old node is still in the tree. The node is then
        // removed and the new one inserted at the same index, with a removal event and an
        // insertion event fired in that order.
        model.saveExpandedState(newNode, existNode);
        MongoRootTreeNode root = getRoot();
        int index = root.getIndex(existNode);
        root.remove(index);
        model.nodesWereRemoved(root, new int[]{index}, new Object[]{existNode});
        root.insert(newNode, index);
        model.nodesWereInserted(root, new int[]{index});
    }

    private @NotNull String collectErrorMessages(@NotNull MongoCollectionEditFailedResult result) {
        StringBuilder builder = new StringBuilder();
        if (result.getCriticalError() != null) {
            // The critical error, when present, comes first. It is followed by one line per failed
            // document, grouped as removed, then added, then modified.
            builder.append("Critical error: %s \n".formatted(result.getCriticalError().getMessage()));
        }
        Map<Document, Exception> removedErrorDocs = result.getRemovedErrorDocs();
        removedErrorDocs.forEach((document, e) -> builder.append("Document _id = %s - Error message: %s\n"
                .formatted(document.get("_id"), e.getMessage())));
        Map<Document, Exception> addedErrorDocs = result.getAddedErrorDocs();
        addedErrorDocs.forEach((document, e) -> builder.append("Document _id = %s - Error message: %s\n"
                .formatted(document.get("_id"), e.getMessage())));
        Map<Document, Exception> modifiedErrorDocs = result.getModifiedErrorDocs();
        modifiedErrorDocs.forEach((document, e) -> builder.append("Document _id = %s - Error message: %s\n"
                .formatted(document.get("_id"), e.getMessage())));
        // Removes only the last newline, so the text written to the console does not end with a
        // blank line.
        builder.deleteCharAt(builder.lastIndexOf("\n"));
        return builder.toString();
    }

    private String createFailedMessage(String collectionName, @NotNull MongoCollectionEditFailedResult result) {
        // Null entries in a failed result's added list are inserts that failed, so they are left
        // out of the added count. The success and cancel messages count every entry.
        int addedSize = (int) result.getAdded().stream().filter(Objects::nonNull).count();
        int removedSize = result.getRemoved().size();
        int modifiedSize = result.getModified().size();
        // The error count covers failed documents of all three kinds together, as given by
        // getAllErrorDocs.
        int errorSize = result.getAllErrorDocs().size();
        Exception criticalError = result.getCriticalError();
        return "Edit collection '%s' completed with errors. Document(s) removed: %d, added: %d, modified: %d, errors: %d."
                .formatted(collectionName, removedSize, addedSize, modifiedSize, errorSize)
                + (criticalError == null ? "" : " Critical error:" + criticalError.getMessage());
    }

    private @NotNull String createSuccessMessage(String collectionName, @NotNull MongoCollectionEditCompletedResult result) {
        int addedSize = result.getAdded().size();
        int removedSize = result.getRemoved().size();
        int modifiedSize = result.getModified().size();
        return "Edit collection '%s' completed successfully. Document(s) removed: %d, added: %d, modified: %d"
                .formatted(collectionName, removedSize, addedSize, modifiedSize);
    }

    private String createCancelledMessage(String collectionName, @NotNull MongoCollectionEditCanceledResult result) {
        // The counts come from the result lists, which hold only the changes that reached the
        // server before the cancel.
        int addedSize = result.getAdded().size();
        int removedSize = result.getRemoved().size();
        int modifiedSize = result.getModified().size();
        return "Edit collection '%s' was canceled. Before cancel, document(s) removed: %d, added: %d, modified: %d"
                .formatted(collectionName, removedSize, addedSize, modifiedSize);
    }
}
