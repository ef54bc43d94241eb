/*
 * Message log console that stamps each line with the current time, picks its content type by
 * severity, and scrolls to the end after each write. A counter rises on every clear, so a caller
 * holding a text offset can compare getClearEpoch values to notice that the text was wiped.
 */
package com.obriro.database.execution.ui.results;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;

public class SimpleConsole extends ConsoleViewImpl {
    /**
     * Day.month.year date followed by the time with milliseconds.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss.SSS");
    private int clearEpoch;

    public SimpleConsole(@NotNull Project project) {
        super(project, true);
        writeInfo("Message log started");
    }

    public void writeInfo(String text) {
        print(formatText(text), ConsoleViewContentType.LOG_INFO_OUTPUT);
        // The scroll is queued with invokeLater, so it runs after the current event instead of
        // during the print call.
        ApplicationManager.getApplication().invokeLater(this::scrollToEnd);
    }

    public void writeError(String text) {
        print(formatText(text), ConsoleViewContentType.LOG_ERROR_OUTPUT);
        ApplicationManager.getApplication().invokeLater(this::scrollToEnd);
    }

    public void writeSuccess(String text) {
        print(formatText(text), ConsoleViewContentType.USER_INPUT);
        ApplicationManager.getApplication().invokeLater(this::scrollToEnd);
    }

    public void writeWarning(String text) {
        print(formatText(text), ConsoleViewContentType.LOG_WARNING_OUTPUT);
        ApplicationManager.getApplication().invokeLater(this::scrollToEnd);
    }

    @NotNull
    private String formatText(String text) {
        return "[ " + LocalDateTime.now().format(formatter) + " ] : " + text + "\n";
    }

    public int getCurrentOffset() {
        // Flushes pending output first, so the length includes text that was printed but not yet
        // written to the document.
        flushDeferredText();
        return getEditor().getDocument().getTextLength();
    }

    //used to detect clear actions.
    public int getClearEpoch() {
        return clearEpoch;
    }

    @Override
    public void clear() {
        clearEpoch++;
        super.clear();
    }
}
