// Stand-in for com.intellij.lang.PsiBuilderFactory: a PsiBuilder over a lexer's tokens (whitespace skipped) whose done
// markers become the composite nodes of a tree of ASTNodes; the PSI of a composite node comes from the parser definition.
package com.intellij.lang;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PsiBuilderFactory {
  private static final PsiBuilderFactory INSTANCE = new PsiBuilderFactory();

  public static PsiBuilderFactory getInstance() {
    return INSTANCE;
  }

  public PsiBuilder createBuilder(ParserDefinition definition, Lexer lexer, CharSequence text) {
    return new Builder(definition, lexer, text);
  }

  private static final class Builder implements PsiBuilder {
    private final ParserDefinition definition;
    private final CharSequence text;
    private final List<IElementType> types = new ArrayList<>();
    private final List<int[]> ranges = new ArrayList<>();
    private final List<Mark> marks = new ArrayList<>();
    private int current;

    Builder(ParserDefinition definition, Lexer lexer, CharSequence text) {
      this.definition = definition;
      this.text = text;
      for (lexer.start(text); lexer.getTokenType() != null; lexer.advance()) {
        types.add(lexer.getTokenType());
        ranges.add(new int[]{lexer.getTokenStart(), lexer.getTokenEnd()});
      }
    }

    private int skip() {
      while (current < types.size() && types.get(current) == TokenType.WHITE_SPACE) current++;
      return current;
    }

    @Override
    public IElementType getTokenType() {
      return skip() < types.size() ? types.get(current) : null;
    }

    @Override
    public void advanceLexer() {
      if (skip() < types.size()) current++;
    }

    @Override
    public boolean eof() {
      return getTokenType() == null;
    }

    @Override
    public int getCurrentOffset() {
      return skip() < types.size() ? ranges.get(current)[0] : text.length();
    }

    @Override
    public Marker mark() {
      Mark m = new Mark(skip());
      marks.add(m);
      return m;
    }

    @Override
    public void error(String message) {
    }

    /** The first marker made is the root: it takes the whole text; the other done markers nest by their token ranges. */
    @Override
    public ASTNode getTreeBuilt() {
      Node root = new Node(this, marks.getFirst().type, 0, types.size(), false);
      List<Mark> done = new ArrayList<>(marks.subList(1, marks.size()));
      done.removeIf(m -> m.type == null);
      done.sort(Comparator.<Mark>comparingInt(m -> m.start).thenComparing(m -> -m.end));
      List<Node> all = new ArrayList<>(List.of(root));
      for (Mark m : done) all.add(new Node(this, m.type, m.start, m.end, false));
      // whitespace stays out of the tree, as if bound to the nodes around it
      for (int i = 0; i < types.size(); i++) if (types.get(i) != TokenType.WHITE_SPACE) all.add(new Node(this, types.get(i), i, i + 1, true));
      for (Node node : all.subList(1, all.size())) {
        Node parent = root;
        for (boolean deeper = true; deeper; ) {
          deeper = false;
          for (Node child : parent.children) {
            if (!child.leaf() && child.start <= node.start && node.end <= child.end && child != node) {
              parent = child;
              deeper = true;
              break;
            }
          }
        }
        node.parent = parent;
        parent.children.add(node);
      }
      for (Node node : all) node.children.sort(Comparator.comparingInt(n -> n.start));
      return root;
    }

    private final class Mark implements Marker {
      final int start;
      int end;
      IElementType type;

      Mark(int start) {
        this.start = start;
      }

      @Override
      public void done(IElementType type) {
        int e = current;
        while (e > start && types.get(e - 1) == TokenType.WHITE_SPACE) e--;
        this.end = e;
        this.type = type;
      }

      @Override
      public void drop() {
        marks.remove(this);
      }

      @Override
      public void rollbackTo() {
        current = start;
        marks.subList(marks.indexOf(this), marks.size()).clear();
      }
    }
  }

  /** A node of the tree: the tokens [start, end) of its builder. */
  public static final class Node implements ASTNode {
    private final Builder builder;
    private final IElementType type;
    final int start;
    final int end;
    private final boolean leaf;
    Node parent;
    final List<Node> children = new ArrayList<>();
    private PsiElement psi;

    Node(Builder builder, IElementType type, int start, int end, boolean leaf) {
      this.builder = builder;
      this.type = type;
      this.start = start;
      this.end = end;
      this.leaf = leaf;
    }

    boolean leaf() {
      return leaf;
    }

    public int getStartOffset() {
      return parent == null ? 0 : start < builder.types.size() ? builder.ranges.get(start)[0] : builder.text.length();
    }

    public int getEndOffset() {
      return parent == null ? builder.text.length() : end > start ? builder.ranges.get(end - 1)[1] : getStartOffset();
    }

    /** @return the deepest node whose text holds the offset */
    public Node findLeafAt(int offset) {
      for (Node child : children) {
        if (child.getStartOffset() <= offset && offset < child.getEndOffset()) return child.findLeafAt(offset);
      }
      return this;
    }

    public void setPsi(PsiElement psi) {
      this.psi = psi;
    }

    @Override
    public IElementType getElementType() {
      return type;
    }

    @Override
    public String getText() {
      return builder.text.subSequence(getStartOffset(), getEndOffset()).toString();
    }

    @Override
    public ASTNode getTreeParent() {
      return parent;
    }

    @Override
    public ASTNode[] getChildren(TokenSet filter) {
      return children.stream().filter(c -> filter == null || filter.contains(c.type)).toArray(ASTNode[]::new);
    }

    @Override
    public PsiElement getPsi() {
      if (psi == null) psi = leaf ? new ASTWrapperPsiElement(this) : builder.definition.createElement(this);
      return psi;
    }

    @Override
    public String toString() {
      return type + "(" + getStartOffset() + "," + getEndOffset() + ")";
    }
  }
}
