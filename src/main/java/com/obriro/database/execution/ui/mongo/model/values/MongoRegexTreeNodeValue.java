/*
 * Holds a BSON regular expression as a tree-node value that cannot be edited inline, is editable,
 * and is flagged for a special editor.
 */
package com.obriro.database.execution.ui.mongo.model.values;

import com.obriro.database.execution.ui.mongo.dialogs.MongoRegularExpressionDialog;
import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import org.bson.BsonRegularExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoRegexTreeNodeValue extends MongoTreeNodeValue<BsonRegularExpression> {
    public MongoRegexTreeNodeValue(@NotNull MongoTreeNode parent, @NotNull BsonRegularExpression value) {
        super(parent, value);
        setInlineEdit(false);
        setEditable(true);
        setSpecialEditor(true);
    }

    @Override
    public @Nullable DialogWrapper getSpecialEditorDialog(@NotNull Project project) {
        // Returns a new MongoRegularExpressionDialog bound to this value on every call, so each
        // edit gets a fresh dialog instance.
        return new MongoRegularExpressionDialog(project, this);
    }
}
