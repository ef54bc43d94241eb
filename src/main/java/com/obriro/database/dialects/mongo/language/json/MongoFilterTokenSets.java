package com.obriro.database.dialects.mongo.language.json;

import com.obriro.database.dialects.mongo.language.json.psi.MongoFilterTypes;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.TokenSet;

public final class MongoFilterTokenSets {
    /** Tokens whose runs the lexer joins into one token: the JSON around the constructors and whitespace */
    public static final TokenSet TOKEN_MERGED = TokenSet.create(MongoFilterTypes.OUTER_DATA, TokenType.WHITE_SPACE);

    private MongoFilterTokenSets() {
    }
}
