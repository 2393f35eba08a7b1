/*
 * Holds the per-user state of a remote desktop session shown in a web UI, together with the
 * background executors that drive it. Boolean flags track the connection, drawing, logout,
 * window-recreation and application-closing phases. setLogOutInProcess and
 * setRunningApplicationInClosingProcess together invoke the subclass's logOutUser once a deferred
 * logout can proceed. Six executors are built lazily by start methods, rebuilt by reset methods,
 * and shut down and cleared by stop methods, each tagged with the canvas id. SSH helpers check
 * credentials, list the titles of running xpra windows as HTML, or detach an xpra display,
 * decrypting the stored password with the key and nonce set beforehand.
 */
package org.belledex.vaadin.dvirtual.utils;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.server.Command;
import com.vaadin.flow.server.VaadinSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.database.data.ServerData;
import org.belledex.vaadin.dvirtual.i18n.TranslationProvider;
import org.belledex.vaadin.dvirtual.info.ApplicationLocale;
import org.belledex.vaadin.dvirtual.info.KeyboardLayout;
import org.belledex.vaadin.dvirtual.info.TranslationLocale;
import org.belledex.vaadin.dvirtual.runners.CheckBrowserHealthRunner;
import org.belledex.vaadin.dvirtual.runners.FileDownloadRunner;
import org.belledex.vaadin.dvirtual.runners.FileUploadRunner;
import org.belledex.vaadin.dvirtual.runners.ImportDataRunner;
import org.belledex.vaadin.dvirtual.runners.factory.RunnerFactory;
import org.slf4j.Logger;

/**
 * Subclasses supply only logOutUser, which setRunningApplicationInClosingProcess calls when a
 * deferred logout becomes due.
 */
public abstract class VirtualUtil implements Serializable {

   private static final long serialVersionUID = 5317653720063093339L;

   private static final Logger LOGGER = LoggerUtil.getLogger();

   /**
    * Chunk size in bytes for reading the remote command output in getWindowsTilte.
    */
   private static final int BYTES_LENGTH = 8192;

   /**
    * Seconds between the end of one browser health run and the start of the next; the first run
    * starts at once because the initial delay is 0.
    */
   private static final int CHECK_BROWSER_DELAY = 5;
   private static final int CHECK_BROWSER_INITIAL_DELAY = 0;
   /**
    * One-shot delays in milliseconds before a download, upload or import runner starts.
    */
   private static final int FILE_DOWNLOAD_DELAY = 250;
   private static final int FILE_UPLOAD_DELAY = 250;
   private static final int IMPORT_DATA_DELAY = 250;

   /**
    * Upper bound in milliseconds on waiting for a remote command's channel to close. It is polled
    * every SLEEP_INTERVAL, so the wait is at most 30000 / 50 = 600 polls.
    */
   private static final int MAX_WAIT_INTERVAL = 30000;

   /**
    * Thread count of the shared runner pool; further commands wait in the pool's queue.
    */
   private static final int NUMBER_OF_RUNNERS = 10;

   /**
    * Pause length in milliseconds, used by the channel wait loops, the connector wait and the
    * login check.
    */
   private static final int SLEEP_INTERVAL = 50;

   /**
    * Child application id that means none was requested; any other id makes
    * haveToStartChildApplication true.
    */
   private static final int UNDEFINED_CHILD_APPLICATION = 0;

   /**
    * Logged with the server address when the login check fails for any reason, including
    * interruption.
    */
   private static final String ERROR_LOGIN = "Wrong username/password or server not running on address %s!";
   /**
    * Line separator of the JVM running this code; it is used to split the remote command output
    * into lines.
    */
   private static final String LINE_SEPARATOR = System.getProperty("line.separator");
   /**
    * Bold heading wrapped around the translated "applications.running" text in the window title
    * HTML.
    */
   private static final String RUNNING_APPLICATIONS = "<b>%s:</b>";
   private static final String STRING_EQUAL = "=";
   private static final String STRING_NEW_LINE = "<br/>";
   /**
    * Prefix of an xpra info line for one window id, e.g. windows.3.title= for id 3. The trailing
    * "=" keeps id 3 from matching windows.30.title=.
    */
   private static final String WINDOW_TITLE = "windows.%s.title=";

   private boolean allRunningInSameInstance = false;

   private boolean applicationsBarVisible = true;

