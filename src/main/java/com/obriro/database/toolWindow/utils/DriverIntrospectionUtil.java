/*
 * Runs driver introspection over the given jar list as a cancellable, modal background task and
 * waits for the class names it returns. Cancellation is turned into an InterruptedException for
 * the caller. Any other failure shows an error dialog, logs a warning and yields an empty list.
 */
package com.obriro.database.toolWindow.utils;

import com.obriro.database.toolWindow.driver.DatabaseDriverIntrospection;
import com.obriro.database.util.ui.DialogUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DriverIntrospectionUtil {
    private static final Logger log = Logger.getInstance(DriverIntrospectionUtil.class);

    public static @NotNull List<String> introspectDriver(List<String> jars, Project project) throws InterruptedException {
        try {
            // runProcessWithProgressSynchronously blocks the calling thread until the task ends.
            // The true argument makes the progress dialog cancellable.
            return ProgressManager.getInstance().runProcessWithProgressSynchronously(
                    (ThrowableComputable<List<String>, Exception>) () -> new DatabaseDriverIntrospection(jars, project)
                            .introspectJars(project),
                    DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.introspection"),
                    true, project);

        } catch (Exception e) {
            // A user cancel is rethrown as InterruptedException so the caller can tell it apart
            // from a failure, which returns an empty list instead.
            if (e instanceof ProcessCanceledException) {
                throw new InterruptedException("Driver scan is cancelled by user");
            }

            DialogUtil.showErrorDialog(project,
                    DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.introspection"),
                    DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.introspection.error"));
            log.warn(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.introspection.error"), e);
            // This is an immutable empty list, so callers must not add to the result.
            return List.of();
        }
    }
}
