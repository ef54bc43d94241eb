/*
 * Combines positioned and named families for elements that are both, as with the columns returned
 * by BasicTableOrView.getColumns.
 */
package com.obriro.database.model.family;

import com.obriro.database.model.basic.BasicNamedElement;
import com.obriro.database.model.basic.BasicPositionedElement;

public interface PositionedNamedFamily<E extends BasicPositionedElement & BasicNamedElement> extends PositionedFamily<E>, NamedFamily<E>{
}
