/*
 * Describes a schema-level view with source text and a materialized flag mirrored by a metadata
 * property; column, key, index and trigger access come from BasicTableOrView.
 */
package com.obriro.database.model.basic;

import com.obriro.database.model.meta.BasicMetaProperty;

public interface BasicView extends BasicSchemaChildObject, BasicTableOrView, BasicObjectWithSource {
    BasicMetaProperty<BasicView,Boolean> PROPERTY_MATERIALIZED = new BasicMetaProperty<>(
            "materialized",Boolean.class,BasicView::isMaterialized,BasicView::setMaterialized);

    boolean isMaterialized();
    void setMaterialized(boolean materialized);
}
