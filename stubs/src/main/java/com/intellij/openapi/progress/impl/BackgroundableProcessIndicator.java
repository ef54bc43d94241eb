// Stand-in for the IntelliJ Platform's BackgroundableProcessIndicator: the indicator of a background task.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;

public class BackgroundableProcessIndicator extends AbstractProgressIndicatorExBase implements Disposable {
    private final Task.Backgroundable task;

    public BackgroundableProcessIndicator(Task.Backgroundable task) {
        this.task = task;
        setText(task.getTitle());
    }

    @Override
    public void dispose() {
    }

    @Override
    public String toString() {
        return "Progress(" + task.getTitle() + ")";
    }
}
