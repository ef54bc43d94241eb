/*
 * Holds a money value as the exact text given to the constructor, and toString returns that text
 * unchanged, so no numeric parsing or rounding happens.
 */
package com.obriro.database.dialects.postgresql.dataaccess.wrappers;

import org.jetbrains.annotations.NotNull;

public class PostgresMoney {

    private final String strValue;

    public PostgresMoney(@NotNull String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String toString() {
        return strValue;
    }

}
