/*
 * Copies a remote file over SFTP to a local temporary file and hands it to a subclass as a Vaadin
 * StreamResource. The runner is scheduled, with its future passed to setScheduledFuture. Until a
 * file name is set, each run only calls stopDownloadingFile. The first run that finds a name
 * cancels the schedule, downloads the file, and reports through startDownloadingFile,
 * downloadingFile and stopDownloadingFile, in that order.
 */
package org.belledex.vaadin.dvirtual.runners;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.vaadin.flow.server.InputStreamFactory;
import com.vaadin.flow.server.StreamResource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.slf4j.Logger;

public abstract class FileDownloadRunner implements Runnable {

    private static final Logger LOGGER = LoggerUtil.getLogger();

    private static final String FILE_SEPARATOR = File.separator;
    private static final String LINE_SEPARATOR =
            System.getProperty("line.separator");
    /**
     * Temporary files are named with a random UUID plus this suffix in the JVM temp folder.
     */
    private static final String TEMPORARY_FILE_EXTENSION = ".dv_";
    private static final String TEMPORARY_FOLDER =
            System.getProperty("java.io.tmpdir");

    /**
     * Remote path to fetch; a blank value means there is nothing to do yet.
     */
    private String downloadedFileName = null;
    /**
     * Must be set before the file name, because a run that has a name cancels this future without
     * a null check.
     */
    private ScheduledFuture<?> scheduledFuture = null;
    private UserSessionData userSessionData = null;
    private VirtualUtil virtualUtil = null;

    public FileDownloadRunner(VirtualUtil virtualUtil,
            UserSessionData userSessionData) {
        this.virtualUtil = virtualUtil;
        this.userSessionData = userSessionData;
    }

    public abstract void downloadingFile(StreamResource resource,
            String fileName);

    public abstract void startDownloadingFile();

    public abstract void stopDownloadingFile();

    /**
     * The factory opens the file each time the resource is read. If opening fails, it logs a
     * warning and returns null.
     */
    private StreamResource getStreamResource(final String fileName,
            final File file) {
        return new StreamResource(fileName,
                (InputStreamFactory & Serializable) () -> {
                    try {
                        return new BufferedInputStream(new FileInputStream(file));
                    } catch (IOException exception) {
                        LOGGER.warn(exception.getMessage());
                    }
                    return null;
                });
    }

    @Override
    public void run() {
        ChannelSftp sftpChannel = null;
        Session session = null;
        // Both checks must pass; otherwise only stopDownloadingFile runs.
        if (Objects.nonNull(virtualUtil) &&
            StringUtils.isNotBlank(downloadedFileName)) {

            startDownloadingFile();
            // Passing false lets this run finish instead of interrupting it. Cancelling stops
            // later scheduled runs, so the file is fetched once.
            scheduledFuture.cancel(false);
            scheduledFuture = null;

            try {
                // Drops line separators, such as the trailing newline of a path read from command
                // output.
                downloadedFileName = StringUtils.remove(downloadedFileName,
                        LINE_SEPARATOR);
                // For example, a temp folder of "/tmp" and a separator of "/" give "/tmp/" plus
                // the UUID plus ".dv_".
                final String tmpDownloadedFileName = StringUtils.join(
                        TEMPORARY_FOLDER, FILE_SEPARATOR,  UUID.randomUUID(),
                        TEMPORARY_FILE_EXTENSION);
                final String[] filepath = StringUtils.split(downloadedFileName,
                        "/");
                // Takes the last segment after "/", so "/home/u/report.pdf" gives "report.pdf".
                // This user-facing name goes to downloadingFile, while the resource itself uses
                // the temp file's name.
                final String fileName = filepath[filepath.length - 1];

                // Connects with the server address and SSH port from the user session data and the
                // decrypted stored password.
                session = SshUtil.createSession(virtualUtil.getUserName(),
                        EncryptionUtil.decrypt(virtualUtil.getUserPassword(),
                        virtualUtil.getSecretKeySpec(),
                        virtualUtil.getSecureIV()),
                        userSessionData.getServerData().getAddress(),
                        userSessionData.getServerData().getSshPort());
                session.connect();
                sftpChannel = (ChannelSftp) session.openChannel("sftp");
                sftpChannel.connect();
                sftpChannel.get(downloadedFileName, tmpDownloadedFileName);
                final File file = new File(tmpDownloadedFileName);
                // The temporary copy stays until the JVM exits, so the resource can still be read
                // after this method returns.
                file.deleteOnExit();
                final StreamResource fileStreamResource =
                        getStreamResource(file.getName(), file);
                // Called before the channel and session are closed.
                downloadingFile(fileStreamResource, fileName);
                sftpChannel.disconnect();
                session.disconnect();
            } catch (IllegalThreadStateException | JSchException |
                    SftpException exception) {
                // On failure, downloadingFile is not called, but stopDownloadingFile still runs.
                LOGGER.warn(exception.getMessage(), exception);
                Thread.currentThread().interrupt();
            } finally {
                if (Objects.nonNull(sftpChannel) && sftpChannel.isConnected()) {
                    sftpChannel.disconnect();
                }
                if (Objects.nonNull(session) && session.isConnected()) {
                    session.disconnect();
                }
            }
        }
        // Always called, whether the download ran, failed or was skipped.
        stopDownloadingFile();
    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    public String getDownloadedFileName() {
        return downloadedFileName;
    }

    public void setDownloadedFileName(String downloadedFileName) {
        this.downloadedFileName = downloadedFileName;
    }

}
