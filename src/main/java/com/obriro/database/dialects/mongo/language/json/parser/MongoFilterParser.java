/*
 * Turns a token stream into a tree. The root is any run of items or OUTER_DATA tokens. An item is
 * FUNCTION_OPEN, then an optional comma-separated list of literals (STRING, NULL or NUMBER), then
 * FUNCTION_CLOSE. Control passes from parse to parseLight to root, which calls item, the item_1
 * helpers and func_literal. Each rule receives the builder and a nesting level l that grows by one
 * per call, and each rule checks that level first. Sections opened by enter_section_ are closed by
 * exit_section_, which either completes a node or rolls the tokens back.
 */
package com.obriro.database.dialects.mongo.language.json.parser;

import static com.obriro.database.dialects.mongo.language.json.psi.MongoFilterTypes.*;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LightPsiParser;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilder.Marker;
import com.intellij.lang.PsiParser;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.IElementType;

public class MongoFilterParser implements PsiParser, LightPsiParser {
    /**
     * The tree only exists once parseLight has run over the whole builder, so the order of these
     * two calls matters.
     */
    public ASTNode parse(IElementType _type, PsiBuilder builder_) {
        parseLight(_type, builder_);
        return builder_.getTreeBuilt();
    }

    public void parseLight(IElementType _type, PsiBuilder builder_) {
        boolean result_;
        // The adapted builder holds the section state that enter_section_ and exit_section_ rely
        // on, so this must happen before any section is opened.
        builder_ = GeneratedParserUtilBase.adapt_builder_(_type, builder_, this, null);
        Marker marker_ = GeneratedParserUtilBase.enter_section_(builder_, 0, GeneratedParserUtilBase._COLLAPSE_, null);
        result_ = parse_root_(_type, builder_);
        // Passing TRUE_CONDITION lets the top section take in any tokens root left unparsed, so
        // the tree of type _type covers the whole input.
        GeneratedParserUtilBase.exit_section_(builder_, 0, marker_, _type, result_, true, GeneratedParserUtilBase.TRUE_CONDITION);
    }

    protected boolean parse_root_(IElementType t, PsiBuilder b) {
        return parse_root_(t, b, 0);
    }

    /**
     * Root runs at nesting level 1, because the outer section sits at level 0.
     */
    static boolean parse_root_(IElementType t, PsiBuilder b, int l) {
        return root(b, l + 1);
    }


    /* ********************************************************** */
    // STRING | NULL | NUMBER
    public static boolean func_literal(PsiBuilder b, int l) {
        // recursion_guard_ fails the rule once l is too deep, so the parser gives up instead of
        // overflowing the stack.
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "func_literal")) return false;
        boolean r;
        // On success the marker becomes a FUNC_LITERAL node. The "<func literal>" text names the
        // rule in messages about what was expected.
        Marker m = GeneratedParserUtilBase.enter_section_(b, l, GeneratedParserUtilBase._NONE_, FUNC_LITERAL, "<func literal>");
        // The alternatives are tried in order, and the first match consumes exactly one token.
        r = GeneratedParserUtilBase.consumeToken(b, STRING);
        if (!r) r = GeneratedParserUtilBase.consumeToken(b, NULL);
        if (!r) r = GeneratedParserUtilBase.consumeToken(b, NUMBER);
        GeneratedParserUtilBase.exit_section_(b, l, m, r, false, null);
        return r;
    }

    /* ********************************************************** */
    // FUNCTION_OPEN (func_literal (COMMA func_literal)*)? FUNCTION_CLOSE
    public static boolean item(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "item")) return false;
        // This is a cheap early exit: if the next token is not FUNCTION_OPEN, no marker is created
        // at all.
        if (!GeneratedParserUtilBase.nextTokenIs(b, FUNCTION_OPEN)) return false;
        boolean r;
        Marker m = GeneratedParserUtilBase.enter_section_(b);
        r = GeneratedParserUtilBase.consumeToken(b, FUNCTION_OPEN);
        // item_1 always returns true, so FUNCTION_OPEN FUNCTION_CLOSE yields an ITEM with no
        // literals.
        r = r && item_1(b, l + 1);
        r = r && GeneratedParserUtilBase.consumeToken(b, FUNCTION_CLOSE);
        // On failure the marker rolls back. For example, FUNCTION_OPEN STRING COMMA FUNCTION_CLOSE
        // drops the dangling comma, then finds COMMA where FUNCTION_CLOSE is needed, so the whole
        // item is undone.
        GeneratedParserUtilBase.exit_section_(b, m, ITEM, r);
        return r;
    }

    // (func_literal (COMMA func_literal)*)?
    private static boolean item_1(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "item_1")) return false;
        // The result is ignored because the list is optional; a failed attempt has already rolled
        // itself back.
        item_1_0(b, l + 1);
        return true;
    }

    /* ********************************************************** */
    // func_literal (COMMA func_literal)*
    private static boolean item_1_0(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "item_1_0")) return false;
        boolean r;
        Marker m = GeneratedParserUtilBase.enter_section_(b);
        r = func_literal(b, l + 1);
        r = r && item_1_0_1(b, l + 1);
        // A null type groups the tokens without making a node, and a failure rolls back both the
        // literal and any commas.
        GeneratedParserUtilBase.exit_section_(b, m, null, r);
        return r;
    }

    /* ********************************************************** */
    // (COMMA func_literal) *
    private static boolean item_1_0_1(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "item_1_0_1")) return false;
        while (true) {
            // The position is recorded so that the guard below can stop a pass that consumed
            // nothing and would otherwise loop forever.
            int c = GeneratedParserUtilBase.current_position_(b);
            if (!item_1_0_1_0(b, l + 1)) break;
            if (!GeneratedParserUtilBase.empty_element_parsed_guard_(b, "item_1_0_1", c)) break;
        }
        // Zero repetitions count as a match, so a single literal is enough.
        return true;
    }

    /* ********************************************************** */
    // (COMMA func_literal)
    private static boolean item_1_0_1_0(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "item_1_0_1_0")) return false;
        boolean r;
        Marker m = GeneratedParserUtilBase.enter_section_(b);
        // A comma is kept only when a literal follows it; otherwise this section rolls the comma
        // back and the loop ends.
        r = GeneratedParserUtilBase.consumeToken(b, COMMA);
        r = r && func_literal(b, l + 1);
        GeneratedParserUtilBase.exit_section_(b, m, null, r);
        return r;
    }

    /* ********************************************************** */
    // (item | OUTER_DATA)*
    static boolean root(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "root")) return false;
        // The loop stops at the first token that starts neither an item nor OUTER_DATA, and the
        // outer section absorbs whatever remains.
        while (true) {
            int c = GeneratedParserUtilBase.current_position_(b);
            if (!root_0(b, l + 1)) break;
            if (!GeneratedParserUtilBase.empty_element_parsed_guard_(b, "root", c)) break;
        }
        return true;
    }

    /* ********************************************************** */
    // item | OUTER_DATA
    private static boolean root_0(PsiBuilder b, int l) {
        if (!GeneratedParserUtilBase.recursion_guard_(b, l, "root_0")) return false;
        boolean r;
        // An item is tried before OUTER_DATA, so a FUNCTION_OPEN is never taken as plain outer
        // data.
        r = item(b, l + 1);
        if (!r) r = GeneratedParserUtilBase.consumeToken(b, OUTER_DATA);
        return r;
    }
}
