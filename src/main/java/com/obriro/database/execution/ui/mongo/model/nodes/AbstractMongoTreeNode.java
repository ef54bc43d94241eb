/*
 * Base tree-table node for one field of a Mongo document, pairing a MongoTreeNodeName with a
 * MongoTreeNodeValue whose subclass is chosen from the runtime type of the field's value.
 * Edit-state queries and setters are delegated to the name and value parts, and the tree cell's
 * user object is the value's current value. Change events raised by a value climb the node chain
 * through getParent; three of the five handlers prefix the field name with this node's name on the
 * way, so the receiver gets a dotted path.
 */
package com.obriro.database.execution.ui.mongo.model.nodes;

import com.obriro.database.execution.ui.DatabaseColors;
import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeName;
import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.obriro.database.execution.ui.mongo.model.values.MongoArrayTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.values.MongoBinaryTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.values.MongoCodeTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.values.MongoDocumentTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.values.MongoNullTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.values.MongoObjectIdTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.values.MongoRegexTreeNodeValue;
import com.intellij.ui.BackgroundSupplier;

import java.awt.Color;
import java.util.List;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.ObjectId;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMongoTreeNode
        extends DefaultMutableTreeTableNode
        implements MongoTreeNode, BackgroundSupplier {

    protected final MongoTreeNodeName name;

    protected MongoTreeNodeValue<?> value;

    public AbstractMongoTreeNode(@NotNull String name, @Nullable Object value) {
        this.name = new MongoTreeNodeName(this, name);

        // The case null branch gives a missing value its own null value part; a pattern switch
        // without it would throw a NullPointerException.
        this.value =
            switch (value) {
                case null -> new MongoNullTreeNodeValue(this);
                case Document document -> new MongoDocumentTreeNodeValue(this, document);
                // The raw cast lets a list of any element type reach the array value's
                // constructor.
                case List<?> list -> new MongoArrayTreeNodeValue(this, (List) list);
                case ObjectId objectId -> new MongoObjectIdTreeNodeValue(this, objectId);
                case Binary binary -> new MongoBinaryTreeNodeValue(this, binary);
                case BsonRegularExpression regular -> new MongoRegexTreeNodeValue(this, regular);
                case Code code -> new MongoCodeTreeNodeValue(this, code);
                // Any other type, such as a String or Integer, gets the plain value part with no
                // converter set here.
                default -> new MongoTreeNodeValue<>(this, value);
            };
    }

    /**
     * Sets the flag on both parts so the name and value stay in step.
     */
    public void setAdded(boolean added) {
        this.value.setAdded(added);
        this.name.setAdded(added);
    }

    public void setDeleted(boolean deleted) {
        this.value.setDeleted(deleted);
        this.name.setDeleted(deleted);
    }

    /**
     * A replaced node is no longer counted as added, and its value is forced to modified so
     * isModified reports it even when the new value equals the original.
     */
    public void setReplaced(boolean replaced) {
        setAdded(false);
        this.value.setReplaced(replaced);
        this.name.setReplaced(replaced);
        this.value.setModified(true);
    }

    public boolean isReplaced() {
        return this.value.isReplaced();
    }

    @Override
    public AbstractMongoTreeNode getParent() {
        // Every parent must be an AbstractMongoTreeNode; any other parent type makes this cast
        // throw, while a missing parent returns null.
        return (AbstractMongoTreeNode) super.getParent();
    }

    @Override
    public AbstractMongoTreeNode getChildAt(int childIndex) {
        return (AbstractMongoTreeNode) super.getChildAt(childIndex);
    }

    @Override
    public boolean isAdded() {
        return this.value.isAdded();
    }

    @Override
    public boolean isModified() {
        // True if either part changed or the node is deleted or added; for example, a renamed
        // field with an unchanged value counts as modified.
        return this.name.isModified() || this.value.isModified() || this.value.isDeleted() || this.value.isAdded();
    }

    @Override
    public boolean isDeleted() {
        return this.value.isDeleted();
    }

    @Override
    public boolean isEditable() {
        // Editable when either the name or the value can be edited.
        return this.value.isEditable() || this.name.isEditable();
    }

    @Nullable
    public Color getElementBackground(int row) {
        // Gives every row a fully transparent background.
        return DatabaseColors.FULLY_TRANSPARENT;
    }

    @Override
    public @NotNull MongoTreeNodeValue<?> getValue() {
        return this.value;
    }

    @Override
    public @NotNull MongoTreeNodeName getName() {
        return this.name;
    }

    @Override
    public Object getUserObject() {
        // The tree table shows the raw current value, not the value wrapper.
        return value.getCurrentValue();
    }

    @Override
    public void onNameChanged(@NotNull String fieldName, @NotNull String newName, boolean consumed) {
        // Name changes pass the field name up unchanged, without prefixing.
        this.getParent().onNameChanged(fieldName, newName, consumed);
    }

    @Override
    public void onValueChanged(@NotNull String fieldName, @Nullable Object newValue, @Nullable Object oldValue,
                               boolean consumed) {
        // Example: the value part of node b under node a reports an empty name; b turns it into
        // "b" and a turns that into "a.b" before passing it to its own parent.
        this.getParent().onValueChanged(collectFieldName(fieldName), newValue, oldValue, consumed);
    }

    @Override
    public void onFieldAdded(@NotNull String fieldName, @Nullable Object value, int index, boolean consumed) {
        this.getParent().onFieldAdded(collectFieldName(fieldName), value, index, consumed);
    }

    @Override
    public void onFieldRemoved(@NotNull String fieldName, boolean consumed) {
        this.getParent().onFieldRemoved(collectFieldName(fieldName), consumed);
    }

    @Override
    public void onFieldMarkRemoved(@NotNull String fieldName, boolean deleted) {
        // Like name changes, the field name is passed up without prefixing.
        this.getParent().onFieldMarkRemoved(fieldName, deleted);
    }

    /**
     * An empty name means the event came from this node's own value, so only this node's name is
     * used.
     */
    private @NotNull String collectFieldName(@NotNull String fieldName) {
        return fieldName.isEmpty() ? name.toString() : name.toString() + "." + fieldName;
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
