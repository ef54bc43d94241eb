// Stand-in for the IntelliJ Platform's AbstractProgressIndicatorExBase: a plain indicator that passes
// cancel, text and fraction on to its state delegates.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbstractProgressIndicatorExBase implements ProgressIndicator {
    private final List<ProgressIndicator> delegates = new CopyOnWriteArrayList<>();
    private volatile boolean running, canceled, indeterminate = true;
    private volatile String text;
    private volatile double fraction;

    public void addStateDelegate(ProgressIndicator delegate) {
        delegates.add(delegate);
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        canceled = true;
        delegates.forEach(ProgressIndicator::cancel);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void checkCanceled() {
        if (canceled) throw new ProcessCanceledException();
    }

    public void setText(String text) {
        this.text = text;
        delegates.forEach(d -> d.setText(text));
    }

    public String getText() {
        return text;
    }

    public void setText2(String text) {
    }

    public void setFraction(double fraction) {
        this.fraction = fraction;
        delegates.forEach(d -> d.setFraction(fraction));
    }

    public double getFraction() {
        return fraction;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }
}
