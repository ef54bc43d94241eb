/*
 * Finds the JDBC Driver implementations inside a list of jar files and returns their fully
 * qualified class names. It first reads every class entry name from each jar, then builds a
 * GigaDriverClassLoader over all the jars together with those names and has it scan for Driver
 * implementations. The work uses the current thread's progress indicator for status text and
 * cancellation, so it must run inside a progress task. An IOException while building or scanning
 * is logged and shown in an error dialog, and the result is then empty.
 */
package com.obriro.database.toolWindow.driver;

import com.obriro.database.toolWindow.driver.util.FileUtil;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.sql.Driver;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import org.jetbrains.annotations.NotNull;

/**
 * Finds JDBC driver classes in jar-files
 */
public class DatabaseDriverIntrospection {
    private static final Logger log = Logger.getInstance(DatabaseDriverIntrospection.class);
    @NotNull
    private final List<@NotNull String> jars;
    Project project;

    public DatabaseDriverIntrospection(@NotNull List<@NotNull String> jars, @NotNull Project project) {
        this.jars = jars;
        this.project = project;
    }

    /**
     * Scans through jar-files classes to find any Driver inheritors
     *
     * @return list of driver class names
     */
    public @NotNull List<String> introspectJars(Project project) {

        Set<Class<? extends Driver>> availableDrivers = new HashSet<>();
        // try-with-resources closes the loader once the scan ends; only class names are taken from
        // the result after that.
        try (GigaDriverClassLoader classLoader = createGigaClassLoader(jars)) {
            availableDrivers = classLoader.scan();
        } catch (IOException e) {
            log.warn("DatabaseDriverIntrospection: drivers scan failed: " + e);
            Messages.showErrorDialog(project, DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.introspection.error"), e.getLocalizedMessage());
        }
        // extract fqn
        return availableDrivers.stream().map(Class::getName).toList();
    }

    private static GigaDriverClassLoader createGigaClassLoader(
            @NotNull List<@NotNull String> jars) throws IOException {
        // A set, so a class name found in several jars is passed to the loader once.
        Set<String> classNames = new HashSet<>();

        // Takes the indicator of the current progress task; its text shows which jar is being
        // read.
        ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
        indicator.setText(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.driver.introspection.scan.jars"));

        for (final String path : jars) {
            // Cancelling the progress task stops the loop between jars by throwing
            // ProcessCanceledException.
            indicator.checkCanceled();
            indicator.setText2(path);

            final List<String> names = getClassNames(path);
            classNames.addAll(names);
        }

        return new GigaDriverClassLoader(FileUtil.jarsToURLs(jars), classNames);
    }

    private static List<String> getClassNames(final String path) throws IOException {
        try (final JarFile jarFile = new JarFile(path)) {
            // Each ".class" entry name becomes a class name: for example "org/h2/Driver.class"
            // becomes "org.h2.Driver" after the slashes are replaced and the last 6 characters are
            // removed.
            return Collections.list(jarFile.entries()).stream()
                    .map(ZipEntry::getName).filter(n -> n.endsWith(".class")).map(n -> n.replaceAll("/", "."))
                    .map(n -> n.substring(0, n.length() - 6)).map(String::intern).collect(Collectors.toList());
        } catch (NoSuchFileException e) {
            // A missing jar is only logged and adds no names; any other IOException goes back to
            // the caller.
            log.warn("Artifact cannot be analysed, jar file is missed: " + path);
        }
        return List.of();
    }
}
