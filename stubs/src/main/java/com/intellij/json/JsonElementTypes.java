// Stand-in for com.intellij.json.JsonElementTypes: the token and node types of the JSON language.
package com.intellij.json;

import com.intellij.psi.tree.IElementType;

public interface JsonElementTypes {
  IElementType DOUBLE_QUOTED_STRING = new IElementType("DOUBLE_QUOTED_STRING", null);
}
