/*
 * Holds the element and token types that the lexer, the parser and the tree share. Code compares
 * these constants by identity, so each must exist exactly once. Factory turns a composite node
 * into its tree element by checking its type: FUNC_LITERAL becomes MongoFilterFuncLiteralImpl and
 * ITEM becomes MongoFilterItemImpl.
 */
package com.obriro.database.dialects.mongo.language.json.psi;

import com.obriro.database.dialects.mongo.language.json.MongoFilterElementType;
import com.obriro.database.dialects.mongo.language.json.MongoFilterTokenType;
import com.obriro.database.dialects.mongo.language.json.psi.impl.MongoFilterFuncLiteralImpl;
import com.obriro.database.dialects.mongo.language.json.psi.impl.MongoFilterItemImpl;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface MongoFilterTypes {
    IElementType FUNC_LITERAL = new MongoFilterElementType("FUNC_LITERAL");
    IElementType ITEM = new MongoFilterElementType("ITEM");
    IElementType COMMA = new MongoFilterTokenType("COMMA");
    IElementType FUNCTION_CLOSE = new MongoFilterTokenType("FUNCTION_CLOSE");
    IElementType FUNCTION_OPEN = new MongoFilterTokenType("FUNCTION_OPEN");
    IElementType IDENTIFIER = new MongoFilterTokenType("{FUNCTION_FIRST_LETTER}{FUNCTION_ANY_LETTER}*");
    IElementType NULL = new MongoFilterTokenType("NULL");
    IElementType NUMBER = new MongoFilterTokenType("NUMBER");
    IElementType OUTER_DATA = new MongoFilterTokenType("OUTER_DATA");
    IElementType STRING = new MongoFilterTokenType("STRING");

    class Factory {
        public static PsiElement createElement(ASTNode node) {
            IElementType type = node.getElementType();
            if (type == FUNC_LITERAL) {
                return new MongoFilterFuncLiteralImpl(node);
            } else if (type == ITEM) {
                return new MongoFilterItemImpl(node);
            }
            // Any other type, including every token type, fails here. A new composite type
            // therefore needs its own branch above.
            throw new AssertionError("Unknown element type: " + type);
        }
    }
}
