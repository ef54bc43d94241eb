/*
 * Packages a block of selected table cells for the clipboard as an HTML table and as tab-separated
 * text. Both strings are built once in the constructor by reading the table's values at the given
 * row and column indices, so later edits to the table do not change what is pasted.
 * getTransferData then only picks which prebuilt string to return for the requested flavour.
 */
package com.obriro.database.execution.ui.datagrid.datatable;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.jetbrains.annotations.NotNull;

/**
 * Selection from data table,
 * provides html and tab separated text flavours for copy paste.
 */
public class DataTableSelection implements Transferable {
    private final DataTable table;
    private final String html;
    private final String tsv;
    private final int[] selectedRows;
    private final int[] selectedColumns;

    /**
     * The index arrays must be set before the generators run, because both read the fields; the
     * values are captured at copy time.
     */
    public DataTableSelection(@NotNull DataTable table, int[] selectedRows, int[] selectedColumns) {
        this.table = table;
        this.selectedRows = selectedRows;
        this.selectedColumns = selectedColumns;
        this.html = this.generateHtml();
        this.tsv = this.generateTsv();
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // HTML flavours are listed before plain text, and isDataFlavorSupported checks against
        // exactly this list.
        return new DataFlavor[]{DataFlavor.allHtmlFlavor, DataFlavor.fragmentHtmlFlavor, DataFlavor.stringFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return ArrayUtil.contains(flavor, this.getTransferDataFlavors());
    }

    @Override
    public @NotNull Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(DataFlavor.allHtmlFlavor)) {
            // The full-document flavour wraps the stored fragment in html and body tags; the
            // fragment flavour returns the bare table.
            return "<html><body>%s</body></html>".formatted(this.html);

        } else if (flavor.equals(DataFlavor.fragmentHtmlFlavor)) {
            return this.html;

        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            return this.tsv;

        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    protected String generateHtml() {
        StringBuilder clipboardString = new StringBuilder();
        int[] selectedRows = this.selectedRows;
        int[] selectedColumns = this.selectedColumns;

        clipboardString.append("<table>");
        for (int selectedRow : selectedRows) {
            clipboardString.append("<tr>");

            for (int selectedColumn : selectedColumns) {
                clipboardString.append("<td>");

                // Escaping happens before line breaks become tags, so the inserted br tags
                // themselves are not escaped.
                String strValue = this.table.getValueAt(selectedRow, selectedColumn).toString();
                strValue = StringUtil.escapeXmlEntities(strValue);
                //replace line breaks
                strValue = strValue.replaceAll("\\R", "<br />");
                clipboardString.append(strValue);

                clipboardString.append("</td>");
            }
            clipboardString.append("</tr>");
        }
        clipboardString.append("</table>");

        return clipboardString.toString();
    }

    protected String generateTsv() {
        StringBuilder clipboardString = new StringBuilder();

        // Tabs go between columns and line separators between rows, with none trailing: a 2x2
        // selection of a,b,c,d gives "a\tb", a line separator, then "c\td".
        for (int i = 0; i < selectedRows.length; i++) {
            for (int j = 0; j < selectedColumns.length; j++) {
                int rowIndex = selectedRows[i];
                int colIndex = selectedColumns[j];
                clipboardString.append(this.table.getValueAt(rowIndex, colIndex));

                if (j < selectedColumns.length - 1) {
                    clipboardString.append("\t");
                }
            }

            if (i < selectedRows.length - 1) {
                clipboardString.append(System.lineSeparator());
            }
        }

        return clipboardString.toString();
    }
}
