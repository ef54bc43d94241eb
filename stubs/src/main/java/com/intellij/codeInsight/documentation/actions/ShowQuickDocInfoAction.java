// Stand-in for the IntelliJ Platform's ShowQuickDocInfoAction (Ctrl+Q, View > Quick Documentation): asks the
// platform.backend.documentation.psiTargetProvider extensions for the PSI element of the data context and shows
// the documentation HTML in a popup.
package com.intellij.codeInsight.documentation.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.platform.backend.documentation.DocumentationResult;
import com.intellij.platform.backend.documentation.DocumentationTarget;
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider;
import com.intellij.psi.PsiElement;

import javax.swing.*;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

public class ShowQuickDocInfoAction extends AnAction {
    private static final ExtensionPointName<PsiDocumentationTargetProvider> EP =
            ExtensionPointName.create("com.intellij.platform.backend.documentation.psiTargetProvider");

    public ShowQuickDocInfoAction() {
        super("Quick Documentation");
    }

    /** The documentation HTML the providers give for the element, or null. */
    private static String documentation(PsiElement element) {
        for (PsiDocumentationTargetProvider p : EP.getExtensionList()) {
            DocumentationTarget t = p.documentationTarget(element, null);
            DocumentationResult r = t == null ? null : t.computeDocumentation();
            if (r != null) return r.html();
        }
        return null;
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(e.getData(CommonDataKeys.PSI_ELEMENT) instanceof PsiElement);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        String html = documentation((PsiElement) e.getData(CommonDataKeys.PSI_ELEMENT));
        Component c = e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT);
        if (html == null || c == null) return;
        JEditorPane pane = new JEditorPane("text/html", "<html><body>" + html + "</body></html>");
        pane.setEditable(false);
        JScrollPane scroll = new JScrollPane(pane);
        scroll.setPreferredSize(new Dimension(520, 260));
        JPopupMenu popup = new JPopupMenu();
        popup.add(scroll);
        Rectangle at = c instanceof JTree t && t.getSelectionPath() != null ? t.getPathBounds(t.getSelectionPath()) : new Rectangle(0, 0, 0, c.getHeight());
        popup.show(c, at.x, at.y + at.height);
    }
}
