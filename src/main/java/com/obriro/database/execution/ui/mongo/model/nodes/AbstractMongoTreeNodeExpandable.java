/*
 * Base for tree nodes that hold child nodes, used by the object and array nodes. The constructor
 * marks both the name and the value cell as expandable. setExpanded keeps the node's own flag and
 * both cells in step. Children that are themselves expandable are also indexed by name when added.
 * Each change callback clears the cached html and recomputes the modified state from the children
 * and the cells before passing the event to the superclass.
 */
package com.obriro.database.execution.ui.mongo.model.nodes;

import com.obriro.database.execution.ui.mongo.model.intefaces.MongoTreeNodeExpandable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractMongoTreeNodeExpandable extends AbstractMongoTreeNode implements MongoTreeNodeExpandable, Iterable<AbstractMongoTreeNode>
{
    /**
     * Keyed by the child's name at the moment add runs; a second expandable child with the same
     * name replaces the first in this map, though both remain tree children.
     */
    protected Map<String, AbstractMongoTreeNodeExpandable> expandableChildren = new HashMap<>();

    protected boolean expanded = false;
    /**
     * Cached markup; the name, value, field-added and field-removed callbacks reset it to null,
     * while onFieldMarkRemoved leaves it as is.
     */
    protected String  html;

    public AbstractMongoTreeNodeExpandable(@NotNull String name, @Nullable Object value)
    {
        super(name, value);
        this.value.setExpandable(true);
        this.name.setExpandable(true);
    }

    @Override
    public void add(@NotNull MutableTreeTableNode child)
    {
        if (child instanceof AbstractMongoTreeNodeExpandable)
            expandableChildren.put(((AbstractMongoTreeNodeExpandable) child).getName().toString(), (AbstractMongoTreeNodeExpandable) child);

        super.add(child);
    }

    @Nullable
    public AbstractMongoTreeNodeExpandable getExpandableChild(@NotNull String name)
    {
        return expandableChildren.get(name);
    }

    @NotNull
    public Map<String, AbstractMongoTreeNodeExpandable> getExpandableChildren()
    {
        return expandableChildren;
    }

    @NotNull
    public List<AbstractMongoTreeNodeExpandable> getExpandableChildrenList()
    {
        // Builds an unmodifiable snapshot in the map's iteration order, which need not match the
        // children's tree order.
        return expandableChildren.values().stream().toList();
    }

    @Override
    public void setExpanded(boolean expanded)
    {
        this.expanded = expanded;
        this.value.setExpanded(expanded);
        this.name.setExpanded(expanded);
    }

    @Override
    public boolean isExpanded()
    {
        return this.expanded;
    }

    @Override
    public boolean isCollapsed()
    {
        return !this.expanded;
    }

    public String getHtml()
    {
        return this.html;
    }

    public void setHtml(String html)
    {
        this.html = html;
    }

    @Override
    public void onNameChanged(@NotNull String fieldName, @NotNull String newName, boolean consumed)
    {
        // The html and modified flag are updated on this node before the event moves on to the
        // superclass.
        setHtml(null);
        checkAndSetModified();
        super.onNameChanged(fieldName, newName, consumed);
    }

    @Override
    public void onValueChanged(@NotNull String fieldName, Object newValue, Object oldValue, boolean consumed)
    {
        setHtml(null);
        checkAndSetModified();
        super.onValueChanged(fieldName, newValue, oldValue, consumed);
    }

    @Override
    public void onFieldAdded(@NotNull String fieldName, @Nullable Object addedValue, int index, boolean consumed)
    {
        setHtml(null);
        checkAndSetModified();
        super.onFieldAdded(fieldName, addedValue, index, consumed);
    }

    @Override
    public void onFieldRemoved(@NotNull String fieldName, boolean consumed)
    {
        setHtml(null);
        checkAndSetModified();
        super.onFieldRemoved(fieldName, consumed);
    }

    @Override
    public void onFieldMarkRemoved(@NotNull String fieldName, boolean deleted)
    {
        checkAndSetModified();
        super.onFieldMarkRemoved(fieldName, deleted);
    }

    public void checkAndSetModified()
    {
        // A replaced value keeps its flags untouched, so none of the checks below run.
        if( this.value.isReplaced() )
        {
            return;
        }
        
        // Any changed child makes this value modified; the cells' own checks and the error reset
        // are skipped in that case.
        if( hasChangedChildren() )
        {
            this.value.setModified(true);
            return;
        }
        
        this.value.checkAndSetModified();
        this.name.checkAndSetModified();

        // Error flags are cleared only once neither the value nor the name cell reports a
        // modification.
        if( this.value.isModified() == false && this.name.isModified() == false )
        {
            this.value.setError(false);
            this.name.setError(false);
        }
    }

    public boolean hasChangedChildren()
    {
        // Walks the direct children through this node's own iterator, so grandchildren count only
        // through their parent's flags.
        for( AbstractMongoTreeNode node : this )
        {
            if( node.isModified() || node.isAdded() || node.isReplaced() || node.isDeleted() )
            {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    @NotNull
    public Iterator<AbstractMongoTreeNode> iterator()
    {
        // Index-based iterator that reads getChildCount on every hasNext, so it follows the
        // current child list rather than a snapshot; remove is not overridden.
        return new Iterator<AbstractMongoTreeNode>()
        {
            private int currentIndex = 0;

            @Override
            public boolean hasNext()
            {
                if( getChildCount() == 0 )
                {
                    return false;
                }

                return (currentIndex < getChildCount());
            }

            @Override
            public AbstractMongoTreeNode next()
            {
                return getChildAt(currentIndex++);
            }
        };
    }
}
