/*
 * Lets a command report value or name changes; both default to false.
 */
package com.obriro.database.execution.ui.mongo.commands.tree;

public interface HasChangesCommand {

    default boolean isValueChanged() {
        return false;
    }

    default boolean isNameChanged() {
        return false;
    }
}
