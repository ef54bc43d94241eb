/*
 * Opens generated DDL for a selected model element in an in-memory editor. Each such file is
 * tagged with its data source id and object path, so asking again focuses the existing tab instead
 * of opening a duplicate. actionPerformed resolves the tree node, checks that DdlUtil can produce
 * DDL, builds it, and searches the open editors. If none matches, it creates an OpenDdlFile linked
 * to the data source's default session. update disables the action when nothing is selected and
 * hides it for tree items that cannot produce DDL.
 */
package com.obriro.database.execution.actions;

import com.obriro.database.execution.ui.editor.OpenDdlFile;
import com.obriro.database.execution2.DatabaseSession;
import com.obriro.database.execution2.DatabaseSessionManager;
import com.obriro.database.model.basic.BasicElement;
import com.obriro.database.ui.treeview.DbItemElementNode;
import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.database.util.DdlUtil;
import com.obriro.database.util.GigaSql;
import com.obriro.database.util.TreeViewUtil;
import com.obriro.elements.service.view.ElementNode;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.ObjectPathUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class OpenDDLInEditorAction extends BackgroundAction {
    /**
     * User-data keys set on files this action creates. Together, the data source id and the object
     * path identify an open DDL tab.
     */
    private static final Key<ObjectPath> OBJECT_PATH = new Key<>("OBJECT_PATH");
    private static final Key<String> DS_UNIQUE_ID = new Key<>("DS_UNIQUE_ID");

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        final Project project = e.getProject();
        if (project == null) {
            return;
        }

        ElementNode treeNode = e.getData(StructureTreeViewKeys.SELECTED_ELEMENT_NODE);
        if (treeNode == null) {
            return;
        }

        Pair<BasicElement, RawDataSource> pair = TreeViewUtil.resolveModelElement(treeNode);
        BasicElement element = pair.getFirst();
        RawDataSource dataSource = pair.getSecond();
        if (element != null && dataSource != null) {

            // Elements that DdlUtil cannot describe end the action silently.
            if (DdlUtil.canCreateDdL(element) == false) {
                return;
            }
            String ddl = DdlUtil.createDdL(element);
            // If the generated DDL is empty, no editor is opened.
            if (ddl.isEmpty() == false) {

                ObjectPath path = ObjectPathUtil.pathToRoot(element);
                String uniqueId = dataSource.getUniqueId();

                for (FileEditor editor : FileEditorManager.getInstance(project).getAllEditors()) {
                    VirtualFile opened = editor.getFile();
                    // Only light files are checked. A file without these keys returns null user
                    // data, so equals gives false and that file never matches.
                    if (opened instanceof LightVirtualFile) {
                        boolean sameDS = uniqueId.equals(opened.getUserData(DS_UNIQUE_ID));
                        boolean samePath = path.equals(opened.getUserData(OBJECT_PATH));
                        if (sameDS && samePath) {
                            FileEditorManager.getInstance(project).openFile(editor.getFile(), true);
                            return;
                        }
                    }
                }

                // The DBMS is read from the root of the element's model. requireNonNull throws if
                // the element has no model.
                Dbms dbms = Objects.requireNonNull(element.getModel()).getRoot().getDbms();
                DatabaseDialect databaseDialect = DatabaseDialect.EP.forDbms(dbms);
                // The tab name is the qualified name, then ": ", then the presentable name of the
                // path's kind.
                String fileName = databaseDialect.getQualifiedName(element, false)
                        + ": " + path.kind.getPresentableName();
                LightVirtualFile file = new OpenDdlFile(fileName, GigaSql.getGigaSqlFileTypeOrPlainText(), ddl);
                file.putUserData(DS_UNIQUE_ID, uniqueId);
                file.putUserData(OBJECT_PATH, path);

                DatabaseSessionManager sessionManager = DatabaseSessionManager.getInstance(project);
                DatabaseSession session = sessionManager.getDefaultSessionByDataSourceId(dataSource.getUniqueId());
                // Links the new file to the data source's default session before the file is
                // opened.
                sessionManager.setFileAssociation(session, file);
                FileEditorManager.getInstance(project).openFile(file, true);
            }
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        ElementNode selectedElement = e.getData(StructureTreeViewKeys.SELECTED_ELEMENT_NODE);
        // This only disables the action. Visibility is left as it is, and the check below still
        // runs.
        if (selectedElement == null) {
            e.getPresentation().setEnabled(false);
        }

        // Hides only DbItemElementNode selections that cannot produce DDL. Other node types stay
        // visible, and for them actionPerformed does its own canCreateDdL check.
        if (selectedElement instanceof DbItemElementNode dbItemElementNode
                && DdlUtil.canCreateDdL(dbItemElementNode.getDbItem()) == false) {
            e.getPresentation().setVisible(false);
        }
    }
}
