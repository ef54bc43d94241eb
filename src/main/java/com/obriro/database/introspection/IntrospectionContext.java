/*
 * Holds the state shared by one introspection run: the open connection, its data source, the
 * project and a deep-mode flag that starts as true. Callers gather object paths through
 * addIntrospectionPath and read them back from getIntrospectionPaths. All fields except the paths
 * and the flag are fixed at construction.
 */
package com.obriro.database.introspection;

import com.obriro.database.datasource.ConnectableDataSource;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class IntrospectionContext<C, DS extends ConnectableDataSource<C, ?>> {

    @NotNull private final C connection;
    @NotNull private final DS dataSource;
    @NotNull private final Project project;
    @NotNull private final Set<@NotNull ObjectPath> introspectionPaths = new HashSet<>();
    /**
     * Read-only view over the same set, so readers see later additions but cannot change the set
     * through it.
     */
    @NotNull private final Set<@NotNull ObjectPath> introspectionPathsUnmodifiable =
            Collections.unmodifiableSet(introspectionPaths);
    /**
     * Deep mode stays on unless a caller turns it off with setDeepMode.
     */
    private boolean deepMode = true;

    public IntrospectionContext(@NotNull C connection, @NotNull DS dataSource, @NotNull Project project) {
        this.connection = connection;
        this.dataSource = dataSource;
        this.project = project;
    }

    @NotNull
    public C getConnection() {
        return connection;
    }

    @NotNull
    public DS getDataSource() {
        return dataSource;
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    @NotNull
    public Set<@NotNull ObjectPath> getIntrospectionPaths() {
        return introspectionPathsUnmodifiable;
    }

    public void addIntrospectionPath(@NotNull ObjectPath path) {
        // Adding a path that is already present leaves the set unchanged, as HashSet compares
        // paths by equals.
        introspectionPaths.add(path);
    }

    public boolean isDeepMode() {
        return deepMode;
    }

    public void setDeepMode(boolean deepMode) {
        this.deepMode = deepMode;
    }

    @Override
    public String toString() {
        // Prints the backing path set, so its order follows HashSet iteration and is not fixed.
        return "IntrospectionContext{" +
                "connection=" + connection +
                ", dataSource=" + dataSource +
                ", project=" + project +
                ", introspectionPaths=" + introspectionPaths +
                ", deepMode=" + deepMode +
                '}';
    }


}
