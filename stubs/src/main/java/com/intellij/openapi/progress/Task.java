// Stand-in for the IntelliJ Platform's Task: work run with a progress indicator, then callbacks on the Swing thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
    protected final Project myProject;
    protected String myTitle;
    private final boolean canBeCancelled;

    protected Task(Project project, String title, boolean canBeCancelled) {
        myProject = project;
        myTitle = title;
        this.canBeCancelled = canBeCancelled;
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(Throwable error) {
        com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error);
    }

    public void onFinished() {
    }

    public Project getProject() {
        return myProject;
    }

    public String getTitle() {
        return myTitle;
    }

    public boolean isCancellable() {
        return canBeCancelled;
    }

    public Task setCancelText(String text) {
        return this;
    }

    public void queue() {
        ProgressManager.getInstance().run(this);
    }

    /** Runs on a background thread; see ProgressManager. */
    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            this(project, title, true);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }
    }

    /** Runs at once, on the calling thread. */
    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }
    }
}
