/*
 * Node for an embedded document whose value holds a Document. Each callback applies the edit to
 * that Document in place, unless an inner handler has already consumed the event. It then sets
 * consumed before passing the event on, so outer handlers only refresh their state. The Document
 * comes from the value cell's current value.
 */
package com.obriro.database.execution.ui.mongo.model.nodes;

import com.obriro.database.execution.ui.mongo.model.values.MongoDocumentTreeNodeValue;
import com.obriro.database.execution.ui.mongo.utils.MongoUtils;

import org.bson.Document;
import org.jetbrains.annotations.NotNull;

public class MongoObjectTreeNode extends AbstractMongoTreeNodeExpandable
{
    public MongoObjectTreeNode(@NotNull String name, @NotNull Document document)
    {
        super(name, document);
        this.value.setExpandable(true);
        this.value.setInlineEdit(false);
    }

    @Override
    @NotNull
    public MongoDocumentTreeNodeValue getValue()
    {
        return (MongoDocumentTreeNodeValue) super.getValue();
    }

    @Override
    public void onNameChanged(@NotNull String fieldName, @NotNull String newName, boolean consumed)
    {
        if( consumed == false )
        {
            Document document = getDocument();

            // The rename happens only when the old key exists; otherwise consumed stays false for
            // the handlers further up.
            if( document.containsKey(fieldName) )
            {
                MongoUtils.renameField(document, fieldName, newName);
                consumed = true;
            }
        }

        super.onNameChanged(fieldName, newName, consumed);
    }

    @Override
    public void onValueChanged(@NotNull String fieldName, Object newValue, Object oldValue, boolean consumed)
    {
        if( consumed == false )
        {
            // Map put overwrites the value of an existing key, or adds the key if it is absent.
            getDocument().put(fieldName, newValue);
            consumed = true;
        }

        super.onValueChanged(fieldName, newValue, oldValue, consumed);
    }

    @Override
    public void onFieldAdded(@NotNull String fieldName, Object addedValue, int index, boolean consumed)
    {
        if( consumed == false )
        {
            Document document = getDocument();

            // An index equal to the size means append: with three fields and index 3 the field is
            // simply put. Any other index goes through the MongoUtils helper, with replace set
            // when the key already exists.
            if( index == document.size() )
            {
                document.put(fieldName, addedValue);
            }
            else
            {
                boolean replace = document.containsKey(fieldName);
                MongoUtils.insertIntroDocument(document, index, fieldName, addedValue, replace);
            }

            consumed = true;
        }

        super.onFieldAdded(fieldName, addedValue, index, consumed);
    }

    @Override
    public void onFieldRemoved(@NotNull String fieldName, boolean consumed)
    {
        if( consumed == false )
        {
            // Removing a key that is absent leaves the Document unchanged but still marks the
            // event consumed.
            getDocument().remove(fieldName);
            consumed = true;
        }

        super.onFieldRemoved(fieldName, consumed);
    }

    @NotNull
    public Document getDocument()
    {
        // The Document is the value's current value itself, so every edit above changes it in
        // place.
        return getValue().getCurrentValue();
    }
}
