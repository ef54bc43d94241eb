/*
 * Supplies the non-null value produced by a special editor.
 */
package com.obriro.database.execution.ui.mongo.model.intefaces;

import org.jetbrains.annotations.NotNull;

public interface SpecialEditorValueProducer {
    @NotNull
    Object getValue();
}
