/*
 * Leaf node for a single field value. The converter is attached to the value cell, and when there
 * is none, inline editing is switched off. Adding or removing a sub-field throws
 * UnsupportedOperationException.
 */
package com.obriro.database.execution.ui.mongo.model.nodes;

import com.obriro.database.dataaccess.DataConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoFieldTreeNode extends AbstractMongoTreeNode
{
    public MongoFieldTreeNode(@NotNull String name, @Nullable Object value, @Nullable DataConverter<?> converter)
    {
        super(name, value);
        this.value.setConverter(converter);
        
        if( converter == null )
        {
            this.value.setInlineEdit(false);
        }
    }

    @Override
    public void onFieldAdded(@NotNull String fieldName, Object value, int index, boolean consumed)
    {
        // A leaf has no fields of its own, so the event is rejected instead of being passed to the
        // superclass.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void onFieldRemoved(@NotNull String fieldName, boolean consumed)
    {
        throw new UnsupportedOperationException("Not supported");
    }
}
