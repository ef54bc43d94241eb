/*
 * Moves data between local files and data grid cells, and saves byte content or cell values back
 * to disk. Reading takes small files in one call to the virtual file system; larger ones are read
 * in 20 MiB chunks inside a blocking, cancellable progress dialog. Saving first asks before
 * overwriting, creates the file if it is missing, and then writes directly or through
 * SaveToFileTask under a progress dialog. In a finally block, a file this call created is deleted
 * again unless the write completed. A successful save shows a notification in the "Sql Executor"
 * group with an action that opens the containing folder.
 */
package com.obriro.database.util;

import com.obriro.database.dialects.generic.dataaccess.wrappers.BlobLocalFile;
import com.obriro.database.dialects.generic.dataaccess.wrappers.ClobLocalFile;
import com.obriro.database.dialects.generic.dataaccess.wrappers.Lob;
import com.obriro.database.execution.ui.datagrid.comands.model.SetCurrentValueCommand;
import com.obriro.database.execution.ui.datagrid.model.DataTableCell;
import com.obriro.database.util.ui.DialogUtil;
import com.google.common.net.MediaType;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTransferUtil {
    private static final Logger LOG = Logger.getInstance(FileTransferUtil.class);

    /**
     * Only static helpers, so instances are not allowed.
     */
    private FileTransferUtil() {
    }

    /**
     * Returns the whole file content or throws IllegalStateException, so callers never get null.
     * Any read failure is first shown in an error dialog and logged.
     */
    public static byte[] getBytesFromFile(@NotNull Project project, @NotNull VirtualFile virtualFile) {
        Path path = virtualFile.toNioPath();
        File file = path.toFile();
        long fileSize = virtualFile.getLength();
        try {
            byte[] dataAsBytes;
            // The size threshold is the platform's own limit for loading file content into memory;
            // below it, one virtual file system call reads everything.
            if (!FileUtilRt.isTooLarge(fileSize)) {
                dataAsBytes = virtualFile.contentsToByteArray();
            } else {
                // Blocks the caller while showing a cancellable modal progress dialog. An
                // exception thrown inside the computable, including the ProcessCanceledException
                // from checkCanceled, reaches the catch below.
                dataAsBytes = ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
                    int megabyte = 1024 * 1024;
                    byte[] data = new byte[0];
                    ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        // Reads up to 20 MiB per pass and grows the result by concatenation. A 50
                        // MiB file takes three passes, giving arrays of 20, 40 and 50 MiB.
                        while (inputStream.available() > 0) {
                            indicator.checkCanceled();
                            indicator.setText("Loaded " + data.length + " bytes from " + fileSize);
                            // Progress counts bytes read before this pass, so a 50 MiB file shows
                            // 40/50 = 0.8 when the third pass starts.
                            indicator.setFraction((double) data.length / (double) fileSize);
                            byte[] buffer = inputStream.readNBytes(20 * megabyte);
                            data = ArrayUtils.addAll(data, buffer);
                        }
                    }
                    return data;
                }, "Load Bytes from File", true, project);
            }
            if (dataAsBytes != null) {
                return dataAsBytes;
            } else {
                NotificationGroupManager.getInstance()
                        .getNotificationGroup("Sql Executor")
                        .createNotification("File %s was uploaded".formatted(path.getFileName()), NotificationType.INFORMATION)
                        .notify(project);
            }
        } catch (Exception ex) {
            DialogUtil.showErrorDialog(project, "Load error", "Can not load a file. " + ex.getMessage());
            LOG.warn("Error while loading file", ex);
        }
        // Reached only after a caught exception or a null result from the progress run.
        throw new IllegalStateException("Can not get bytes for file");
    }


    /**
     * Binary cells receive the file's bytes at once. BLOB and CLOB cells receive a wrapper around
     * the file, and nothing is read here. The two checks are independent ifs, not an if/else.
     */
    public static void uploadFile(@NotNull Project project,
                                  @NotNull DataTableCell<?> cell,
                                  @NotNull VirtualFile virtualFile) {
        Path path = virtualFile.toNioPath();
        File file = path.toFile();
        if (cell.isBinary()) {
            long fileSize = virtualFile.getLength();
            // Java arrays are indexed by int, so content larger than Integer.MAX_VALUE bytes
            // (about 2 GiB) cannot be held in a byte array and is rejected before reading.
            if (fileSize > Integer.MAX_VALUE) {
                DialogUtil.showErrorDialog(project, "Load error", "File is to large. Limit = 2GB");
                return;
            }
            try {
                byte[] dataAsBytes;
                if (!FileUtilRt.isTooLarge(fileSize)) {
                    dataAsBytes = virtualFile.contentsToByteArray();
                } else {
                    dataAsBytes = ProgressManager.getInstance().runProcessWithProgressSynchronously(() -> {
                        int megabyte = 1024 * 1024;
                        byte[] data = new byte[0];
                        ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            while (inputStream.available() > 0) {
                                indicator.checkCanceled();
                                indicator.setText("Loaded " + data.length + " bytes from " + fileSize);
                                indicator.setFraction((double) data.length / (double) fileSize);
                                byte[] buffer = inputStream.readNBytes(20 * megabyte);
                                data = ArrayUtils.addAll(data, buffer);
                            }
                        }
                        return data;
                    }, "Load Bytes from File", true, project);
                }
                // A null result leaves the cell unchanged, but the upload notification below is
                // still shown.
                if (dataAsBytes != null) {
                    new SetCurrentValueCommand(cell, dataAsBytes).run();
                }

                NotificationGroupManager.getInstance()
                        .getNotificationGroup("Sql Executor")
                        .createNotification("File %s was uploaded".formatted(path.getFileName()), NotificationType.INFORMATION)
                        .notify(project);
            } catch (Exception ex) {
                DialogUtil.showErrorDialog(project, "Load error", "Can not load a file. " + ex.getMessage());
                LOG.warn("Error while loading file", ex);
            }
        }
        // No notification is shown for LOB cells, since the file is only wrapped and not read
        // here.
        if (cell.isBlob() || cell.isClob()) {
            Lob blobclob;
            if (cell.isBlob()) {
                blobclob = new BlobLocalFile(file);
            } else {
                blobclob = new ClobLocalFile(file);
            }

            new SetCurrentValueCommand(cell, blobclob).run();
        }
    }

    /**
     * The created and loaded flags drive cleanup in the finally block: a file made by this call is
     * removed on failure or cancel, while a file that already existed is never deleted. Any dialog
     * answer other than 0 returns without touching the file.
     */
    public static void saveToFile(@NotNull Project project, byte[] bytes, @NotNull File file) {
        Path path = Paths.get(file.getPath());
        boolean created = false;
        boolean loaded = false;
        try {
            if (file.exists()) {
                int answer = DialogUtil.showYesNoDialog(project, "File exist", "File exist. Rewrite '" + file.getName() + "' file?");
                if (answer != 0) {
                    return;
                }
            } else {
                // The file must exist here, because the write below uses WRITE without CREATE.
                Files.createFile(path);
                created = true;
            }

            int length = bytes.length;
            // Large arrays are copied by SaveToFileTask. A ByteArrayInputStream source makes it
            // use a 20 MiB buffer and update the progress dialog as it goes.
            if (FileUtilRt.isTooLarge(length)) {
                loaded = ProgressManager.getInstance().runProcessWithProgressSynchronously(
                                new SaveToFileTask(file, new ByteArrayInputStream(bytes), length),
                                "Load Bytes to File",
                                true,
                                project
                        );
            } else {
                // TRUNCATE_EXISTING drops any old content, so overwriting a longer file leaves
                // none of its tail behind.
                Files.write(path, bytes, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                loaded = true;
            }
            showNotificationBalloon(project, path);

        } catch (Exception ex) {
            // Cancelling counts as the user's choice, so no error dialog appears, but the finally
            // block still removes a file this call created.
            if (!(ex instanceof ProcessCanceledException)) {
                DialogUtil.showErrorDialog(project, "Error on save", "Can not save the file: " + ex.getMessage());
            }
        } finally {
            if (!loaded && created) {
                try {
                    Files.delete(path);
                } catch (IOException e) {
                    //empty
                }
            }
        }
    }

    /**
     * Uses the same overwrite, create and cleanup steps as the byte overload. Binary cells are
     * written from getBytes(), and BLOB/CLOB cells are streamed from their Lob value with its
     * length as the progress total.
     */
    public static void saveToFile(@NotNull Project project, @NotNull DataTableCell<?> sourceCell, @NotNull File file) {
        Path path = Paths.get(file.getPath());
        boolean created = false;
        boolean loaded = false;
        try {
            if (file.exists()) {
                int answer = DialogUtil.showYesNoDialog(project, "File exist", "File exist. Rewrite '" + file.getName() + "' file?");
                if (answer != 0) {
                    return;
                }
            } else {
                Files.createFile(path);
                created = true;
            }

            if (sourceCell.isBinary()) {
                byte[] bytes = sourceCell.getBytes();
                int length = bytes.length;
                if (FileUtilRt.isTooLarge(length)) {
                    loaded = ProgressManager.getInstance().runProcessWithProgressSynchronously(
                            new SaveToFileTask(file, new ByteArrayInputStream(bytes), length),
                            "Load Bytes to File",
                            true,
                            project
                    );
                } else {
                    Files.write(path, bytes, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
                    loaded = true;
                }
            }
            // The current value of a BLOB or CLOB cell is cast to Lob. Its stream is always copied
            // under progress, and unless that stream is a ByteArrayInputStream, the task uses a 1
            // MiB buffer.
            if (sourceCell.isBlob() || sourceCell.isClob()) {
                Lob blob = (Lob) sourceCell.getCurrentValue();
                loaded = ProgressManager.getInstance().runProcessWithProgressSynchronously(
                        new SaveToFileTask(file, blob.getBinaryStream(), blob.length()),
                        "Load Bytes from Database",
                        true,
                        project
                );
            }
            showNotificationBalloon(project, path);

        } catch (Exception ex) {
            if (!(ex instanceof ProcessCanceledException)) {
                DialogUtil.showErrorDialog(project, "Error on save", "Can not save the file: " + ex.getMessage());
            }
        } finally {
            if (!loaded && created) {
                try {
                    Files.delete(path);
                } catch (IOException e) {
                    //empty
                }
            }
        }
    }

    /**
     * The folder action reveals the file in the system file manager where BROWSE_FILE_DIR is
     * supported. Otherwise it opens the parent directory, and an IOException from that is only
     * logged.
     */
    private static void showNotificationBalloon(@NotNull Project project, @NotNull Path path) {
        NotificationGroupManager.getInstance().getNotificationGroup("Sql Executor")
                .createNotification("File %s was saved".formatted(path.getFileName()), NotificationType.INFORMATION)
                .addAction(new NotificationAction("Open folder") {
                    @Override
                    public void actionPerformed(@NotNull AnActionEvent anActionEvent, @NotNull Notification notification) {
                        if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
                            Desktop.getDesktop().browseFileDirectory(path.toFile());
                        } else {
                            try {
                                Desktop.getDesktop().open(path.getParent().toFile());
                            } catch (IOException ex) {
                                LOG.info("Can not open file directory", ex);
                            }
                        }
                    }
                })
                .notify(project);
    }


    @NotNull
    public static JFileChooser createSaveAsFileChooser(@Nullable MediaType mediaType) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        if (mediaType != null) {
            FileFilter fileFilter = MediaTypeDetector.createFileFilter(mediaType);
            fileChooser.setFileFilter(fileFilter);
        }
        fileChooser.setDialogTitle(mediaType == null ? "Save binary data" : "Save " + mediaType.subtype() + " file");
        return fileChooser;
    }

    /**
     * Runs as a computable under the progress manager and copies a stream into a file. It returns
     * true only after the whole copy; otherwise it throws. The input stream is closed in every
     * case.
     */
    private static class SaveToFileTask implements ThrowableComputable<Boolean, Exception> {
        private final InputStream inputStream;
        private final long length;
        private final File file;

        public SaveToFileTask(@NotNull File file, @NotNull InputStream inputStream, long length) {
            this.inputStream = inputStream;
            this.length = length;
            this.file = file;
        }

        @Override
        public Boolean compute() throws Exception {
            // In-memory sources are copied in 20 MiB blocks, and any other stream in 1 MiB blocks.
            int bufferScale = inputStream instanceof ByteArrayInputStream ? 20 : 1;
            int megabyte = bufferScale * 1024 * 1024;
            ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
            // FileOutputStream truncates an existing file before the first write.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[megabyte];
                int b;
                int from = 0;
                // Stops when read returns 0 or -1, and writes exactly the b bytes just read.
                while ((b = inputStream.read(buffer)) > 0) {
                    indicator.checkCanceled();
                    // A length of -1 means the total is unknown and is shown as "?".
                    indicator.setText("Saved  " + from + " bytes from " + (length == -1 ? "?" : length));
                    indicator.setFraction((double) from / (double) length);
                    fileOutputStream.write(buffer, 0, b);
                    from += b;
                }
            } finally {
                inputStream.close();
            }
            return true;
        }
    }
}
