/*
 * Wraps the one action registered under the MongoCollectionView.MongoExportToolbar ID in a group,
 * so the collection toolbar can place it between separators.
 */
package com.obriro.database.execution.ui.mongo.toolbar;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class MongoExportToolbar extends DefaultActionGroup {

    public MongoExportToolbar() {
        ActionManager actionManager = ActionManager.getInstance();

        AnAction action = actionManager.getAction("MongoCollectionView.MongoExportToolbar");

        this.add(action);
    }
}
