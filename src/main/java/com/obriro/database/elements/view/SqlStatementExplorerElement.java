/*
 * Attaches one child node per reported SQL statement under each SQL file node. accept(ElementNode)
 * limits it to roled nodes from SqlFileStackElement, which createChildren then casts back to a
 * PsiFile. Statements are collected in a read action and looked up in the report, and only those
 * with report entries become nodes.
 */
package com.obriro.database.elements.view;

import com.obriro.database.elements.stack.SqlFileStackElement;
import com.obriro.database.util.PsiFileUtil;
import com.obriro.elements.ext.view.AbstractStructureNode;
import com.obriro.elements.psi.RoledPsiElement;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.view.DefaultRoledPsiNode;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.RoledPsiNode;
import com.obriro.elements.ui.HandleElement;
import com.obriro.elements.utils.Icons;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

public class SqlStatementExplorerElement extends AbstractStructureNode {

    /**
     * Maximum title length in characters, counting the trailing ellipsis.
     */
    private static final int MAX_TITLE_LENGTH = 200;

    @Override
    protected boolean accept(String role) {
        return false;
    }

    @Override
    public boolean accept(ElementNode parent) {
        // Matches only nodes whose roled element came from SqlFileStackElement, which lets
        // createChildren cast the node and its PSI safely.
        return parent instanceof RoledPsiNode rp && rp.getRoled().stack() instanceof SqlFileStackElement;
    }

    @Override
    public List<ElementNode> createChildren(ElementNode parent) {
        // The cast to DefaultRoledPsiNode relies on the parent having passed accept(ElementNode).
        RoledPsiElement rpe = ((DefaultRoledPsiNode) parent).getRoled();
        PsiFile sqlFile = ((PsiFile) rpe.psi());
        return collection(sqlFile);
    }

    @Override
    @ConfigTitle
    public String title() {
        return "Sql statement";
    }

    @Override
    public String tip() {
        return "Sql statement";
    }

    private List<ElementNode> collection(PsiFile sqlFile) {
        List<ElementNode> children = new ArrayList<>();
        // The PSI reads run inside a read action, and the list is filled from inside the lambda
        // before it is returned.
        ReadAction.run(() -> {
            var statements = PsiFileUtil.collectSqlStatements(sqlFile);
            statements.forEach(m -> {
                Set<RoledPsiElement> mr = report.getByElement(m);
                // Statements with no report entry are skipped. When several roled elements exist,
                // the one chosen is whichever comes first in the set's iteration order.
                if (mr != null && !mr.isEmpty()) children.add(new SqlStatementNode(mr.iterator().next()));
            });
        });
        return children;
    }

    public static class SqlStatementNode extends DefaultRoledPsiNode {

        public SqlStatementNode(RoledPsiElement pm) {
            super(pm);
        }

        @Override
        public Icon icon() {
            return Icons.DB_SQL_QUERY;
        }

        @Override
        public String title() {
            String text = getRoled().psi().getText();
            // A 250-character statement becomes its first 197 characters plus "...", which is
            // exactly 200 characters; text of 200 characters or fewer is returned unchanged.
            if (text.length() > MAX_TITLE_LENGTH) {
                return text.substring(0, MAX_TITLE_LENGTH - 3) + "...";
            }
            return text;
        }

        @Override
        public HandleElement appendix() {
            // Statement nodes show no appendix element.
            return null;
        }

    }

}
