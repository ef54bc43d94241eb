/*
 * Shows a tree of PlanTreeNode objects as a tree table: DefaultTreeModel supplies the hierarchy,
 * and the column methods turn each node's PlanNode into one row of ten cells. Column names, column
 * classes and getValueAt all use the same index order, so column i shows the field named at
 * columnsNames index i. Changing one of these three means changing the other two.
 */
package com.obriro.database.execution.ui.explain;

import com.obriro.database.execution.ui.explain.json.PlanNode;
import com.intellij.ui.treeStructure.treetable.TreeTableModel;

import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

public class PlanTableModel extends DefaultTreeModel implements TreeTableModel {

    /**
     * List.of gives an unmodifiable list, and getColumnName throws for any index outside 0 to 9.
     */
    public static final List<String> columnsNames = List.of(
            "Operation",
            "Relation Name",
            "Plan Rows",
            "Plan Width",
            "Startup Cost",
            "Total Cost",
            "Actual Rows",
            "Actual Startup Time",
            "Actual Total Time",
            "Raw Desc"
    );

    public PlanTableModel(@NotNull TreeNode root) {
        super(root);
    }

    @Override
    public int getColumnCount() {
        return columnsNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnsNames.get(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The classes match the boxed getter types of PlanNode. Column 0 falls to
        // TreeTableModel.class, which marks it as the tree column that draws the hierarchy.
        return switch (column) {
            case 1, 9 -> String.class;
            case 2, 3, 6 -> Integer.class;
            case 4, 5, 7, 8 -> Double.class;
            default -> TreeTableModel.class;
        };
    }

    @Override
    public Object getValueAt(Object node, int column) {
        // Cells come straight from the PlanNode getters, so a property missing from the plan JSON
        // gives a null cell. The default branch serves column 0 with the node type, and column 9
        // shows the joined leftover fields.
        if(node instanceof PlanTreeNode planTreeNode) {
            PlanNode planNode = planTreeNode.getUserObject();
            return switch (column) {
                case 1 -> planNode.getRelationName();
                case 2 -> planNode.getPlanRows();
                case 3 -> planNode.getPlanWidth();
                case 4 -> planNode.getStartupCost();
                case 5 -> planNode.getTotalCost();
                case 6 -> planNode.getActualRows();
                case 7 -> planNode.getActualStartupTime();
                case 8 -> planNode.getActualTotalTime();
                case 9 -> planNode.getOtherFields();
                default -> planNode.getNodeType();
            };
        }

        throw new IllegalArgumentException("Unexpected node type: " + node.getClass());
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        return column == 9;
    }

    @Override
    public void setValueAt(Object aValue, Object node, int column) {
    }

    @Override
    public void setTree(JTree tree) {

    }
}
