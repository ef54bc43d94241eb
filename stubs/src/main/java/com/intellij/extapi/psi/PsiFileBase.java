// Stand-in for com.intellij.extapi.psi.PsiFileBase: a PSI file whose tree the parser definition of its language builds
// (its lexer and parser over the view provider's text).
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.PsiElementProcessor;

import org.jetbrains.annotations.NotNull;

public abstract class PsiFileBase extends ASTWrapperPsiElement implements PsiFile {
  private final FileViewProvider myViewProvider;

  protected PsiFileBase(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(parse(viewProvider, language));
    myViewProvider = viewProvider;
    ((PsiBuilderFactory.Node)getNode()).setPsi(this);
  }

  private static PsiBuilderFactory.Node parse(FileViewProvider viewProvider, Language language) {
    ParserDefinition definition = ParserDefinition.forLanguage(language);
    Project project = viewProvider.getManager().getProject();
    var builder = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(project), viewProvider.getContents());
    return (PsiBuilderFactory.Node)definition.createParser(project).parse(definition.getFileNodeType(), builder);
  }

  public @NotNull FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public Project getProject() {
    return myViewProvider.getManager().getProject();
  }

  @Override
  public PsiManager getManager() {
    return myViewProvider.getManager();
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public TextRange getTextRange() {
    return new TextRange(0, myViewProvider.getContents().length());
  }

  @Override
  public PsiElement findElementAt(int offset) {
    PsiBuilderFactory.Node node = ((PsiBuilderFactory.Node)getNode()).findLeafAt(offset);
    return node == getNode() ? null : node.getPsi();
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @Override
  public boolean processChildren(@NotNull PsiElementProcessor<? super PsiFileSystemItem> processor) {
    return true;
  }

  @Override
  public void checkSetName(String name) {
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return false;
  }

  @Override
  public boolean canNavigateToSource() {
    return false;
  }
}
