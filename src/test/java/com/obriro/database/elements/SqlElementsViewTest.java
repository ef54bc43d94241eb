package com.obriro.database.elements;

import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.ViewService;
import com.intellij.idea.Main;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.edt;
import static com.obriro.database.ui.treeview.DatabaseExplorerTest.node;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered SQL language, stack and view providers as the elements plugin joins them: the project's .sql files
 * under "Sql files" in Solutions, their statements as children in text order; a double click opens the statement.
 */
class SqlElementsViewTest {
    @Test
    void sqlFilesAndStatementsInSolutionsOpenAtTheStatement(@TempDir Path dir) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("project/.idea")).getParent();
        Files.writeString(folder.resolve(".idea/misc.xml"), "<project version=\"4\"/>");
        Files.writeString(Files.createDirectories(folder.resolve("sql")).resolve("b.sql"),
                          "SELECT 1;\n-- two\nUPDATE t SET a = ';';\nDELETE FROM t");
        Files.writeString(folder.resolve("a.sql"), "SELECT 'x';");
        Files.writeString(folder.resolve("notes.txt"), "SELECT 3;");
        System.setProperty("idea.config.path", dir.resolve("config").toString());
        Project project = Main.openProject(folder);
        edt(() -> ToolWindowManager.getInstance(project).getToolWindow("Explorer"));
        JTree tree = ViewService.getInstance(project).getSolutionPanel().tree();
        TreeModel model = tree.getModel();
        Object files = node(model, model.getRoot(), "Sql files");
        assertEquals(List.of("<html>a.sql</html>", "<html>b.sql</html>"), titles(model, files));
        Object b = node(model, files, "b.sql");
        assertEquals(List.of("SELECT 1", "-- two\nUPDATE t SET a = ';'", "DELETE FROM t"), titles(model, b));

        edt(() -> {
            TreePath path = new TreePath(((DefaultTreeModel) model).getPathToRoot((ElementNode) model.getChild(b, 1)));
            tree.expandPath(path.getParentPath());
            Rectangle r = tree.getPathBounds(path);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
        });
        var editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        assertEquals("b.sql", editor.getVirtualFile().getName());
        assertEquals(10, editor.getCaretModel().getOffset());
    }

    private static List<String> titles(TreeModel model, Object parent) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < model.getChildCount(parent); i++) titles.add(((ElementNode) model.getChild(parent, i)).title());
        return titles;
    }
}