   private boolean applicationTesting = false;
   private boolean applicationTestingEditDialogOpened = false;
   private boolean applicationTestingError = false;

   private boolean browserOpened = true;

   private boolean childApplicationCanStarted = false;

   private boolean connectionToServerActive = false;

   private boolean drawingStarted = false;

   private boolean logOutInProcess = false;
   private boolean logOutUserAfterLogOutProcessEnded = false;

   private boolean recreateNewWindowEnabled = false;
   private boolean recreateNewWindowAgainEnabled = false;

   /**
    * Starts true because no application is running yet; setRunningApplicationInClosingProcess
    * needs this state before a deferred logout can fire.
    */
   private boolean runningApplicationClosed = true;
   private boolean runningApplicationInClosingProcess = false;

   private boolean serverConnected = false;
   private boolean setupFileDeleted = true;
   private boolean setupUserActive = false;
   private boolean startupNotificationsVisible = true;

   private boolean tooltipsVisible = true;

   private boolean userLogOut = false;

   /**
    * Nonce and key derived from salts by EncryptionUtil. Both must be set before any method
    * decrypts userPassword.
    */
   private byte[] secureIV = null;

   private int desktopWidth = 0;
   private int desktopHeight = 0;
   private int mouseMoveThrottlePeriod = 0;

   private long childApplicationId = 0;

   private String canvasId = null;
   private String userName = null;
   /**
    * Read by getWindowsTilte and detachLockedServer only through decryption, unlike the plain
    * password that canUserLogin takes as a parameter.
    */
   private String userPassword = null;
   private String windowsFocus = null;
   private String windowsStatus = null;

   private ApplicationLocale applicationLocale = null;
   /**
    * The executors are transient, so after deserialization each is null until its start or reset
    * method builds a new one.
    */
   private transient ExecutorService connectorService = null;

   /**
    * Fixed pool of NUMBER_OF_RUNNERS threads for general runners; each of the other executors has
    * a single thread.
    */
   private transient ExecutorService runnerService = null;
   private KeyboardLayout keyboardLayout = null;
   private transient ScheduledExecutorService checkBrowserHealthService = null;
   private transient ScheduledExecutorService fileDownloadFileService = null;
   private transient ScheduledExecutorService fileUploadFileService = null;
   private transient ScheduledExecutorService importDataService = null;
   private SecretKeySpec secretKeySpec = null;
   private TranslationProvider translationProvider = null;

   /**
    * The translation provider is built first, then the defaults are applied. The locale and layout
    * setters ignore null, so these defaults stay until a non-null value is given.
    */
   protected VirtualUtil() {
      this.translationProvider = new TranslationProvider();
      setApplicationLocale(ApplicationLocale.DEFAULT_LOCALE);
      setKeyboardLayout(KeyboardLayout.DEFAULT_LAYOUT);
   }

   public abstract void logOutUser();

   public byte[] getSecureIV() {
      return this.secureIV;
   }

   /**
    * Derives the IV from the given salt and replaces any earlier one.
    */
   public void setSecureIV(String saltIV) {
      this.secureIV = EncryptionUtil.getSecureIV(saltIV);
   }

   public SecretKeySpec getSecretKeySpec() {
      return this.secretKeySpec;
   }

   /**
    * Derives the key from the two salts and replaces any earlier key; the SSH methods read it each
    * time they decrypt userPassword.
    */
   public void setSecretKeySpec(String salt, String saltKey) {
      this.secretKeySpec = EncryptionUtil.getSecretKeySpecSpec(salt, saltKey);
   }

   public String getCanvasId() {
      return this.canvasId;
   }

   public void setCanvasId(String canvasId) {
      this.canvasId = canvasId;
   }

   /**
    * Runs the command under the session lock of the UI, as a runner's update. The lock is released
    * even when the UI leaves its session while the runner waits for it; such a UI gets no update.
    */
   public static void access(UI ui, Command command) {
      // The session is read once and locked. A UI that is already detached, with a null session,
      // is skipped entirely.
      final VaadinSession session = ui.getSession();
      if (Objects.nonNull(session)) {
         session.lock();
         try {
            if (Objects.nonNull(ui.getSession())) {
               ui.access(command);
            }
         } finally {
            session.unlock();
         }
      }
   }

   public ApplicationLocale getApplicationLocale() {
      return this.applicationLocale;
   }

