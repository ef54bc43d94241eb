/*
 * Keeps a linear undo/redo history of commands, with a cursor on the last applied command; -1
 * means none is applied. store drops every command after the cursor before appending, so a new
 * command discards the redo branch. current returns the command at the cursor and then steps back
 * (undo), next steps forward and returns that command (redo), and undoCommand and redoCommand only
 * peek.
 */
package com.obriro.database.execution.ui.datagrid.comands;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CommandStore {
    private final List<DataGridCommand> store = new ArrayList<>();
    /**
     * Index of the last applied command, from -1 up to store.size() - 1.
     */
    private int cursor = -1;

    public void store(DataGridCommand command) {
        // Example: with three commands and cursor 0, indexes 1 and 2 are cleared, the new command
        // lands at 1 and the cursor becomes 1.
        store.subList(cursor + 1, store.size()).clear();
        store.add(command);
        cursor++;
    }

    @Nullable
    public DataGridCommand next() {
        return cursorAtEnd() ? null : store.get(++cursor);
    }

    @Nullable
    public DataGridCommand prev() {
        // Unlike current, this returns null at cursor 0 and moves before reading, so it returns
        // the earlier command and never takes the cursor to -1.
        return cursor <= 0 ? null : store.get(--cursor);
    }

    @Nullable
    public DataGridCommand current() {
        // Post-decrement: reads the command at the cursor, then moves the cursor back one.
        return cursorAtStart() ? null : store.get(cursor--);
    }

    @Nullable
    public DataGridCommand undoCommand() {
        return cursorAtStart() ? null : store.get(cursor);
    }

    @Nullable
    public DataGridCommand redoCommand() {
        return cursorAtEnd() ? null : store.get(cursor + 1);
    }

    public boolean hasNext() {
        return !cursorAtEnd();
    }

    public boolean hasPrev() {
        return !cursorAtStart();
    }

    public <T extends DataGridCommand> List<T> getByClass(Class<T> clazz) {
        return store.stream()
            .filter(c -> c.getClass().equals(clazz))
            .map(clazz::cast)
            .toList();
    }

    public <T extends DataGridCommand> List<T> undoCommandsByClass(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        // Walks from the cursor down to 0, so applied commands come newest first; the class must
        // match exactly, so subclasses are skipped.
        for (int i = cursor; i >= 0; i--) {
            DataGridCommand command = store.get(i);
            if (command.getClass().equals(clazz)) {
                result.add(clazz.cast(command));
            }
        }
        return result;
    }

    private boolean cursorAtEnd() {
        return cursor == store.size() - 1;
    }

    private boolean cursorAtStart() {
        return cursor == -1;
    }

    public void clear() {
        store.clear();
        cursor = -1;
    }
}
