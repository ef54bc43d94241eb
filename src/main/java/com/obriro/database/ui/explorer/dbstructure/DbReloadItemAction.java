/*
 * Reloads the introspection of one selected database element in the structure tree, running as a
 * background action. The selected node comes from the event data under the structure-tree
 * selection key. It is resolved to a model element and its data source, and is handed to the
 * project's introspection manager only when both have the right types. The same guard,
 * canRunAction, enables or disables the action in update, and actionPerformed checks it again
 * before refreshing.
 */
package com.obriro.database.ui.explorer.dbstructure;

import com.obriro.database.datasource.ConnectableDataSource;
import com.obriro.database.execution.actions.BackgroundAction;
import com.obriro.database.introspection.IntrospectionManager;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.model.basic.BasicModel;
import com.obriro.database.model.introspection.IntrospectionUnit;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.database.util.TreeViewUtil;
import com.obriro.elements.service.view.ElementNode;
import com.intellij.database.model.RawDataSource;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbReloadItemAction extends BackgroundAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        if (null == project) {
            return;
        }
        ElementNode selected = getSelectedElement(e);
        Pair<BasicElement, RawDataSource> pair = TreeViewUtil.resolveModelElement(selected);
        // Naturally this can only be BasicElement-based DBE :-)
        BasicElement element = pair.first;
        RawDataSource dataSource = pair.second;
        // The state is checked again here because introspection may have started, or the model
        // been locked, after update last ran. The refresh goes ahead only for a connectable source
        // and an element that is itself an introspection unit.
        if (dataSource instanceof ConnectableDataSource<?, ?> ds && element instanceof IntrospectionUnit unit && canRunAction(element)) {
            IntrospectionManager.getInstance(project).refreshDataSource(ds, unit);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        ElementNode selectedElement = getSelectedElement(e);
        if (selectedElement instanceof DbItemElementNode node) {
            // Only a DbItemElementNode selection changes the enabled flag; for any other node, or
            // none, the presentation is left as it was.
            e.getPresentation().setEnabled(canRunAction(node.getDbItem()));
        }
    }

    /**
     * True only when the element is an introspection unit whose introspection state is final and
     * whose model is a BasicModel with no lock owner. Null or any other element gives false.
     */
    private static boolean canRunAction(@Nullable BasicElement element) {
        return (element instanceof IntrospectionUnit unit && unit.getIntrospectionState().isFinal()
                && unit.getModel() instanceof BasicModel model && model.getLockOwner() == null);
    }

    private static @Nullable ElementNode getSelectedElement(@NotNull AnActionEvent e) {
        return e.getData(StructureTreeViewKeys.SELECTED_ELEMENT_NODE);
    }
}
