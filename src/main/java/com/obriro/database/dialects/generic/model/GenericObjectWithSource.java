/*
 * Generic supertype for objects with source text, such as views.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicObjectWithSource;

public interface GenericObjectWithSource extends BasicObjectWithSource {
    
}
