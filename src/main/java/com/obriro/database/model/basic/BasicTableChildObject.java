/*
 * Marker element type that adds no members to BasicElement.
 */
package com.obriro.database.model.basic;

public interface BasicTableChildObject extends BasicElement {
}
