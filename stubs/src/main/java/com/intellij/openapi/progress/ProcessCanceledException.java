// Stand-in for the IntelliJ Platform's ProcessCanceledException: thrown by checkCanceled() once cancelled.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
    public ProcessCanceledException() {
    }

    public ProcessCanceledException(Throwable cause) {
        super(cause);
    }
}
