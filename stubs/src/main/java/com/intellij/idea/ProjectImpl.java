// Stand-in for the IntelliJ Platform's project: a folder, its services and its state under <folder>/.idea.
package com.intellij.idea;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ProjectImpl extends ComponentManagerImpl implements Project {
    private final Path dir;
    private final ApplicationImpl app;

    ProjectImpl(ApplicationImpl app, Path dir) {
        super(app.xml, Service.Level.PROJECT, app);
        this.app = app;
        this.dir = dir.toAbsolutePath().normalize();
        app.projects.add(this);
        // as the platform, a project folder always has its .idea/misc.xml (the project file)
        try {
            Path misc = stateFile("misc.xml");
            if (!Files.exists(misc)) Files.writeString(Files.createDirectories(misc.getParent()).resolve("misc.xml"), "<project version=\"4\"/>\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected Path stateFile(String fileSpec) {
        return dir.resolve(".idea").resolve(fileSpec);
    }

    @Override
    public String getName() {
        return dir.getFileName().toString();
    }

    @Override
    public String getBasePath() {
        return dir.toString().replace('\\', '/');
    }

    @Override
    public VirtualFile getProjectFile() {
        return LocalFileSystem.getInstance().findFileByPath(stateFile("misc.xml").toString());
    }

    @Override
    public boolean isDefault() {
        return false;
    }

    @Override
    public void dispose() {
        super.dispose();
        app.projects.remove(this);
    }

    @Override
    public String toString() {
        return "Project(name=" + getName() + ", dir=" + dir + ")";
    }
}
