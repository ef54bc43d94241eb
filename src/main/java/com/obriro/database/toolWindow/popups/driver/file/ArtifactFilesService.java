/*
 * Application-level service that sets an artifact's existsLocally flag from whether its path names
 * anything on the local disk, so later callers can read that flag from the artifact.
 */
package com.obriro.database.toolWindow.popups.driver.file;

import com.obriro.database.toolWindow.popups.driver.Artifact;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import java.io.File;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.APP)
public final class ArtifactFilesService {
    @NotNull
    public static ArtifactFilesService getInstance() {
        return ApplicationManager.getApplication().getService(ArtifactFilesService.class);
    }

    public void markExisting(Artifact artifact) {
        artifact.setExistsLocally(
                existsLocally(artifact.getPath())
        );
    }

    private boolean existsLocally(String path) {
        // Any existing entry counts, whether a file or a directory; a missing path gives false.
        return new File(path).exists();
    }
}
