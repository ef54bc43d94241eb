/*
 * A distinct TableModelEvent subtype; the one-argument super constructor reports every row of the
 * source model as changed.
 */
package com.obriro.database.execution.ui.datagrid.model;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class DataTablePasteFinishEvent extends TableModelEvent {
    public DataTablePasteFinishEvent(TableModel source) {
        super(source);
    }
}