   /**
    * Null is ignored and the current locale is kept.
    */
   public void setApplicationLocale(ApplicationLocale applicationLocale) {
      if (Objects.nonNull(applicationLocale)) {
         this.applicationLocale = applicationLocale;
      }
   }

   public KeyboardLayout getKeyboardLayout() {
      return this.keyboardLayout;
   }

   /**
    * Null is ignored and the current layout is kept.
    */
   public void setKeyboardLayout(KeyboardLayout keyboardLayout) {
      if (Objects.nonNull(keyboardLayout)) {
         this.keyboardLayout = keyboardLayout;
      }
   }

   /**
    * Shuts down all six executors and clears their fields. shutdown does not interrupt running
    * work, and the next start method for each executor builds a new one.
    */
   public void stopAllStartedServices() {
      stopCheckBrowserHealthService();
      stopConnectorService();
      stopRunnerService();
      stopFileDownloadService();
      stopFileUploadService();
      stopImportDataService();
   }

   public boolean isCheckBrowserHealthServiceRunning() {
      // True as long as an executor object exists: stop sets the field to null and reset replaces
      // it.
      return Objects.nonNull(this.checkBrowserHealthService);
   }

   /**
    * Schedules the runner to run every CHECK_BROWSER_DELAY seconds after each run ends, starting
    * at once. Each call adds a further periodic schedule to the same executor.
    */
   public void startCheckBrowserHealthService(CheckBrowserHealthRunner command) {
      try {
         if (Objects.isNull(this.checkBrowserHealthService)) {
            this.checkBrowserHealthService = Executors.newSingleThreadScheduledExecutor(new RunnerFactory("BrowserHealth", getCanvasId()));
         }
         this.checkBrowserHealthService.scheduleWithFixedDelay(command, CHECK_BROWSER_INITIAL_DELAY, CHECK_BROWSER_DELAY, TimeUnit.SECONDS);
      } catch (RejectedExecutionException exception) {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * Builds a fresh executor eagerly, so the next start schedules onto it; nothing scheduled on
    * the old executor carries over.
    */
   public void resetCheckBrowserHealthService() {
      stopCheckBrowserHealthService();
      this.checkBrowserHealthService = Executors.newSingleThreadScheduledExecutor(new RunnerFactory("BrowserHealth", getCanvasId()));
   }

   public void stopCheckBrowserHealthService() {
      if (Objects.nonNull(this.checkBrowserHealthService)) {
         // After shutdown, no new tasks are accepted, and under the default
         // ScheduledThreadPoolExecutor policy the periodic health check does not run again.
         this.checkBrowserHealthService.shutdown();
         this.checkBrowserHealthService = null;
      }
   }

   /**
    * Blocks the caller, polling every SLEEP_INTERVAL ms, until the connector executor is null,
    * shut down or terminated. With no executor it returns at once; otherwise it returns only after
    * another thread stops the service.
    */
   public void waitToConnectorServiceIsDown() {
      while (isConnectorServiceUp()) {
         try {
            TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
         }
      }
   }

   public boolean isConnectorServiceUp() {
      // Counts as down when the executor is absent, shut down or terminated; stopConnectorService
      // sets the field to null right after shutdown.
      return Objects.nonNull(this.connectorService) && !this.connectorService.isShutdown() && !this.connectorService.isTerminated();
   }

   /**
    * Runs the command once on the single connector thread; later commands queue behind it.
    */
   public void startConnectorService(Runnable command) {
      try {
         if (Objects.isNull(this.connectorService)) {
            this.connectorService = Executors.newSingleThreadScheduledExecutor(new RunnerFactory("Connector", getCanvasId()));
         }
         this.connectorService.execute(command);
      } catch (RejectedExecutionException exception) {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * Start lazily builds a scheduled single-thread executor, while this method builds a plain
    * single-thread executor; both run commands one at a time.
    */
   public void resetConnectorService() {
      stopConnectorService();
      this.connectorService = Executors.newSingleThreadExecutor(new RunnerFactory("Connector", getCanvasId()));
   }

   public void stopConnectorService() {
      if (Objects.nonNull(this.connectorService)) {
         this.connectorService.shutdown();
         this.connectorService = null;
      }
   }

   /**
    * Runs the runner once after FILE_DOWNLOAD_DELAY (250) ms and passes the runner its own future.
    */
   public void startFileDownloadService(FileDownloadRunner command) {
      try {
         if (Objects.isNull(this.fileDownloadFileService)) {
            this.fileDownloadFileService = Executors.newSingleThreadScheduledExecutor(new RunnerFactory("DownloadFile", getCanvasId()));
         }
         ScheduledFuture<?> scheduledFuture = this.fileDownloadFileService.schedule(command, FILE_DOWNLOAD_DELAY, TimeUnit.MILLISECONDS);
         command.setScheduledFuture(scheduledFuture);
      } catch (RejectedExecutionException exception) {
         Thread.currentThread().interrupt();
      }
   }

   public void resetFileDownloadService() {
      stopFileDownloadService();
      this.fileDownloadFileService = Executors.newSingleThreadScheduledExecutor(new RunnerFactory("DownloadFile", getCanvasId()));
   }

   public void stopFileDownloadService() {
      if (Objects.nonNull(this.fileDownloadFileService)) {
         // Under the default policy, a download that is already scheduled still runs after
         // shutdown. Setting the field to null makes the next start build a new executor.
         this.fileDownloadFileService.shutdown();
         this.fileDownloadFileService = null;
      }
   }

   /**
    * Runs the upload runner once after 250 ms and passes the runner its future, in the same way as
    * the download service.
    */
   public void startFileUploadService(FileUploadRunner command) {
      try {
         if (Objects.isNull(this.fileUploadFileService)) {
            this.fileUploadFileService = Executors.newSingleThreadScheduledExecutor(new RunnerFactory("UploadFile", getCanvasId()));
         }
         ScheduledFuture<?> scheduledFuture = this.fileUploadFileService.schedule(command, FILE_UPLOAD_DELAY, TimeUnit.MILLISECONDS);
         command.setScheduledFuture(scheduledFuture);
      } catch (RejectedExecutionException exception) {
         Thread.currentThread().interrupt();
      }
   }

   public void resetFileUploadService() {
      stopFileUploadService();
      this.fileUploadFileService = Executors.newSingleThreadScheduledExecutor(new RunnerFactory("UploadFile", getCanvasId()));
   }

   public void stopFileUploadService() {
      if (Objects.nonNull(this.fileUploadFileService)) {
         this.fileUploadFileService.shutdown();
         this.fileUploadFileService = null;
      }
   }

   /**
    * Runs the import runner once after IMPORT_DATA_DELAY (250) ms and passes the runner its
    * future.
    */
   public void startImportDataService(ImportDataRunner command) {
      try {
         if (Objects.isNull(this.importDataService)) {
            this.importDataService = Executors.newSingleThreadScheduledExecutor(new RunnerFactory("ImportData", getCanvasId()));
         }
         ScheduledFuture<?> scheduledFuture = this.importDataService.schedule(command, IMPORT_DATA_DELAY, TimeUnit.MILLISECONDS);
         command.setScheduledFuture(scheduledFuture);
      } catch (RejectedExecutionException exception) {
         Thread.currentThread().interrupt();
      }
   }

   public void resetImportDataService() {
      stopImportDataService();
      this.importDataService = Executors.newSingleThreadScheduledExecutor(new RunnerFactory("ImportData", getCanvasId()));
   }

   public void stopImportDataService() {
      if (Objects.nonNull(this.importDataService)) {
         this.importDataService.shutdown();
         this.importDataService = null;
      }
   }

   /**
    * Executes the command on the shared pool. Up to NUMBER_OF_RUNNERS (10) commands run at once,
    * and the rest wait in the pool's unbounded queue.
    */
   public void startRunnerService(Runnable command) {
      try {
         if (Objects.isNull(this.runnerService)) {
            this.runnerService = Executors.newFixedThreadPool(NUMBER_OF_RUNNERS, new RunnerFactory(getCanvasId(), true));
         }
         this.runnerService.execute(command);
      } catch (RejectedExecutionException exception) {
         Thread.currentThread().interrupt();
      }
   }

   public void resetRunnerService() {
      stopRunnerService();
      this.runnerService = Executors.newFixedThreadPool(NUMBER_OF_RUNNERS, new RunnerFactory(getCanvasId(), true));
   }

   public void stopRunnerService() {
      if (Objects.nonNull(this.runnerService)) {
         this.runnerService.shutdown();
         this.runnerService = null;
      }
   }

   public String getUserName() {
      return this.userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }

   public String getUserPassword() {
      return this.userPassword;
   }

   public void setUserPassword(String userPassword) {
      this.userPassword = userPassword;
   }

   public String getWindowsFocus() {
      // Never returns null: a null, empty or whitespace-only focus reads as an empty string.
      return StringUtils.defaultIfBlank(this.windowsFocus, "");
   }

   public void setWindowsFocus(String windowsFocus) {
      this.windowsFocus = windowsFocus;
   }

   public String getWindowsStatus() {
      return this.windowsStatus;
   }

   public void setWindowsStatus(String windowsStatus) {
      this.windowsStatus = windowsStatus;
   }

   public int getDesktopWidth() {
      return this.desktopWidth;
   }

   public void setDesktopWidth(int desktopWidth) {
      this.desktopWidth = desktopWidth;
   }

   public int getDesktopHeight() {
      return this.desktopHeight;
   }

   public void setDesktopHeight(int desktopHeight) {
      this.desktopHeight = desktopHeight;
   }

   public int getMouseMoveThrottlePeriod() {
      return this.mouseMoveThrottlePeriod;
   }

   public void setMouseMoveThrottlePeriod(int mouseMoveThrottlePeriod) {
      this.mouseMoveThrottlePeriod = mouseMoveThrottlePeriod;
   }

   public boolean isSetupFileDeleted() {
      return this.setupFileDeleted;
   }

   public void setSetupFileDeleted(boolean setupFileDeleted) {
      this.setupFileDeleted = setupFileDeleted;
   }

   public boolean isSetupUserActive() {
      return this.setupUserActive;
   }

   public void setSetupUserActive(boolean setupUserActive) {
      this.setupUserActive = setupUserActive;
   }

   /**
    * Tests credentials by opening and closing an SSH session with the plain password given; no
    * remote command runs. Returns false without contacting the server when the user name or
    * password is blank or serverData is null. Also returns false on any exception, such as wrong
    * credentials or an unreachable host.
    */
   public boolean canUserLogin(String userName, String userPassword, ServerData serverData) {
      boolean canLogin = false;
      if (StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(userPassword) && Objects.nonNull(serverData)) {
         Session session = null;
         try {
            session = SshUtil.createSession(userName, userPassword, serverData.getAddress(), serverData.getSshPort());
            session.connect();
            // Keeps the connection open for SLEEP_INTERVAL ms before disconnecting. canLogin
            // becomes true only after connect has succeeded.
            TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
            session.disconnect();
            canLogin = true;
         } catch (Exception exception) {
            LOGGER.error(String.format(ERROR_LOGIN, serverData.getAddress()));
            // An interrupt is logged as a login error too: the method returns false and the
            // thread's interrupt flag is restored.
            if (exception instanceof InterruptedException) {
               Thread.currentThread().interrupt();
            }
         } finally {
            // Disconnects on failure paths that leave the session connected, e.g. an interrupt
            // during the sleep.
            if (Objects.nonNull(session) && session.isConnected()) {
               session.disconnect();
            }
         }
      }
      return canLogin;
   }

   /**
    * Returns the titles of the given xpra windows on display :xpraPort as HTML. The remote output
    * is gathered first, then filtered by window id, sorted and rendered. On any SSH, I/O or
    * interrupt failure the gathered output stays empty, so the result is an empty string.
    */
   public String getWindowsTilte(String userName, ServerData serverData, int xpraPort, int[] windowIds) {
      Channel channel = null;
      Session session = null;
      String inputStreamValue = "";
      try {
         // The stored password is decrypted only at use. setSecretKeySpec must already hold the
         // key it was encrypted with; its nonce is stored with it.
         session = SshUtil.createSession(userName, EncryptionUtil.decrypt(this.userPassword, getSecretKeySpec(), getSecureIV()), serverData.getAddress(), serverData.getSshPort());
         session.connect();
         channel = session.openChannel("exec");
         ((ChannelExec) channel).setCommand(String.format("xpra info :%s | grep 'windows.*.title' | grep -v 'icon'", xpraPort));
         InputStream inputStream = channel.getInputStream();
         channel.connect();
         byte[] tempInputStreamValue = new byte[BYTES_LENGTH];
         // Polls every 50 ms until the remote command ends or about 30 seconds pass (600 polls).
         // The output is read only afterwards, from whatever the stream has buffered.
         for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
            TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
            if (channel.isClosed()) {
               break;
            }
         }
         // available() counts only buffered bytes, so reading stops once the buffer is drained.
         // Each read takes up to 8192 bytes and decodes them with the platform charset.
         while (inputStream.available() > 0) {
            int length = inputStream.read(tempInputStreamValue, 0, BYTES_LENGTH);
            if (length > 0) {
               inputStreamValue = inputStreamValue.concat(new String(tempInputStreamValue, 0, length));
            }
         }
         inputStream.close();
         channel.disconnect();
         session.disconnect();
      } catch (InterruptedException exception) {
         Thread.currentThread().interrupt();
      } catch (IllegalThreadStateException | IOException | JSchException exception) {
         LOGGER.error(exception.getMessage(), exception);
      } finally {
         if (Objects.nonNull(channel) && channel.isConnected()) {
            channel.disconnect();
         }
         if (Objects.nonNull(session) && session.isConnected()) {
            session.disconnect();
         }
      }

      StringBuilder windowsTitleBuilder = new StringBuilder();

      // StringUtils.split treats each character of the separator as a delimiter and drops empty
      // pieces, so CR LF pairs and runs of line breaks give no empty entries.
      List<String> windowsTitle = Arrays.asList(StringUtils.split(inputStreamValue, LINE_SEPARATOR));
      windowsTitle.removeIf(StringUtils::isBlank);

      List<String> titles = new ArrayList<>();
      // Each line is checked against every window id. For example, the line windows.3.title=Editor
      // passes the prefix test for id 3 and contributes Editor.
      for (String windowTitle : windowsTitle) {
         for (int windowId : windowIds) {
            if (windowTitle.startsWith(String.format(WINDOW_TITLE, windowId))) {
               String[] title = StringUtils.split(windowTitle, STRING_EQUAL);
               // StringUtils.split drops empty pieces, so title[1] is the text after the first run
               // of "=" up to the next "=". A line such as windows.3.title= yields a single piece
               // and is skipped.
               if (title.length > 1 && StringUtils.isNotBlank(title[1])) {
                  titles.add(title[1]);
               }
            }
         }
      }

      // Sorts in natural String order, so titles come out alphabetically with uppercase letters
      // before lowercase.
      Collections.sort(titles);

      // The heading is added only when at least one title matched; with no titles the builder
      // stays empty.
      if (CollectionUtils.isNotEmpty(titles)) {
         windowsTitleBuilder.append(String.format(RUNNING_APPLICATIONS, getTranslation("applications.running")));
      }

      for (String title : titles) {
         windowsTitleBuilder.append(STRING_NEW_LINE);

         // Each title goes through a Label element's outer HTML instead of being appended as raw
         // text, with a <br/> before it; titles Editor and Shell give the heading, then a break
         // and a label for each.
         Label label = new Label(title);
         windowsTitleBuilder.append(label.getElement().getOuterHTML());
      }

      return windowsTitleBuilder.toString();
   }

   /**
    * Resets the drawing, logout, window-recreation and closing flags to their initial values,
    * which also clears a pending deferred logout. Connection, browser, child-application, testing
    * and display settings are left unchanged.
    */
   public void setDefaultValues() {
      this.drawingStarted = false;

      this.logOutInProcess = false;
      this.logOutUserAfterLogOutProcessEnded = false;

      this.recreateNewWindowEnabled = false;
      this.recreateNewWindowAgainEnabled = false;

      this.runningApplicationClosed = true;
      this.runningApplicationInClosingProcess = false;

      this.userLogOut = false;
   }

   public String getLineSeparator() {
      return LINE_SEPARATOR;
   }

   /**
    * Delegates to the host-based overload. Nothing happens when any argument is blank or null, or
    * when no password is stored.
    */
   public void detachLockedServer(String userName, ServerData serverData, Integer port) {
      if (StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(this.userPassword) && Objects.nonNull(serverData) && Objects.nonNull(port)) {
         detachLockedServer(userName, serverData.getAddress(), serverData.getSshPort(), port);
      }
   }

   /**
    * Runs xpra detach for display :port over SSH with the decrypted stored password and waits up
    * to about 30 seconds for it to finish; the command's output is not read. Failures are logged,
    * an interrupt restores the thread's flag, and the method returns normally in every case.
    */
   public void detachLockedServer(String userName, String host, Integer sshPort, Integer port) {
      if (StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(this.userPassword) && StringUtils.isNotBlank(host) && Objects.nonNull(sshPort) && Objects.nonNull(port)) {
         Channel channel = null;
         Session session = null;
         try {
            session = SshUtil.createSession(userName, EncryptionUtil.decrypt(this.userPassword, getSecretKeySpec(), getSecureIV()), host, sshPort);
            session.connect();
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(String.format("xpra detach :%s", port));
            channel.connect();
            for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
               TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
               if (channel.isClosed()) {
                  break;
               }
            }
            channel.disconnect();
            session.disconnect();
         } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
         } catch (IllegalThreadStateException | JSchException exception) {
            LOGGER.error(exception.getMessage(), exception);
         } finally {
            if (Objects.nonNull(channel) && channel.isConnected()) {
               channel.disconnect();
            }
            if (Objects.nonNull(session) && session.isConnected()) {
               session.disconnect();
            }
         }
      }
   }

   public boolean isBrowserOpened() {
      return this.browserOpened;
   }

   public boolean isNotBrowserOpened() {
      return !this.browserOpened;
   }

   public void setBrowserOpened(boolean browserOpened) {
      this.browserOpened = browserOpened;
   }

   public boolean isConnectionToServerActive() {
      return this.connectionToServerActive;
   }

   public boolean isNotConnectionToServerActive() {
      return !this.connectionToServerActive;
   }

   public void setConnectionToServerActive(boolean connectionToServerActive) {
      this.connectionToServerActive = connectionToServerActive;
   }

   public boolean isServerConnected() {
      return this.serverConnected;
   }

   public boolean isNotServerConnected() {
      return !this.serverConnected;
   }

   public void setServerConnected(boolean serverConnected) {
      this.serverConnected = serverConnected;
   }

   /**
    * Gates starting a child application, separately from whether an id is set;
    * haveToStartChildApplication checks the id.
    */
   public boolean canChildApplicationStarted() {
      return this.childApplicationCanStarted;
   }

   public boolean canNotChildApplicationStarted() {
      return !this.childApplicationCanStarted;
   }

   public void setChildApplicationCanStarted(boolean childApplicationCanStarted) {
      this.childApplicationCanStarted = childApplicationCanStarted;
   }

   public boolean haveToStartChildApplication() {
      return this.childApplicationId != UNDEFINED_CHILD_APPLICATION;
   }

   public boolean haveNotToStartChildApplication() {
      return this.childApplicationId == UNDEFINED_CHILD_APPLICATION;
   }

   public long getChildApplicationId() {
      return this.childApplicationId;
   }

   /**
    * Clears both the permission and the id, so no child application starts until both are set
    * again.
    */
   public void resetChildApplicationId() {
      setChildApplicationCanStarted(false);
      setChildApplicationId(UNDEFINED_CHILD_APPLICATION);
   }

   public void setChildApplicationId(long childApplicationId) {
      this.childApplicationId = childApplicationId;
   }

   public boolean isDrawingStarted() {
      return this.drawingStarted;
   }

   public boolean isNotDrawingStarted() {
      return !this.drawingStarted;
   }

   public void setDrawingStarted(boolean drawingStarted) {
      this.drawingStarted = drawingStarted;
   }

   public boolean isUserLogOut() {
      return this.userLogOut;
   }

   public void setUserLogOut(boolean userLogOut) {
      this.userLogOut = userLogOut;
   }

   public boolean isLogOutInProcess() {
      return this.logOutInProcess;
   }

   public boolean isNotLogOutInProcess() {
      return !this.logOutInProcess;
   }

   /**
    * Setting true also arms a deferred logout, and setting false later does not disarm it;
    * setRunningApplicationInClosingProcess is what fires it.
    */
   public void setLogOutInProcess(boolean logOutInProcess) {
      this.logOutInProcess = logOutInProcess;
      if (logOutInProcess) {
         this.logOutUserAfterLogOutProcessEnded = true;
      }
   }

   public boolean isRunningApplicationClosed() {
      return this.runningApplicationClosed;
   }

   public void setRunningApplicationClosed(boolean runningApplicationClosed) {
      this.runningApplicationClosed = runningApplicationClosed;
   }

   public boolean isRunningApplicationInClosingProcess() {
      return this.runningApplicationInClosingProcess;
   }

   public boolean isNotRunningApplicationInClosingProcess() {
      return !this.runningApplicationInClosingProcess;
   }

   /**
    * When a deferred logout is armed, logOutUser runs once, as soon as a call here leaves closing
    * false, the application closed and no logout in process. The flag is cleared first, so a
    * nested call made from logOutUser cannot fire it again. Example: setLogOutInProcess(true),
    * setLogOutInProcess(false), setRunningApplicationClosed(true), then
    * setRunningApplicationInClosingProcess(false) runs logOutUser. Only this setter checks the
    * condition, so set the other two flags first.
    */
   public void setRunningApplicationInClosingProcess(boolean runningApplicationInClosingProcess) {
      this.runningApplicationInClosingProcess = runningApplicationInClosingProcess;
      if (this.logOutUserAfterLogOutProcessEnded && isNotRunningApplicationInClosingProcess() && isRunningApplicationClosed() && isNotLogOutInProcess()) {
         this.logOutUserAfterLogOutProcessEnded = false;
         logOutUser();
      }
   }

   public boolean isRecreateNewWindowEnabled() {
      return this.recreateNewWindowEnabled;
   }

   public boolean isNotRecreateNewWindowEnabled() {
      return !this.recreateNewWindowEnabled;
   }

   public void setRecreateNewWindowEnabled(boolean recreateNewWindowEnabled) {
      this.recreateNewWindowEnabled = recreateNewWindowEnabled;
   }

   public boolean isRecreateNewWindowAgainEnabled() {
      return this.recreateNewWindowAgainEnabled;
   }

   public boolean isNotRecreateNewWindowAgainEnabled() {
      return !this.recreateNewWindowAgainEnabled;
   }

   public void setRecreateNewWindowAgainEnabled(boolean recreateNewWindowAgainEnabled) {
      this.recreateNewWindowAgainEnabled = recreateNewWindowAgainEnabled;
   }

   /**
    * Locale and translations are delegated to the provider created in the constructor.
    */
   public TranslationLocale getTranslationLocale() {
      return this.translationProvider.getTranslationLocale();
   }

   public void setTranslationLocale(TranslationLocale translationLocale) {
      this.translationProvider.setTranslationLocale(translationLocale);
   }

   public String getTranslation(String key, Object... params) {
      return this.translationProvider.getTranslation(key, params);
   }

   public boolean isAllRunningInSameInstance() {
      return this.allRunningInSameInstance;
   }

   public void setAllRunningInSameInstance(boolean allRunningInSameInstance) {
      this.allRunningInSameInstance = allRunningInSameInstance;
   }

   /**
    * Visibility flags are plain state with paired negated getters; setting them triggers nothing
    * else.
    */
   public boolean isApplicationsBarVisible() {
      return this.applicationsBarVisible;
   }

   public boolean isNotApplicationsBarVisible() {
      return !this.applicationsBarVisible;
   }

   public void setApplicationsBarVisible(boolean applicationsBarVisible) {
      this.applicationsBarVisible = applicationsBarVisible;
   }
   
   public boolean isStartupNotificationsVisible() {
      return this.startupNotificationsVisible;
   }
   
   public void setStartupNotificationsVisible(boolean startupNotificationsVisible) {
      this.startupNotificationsVisible = startupNotificationsVisible;
   }
   
   /**
    * The testing flags are plain state, and setDefaultValues does not reset them.
    */
   public boolean isApplicationTesting() {
      return this.applicationTesting;
   }
   
   public boolean isNotApplicationTesting() {
      return !this.applicationTesting;
   }
   
   public void setApplicationTesting(boolean applicationTesting) {
      this.applicationTesting = applicationTesting;
   }

   public boolean isApplicationTestingEditDialogOpened() {
      return this.applicationTestingEditDialogOpened;
   }
   
   public void setApplicationTestingEditDialogOpened(boolean applicationTestingEditDialogOpened) {
      this.applicationTestingEditDialogOpened = applicationTestingEditDialogOpened;
   }
   
   public boolean isApplicationTestingError() {
      return this.applicationTestingError;
   }
   
   public boolean isNotApplicationTestingError() {
      return !this.applicationTestingError;
   }
   
   public void setApplicationTestingError(boolean applicationTestingError) {
      this.applicationTestingError = applicationTestingError;
   }
   
   /**
    * Tooltips are visible by default and, like the other display settings, are kept by
    * setDefaultValues.
    */
   public boolean isTooltipsVisible() {
      return this.tooltipsVisible;
   }
   
   public void setTooltipsVisible(boolean tooltipsVisible) {
      this.tooltipsVisible = tooltipsVisible;
   }
}
