/*
 * Marks modifiable families whose elements carry a position; it adds no methods.
 */
package com.obriro.database.model.family;

import com.obriro.database.model.basic.BasicPositionedElement;

public interface PositionedFamily<E extends BasicPositionedElement> extends ModifiableFamily<E> {
}
