/*
 * Registers a tool-position explorer tab titled Partitions that shows the partitions panel for one
 * table. It handles two kinds of node: a database tree item that is itself a table, and a PSI node
 * whose table reference resolves to a database element wrapping a table. accept and eComponent
 * repeat the same lookup. Only accept also requires the table to have at least one partition, so
 * eComponent does not check the partition count again.
 */
package com.obriro.database.ui.explorer.partitions;

import com.obriro.database.api.elements.RoledPsiElementEnrichment;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicTable;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.elements.service.config.ConfigIcon;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.explorer.AbstractExplorerElement;
import com.obriro.elements.service.explorer.ExplorerPosition;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.RoledPsiNode;
import com.obriro.elements.utils.Icons;
import com.intellij.database.psi.DbElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import javax.swing.Icon;
import javax.swing.JComponent;

public class PartitionsTab extends AbstractExplorerElement {
    /**
     * Node stored by selected and read by eComponent.
     */
    private ElementNode selected;

    @Override
    public String eTitle() {
        return "Partitions";
    }

    @Override
    public Icon eIcon() {
        return null;
    }

    @Override
    public JComponent eComponent() {
        if (selected instanceof DbItemElementNode dbl) {
            if (dbl.getDbItem() instanceof BasicTable table) {
                return new PartitionsPanel(table);
            }
        } else if (selected instanceof RoledPsiNode rpn) {
            // The reference is looked up and resolved again on every call. A null reference or a
            // non-table result falls through to the exception below.
            PsiReference reference = RoledPsiElementEnrichment.getTableReference(rpn);
            if (reference != null) {
                PsiElement resolved = reference.resolve();
                // The table is taken from the DbElement's delegate, not from the PSI element
                // itself.
                if (resolved instanceof DbElement && ((DbElement) resolved).getDelegate() instanceof BasicTable table) {
                    return new PartitionsPanel(table);
                }
            }
        }
        // Thrown when no table can be reached from the selection, including when nothing is
        // selected.
        throw new IllegalArgumentException("Unsupported element selected: " + selected);
    }

    @Override
    public boolean accept(ElementNode elementNode) {
        if (elementNode instanceof DbItemElementNode dbl) {
            BasicElement dbItem = dbl.getDbItem();
            // A table with no partitions is rejected, and so is any item that is not a table.
            return dbItem instanceof BasicTable && !((BasicTable) dbItem).getPartitions().isEmpty();
        } else if (elementNode instanceof RoledPsiNode rpn) {
            PsiReference reference = RoledPsiElementEnrichment.getTableReference(rpn);
            if (reference != null) {
                PsiElement resolved = reference.resolve();
                if (resolved instanceof DbElement dbElement) {
                    // A reference that does not resolve, or resolves to something other than a
                    // DbElement, falls through to false.
                    return dbElement.getDelegate() instanceof BasicTable table && !table.getPartitions().isEmpty();
                }
            }
        }
        return false;
    }

    @Override
    public void selected(ElementNode elementNode) {
        this.selected = elementNode;
    }

    @Override
    public int rating() {
        // Returns a fixed rating of 65, below the 70 returned by the frameworks tab.
        return 65;
    }

    @Override
    public ExplorerPosition position() {
        return ExplorerPosition.TOOL;
    }

    @ConfigTitle
    public String title() {
        return "Table partitions";
    }

    @Override
    public String tip() {
        return "Table partitions window";
    }

    @ConfigIcon
    public Icon icon() {
        return Icons.ANY;
    }
}
