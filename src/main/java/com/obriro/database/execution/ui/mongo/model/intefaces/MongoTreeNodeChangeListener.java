/*
 * Callbacks for edits in the document tree, keyed by a field name. Every method has an empty
 * default body, so an implementer overrides only the events it handles; AbstractMongoTreeNode
 * overrides all five to pass them to its parent.
 */
package com.obriro.database.execution.ui.mongo.model.intefaces;

import org.jetbrains.annotations.NotNull;

public interface MongoTreeNodeChangeListener {
    default void onValueChanged(@NotNull
                                String fieldName,
                                Object newValue,
                                Object oldValue,
                                boolean consumed
    ) {
    }

    default void onNameChanged(@NotNull
                               String fieldName,
                               @NotNull String newName,
                               boolean consumed
    ) {
    }

    default void onFieldAdded(@NotNull
                              String fieldName,
                              Object addedValue,
                              int index,
                              boolean consumed
    ) {
    }

    default void onFieldRemoved(@NotNull String fieldName, boolean consumed) {
    }

    /**
     * Carries the new deleted mark instead of a consumed flag.
     */
    default void onFieldMarkRemoved(@NotNull String fieldName, boolean deleted) {
    }
}
