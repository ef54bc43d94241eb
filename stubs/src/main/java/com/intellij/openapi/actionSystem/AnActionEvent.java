// Stand-in for the IntelliJ Platform's AnActionEvent: an action's context, place and presentation.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
    private final InputEvent inputEvent;
    private final DataContext dataContext;
    private final String place;
    private final Presentation presentation;

    public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place, Presentation presentation) {
        this.inputEvent = inputEvent;
        this.dataContext = dataContext;
        this.place = place;
        this.presentation = presentation;
    }

    public static AnActionEvent createFromAnAction(AnAction action, InputEvent event, String place, DataContext context) {
        return new AnActionEvent(event, context, place, action.getTemplatePresentation().clone());
    }

    public InputEvent getInputEvent() {
        return inputEvent;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public String getPlace() {
        return place;
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public <T> T getData(DataKey<T> key) {
        return key.getData(dataContext);
    }

    public int getModifiers() {
        return inputEvent == null ? 0 : inputEvent.getModifiers();
    }
}
