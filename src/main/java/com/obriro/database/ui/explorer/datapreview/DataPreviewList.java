/*
 * Shows a fixed sample of query results as a read-only scrolling table. The column names, key
 * flags and rows given to the constructor are read live by the table model and the header
 * renderer, not copied. Key columns get an icon in their header.
 */
package com.obriro.database.ui.explorer.datapreview;

import com.obriro.elements.utils.Formats;
import com.obriro.elements.utils.Icons;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class DataPreviewList extends JBScrollPane
{
	private final List<String> columns;
	/**
	 * There is one flag per entry in columns, at the same index. A missing or null entry breaks
	 * header rendering.
	 */
	private final List<Boolean> keys;
	/**
	 * Each inner list holds one value per column, in column order.
	 */
	private final List<List<Object>> rows;
	
	protected JBTable table;
	
	public DataPreviewList(List<String> columns, List<Boolean> keys, List<List<Object>> rows)
	{
		super();

		this.columns = columns;
		this.keys = keys;
		this.rows = rows;
	
		table = new JBTable(new ListModel());
		// Columns keep their natural widths, so wide results scroll sideways instead of being
		// squeezed.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setShowGrid(false);
		table.setBorder(null);
		table.setCellEditor(null);
		table.setDefaultRenderer(Object.class, new ListRenderer());
		table.getTableHeader().setDefaultRenderer(new ListHeaderRenderer());
		table.setShowColumns(true);
		this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.setViewportView(table);
		this.setBorder(null);
	}
		
	private class ListModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			return rows.size();
		}

		public int getColumnCount()
		{
			return columns.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Object v = rows.get(rowIndex).get(columnIndex);
			// A SQL NULL is shown as the text "[null]", so it can be told apart from an empty
			// string.
			return (v == null) ? "[null]" : v;
		}

		public String getColumnName(int index)
		{
			return columns.get(index);
		}
	}
	
	private class ListRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable t, Object v, boolean isSelected, boolean hasFocus, int row, int column)
		{
			return super.getTableCellRendererComponent(t, v, isSelected, hasFocus, row, column);
		}
	}

	private class ListHeaderRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable t, Object v, boolean isSelected, boolean hasFocus, int row, int column)
		{
			var l = (JLabel)super.getTableCellRendererComponent(t, v, isSelected, hasFocus, row, column);
			// The view index is converted to the model index, so headers stay correct if the user
			// drags columns into a new order.
			int modelColumn = t.convertColumnIndexToModel(column);
			if (keys.get(modelColumn)) {
				l.setIcon(Icons.DB_FIELD_ID);
			} else {
				l.setIcon(null);
			}
			// The column name is passed through the shared formatting helpers before being set as
			// the header text.
			l.setText(Formats.html(Formats.suffix(columns.get(modelColumn))));
			return l;
		}
	}
}
