// Stand-in for com.intellij.json.JsonElementTypes: the token and node types of the JSON language.
package com.intellij.json;

import com.intellij.psi.tree.IElementType;

public interface JsonElementTypes {
  IElementType DOUBLE_QUOTED_STRING = new IElementType("DOUBLE_QUOTED_STRING", JsonLanguage.INSTANCE);
  IElementType SINGLE_QUOTED_STRING = new IElementType("SINGLE_QUOTED_STRING", JsonLanguage.INSTANCE);
  /** A number, a word or any other character outside strings */
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", JsonLanguage.INSTANCE);
  IElementType OBJECT = new IElementType("OBJECT", JsonLanguage.INSTANCE);
  IElementType ARRAY = new IElementType("ARRAY", JsonLanguage.INSTANCE);
  IElementType PROPERTY = new IElementType("PROPERTY", JsonLanguage.INSTANCE);
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", JsonLanguage.INSTANCE);
  IElementType REFERENCE_EXPRESSION = new IElementType("REFERENCE_EXPRESSION", JsonLanguage.INSTANCE);
}
