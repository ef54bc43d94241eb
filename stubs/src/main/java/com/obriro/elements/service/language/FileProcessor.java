// Stand-in for the elements plugin's FileProcessor: which files of a project a language facade scans.
package com.obriro.elements.service.language;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import java.util.List;

public interface FileProcessor {
  List<VirtualFile> include(Project project);

  List<VirtualFile> exclude(Project project);

  boolean accept(VirtualFile file);

  List<PsiElement> elements(VirtualFile file, PsiManager manager);
}
