/*
 * Common generic supertype that the check, key and foreign key constraints extend, joining the
 * base constraint and schema-object contracts.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicConstraint;
import com.obriro.database.model.basic.BasicSchemaObject;

public interface GenericConstraint extends BasicConstraint, BasicSchemaObject {

}
