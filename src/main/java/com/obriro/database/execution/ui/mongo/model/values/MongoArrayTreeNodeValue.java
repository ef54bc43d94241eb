/*
 * Wraps a BSON array held as a List, handing the base class MongoUtils::cloneArray, and renders it
 * as a one-line bracketed summary for the cell.
 */
package com.obriro.database.execution.ui.mongo.model.values;

import com.obriro.database.execution.ui.mongo.model.MongoTreeNodeValue;
import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNode;
import com.obriro.database.execution.ui.mongo.utils.MongoUtils;

import java.util.List;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoArrayTreeNodeValue extends MongoTreeNodeValue<List<Object>> {

    public MongoArrayTreeNodeValue(@NotNull MongoTreeNode parent, @NotNull List<Object> value) {
        super(parent, value, MongoUtils::cloneArray);
    }

    @Override
    public String toString() {
        if (currentValue == null) {
            return super.toString();
        }
        if (currentValue.isEmpty()) {
            return "[]";
        }
        if (expanded) {
            return "";
        }
        // Each element goes through getStringOfObject and is joined with ", ": for elements "a", 1
        // and null the cell reads ["a", 1, null], since String.join writes a null element as null.
        return "[" + String.join(", ", currentValue.stream().map(this::getStringOfObject).toList()) + "]";
    }

    private String getStringOfObject(@Nullable Object object) {
        return switch (object) {
            case null -> null;
            // Nested documents show as their JSON text, and strings are quoted so they stand apart
            // from numbers.
            case Document obj -> obj.toJson();
            case String obj -> "\"" + obj + "\"";
            default -> object.toString();
        };
    }

}
