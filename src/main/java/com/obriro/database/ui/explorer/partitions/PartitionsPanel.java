/*
 * Shows a table's partitions as a read-only tree table. The tree holds nested partitions and
 * subpartitions, and the columns show name, subpartition key, expression and estimated row count.
 * The node tree is built once in the constructor by walking the partition family recursively. Each
 * node keeps its partition as the user object, and every column pulls its value from that object
 * through an accessor function. A custom tree renderer draws the partition name and picks one icon
 * for leaf partitions and another for partitions that have subpartitions.
 */
package com.obriro.database.ui.explorer.partitions;

import com.obriro.database.Icons;
import com.obriro.database.model.basic.BasicLikePartition;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.model.family.Family;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTreeTable;
import com.intellij.ui.treeStructure.treetable.ListTreeTableModel;
import com.intellij.ui.treeStructure.treetable.TreeTableModel;
import com.intellij.util.ui.ColumnInfo;

import java.util.function.Function;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PartitionsPanel extends JBPanel<PartitionsPanel> {

    @NotNull
    private final BasicTable table;

    public PartitionsPanel(@NotNull BasicTable table) {
        this.table = table;
        // The table must be assigned before createPanel runs, because createPanel reads the
        // partitions from it.
        createPanel();
    }

    private void createPanel() {
        setBorder(null);
        setLayout(new MigLayout("fill", "[grow]", "[grow]"));

        // Create the root node
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
        // The root holds no partition and serves only as the parent of the top-level partitions.
        createTreeNodes(rootNode, table.getPartitions());
        ColumnInfo<DefaultMutableTreeNode, String> nameColumnInfo =
                new PartitionColumnInfo<>("Name", String.class, BasicLikePartition::getName);
        // The column titled Partitioned By is filled from getSubpartitionKey of the row's own
        // partition.
        ColumnInfo<DefaultMutableTreeNode, String> partitionKeyColumnInfo =
                new PartitionColumnInfo<>("Partitioned By", String.class, BasicLikePartition::getSubpartitionKey);
        ColumnInfo<DefaultMutableTreeNode, String> expressionColumnInfo =
                new PartitionColumnInfo<>("Expression", String.class, BasicLikePartition::getExpression);
        // Row counts use Long as the column class, unlike the three String columns.
        ColumnInfo<DefaultMutableTreeNode, Long> rowCountColumnInfo =
                new PartitionColumnInfo<>("Estimated Row Count", Long.class, BasicLikePartition::getEstimatedCount);
        TreeTableModel treeTableModel = new ListTreeTableModel(rootNode, new ColumnInfo[]{
                nameColumnInfo, partitionKeyColumnInfo, expressionColumnInfo, rowCountColumnInfo
        }) {
            // Every cell reports itself as not editable, which keeps the whole view read-only.
            @Override
            public boolean isCellEditable(Object node, int column) {
                return false;
            }
        };

        JBTreeTable treeTable = new JBTreeTable(treeTableModel);
        treeTable.getTree().setCellRenderer(new ColoredTreeCellRenderer() {
            @Override
            public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                if (value instanceof DefaultMutableTreeNode) {
                    Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
                    // Only nodes that carry a partition get an icon and text, so the root or any
                    // other node renders blank. A partition with no subpartitions gets the
                    // single-partition icon, and one with subpartitions gets the plural icon.
                    if (userObject instanceof BasicLikePartition) {
                        BasicLikePartition partition = (BasicLikePartition) userObject;
                        // Set the icon for the node
                        setIcon(partition.getSubpartitions().isEmpty() ? Icons.Elements.TABLE_PARTITION : Icons.Elements.TABLE_PARTITIONS);

                        // Set the partition name text
                        append(partition.getName(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
                    }
                }
            }
        });
        // The proportion of 0.35 sets the share of width given to the tree side of the tree table.
        treeTable.setColumnProportion(0.35f);
        // With auto-resize off, the preferred widths below stay fixed, so a wider panel does not
        // stretch the columns.
        treeTable.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Table columns 0, 1 and 2 get preferred widths of 150, 300 and 100 pixels.
        treeTable.getTable().getColumnModel().getColumn(0).setPreferredWidth(150);
        treeTable.getTable().getColumnModel().getColumn(1).setPreferredWidth(300);
        treeTable.getTable().getColumnModel().getColumn(2).setPreferredWidth(100);

        // Add the table to the panel
        add(treeTable, "grow");
    }

    /**
     * Recursively create the tree nodes based on the given partitions and subpartitions.
     */
    private void createTreeNodes(DefaultMutableTreeNode parent, Family<? extends BasicLikePartition> partitions) {
        // Nodes are added in the family's iteration order, and the isEmpty check skips the
        // recursive call for leaf partitions.
        for (BasicLikePartition partition : partitions) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(partition);
            parent.add(node);
            if (!partition.getSubpartitions().isEmpty()) {
                createTreeNodes(node, partition.getSubpartitions());
            }
        }
    }

    /**
     * A column whose value comes from applying renderFunc to the partition stored in a node, and
     * whose reported class is the clazz given to the constructor.
     */
    static class PartitionColumnInfo<T> extends ColumnInfo<DefaultMutableTreeNode, T> {

        private final Function<BasicLikePartition, T> renderFunc;
        private final Class<T> clazz;

        public PartitionColumnInfo(@NlsContexts.ColumnName String name, Class<T> clazz, Function<BasicLikePartition, T> renderFunc) {
            super(name);
            this.renderFunc = renderFunc;
            this.clazz = clazz;
        }

        @Override
        public @Nullable T valueOf(DefaultMutableTreeNode defaultMutableTreeNode) {
            // Nodes without a partition, such as the root, yield null in every column.
            if (defaultMutableTreeNode.getUserObject() instanceof BasicLikePartition) {
                var partition = (BasicLikePartition) defaultMutableTreeNode.getUserObject();
                return renderFunc.apply(partition);
            }
            return null;
        }

        @Override
        public Class<T> getColumnClass() {
            return clazz;
        }
    }
}
