/*
 * Lists the delimiter presets offered by the delimiter combo box, each mapped to the string that
 * becomes the CSV format's delimiter.
 */
package com.obriro.database.execution.ui.datagrid.importexport.csv;

import com.obriro.database.util.ui.HasStringValue;

enum CsvDelimiter implements HasStringValue {

    COMMA(","),
    SEMICOLON(";"),
    TAB("\t"),
    SPACE(" "),
    PIPE("|");
    final String delimiter;

    CsvDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    @Override
    public String getStringValue() {
        return delimiter;
    }
}
