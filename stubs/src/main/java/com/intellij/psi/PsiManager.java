// Stand-in for the IntelliJ Platform's PsiManager: the project's PSI access point. One instance per project.
package com.intellij.psi;

import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiManager {
  private static final Key<PsiManager> KEY = Key.create("PsiManager");

  private final Project myProject;
  private final AtomicLong myModificationCount = new AtomicLong();
  private final Map<VirtualFile, CachedFile> myFiles = new WeakHashMap<>();

  protected PsiManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull PsiManager getInstance(@NotNull Project project) {
    synchronized (project) {
      PsiManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new PsiManager(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  /** @return the PSI of the file's current text (its document's), null if the file is not of a language with a parser */
  public @Nullable PsiFile findFile(@NotNull VirtualFile file) {
    Document document = file.isDirectory() ? null : FileDocumentManager.getInstance().getDocument(file);
    return document == null ? null : findFile(file, document.getText());
  }

  /**
   * @return the PSI of the file for the given text, built by the {@link ParserDefinition} of the file type's language;
   * the same PSI while the text and the PSI caches stay the same
   */
  public @Nullable PsiFile findFile(@NotNull VirtualFile file, @NotNull CharSequence text) {
    if (!(FileTypeRegistry.getInstance().getFileTypeByFile(file) instanceof LanguageFileType type)) return null;
    ParserDefinition definition = ParserDefinition.forLanguage(type.getLanguage());
    if (definition == null) return null;
    synchronized (myFiles) {
      CachedFile cached = myFiles.get(file);
      if (cached != null && cached.stamp == myModificationCount.get() && cached.text.contentEquals(text)) return cached.psi;
      PsiFile psi = definition.createFile(new FileViewProvider(this, file, text.toString()));
      myFiles.put(file, new CachedFile(text.toString(), myModificationCount.get(), psi));
      return psi;
    }
  }

  private record CachedFile(String text, long stamp, PsiFile psi) {
  }

  /** Forgets cached resolve results; counted as a PSI modification. */
  public void dropResolveCaches() {
    myModificationCount.incrementAndGet();
  }

  /** Forgets cached PSI; counted as a PSI modification. */
  public void dropPsiCaches() {
    myModificationCount.incrementAndGet();
  }

  public long getModificationCount() {
    return myModificationCount.get();
  }
}
