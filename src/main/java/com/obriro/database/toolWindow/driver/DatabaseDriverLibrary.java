/*
 * Keeps a driver's jar artifacts and the driver class names found in them, and builds a class
 * loader over the artifact paths when one is first asked for. getClassLoader creates the loader
 * once and caches it. close releases it, and setArtifacts drops the cached reference so the next
 * getClassLoader rebuilds from the new list. Equality and hashing depend only on the artifacts.
 */
package com.obriro.database.toolWindow.driver;

import com.obriro.database.toolWindow.driver.util.FileUtil;
import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.obriro.database.toolWindow.popups.driver.LocalArtifact;
import com.obriro.database.toolWindow.popups.driver.RemoteArtifact;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xmlb.annotations.Tag;
import com.intellij.util.xmlb.annotations.XCollection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseDriverLibrary implements AutoCloseable {
    private static final Logger log = Logger.getInstance(DatabaseDriverLibrary.class.getCanonicalName());
    /**
     * Each element is written with its own subtype, so the serializer can read back both local and
     * remote artifacts. The constructors install unmodifiable lists, so changes go through
     * setArtifacts; add or remove would throw UnsupportedOperationException.
     */
    @Tag("artifacts")
    @XCollection(elementTypes = {LocalArtifact.class, RemoteArtifact.class})
    private @NotNull List<@NotNull Artifact> artifacts;

    @Tag("availableDrivers")
    private @NotNull List<String> availableDriverClassNames;

    /**
     * Null until the first getClassLoader, and null again after close or setArtifacts.
     */
    private @Nullable URLClassLoader classLoader;

    public DatabaseDriverLibrary() {
        this.artifacts = Collections.emptyList();
        this.availableDriverClassNames = Collections.emptyList();
    }

    /**
     * Wraps each path string in a LocalArtifact. List.copyOf makes the result unmodifiable and
     * rejects null elements.
     */
    public DatabaseDriverLibrary(@NotNull List<@NotNull String> artifacts, boolean depricated) {
        this.artifacts = List.copyOf(artifacts.stream().map(jar -> {
            LocalArtifact artifact = new LocalArtifact();
            artifact.setPath(jar);
            return artifact;
        }).toList());
        this.availableDriverClassNames = Collections.emptyList();
    }

    /**
     * Takes an unmodifiable snapshot, so later changes to the caller's list don't reach this
     * library. A null element throws NullPointerException.
     */
    public DatabaseDriverLibrary(@NotNull List<@NotNull Artifact> artifacts) {
        this.artifacts = List.copyOf(artifacts);
        this.availableDriverClassNames = Collections.emptyList();
    }

    public @NotNull List<@NotNull Artifact> getArtifacts() {
        List<@NotNull Artifact> artifacts = this.artifacts;
        if (artifacts == null) {
            reportNull(2);
        }

        return artifacts;
    }

    /**
     * Synchronized so that concurrent first calls build a single loader. Each artifact contributes
     * its path, so two artifacts give two jar URLs.
     */
    public synchronized @NotNull URLClassLoader getClassLoader() throws IOException {
        if (this.classLoader == null) {
            List<String> jars = this.artifacts.stream().map(Artifact::getPath).toList();
            this.classLoader = DatabaseDriverLibrary.createClassLoader(jars);
        }

        URLClassLoader classLoader = this.classLoader;
        if (classLoader == null) {
            reportNull(3);
        }

        return classLoader;
    }

    /**
     * Closing releases the loader's open jar files. Clearing the field lets a later getClassLoader
     * build a fresh loader, so the library stays usable after close.
     */
    public synchronized void close() throws Exception {
        if (this.classLoader != null) {
            this.classLoader.close();
            this.classLoader = null;
        }

    }

    /**
     * A MalformedURLException is only logged and leaves the URL array empty, so the loader then
     * offers only what its parent does. With the platform loader as parent, driver classes come
     * only from the listed jars and not from the plugin's own classpath.
     */
    static @NotNull URLClassLoader createClassLoader(@NotNull List<@NotNull String> jars) {
        if (jars == null) {
            reportNull(4);
        }

        URL[] urls = new URL[0];

        try {
            urls = FileUtil.jarsToURLs(jars);
        } catch (MalformedURLException e) {
            log.warn("Malformed URL found in %s (%s)".formatted(jars, e));
        }

        return new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
    }

    /**
     * List equality is order-sensitive, so the same jars in another order are unequal. Libraries
     * that differ only in their available driver class names are equal.
     */
    public boolean equals(Object o) {
        if (o instanceof DatabaseDriverLibrary) {
            DatabaseDriverLibrary library = (DatabaseDriverLibrary)o;
            return this.artifacts.equals(library.artifacts);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.artifacts.hashCode();
    }

    public @NotNull List<String> getAvailableDriverClassNames() {
        List<String> availableDriverClassNames = this.availableDriverClassNames;
        if (availableDriverClassNames == null) {
            reportNull(5);
        }

        return availableDriverClassNames;
    }

    public void setAvailableDriverClassNames(@NotNull List<String> availableDriverClassNames) {
        if (availableDriverClassNames == null) {
            reportNull(6);
        }

        this.availableDriverClassNames = availableDriverClassNames;
    }

    /**
     * Stores the given list itself, not a copy. The cached loader is dropped so that the next
     * getClassLoader reflects the new artifacts.
     */
    public void setArtifacts(@NotNull List<@NotNull Artifact> artifacts) {
        if (artifacts == null) {
            reportNull(7);
        }

        this.artifacts = artifacts;
        this.classLoader = null;
    }

    /**
     * The copy gets cloned artifacts and starts without a class loader, so it builds its own
     * loader rather than sharing this one's.
     */
    public DatabaseDriverLibrary copyOf() {
        DatabaseDriverLibrary newLibrary = new DatabaseDriverLibrary();
        newLibrary.setArtifacts(getArtifacts().stream().map(Artifact::cloneOf).toList());
        newLibrary.availableDriverClassNames = List.copyOf(this.availableDriverClassNames);
        return newLibrary;
    }

    private static void reportNull(int i) {
        String format;
        switch (i) {
        case 2:
        case 3:
        case 5:
            format = "@NotNull method %s.%s must not return null";
            break;
        default:
            format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
            break;
        }

        Object[] args;
        switch (i) {
        case 2:
        case 3:
        case 5:
            args = new Object[2];
            break;
        default:
            args = new Object[3];
        }

        switch (i) {
        case 2:
        case 3:
        case 5:
            args[0] = "com/obriro/database/toolWindow/driver/DatabaseDriverLibrary";
            break;
        case 4:
            args[0] = "jars";
            break;
        case 6:
            args[0] = "availableDriverClassNames";
            break;
        default:
            args[0] = "artifacts";
        }

        switch (i) {
        case 2:
            args[1] = "getArtifacts";
            break;
        case 3:
            args[1] = "getClassLoader";
            break;
        case 5:
            args[1] = "getAvailableDriverClassNames";
            break;
        default:
            args[1] = "com/obriro/database/toolWindow/driver/DatabaseDriverLibrary";
        }

        switch (i) {
        case 2:
        case 3:
        case 5:
            break;
        case 4:
            args[2] = "createClassLoader";
            break;
        case 6:
            args[2] = "setAvailableDriverClassNames";
            break;
        case 7:
            args[2] = "setArtifacts";
            break;
        default:
            args[2] = "<init>";
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (i) {
        case 2:
        case 3:
        case 5:
            exception = new IllegalStateException(message);
            break;
        default:
            exception = new IllegalArgumentException(message);
        }

        throw exception;
    }

}
