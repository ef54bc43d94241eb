/*
 * Shared column supertype that lets table columns and view columns be handled alike.
 */
package com.obriro.database.dialects.generic.model;

import com.obriro.database.model.basic.BasicTableOrViewColumn;

public interface GenericLikeColumn extends BasicTableOrViewColumn {
    
}
