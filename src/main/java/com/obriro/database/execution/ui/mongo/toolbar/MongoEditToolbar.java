/*
 * Wraps the one action registered under the MongoCollectionView.MongoEditToolbar ID in a group, so
 * the collection toolbar can place it between separators.
 */
package com.obriro.database.execution.ui.mongo.toolbar;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class MongoEditToolbar extends DefaultActionGroup {

    public MongoEditToolbar() {
        ActionManager actionManager = ActionManager.getInstance();

        AnAction action = actionManager.getAction("MongoCollectionView.MongoEditToolbar");

        this.add(action);
    }
}
