// Stand-in for the IntelliJ Platform's ProgressIndicator: progress and cancellation of a running task.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    void start();

    void stop();

    boolean isRunning();

    void cancel();

    boolean isCanceled();

    /** @throws ProcessCanceledException when cancelled */
    void checkCanceled();

    void setText(String text);

    String getText();

    void setText2(String text);

    void setFraction(double fraction);

    double getFraction();

    void setIndeterminate(boolean indeterminate);

    boolean isIndeterminate();
}
