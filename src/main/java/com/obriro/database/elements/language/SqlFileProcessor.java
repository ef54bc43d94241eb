/*
 * Tells the file scan where to look and what to extract for SQL. It searches from one root above
 * the project file and excludes nothing. Only files that GigaSql recognizes are accepted, and each
 * one is turned into its SQL statements followed by the file itself.
 */
package com.obriro.database.elements.language;

import com.obriro.database.util.GigaSql;
import com.obriro.database.util.PsiFileUtil;
import com.obriro.elements.service.language.FileProcessor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SqlFileProcessor implements FileProcessor {

    @Override
    public List<VirtualFile> include(Project project) {
        var pf = project.getProjectFile();
        // The single search root is the grandparent directory of the project file; a project
        // without a project file yields an empty list, so nothing is scanned.
        return pf == null ? List.of() : List.of(project.getProjectFile().getParent().getParent());
    }

    @Override
    public List<VirtualFile> exclude(Project project) {
        return List.of();
    }

    @Override
    public boolean accept(VirtualFile file) {
        return GigaSql.isGigaSqlFile(file);
    }

    @Override
    public List<PsiElement> elements(VirtualFile file, PsiManager manager) {
        PsiFile psiFile = manager.findFile(file);
        // Statements are copied into a mutable ArrayList because the file element is appended
        // next.
        List<PsiElement> list = PsiFileUtil.collectSqlStatements(psiFile).stream().map(e -> (PsiElement) e).collect(Collectors.toCollection(ArrayList::new));
        // The file is added after its statements, so it is always the last entry.
        list.add(psiFile);
        return list;
    }

}
