/*
 * Registers a Search Everywhere contributor for database elements, whose tab name, id and weight
 * are defined here alongside public ranking weight constants, and builds a new
 * DatabaseSearchContributor from the triggering action event each time the platform asks.
 */
package com.obriro.database.search;

import com.intellij.database.psi.DbElement;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class DatabaseSearchContributorFactory implements SearchEverywhereContributorFactory<DbElement> {
    public static final int DATABASE_CONTRIBUTOR_WEIGHT = 250;
    public static final String DATABASE_CONTRIBUTOR_TAB_NAME = "Database";
    public static final String DATABASE_CONTRIBUTOR_ID = "DatabaseSearchContributor";

    // Ranking
    public static final int WEIGHT_TYPE_HIERARCHY = 10000;
    public static final int WEIGHT_TYPE_TABLE = 5000;
    public static final int WEIGHT_TYPE_DEFAULT = 1000;
    public static final int WEIGHT_MATCH_EXACT_PREFIX = 2000;
    public static final int WEIGHT_MATCH_FUZZY = 500;
    public static final int WEIGHT_LENGTH_PENALTY_PER_CHAR = 5;

    @Override
    public @NotNull SearchEverywhereContributor<DbElement> createContributor(@NotNull AnActionEvent initEvent) {
        // A new contributor is built on every call and the factory keeps no fields, so nothing
        // carries over between searches through this factory.
        return new DatabaseSearchContributor(initEvent);
    }
}
