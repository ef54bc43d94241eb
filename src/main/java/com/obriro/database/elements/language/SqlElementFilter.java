/*
 * Resolves any PSI element to the executable SQL statement it belongs to. mark accepts only a
 * statement itself, while normal and anchor walk up the parent chain to the nearest enclosing
 * statement. They return null when no statement encloses the element.
 */
package com.obriro.database.elements.language;

import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.elements.service.language.ElementFilter;
import com.intellij.psi.PsiElement;

public class SqlElementFilter implements ElementFilter {

    @Override
    public PsiElement mark(PsiElement element) {
        if (element instanceof ExecutableSqlStatement) return element;
        return null;
    }

    @Override
    public PsiElement normal(PsiElement pe) {
        if (pe instanceof ExecutableSqlStatement) return pe;
        PsiElement parent = pe.getParent();
        // The walk stops at the tree root, where getParent yields null, so an element outside any
        // statement resolves to null.
        while (parent != null) {
            if (parent instanceof ExecutableSqlStatement) return parent;
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    public PsiElement anchor(PsiElement pe) {
        return normal(pe);
    }


}
