// Stand-in for the IntelliJ Platform's ToolWindow: a panel of the frame holding its contents.
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

import javax.swing.JComponent;

public class ToolWindow {
    private final String id;
    private final String anchor;
    private final ContentManager contentManager = new ContentManager();
    private String stripeTitle;
    private boolean visible = true;

    public ToolWindow(String id, String anchor) {
        this.id = id;
        this.anchor = anchor;
        this.stripeTitle = id;
    }

    public String getId() {
        return id;
    }

    /** left, right or bottom, as plugin.xml says. */
    public String getAnchor() {
        return anchor;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public JComponent getComponent() {
        return contentManager.getComponent();
    }

    public String getStripeTitle() {
        return stripeTitle;
    }

    public void setStripeTitle(String title) {
        stripeTitle = title;
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        visible = true;
        getComponent().setVisible(true);
    }

    public void hide() {
        visible = false;
        getComponent().setVisible(false);
    }

    public void activate(Runnable then) {
        show();
        if (then != null) then.run();
    }
}
