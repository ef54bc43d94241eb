/*
 * Expand and collapse state for a tree node, each with its own getter.
 */
package com.obriro.database.execution.ui.mongo.model.intefaces;

public interface MongoTreeNodeExpandable {
    void setExpanded(boolean expanded);

    boolean isExpanded();

    boolean isCollapsed();
}
