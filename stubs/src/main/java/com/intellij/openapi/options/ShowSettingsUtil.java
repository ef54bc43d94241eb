// Stand-in for the IntelliJ Platform's ShowSettingsUtil: shows one settings page in a modal dialog; OK applies it.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import javax.swing.JComponent;

public class ShowSettingsUtil {
    private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

    public static ShowSettingsUtil getInstance() {
        return INSTANCE;
    }

    public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
        Configurable configurable;
        try {
            var constructor = configurableClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            configurable = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JComponent component = configurable.createComponent();
        configurable.reset();
        DialogWrapper dialog = new DialogWrapper(project) {
            {
                setTitle(configurable.getDisplayName());
                init();
            }

            @Override
            protected JComponent createCenterPanel() {
                return component;
            }

            @Override
            protected void doOKAction() {
                try {
                    configurable.apply();
                    super.doOKAction();
                } catch (ConfigurationException e) {
                    Messages.showErrorDialog(project, e.getMessage(), configurable.getDisplayName());
                }
            }
        };
        dialog.show();
        configurable.disposeUIResources();
    }
}
