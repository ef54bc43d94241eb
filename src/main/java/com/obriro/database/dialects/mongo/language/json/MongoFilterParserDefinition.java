package com.obriro.database.dialects.mongo.language.json;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import com.obriro.database.dialects.mongo.language.json.lexer.MongoFilterLexerAdapter;
import com.obriro.database.dialects.mongo.language.json.parser.MongoFilterParser;
import com.obriro.database.dialects.mongo.language.json.psi.MongoFilterTypes;

import org.jetbrains.annotations.NotNull;

public class MongoFilterParserDefinition implements ParserDefinition {
    public static final IFileElementType FILE = new IFileElementType(MongoFilterLanguage.INSTANCE);

    @Override
    public @NotNull Lexer createLexer(Project project) {
        return new MongoFilterLexerAdapter();
    }

    @Override
    public @NotNull PsiParser createParser(Project project) {
        return new MongoFilterParser();
    }

    @Override
    public @NotNull IFileElementType getFileNodeType() {
        return FILE;
    }

    @Override
    public @NotNull TokenSet getCommentTokens() {
        return TokenSet.EMPTY;
    }

    @Override
    public @NotNull TokenSet getStringLiteralElements() {
        return TokenSet.EMPTY;
    }

    @Override
    public @NotNull PsiElement createElement(ASTNode node) {
        return MongoFilterTypes.Factory.createElement(node);
    }

    @Override
    public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
        return new PsiFileBase(viewProvider, MongoFilterLanguage.INSTANCE) {
            @Override
            public @NotNull FileType getFileType() {
                return viewProvider.getFileType();
            }
        };
    }
}
