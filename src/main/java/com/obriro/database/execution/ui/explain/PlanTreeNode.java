/*
 * Wraps one PlanNode as a tree table node. getUserObject casts the stored object back to PlanNode,
 * and toString makes the node's text its node type.
 */
package com.obriro.database.execution.ui.explain;

import com.obriro.database.execution.ui.explain.json.PlanNode;

import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jetbrains.annotations.NotNull;

public class PlanTreeNode extends DefaultMutableTreeTableNode {

    public PlanTreeNode(@NotNull PlanNode userObject) {
        super(userObject);
    }

    @Override
    public PlanNode getUserObject() {
        return (PlanNode) super.getUserObject();
    }

    @Override
    public String toString() {
        return getUserObject().getNodeType();
    }
}
