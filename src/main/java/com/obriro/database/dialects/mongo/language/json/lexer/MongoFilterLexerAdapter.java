/*
 * Builds the lexer that the editor uses by wrapping MongoFilterLexer in a FlexAdapter. Runs of
 * adjacent tokens whose types are in TOKEN_MERGED reach callers as a single token.
 */
package com.obriro.database.dialects.mongo.language.json.lexer;

import com.obriro.database.dialects.mongo.language.json.MongoFilterTokenSets;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.MergingLexerAdapter;

public class MongoFilterLexerAdapter extends MergingLexerAdapter {
    public MongoFilterLexerAdapter() {
        super(new FlexAdapter(new MongoFilterLexer(null)), MongoFilterTokenSets.TOKEN_MERGED);
    }
}
