// Stand-in for the IntelliJ Platform's CopyProvider: copies the selection of a component.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public interface CopyProvider {
    void performCopy(DataContext dataContext);

    boolean isCopyEnabled(DataContext dataContext);

    boolean isCopyVisible(DataContext dataContext);
}
