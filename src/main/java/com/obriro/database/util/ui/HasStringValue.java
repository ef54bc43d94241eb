/*
 * Supplies the text that the editable enum combo boxes match against an initial value.
 */
package com.obriro.database.util.ui;

public interface HasStringValue {
    String getStringValue();
}
