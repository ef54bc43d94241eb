/*
 * Top-level node for one whole document, labelled with the id that MongoUtils fetches. It keeps
 * the raw "_id" value, and the accessors tell an ObjectId apart from other id types. A node built
 * with added set is flagged as added and relabelled "<new>".
 */
package com.obriro.database.execution.ui.mongo.model.nodes;

import com.obriro.database.execution.ui.mongo.utils.MongoUtils;

import java.util.Objects;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoDocumentTreeNode extends MongoObjectTreeNode
{
    public static final String MONGO_ID = "_id";
    
    @NotNull
    private final Object id;

    public MongoDocumentTreeNode(@NotNull Document document, boolean added)
    {
        super(MongoUtils.fetchIdFromDocument(document).toString(), document);
        // The raw "_id" value is stored apart from the label, which is only its string form.
        this.id = document.get(MONGO_ID);
        this.value.setInlineEdit(false);
        
        if( added )
        {
            setAdded(true);
            // Renames the label without going through the name-change path.
            this.name.silentRename("<new>");
        }
        
    }

    public boolean hasObjectId()
    {
        return this.id instanceof ObjectId;
    }
    
    @Nullable
    public ObjectId getObjectId()
    {
        return hasObjectId() ? (ObjectId) id : null;
    }
    
    @NotNull
    public Object getId()
    {
        if( hasObjectId() )
        {
            return Objects.requireNonNull(getObjectId());
        }
        
        return this.id;
    }
    
    /**
     * Sets the error flag on both cells together.
     */
    public void setError(boolean error)
    {
        this.value.setError(error);
        this.name.setError(error);
    }
}
