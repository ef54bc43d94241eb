/*
 * Holds a BSON Code value and marks it for editing outside the cell: inline editing is off and the
 * special-editor flag is on.
 */
package com.obriro.database.execution.ui.mongo.model.values;

import com.obriro.database.execution.ui.mongo.dialogs.MongoCodeEditorDialog;
import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import org.bson.types.Code;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoCodeTreeNodeValue extends MongoTreeNodeValue<Code> {

    public MongoCodeTreeNodeValue(@NotNull MongoTreeNode parent, @NotNull Code value) {
        super(parent, value);
        setInlineEdit(false);
        setEditable(true);
        setSpecialEditor(true);
    }

    @Override
    public @Nullable DialogWrapper getSpecialEditorDialog(@NotNull Project project) {
        // Builds a new MongoCodeEditorDialog around this value on every call, so each edit gets
        // its own dialog instance and this method never returns null.
        return new MongoCodeEditorDialog(project, this);
    }

}
