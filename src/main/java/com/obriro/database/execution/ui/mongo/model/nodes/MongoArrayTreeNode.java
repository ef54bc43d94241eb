/*
 * Node for an array field whose value holds a List that the callbacks edit directly. Element names
 * have the form "[n]". After an insert or removal, the children from that position on are renamed
 * so that each name matches its index.
 */
package com.obriro.database.execution.ui.mongo.model.nodes;

import com.obriro.database.execution.ui.mongo.model.values.MongoArrayTreeNodeValue;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoArrayTreeNode extends AbstractMongoTreeNodeExpandable
{
    public MongoArrayTreeNode(@NotNull String key, @Nullable List<Object> list)
    {
        super(key, list);
        this.value.setExpandable(true);
        this.value.setInlineEdit(false);
    }

    @Override
    @NotNull
    public MongoArrayTreeNodeValue getValue()
    {
        return (MongoArrayTreeNodeValue) super.getValue();
    }

    @Override
    public void onValueChanged(@NotNull String fieldName, Object newValue, Object oldValue, boolean consumed)
    {
        // A name not in "[n]" form yields -1, so the list is left alone and the event passes on
        // unconsumed.
        int index = parseIndex(fieldName);

        if( index != -1 && consumed == false )
        {
            // For "[2]" this replaces list element 2; marking it consumed stops outer handlers
            // from applying the same change.
            getList().set(index, newValue);
            consumed = true;
        }

        super.onValueChanged(fieldName, newValue, oldValue, consumed);
    }

    @Override
    public void onFieldAdded(@NotNull String fieldName, Object addedValue, int index, boolean consumed)
    {
        if( consumed == false )
        {
            // Uses the index argument rather than the field name, so the element goes in at that
            // position whatever it is called.
            getList().add(index, addedValue);
            consumed = true;
            // Only children from the insert point onward need new names; for example, inserting at
            // 1 relabels the children at positions 1, 2 and 3 as "[1]", "[2]" and "[3]".
            renameChildren(index);
        }
        
        super.onFieldAdded(fieldName, addedValue, index, consumed);
    }

    @Override
    public void onFieldRemoved(@NotNull String fieldName, boolean consumed)
    {
        int index = parseIndex(fieldName);

        if( index != -1 && consumed == false )
        {
            getList().remove(index);
            consumed = true;
            renameChildren(index);
        }

        super.onFieldRemoved(fieldName, consumed);
    }

    private void renameChildren(int index)
    {
        // Loops over the tree children, not the list, and uses silentRename for each new name.
        for( int i = index; i < getChildCount(); ++i )
        {
            AbstractMongoTreeNode node = getChildAt(i);
            node.getName().silentRename("[" + i + "]");
        }
    }

    // Returns the index from an element name like "[3]", or -1 if the name has another form.
    private int parseIndex(@NotNull String fieldName)
    {
        if (fieldName.matches("\\[\\d+]$"))
        {
            // For "[12]" the substring between the brackets is "12", giving 12; a digit run beyond
            // int range makes parseInt throw NumberFormatException.
            return Integer.parseInt(fieldName.substring(1, fieldName.length() - 1));
        }

        return -1;
    }

    @NotNull
    private List<Object> getList()
    {
        return getValue().getCurrentValue();
    }
}
