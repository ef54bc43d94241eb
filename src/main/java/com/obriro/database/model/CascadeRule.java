package com.obriro.database.model;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

/**
 * The referential action of a foreign key on update or delete of the referenced row.
 */
public enum CascadeRule {
    cascade("cascade"),
    restrict("restrict"),
    set_null("set null"),
    set_default("set default"),
    no_action("no action");

    @NotNull
    private final String keyword;

    CascadeRule(@NotNull String keyword) {
        this.keyword = keyword;
    }

    /**
     * @return the SQL keyword(s) of the rule in lower case, e.g. "set null".
     */
    @NotNull
    public String getKeyword() {
        return keyword;
    }

    /**
     * Parses a rule as databases print it ("NO ACTION", "SET NULL", "set_default", "Cascade"...).
     *
     * @throws IllegalArgumentException if the text names no rule
     */
    @NotNull
    public static CascadeRule valueOfFormatted(@NotNull String text) {
        String normalized = text.trim().toLowerCase(Locale.ROOT).replace('_', ' ').replaceAll("\\s+", " ");
        for (CascadeRule rule : values()) {
            if (rule.keyword.equals(normalized)) {
                return rule;
            }
        }
        throw new IllegalArgumentException("Unknown cascade rule: " + text);
    }
}
