// Stand-in for com.intellij.lang.parser.GeneratedParserUtilBase: the runtime of Grammar-Kit parsers (sections, guards, tokens).
package com.intellij.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class GeneratedParserUtilBase {
  public static final int _NONE_ = 0x0;
  public static final int _COLLAPSE_ = 0x1;
  private static final int MAX_RECURSION_LEVEL = 1000;

  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  public static final Parser TRUE_CONDITION = (builder, level) -> true;

  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
    return builder;
  }

  public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
    if (level > MAX_RECURSION_LEVEL) {
      builder.error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
      return false;
    }
    return true;
  }

  public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int position) {
    if (position == current_position_(builder)) {
      builder.error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
      return false;
    }
    return true;
  }

  public static int current_position_(PsiBuilder builder) {
    return builder.getCurrentOffset();
  }

  public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
    return builder.getTokenType() == token;
  }

  public static boolean consumeToken(PsiBuilder builder, IElementType token) {
    if (builder.getTokenType() != token) return false;
    builder.advanceLexer();
    return true;
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder) {
    return builder.mark();
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, String frameName) {
    return builder.mark();
  }

  /** The marker of a section that knows the element type it is done with. */
  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, String frameName) {
    return new Section(builder.mark(), elementType);
  }

  public static void exit_section_(PsiBuilder builder, PsiBuilder.Marker marker, IElementType elementType, boolean result) {
    if (!result) marker.rollbackTo();
    else if (elementType != null) marker.done(elementType);
    else marker.drop();
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, boolean result, boolean pinned, Parser eatMore) {
    exit_section_(builder, level, marker, ((Section)marker).elementType, result, pinned, eatMore);
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, IElementType elementType, boolean result,
                                   boolean pinned, Parser eatMore) {
    PsiBuilder.Marker inner = marker instanceof Section section ? section.marker : marker;
    if (level == 0 && elementType != null) {
      // the root takes the whole text: what the grammar did not read is an error
      if (!builder.eof()) {
        builder.error("Unexpected text");
        while (!builder.eof()) builder.advanceLexer();
      }
      inner.done(elementType);
      return;
    }
    exit_section_(builder, inner, elementType, result || pinned);
  }

  private record Section(PsiBuilder.Marker marker, IElementType elementType) implements PsiBuilder.Marker {
    @Override
    public void done(IElementType type) {
      marker.done(type);
    }

    @Override
    public void drop() {
      marker.drop();
    }

    @Override
    public void rollbackTo() {
      marker.rollbackTo();
    }
  }
}
