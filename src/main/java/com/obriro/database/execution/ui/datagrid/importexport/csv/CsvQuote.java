/*
 * Lists the quote characters offered for CSV, with getStringValue giving the character and
 * toString a label such as DOUBLE QUOTE.
 */
package com.obriro.database.execution.ui.datagrid.importexport.csv;

import com.obriro.database.util.ui.HasStringValue;

enum CsvQuote implements HasStringValue {

    DOUBLE_QUOTE("\""),
    SINGLE_QUOTE("'"),
    BACKSLASH("\\");

    private final String quote;

    CsvQuote(String s) {
        this.quote = s;
    }

    public String getStringValue() {
        return quote;
    }

    public String toString() {
        return this.name().replaceAll("_", " ");
    }
}
