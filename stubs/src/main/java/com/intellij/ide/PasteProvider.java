// Stand-in for the IntelliJ Platform's PasteProvider: pastes into a component.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;

public interface PasteProvider {
    void performPaste(DataContext dataContext);

    boolean isPastePossible(DataContext dataContext);

    boolean isPasteEnabled(DataContext dataContext);
}
