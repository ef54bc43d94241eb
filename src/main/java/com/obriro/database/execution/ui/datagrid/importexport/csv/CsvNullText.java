/*
 * Lists the texts that can stand for a null value in CSV, with getStringValue giving the raw text
 * and toString a readable label.
 */
package com.obriro.database.execution.ui.datagrid.importexport.csv;

import com.obriro.database.util.ui.HasStringValue;

enum CsvNullText implements HasStringValue {

    EMPTY(""),
    NULL("NULL"),
    NA("N/A"),
    SQL_NULL_STRING("\\N");

    private final String nullText;

    CsvNullText(String text) {
        this.nullText = text;
    }

    public String getStringValue() {
        return nullText;
    }

    @Override
    public String toString() {
        // NA needs its own label because its name has no slash; other names are shown with
        // underscores replaced by spaces, e.g. SQL_NULL_STRING becomes SQL NULL STRING.
        if (this == NA) return "N/A";
        return this.name().replaceAll("_", " ");
    }
}
