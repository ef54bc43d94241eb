/*
 * Explorer variant of the SQL file view, placed in the "Explorer" group. It builds the same file
 * nodes as its parent class, using a subclass whose comparator orders children by their position
 * in the source text.
 */
package com.obriro.database.elements.view;

import com.obriro.database.elements.stack.SqlFileStackElement;
import com.obriro.elements.psi.RoledPsiElement;
import com.obriro.elements.service.config.ConfigGroup;
import com.obriro.elements.service.config.ConfigTitle;
import com.obriro.elements.service.view.CategoryNode;
import com.obriro.elements.service.view.ElementNode;
import com.obriro.elements.service.view.PsiNode;
import com.obriro.elements.service.view.RoledPsiNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SqlFileFrameExplorerElement extends SqlFileFrameElement {

    public static class ExplorerFileElementNode extends SqlFileElementNode {

        public ExplorerFileElementNode(RoledPsiElement psiElement) {
            super(psiElement);
        }

        @Override
        @ConfigGroup
        public String group() {
            return "Explorer";
        }

        @Override
        public Comparator<ElementNode> comparator() {
            // Roled and plain PSI nodes compare by text offset, and anything else compares by
            // title. For example, statements at offsets 0 and 120 are listed in that order,
            // whatever their text.
            return (o1, o2) -> {
                // RoledPsiNode is tested first, so a pair of roled nodes is always ordered by
                // their roled PSI, even if they are also PsiNodes.
                if (o1 instanceof RoledPsiNode r1 && o2 instanceof RoledPsiNode r2) {
                    return Integer.compare(r1.getRoled().psi().getTextOffset(), r2.getRoled().psi().getTextOffset());
                } else if (o1 instanceof PsiNode p1 && o2 instanceof PsiNode p2) {
                    return Integer.compare(p1.getPsi().getTextOffset(), p2.getPsi().getTextOffset());
                } else return o1.title().compareTo(o2.title());
            };
        }

    }

    @Override
    public List<ElementNode> createChildren(ElementNode parent) {
        List<ElementNode> children = new ArrayList<>();
        report.getByRole(((CategoryNode) parent).getCategory()).forEach(rpe -> {
            // Same filtering as the parent class, but it creates explorer nodes so the
            // offset-based comparator applies.
            if (rpe.stack() instanceof SqlFileStackElement) children.add(new ExplorerFileElementNode(rpe));
        });
        children.forEach(n -> n.setAllowsChildren(true));
        return children;
    }

    @Override
    @ConfigTitle
    public String title() {
        return "Explorer .sql file";
    }

    @Override
    public String tip() {
        return "Explorer .sql file reference";
    }

    @ConfigGroup
    @Override
    public String group() {
        return "Explorer";
    }

}
