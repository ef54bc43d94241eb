/*
 * Named element type that adds no members of its own.
 */
package com.obriro.database.model.basic;

public interface BasicSchemaObject extends BasicNamedElement {
}
