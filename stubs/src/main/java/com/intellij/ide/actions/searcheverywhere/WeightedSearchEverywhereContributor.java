// Stand-in for the IntelliJ Platform's WeightedSearchEverywhereContributor: results with weights.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;

public interface WeightedSearchEverywhereContributor<T> extends SearchEverywhereContributor<T> {
    void fetchWeightedElements(String pattern, ProgressIndicator progressIndicator, Processor<? super FoundItemDescriptor<T>> consumer);
}
