/*
 * Builds a tree level of SQL file nodes under a category node. createChildren takes the report
 * entries for the parent's category and keeps those produced by SqlFileStackElement. It wraps each
 * one in a node titled with the file name, and each node is allowed to hold children so statement
 * nodes can be attached below it.
 */
package com.obriro.database.elements.view;

import com.obriro.database.elements.stack.SqlFileStackElement;
import com.obriro.elements.ext.view.DefaultFrameElement;
import com.obriro.elements.psi.RoledPsiElement;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.view.CategoryNode;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.utils.Formats;
import com.obriro.elements.utils.Icons;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class SqlFileFrameElement extends DefaultFrameElement {

    public static class SqlFileElementNode extends DefaultFrameElementNode {

        public SqlFileElementNode(RoledPsiElement psiElement) {
            super(psiElement);
        }

        @Override
        public String title() {
            // The cast holds because createChildren builds these nodes only from entries produced
            // by SqlFileStackElement, whose PSI is a PsiFile.
            var pf = ((PsiFile) (psi.psi()));
            // The file name is escaped as plain text first and then wrapped as HTML.
            return Formats.html(Formats.plain(pf.getVirtualFile().getName()));
        }

        @Override
        public Icon icon() {
            return Icons.FILE;
        }

    }

    @Override
    public List<ElementNode> createChildren(ElementNode parent) {
        List<ElementNode> children = new ArrayList<>();
        // parent must be a CategoryNode; its category is used as the role for the report lookup.
        report.getByRole(((CategoryNode) parent).getCategory()).forEach(rpe -> {
            if (rpe.stack() instanceof SqlFileStackElement) children.add(new SqlFileElementNode(rpe));
        });
        // Allowing children lets SqlStatementExplorerElement attach statement nodes beneath each
        // file.
        children.forEach(n -> n.setAllowsChildren(true));
        return children;
    }

    @Override
    @ConfigTitle
    public String title() {
        return ".sql file";
    }

    @Override
    public String tip() {
        return ".sql file reference";
    }

}
