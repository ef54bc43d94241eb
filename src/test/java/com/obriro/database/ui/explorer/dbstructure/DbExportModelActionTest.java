package com.obriro.database.ui.explorer.dbstructure;

import com.obriro.database.ui.treeview.DbStructureTree;
import com.obriro.elements.service.view.CategoryNode;
import com.obriro.elements.service.view.ViewService;
import com.obriro.elements.utils.NodeUtils;
import com.obriro.elements.view.explorer.ExplorerTab;
import com.intellij.database.DbmsSupport;
import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static com.obriro.database.ui.treeview.DatabaseExplorerTest.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Export the Model (behind the licence): Save on the file name the chooser proposes writes the model there. */
class DbExportModelActionTest {

    @Test
    void saveOnTheProposedNameWritesTheModel() throws Exception {
        // the state the licence check would give, set before any toolbar asks for it
        Field fullMode = DbmsSupport.class.getDeclaredField("fullMode");
        fullMode.setAccessible(true);
        fullMode.set(null, true);
        Project project = open("export-model");
        h2DataSource(project, "h2 model", "CREATE TABLE T (ID INT PRIMARY KEY)");
        JTree solutions = ViewService.getInstance(project).getSolutionPanel().tree();
        Object dsNode = node(solutions.getModel(), solutions.getModel().getRoot(), "Data Source", "Global", "h2 model");
        DbStructureTree[] tree = new DbStructureTree[1];
        edt(() -> NodeUtils.exploreCategory((CategoryNode) dsNode, project, c -> tree[0] = (DbStructureTree) c));

        ExplorerTab tab = (ExplorerTab) SwingUtilities.getAncestorOfClass(ExplorerTab.class, tree[0]);
        edt(() -> Main.showFrame(project)); // the tab's toolbar follows the licence's state while shown, as the user sees it
        waitFor(() -> find(tab, AbstractButton.class, b -> "Export the Model...".equals(b.getToolTipText()) && b.isEnabled()) != null);
        new Thread(() -> {
            // the user clicks Save on the proposed name; a chooser still open after that is closed, failing the test
            JFileChooser chooser = null;
            for (int i = 0; i < 300 && chooser == null; i++) {
                sleep();
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog d && find(d.getContentPane(), JFileChooser.class) != null) {
                        chooser = find(d.getContentPane(), JFileChooser.class);
                    }
                }
            }
            JFileChooser shown = chooser;
            SwingUtilities.invokeLater(() -> find(shown, AbstractButton.class, b -> "Save".equals(b.getText())).doClick());
            for (int i = 0; i < 20; i++) sleep();
            SwingUtilities.invokeLater(shown::cancelSelection);
        }).start();
        edt(() -> find(tab, AbstractButton.class, b -> "Export the Model...".equals(b.getToolTipText())).doClick());
        Path file = Path.of(ProjectUtil.guessProjectDir(project).getPath(), "h2 model.json.gz");
        waitFor(() -> Files.exists(file));
        waitFor(() -> tree[0].getRoot().getModel().getLockOwner() == null);
        assertTrue(Files.size(file) > 0);
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
