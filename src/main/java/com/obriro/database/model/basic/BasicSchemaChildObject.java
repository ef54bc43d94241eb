/*
 * Joins the IntelliJ schema-child contract with this model's schema object type.
 */
package com.obriro.database.model.basic;

import com.intellij.database.model.DasSchemaChild;

public interface BasicSchemaChildObject extends DasSchemaChild, BasicSchemaObject {
}
