package com.obriro.database.execution.ui.editor;

import com.obriro.database.execution.ui.mongo.MongoCollectionView;

import org.jetbrains.annotations.NotNull;

/**
 * Editor tab file of a MongoDB collection.
 */
public class MongoCollectionEditorFile extends ResultViewFile {
    public MongoCollectionEditorFile(@NotNull MongoCollectionView viewer) {
        super(viewer);
    }
}
