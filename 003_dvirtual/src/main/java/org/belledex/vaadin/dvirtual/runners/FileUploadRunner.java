/*
 * Copies a local file to a remote path over SFTP, then deletes the local copy. Like the download
 * runner, it is scheduled with its future set through setScheduledFuture, but it calls
 * startUploadingFile on every run. Once both file names are set, it cancels the schedule and
 * uploads. Each run ends with stopUploadingFile, which receives the remote file name only when the
 * put succeeded.
 */
package org.belledex.vaadin.dvirtual.runners;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.concurrent.ScheduledFuture;

import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.UserSessionData;
import org.belledex.vaadin.dvirtual.utils.EncryptionUtil;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.slf4j.Logger;

public abstract class FileUploadRunner implements Runnable {

    private static final Logger LOGGER = LoggerUtil.getLogger();

    /**
     * Local path that the put reads and that is deleted afterwards.
     */
    private String srcUploadedFileName = null;
    /**
     * Remote destination path; stopUploadingFile receives its last "/" segment.
     */
    private String dstUploadedFileName = null;
    /**
     * Must be set before the file names, because it is cancelled without a null check.
     */
    private ScheduledFuture<?> scheduledFuture = null;
    private UserSessionData userSessionData = null;
    private VirtualUtil virtualUtil = null;

    public FileUploadRunner(VirtualUtil virtualUtil,
            UserSessionData userSessionData) {
        this.virtualUtil = virtualUtil;
        this.userSessionData = userSessionData;
    }

    public abstract void startUploadingFile();

    public abstract void stopUploadingFile(String fileName);

    @Override
    public void run() {

        // Runs before the name checks, so even a run that uploads nothing calls it.
        startUploadingFile();

        ChannelSftp sftpChannel = null;
        Session session = null;
        boolean uploaded = false;
        if (Objects.nonNull(virtualUtil)
                && StringUtils.isNotBlank(srcUploadedFileName) &&
                StringUtils.isNotBlank(dstUploadedFileName)) {

            // Passing false lets this run finish. Cancelling stops later scheduled runs, so the
            // upload happens once.
            scheduledFuture.cancel(false);
            scheduledFuture = null;

            try {
                session = SshUtil.createSession(virtualUtil.getUserName(),
                        EncryptionUtil.decrypt(virtualUtil.getUserPassword(),
                        virtualUtil.getSecretKeySpec(),
                        virtualUtil.getSecureIV()),
                        userSessionData.getServerData().getAddress(),
                        userSessionData.getServerData().getSshPort());
                session.connect();
                sftpChannel = (ChannelSftp) session.openChannel("sftp");
                sftpChannel.connect();
                sftpChannel.put(srcUploadedFileName, dstUploadedFileName);
                // Set right after the put, so a failed local delete still counts as uploaded.
                uploaded = true;
                // Deleted only after a successful put; a failed put leaves the local file in
                // place.
                Files.deleteIfExists(Paths.get(srcUploadedFileName));
                sftpChannel.disconnect();
                session.disconnect();
            } catch (IllegalThreadStateException | IOException | JSchException |
                    SftpException exception) {
                // Whatever failed, the run still reaches stopUploadingFile below.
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

        // Runs whether or not the upload happened. For example, "/home/u/in/a.txt" passes "a.txt",
        // and a failed upload passes null.
        final String[] path = dstUploadedFileName.split("/");
        // Requires dstUploadedFileName to be non-null, because it is split even when no upload
        // took place.
        stopUploadingFile(uploaded ? path[path.length - 1] : null);
    }

    public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
        this.scheduledFuture = scheduledFuture;
    }

    /**
     * Sets both paths together: the local source and the remote destination.
     */
    public void setUploadedFileName(String srcUploadedFileName,
            String dstUploadedFileName) {
        this.srcUploadedFileName = srcUploadedFileName;
        this.dstUploadedFileName = dstUploadedFileName;
    }

}
