// Stand-in for the IntelliJ Platform's SearchEverywhereContributorFactory (plugin.xml searchEverywhereContributor).
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;

public interface SearchEverywhereContributorFactory<T> {
    SearchEverywhereContributor<T> createContributor(AnActionEvent initEvent);
}
