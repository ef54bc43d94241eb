/*
 * Offers the two line endings, CRLF and LF, as choices whose getStringValue returns the actual
 * separator characters.
 */
package com.obriro.database.execution.ui.datagrid.importexport.csv;

import com.obriro.database.util.ui.HasStringValue;

enum CsvLineSeparator implements HasStringValue {

    CRLF("\r\n"),
    LF("\n");

    final String lineSeparator;

    CsvLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    public String getStringValue() {
        return lineSeparator;
    }
}
