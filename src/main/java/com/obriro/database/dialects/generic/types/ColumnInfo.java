/*
 * A marker type with no members. It bounds the column details passed to type services.
 */
package com.obriro.database.dialects.generic.types;

public interface ColumnInfo {

}
