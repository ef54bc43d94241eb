/*
 * Serves as the root of the Mongo tree-table, whose children are document nodes, and keeps a
 * HashMap from each document's id to its node beside the inherited child list. add and removeById
 * update both, so getDocumentNodeById is one map lookup while findDocumentById walks the children.
 * The iterator reads children by index through getChildAt, which casts to MongoDocumentTreeNode,
 * so every child is expected to be a document node.
 */
package com.obriro.database.execution.ui.mongo.model.nodes;

import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNodeChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoRootTreeNode extends AbstractMongoTreeNode implements Iterable<MongoDocumentTreeNode>, MongoTreeNodeChangeListener {
    /**
     * Keyed by getId() of each added document node; adding another node with an equal id replaces
     * the entry, so lookups return the later node while the earlier one stays a child.
     */
    private final Map<Object, MongoDocumentTreeNode> documents = new HashMap<>();

    @Override
    public void add(MutableTreeTableNode child) {
        // Only document nodes enter the map, but every child is still passed on to super.add.
        if (child instanceof MongoDocumentTreeNode) {
            MongoDocumentTreeNode documentTreeNode = (MongoDocumentTreeNode) child;
            documents.put(documentTreeNode.getId(), documentTreeNode);
        }
        super.add(child);
    }

    public int removeById(@NotNull Object id) {
        MongoDocumentTreeNode documentNode = getDocumentNodeById(id);
        if (documentNode != null) {
            // The index is read before removal because getIndex no longer finds the node once it
            // is gone; the caller gets the position it held, e.g. 2 for the third child, or -1
            // when no node has this id.
            int removedIndex = getIndex(documentNode);
            remove(documentNode);
            documents.remove(id);
            return removedIndex;
        }
        return -1;
    }

    public MongoRootTreeNode(@NotNull String name) {
        super(name, null);
    }

    @Override
    public MongoDocumentTreeNode getChildAt(int childIndex) {
        return (MongoDocumentTreeNode) super.getChildAt(childIndex);
    }

    @Override
    public void onValueChanged(@NotNull String fieldName, Object newValue, Object oldValue, boolean consumed) {

    }

    @Override
    public void onNameChanged(@NotNull String fieldName, @NotNull String newName, boolean consumed) {

    }

    @Override
    public void onFieldAdded(@NotNull String fieldName, Object value, int index, boolean consumed) {

    }

    @Override
    public void onFieldRemoved(@NotNull String fieldName, boolean consumed) {

    }

    @Override
    public void onFieldMarkRemoved(@NotNull String fieldName, boolean deleted) {

    }

    @Deprecated(since = "getDocumentById")
    @Nullable
    public MongoDocumentTreeNode findDocumentById(@NotNull Object id) {
        // Linear scan over the children, comparing ids with equals; returns the first match or
        // null.
        for (MongoDocumentTreeNode documentTreeNode : this) {
            if (documentTreeNode.getId().equals(id)) {
                return documentTreeNode;
            }
        }
        return null;
    }

    @Nullable
    public MongoDocumentTreeNode getDocumentNodeById(@NotNull Object id) {
        return documents.get(id);
    }

    @Override
    public @NotNull Iterator<MongoDocumentTreeNode> iterator() {
        return new Iterator<>() {

            private int currentIndex = 0;

            @Override
            public boolean hasNext() {
                if (getChildCount() == 0) {
                    return false;
                }
                // The child count is read on every call, so the iterator follows children added or
                // removed while it runs.
                return currentIndex < getChildCount();
            }

            @Override
            public MongoDocumentTreeNode next() {
                return getChildAt(currentIndex++);
            }
        };
    }

    public @NotNull List<MongoDocumentTreeNode> getAddedNodes() {
        // A fresh list in child order holding the nodes whose isAdded is true; it is empty when
        // none are.
        List<MongoDocumentTreeNode> result = new ArrayList<>();
        for (MongoDocumentTreeNode documentTreeNode : this) {
            if (documentTreeNode.isAdded()) {
                result.add(documentTreeNode);
            }
        }
        return result;
    }
}
