/*
 * Signals through a TableModelEvent subtype that adds no data of its own, so listeners recognize
 * it by its type.
 */
package com.obriro.database.execution.ui.datagrid.model;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class DataTablePageLoadedEvent extends TableModelEvent {


    public DataTablePageLoadedEvent(TableModel source) {
        super(source);

    }
}
