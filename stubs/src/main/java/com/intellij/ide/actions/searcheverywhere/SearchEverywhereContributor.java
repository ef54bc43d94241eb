// Stand-in for the IntelliJ Platform's SearchEverywhereContributor: a source of Search Everywhere results.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.Disposable;

import javax.swing.ListCellRenderer;

public interface SearchEverywhereContributor<T> extends Disposable {
    String getSearchProviderId();

    String getGroupName();

    int getSortWeight();

    boolean showInFindResults();

    boolean processSelectedItem(T selected, int modifiers, String searchText);

    ListCellRenderer<? super T> getElementsRenderer();

    default Object getDataForItem(T element, String dataId) {
        return null;
    }

    default boolean isShownInSeparateTab() {
        return false;
    }

    @Override
    default void dispose() {
    }
}
