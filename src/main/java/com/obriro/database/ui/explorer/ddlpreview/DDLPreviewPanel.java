/*
 * Panel that holds a read-only editor with the given DDL text below a toolbar carrying the
 * OpenDDLInEditor action. view can be called again: each call releases the previous editor, then
 * creates a new document and a viewer editor typed as GigaSql or plain text. The node passed to
 * view is published to data-context lookups under the structure-tree selection key, so the toolbar
 * action, targeted at this panel, can find the node the DDL came from. dispose releases the
 * current editor.
 */
package com.obriro.database.ui.explorer.ddlpreview;

import com.obriro.database.ui.treeview.StructureTreeViewKeys;
import com.obriro.database.util.GigaSql;
import com.obriro.elements.service.view.ElementNode;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DDLPreviewPanel extends JBPanel<DDLPreviewPanel> implements Disposable, UiDataProvider {

    private final Project project;
    private Editor editor;
    /**
     * Node whose DDL is shown. It may be null, and it is what uiDataSnapshot hands out.
     */
    private ElementNode element;

    public DDLPreviewPanel(@NotNull Project project) {
        super(new BorderLayout());
        this.project = project;
        this.setBorder(BorderFactory.createEmptyBorder());
    }

    public void view(@NotNull String doc, @Nullable ElementNode element) {
        this.element = element;
        // An existing editor must be released before it is replaced, otherwise EditorFactory keeps
        // it registered after it leaves the panel.
        if (editor != null) {
            disposeEditor();
        }
        Document d = EditorFactory.getInstance().createDocument(doc);
        // The last argument creates a viewer, so the text cannot be edited; the file type only
        // drives highlighting.
        editor = EditorFactory.getInstance().createEditor(d, project, GigaSql.getGigaSqlFileTypeOrPlainText(), true);
        EditorSettings se = editor.getSettings();
        se.setLineNumbersShown(true);
        se.setLineMarkerAreaShown(false);
        se.setFoldingOutlineShown(false);
        se.setRightMarginShown(false);
        // With no extra lines, columns or page at the bottom, the scroll area matches the size of
        // the DDL itself.
        se.setAdditionalLinesCount(0);
        se.setAdditionalColumnsCount(0);
        se.setAdditionalPageAtBottom(false);
        ((EditorEx) editor).setCaretVisible(false);
        ((EditorEx) editor).setVerticalScrollbarVisible(true);
        ((EditorEx) editor).setHorizontalScrollbarVisible(true);
        add(editor.getComponent(), BorderLayout.CENTER);
        add(createActionBar(), BorderLayout.NORTH);
    }

    private JComponent createActionBar() {
        DefaultActionGroup group = new DefaultActionGroup();
        group.add(ActionManager.getInstance().getAction("OpenDDLInEditor"));
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("DDLPreviewPanel", group, true);
        // Targeting this panel makes the toolbar's action context come from uiDataSnapshot below.
        toolbar.setTargetComponent(this);
        return toolbar.getComponent();
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink dataSink) {
        // This is the same key DbReloadItemAction reads its selected node from, so actions looking
        // at that key see the previewed node.
        dataSink.set(StructureTreeViewKeys.SELECTED_ELEMENT_NODE, element);
    }

    @Override
    public void dispose() {
        disposeEditor();
    }

    private void disposeEditor() {
        // Guards against dispose running before view has ever created an editor.
        if (editor != null) {
            remove(editor.getComponent());
            EditorFactory.getInstance().releaseEditor(editor);
        }
    }
}
