// Stand-in for the GIGA-SQL language plugin's parser: a file is split into statements at ';' (outside strings and
// comments); a statement's leaves are tokens, '?' and ':name' are parameters.
package com.obriro.gigasql;

import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.tree.IFileElementType;
import com.obriro.database.api.psi.ExecutableSqlStatement;
import com.obriro.database.api.psi.ExecutableSqlStatementParameter;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GigaSqlParserDefinition implements ParserDefinition {
  private static final IFileElementType FILE = new IFileElementType(GigaSqlLanguage.INSTANCE);

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    SqlFile file = new SqlFile(viewProvider);
    String text = viewProvider.getContents().toString();
    int start = 0;
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == ';') {
        Statement statement = statement(file, text, start, i);
        if (statement != null) file.add(statement);
        start = i + 1;
      }
      else i = skip(text, i) - 1;
    }
    return file;
  }

  /** @return the end of the string literal, quoted name or comment starting at i, else i + 1 */
  private static int skip(String text, int i) {
    char c = text.charAt(i);
    if (c == '\'' || c == '"') {
      int end = text.indexOf(c, i + 1);
      return end < 0 ? text.length() : end + 1;
    }
    if (text.startsWith("--", i)) {
      int end = text.indexOf('\n', i);
      return end < 0 ? text.length() : end;
    }
    if (text.startsWith("/*", i)) {
      int end = text.indexOf("*/", i + 2);
      return end < 0 ? text.length() : end + 2;
    }
    return i + 1;
  }

  private static Statement statement(SqlFile file, String text, int start, int end) {
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    Statement statement = new Statement(file, start, end);
    boolean code = false;
    for (int i = start; i < end; ) {
      char c = text.charAt(i);
      int next = skip(text, i);
      boolean comment = text.startsWith("--", i) || text.startsWith("/*", i);
      code |= !comment && !Character.isWhitespace(c);
      boolean param = c == '?';
      if (Character.isWhitespace(c)) {
        while (next < end && Character.isWhitespace(text.charAt(next))) next++;
      }
      else if (Character.isJavaIdentifierPart(c)) {
        while (next < end && Character.isJavaIdentifierPart(text.charAt(next))) next++;
      }
      else if (c == ':' && next < end && Character.isJavaIdentifierStart(text.charAt(next)) && (i == 0 || text.charAt(i - 1) != ':')) {
        while (next < end && Character.isJavaIdentifierPart(text.charAt(next))) next++;
        param = true;
      }
      next = Math.min(next, end);
      statement.add(param ? new Parameter(statement, i, next) : new Element(statement, i, next));
      i = next;
    }
    return code ? statement : null;
  }

  /** A node of a GIGA-SQL file: a range of its text. */
  public static class Element extends UserDataHolderBase implements NavigatablePsiElement {
    final Element parent;
    final int start;
    final int end;
    final List<Element> children = new ArrayList<>();
    int index;

    Element(Element parent, int start, int end) {
      this.parent = parent;
      this.start = start;
      this.end = end;
    }

    void add(Element child) {
      child.index = children.size();
      children.add(child);
    }

    SqlFile file() {
      return parent.file();
    }

    @Override
    public @NotNull Project getProject() {
      return getManager().getProject();
    }

    @Override
    public @NotNull Language getLanguage() {
      return GigaSqlLanguage.INSTANCE;
    }

    @Override
    public PsiManager getManager() {
      return file().provider.getManager();
    }

    @Override
    public PsiElement getParent() {
      return parent;
    }

    @Override
    public PsiElement @NotNull [] getChildren() {
      return children.toArray(PsiElement.EMPTY_ARRAY);
    }

    @Override
    public PsiElement getFirstChild() {
      return children.isEmpty() ? null : children.getFirst();
    }

    @Override
    public PsiElement getNextSibling() {
      return parent == null || index + 1 >= parent.children.size() ? null : parent.children.get(index + 1);
    }

    @Override
    public PsiElement getPrevSibling() {
      return parent == null || index == 0 ? null : parent.children.get(index - 1);
    }

    @Override
    public PsiFile getContainingFile() {
      return file();
    }

    @Override
    public TextRange getTextRange() {
      return new TextRange(start, end);
    }

    @Override
    public String getText() {
      return file().provider.getContents().subSequence(start, end).toString();
    }

    /** Valid while the file's PSI is the current one. */
    @Override
    public boolean isValid() {
      SqlFile file = file();
      return file.provider.getManager().findFile(file.provider.getVirtualFile()) == file;
    }

    @Override
    public boolean isWritable() {
      return true;
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
      visitor.visitElement(this);
    }

    @Override
    public void acceptChildren(@NotNull PsiElementVisitor visitor) {
      children.forEach(c -> c.accept(visitor));
    }

    @Override
    public void delete() {
      throw new UnsupportedOperationException();
    }

    @Override
    public Icon getIcon(int flags) {
      return null;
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

    @Override
    public String toString() {
      return getClass().getSimpleName() + getTextRange();
    }
  }

  public static final class Statement extends Element implements ExecutableSqlStatement {
    Statement(Element parent, int start, int end) {
      super(parent, start, end);
    }
  }

  public static final class Parameter extends Element implements ExecutableSqlStatementParameter {
    Parameter(Element parent, int start, int end) {
      super(parent, start, end);
    }
  }

  public static final class SqlFile extends Element implements PsiFile {
    final FileViewProvider provider;

    SqlFile(FileViewProvider provider) {
      super(null, 0, provider.getContents().length());
      this.provider = provider;
    }

    @Override
    SqlFile file() {
      return this;
    }

    @Override
    public PsiElement findElementAt(int offset) {
      Element e = this;
      for (boolean found = true; found; ) {
        found = false;
        for (Element child : e.children) {
          if (child.start <= offset && offset < child.end) {
            e = child;
            found = true;
            break;
          }
        }
      }
      return e == this ? null : e;
    }

    @Override
    public boolean isDirectory() {
      return false;
    }

    @Override
    public VirtualFile getVirtualFile() {
      return provider.getVirtualFile();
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
  }
}
