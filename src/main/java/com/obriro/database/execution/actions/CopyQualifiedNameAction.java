/*
 * Copies the database-qualified name of the element selected in the structure tree to the
 * clipboard. Both update and actionPerformed get the name from fetchQualifiedName. It resolves the
 * selected node to a model element and its data source, picks the dialect for that source's DBMS
 * and asks it for the name. The action is visible only when that name is non-empty.
 */
package com.obriro.database.execution.actions;

import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.database.util.ClipboardUtil;
import com.obriro.database.util.TreeViewUtil;
import com.obriro.elements.service.view.ElementNode;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopyQualifiedNameAction extends BackgroundAction {

    public CopyQualifiedNameAction() {
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        String qname = fetchQualifiedName(e);
        if (qname != null) {
            ClipboardUtil.toClipboard(qname);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String qname = fetchQualifiedName(e);
        e.getPresentation().setVisible(qname != null && !qname.isEmpty());
    }

    /**
     * Returns null when there is no project, when the node resolves to no data source, or when the
     * element is not a DasObject.
     */
    private @Nullable String fetchQualifiedName(AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {return null;}

        ElementNode node = e.getData(StructureTreeViewKeys.SELECTED_ELEMENT_NODE);
        // The node may be null here; resolving it yields the model element and the data source it
        // belongs to.
        Pair<BasicElement, RawDataSource> result = TreeViewUtil.resolveModelElement(node);
        BasicElement element = result.first;
        RawDataSource dataSource = result.second;

        if (dataSource == null) {return null;}

        // The dialect is chosen from the data source's DBMS, so the form of the name follows that
        // database's dialect.
        var df = DatabaseDialect.EP.forDbms(dataSource.getDbms());

        if (element instanceof DasObject ddb) {
            return df.getQualifiedName(ddb, true);
        }

        return null;
    }
}
