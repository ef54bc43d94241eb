/*
 * Explorer tool panel that shows the DDL text of the selected database element in a read-only
 * editor. accept admits either a tree item whose model element DdlUtil can script, or a PSI node
 * that has a table reference. selected stores the node, and eComponent resolves it to its model
 * element, generates the DDL and builds a new DDLPreviewPanel on every call.
 */
package com.obriro.database.ui.explorer.ddlpreview;

import com.obriro.database.api.elements.RoledPsiElementEnrichment;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.database.util.DdlUtil;
import com.obriro.database.util.TreeViewUtil;
import com.obriro.elements.service.config.ConfigIcon;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.explorer.AbstractExplorerElement;
import com.obriro.elements.service.explorer.ExplorerPosition;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.RoledPsiNode;
import com.obriro.elements.utils.Icons;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.util.Pair;

import javax.swing.Icon;
import javax.swing.JComponent;

@SuppressWarnings("UnstableApiUsage")
public class DDLPreview extends AbstractExplorerElement {

    /**
     * Node last passed to selected. eComponent reads it, and it is null until selected runs.
     */
    private ElementNode selected;

    @Override
    public String eTitle() {
        return "DDL";
    }

    @Override
    public Icon eIcon() {
        return null;
    }

    @Override
    public JComponent eComponent() {
        // Both kinds of accepted node go through the same resolver. Only the element half of the
        // pair is used; the data source is ignored.
        Pair<BasicElement, RawDataSource> pair = TreeViewUtil.resolveModelElement(selected);
        // Naturally this can only be BasicElement-based DBE :-)
        BasicElement element = pair.first;
        String ddl = DdlUtil.createDdL(element);
        DDLPreviewPanel panel = new DDLPreviewPanel(project);
        // The node is passed along so the panel can publish it as the selected element to its
        // toolbar action.
        panel.view(ddl, selected);
        return panel;
    }

    @Override
    public boolean accept(ElementNode node) {
        // && binds tighter than ||, so each instanceof test is paired with its own check; any
        // other node type is refused.
        return node instanceof DbItemElementNode dbItemElementNode && DdlUtil.canCreateDdL(dbItemElementNode.getDbItem())
                || node instanceof RoledPsiNode roledPsiNode && RoledPsiElementEnrichment.getTableReference(roledPsiNode) != null;
    }

    @Override
    public void selected(ElementNode rp) {
        selected = rp;
    }

    @Override
    public int rating() {
        return 50;
    }

    @Override
    public ExplorerPosition position() {
        return ExplorerPosition.TOOL;
    }

    @ConfigTitle
    @Override
    public String title() {
        return "DDL preview";
    }

    @Override
    public String tip() {
        return "DDL preview window";
    }

    @ConfigIcon
    @Override
    public Icon icon() {
        return Icons.ANY;
    }
}
