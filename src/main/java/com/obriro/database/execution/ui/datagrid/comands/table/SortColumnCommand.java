/*
 * Applies or reverts one change to the table row sorter's list of sort keys, as an undoable
 * command. Both directions copy the sorter's current keys into a mutable list, edit that list and
 * hand it back through setSortKeys, so the sorter always receives a whole new key list. The pair
 * (key, keyPosition) chooses the edit: a null key means remove, position -1 means append, and any
 * other position means replace.
 */
package com.obriro.database.execution.ui.datagrid.comands.table;

import com.obriro.database.execution.ui.datagrid.datatable.DataTable;
import com.obriro.database.execution.ui.datagrid.datatable.header.DataTableHeader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.RowSorter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * For example, with keys [col0 ASC, col2 ASC], a null key and keyPosition 1, execute leaves [col0
 * ASC], and unexecute inserts the previous key for the column back at index 1.
 */
public class SortColumnCommand extends DataTableCommand {
    //this key will be added, replaced or removed from sort keys
    private final RowSorter.SortKey key;

    //kept position of the key to preserve in redo
    private final int keyPosition;

    //used to determine the previous sort key of the column:
    //ASCENDING -> DESCENDING or DESCENDING -> undefined sorting
    private final int columnIndex;

    public SortColumnCommand(@NotNull DataTable table,
                             @Nullable RowSorter.SortKey key,
                             int columnIndex,
                             int keyPosition) {
        super(table);

        this.key = key;
        this.keyPosition = keyPosition;
        this.columnIndex = columnIndex;
    }

    @Override
    public void execute() {
        List<? extends RowSorter.SortKey> unmodified = table.getRowSorter().getSortKeys();
        List<RowSorter.SortKey> keys = new ArrayList<>(unmodified);

        if (key == null) {
            // keyPosition must be a valid index into the current keys here, or the list throws
            // IndexOutOfBoundsException.
            keys.remove(keyPosition);
        } else if (keyPosition == -1) {
            keys.add(key);
        } else {
            keys.set(keyPosition, key);
        }

        table.getRowSorter().setSortKeys(keys);
    }

    @Override
    public void unexecute() {
        List<? extends RowSorter.SortKey> unmodified = table.getRowSorter().getSortKeys();
        List<RowSorter.SortKey> keys = new ArrayList<>(unmodified);
        // The key that preceded this command for the column is asked of DataTableHeader, since the
        // command stores only the new key.
        RowSorter.SortKey prevSortKey = DataTableHeader.getPrevSortKey(key, columnIndex);

        if (key == null) {
            keys.add(keyPosition, prevSortKey);
        } else if (keyPosition == -1) {
            // An appended key is removed by equality, not by index, so it is found wherever it now
            // sits in the list.
            keys.remove(key);
        } else {
            keys.set(keyPosition, prevSortKey);
        }

        table.getRowSorter().setSortKeys(keys);
    }
}
