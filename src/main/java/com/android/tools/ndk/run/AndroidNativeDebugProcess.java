/*
 * Abstract CIDR debug process that runs an LLDB native debugging session on an Android device and
 * adds Android-specific setup, reporting and warnings. Subclasses supply prepareTarget and
 * launchTarget: doStart pushes files and then prepares, and doLaunchTarget launches and signals
 * that the session started. A failure in either path stops the session, records it in usage
 * tracking and is rethrown as a crash-logging exception carrying device logs. Static helpers walk
 * a module's native build model and its Gradle library dependencies, filtered by ABI, to collect
 * symbol directories and to warn about debug-unfriendly compiler flags. A stop counter and a
 * once-only end flag are shared by all usage reports, and a session listener marks the editors of
 * optimized frames.
 */
package com.android.tools.ndk.run;

import com.android.builder.model.AndroidArtifact;
import com.android.builder.model.AndroidLibrary;
import com.android.builder.model.Dependencies;
import com.android.builder.model.NativeArtifact;
import com.android.builder.model.NativeFile;
import com.android.builder.model.NativeFolder;
import com.android.builder.model.NativeLibrary;
import com.android.builder.model.NativeSettings;
import com.android.builder.model.SourceProvider;
import com.android.sdklib.devices.Abi;
import com.android.tools.idea.apk.ApkFacet;
import com.android.tools.idea.gradle.plugin.AndroidPluginGeneration;
import com.android.tools.idea.gradle.project.model.AndroidModuleModel;
import com.android.tools.idea.gradle.project.model.NdkModuleModel;
import com.android.tools.idea.gradle.util.GradleUtil;
import com.android.tools.idea.run.ConsolePrinter;
import com.android.tools.idea.stats.AndroidStudioUsageTracker;
import com.android.tools.ndk.run.crash.AndroidLLDBBreakpadIntegration;
import com.android.tools.ndk.run.crash.CrashLoggingEvent;
import com.android.tools.ndk.run.editor.NativeAndroidDebuggerState;
import com.android.tools.ndk.run.lldb.AndroidLLDBDriver;
import com.android.tools.ndk.run.lldb.AndroidLLDBDriverConfiguration;
import com.android.tools.ndk.run.lldb.LLDBUsageTracker;
import com.android.tools.ndk.run.lldb.SessionStarter;
import com.android.utils.FileUtils;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.io.Files;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotifications;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XStackFrame;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.CidrStackFrame;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.android.facet.AndroidFacet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Glue between LLDB and NDK plugin.
 */
public abstract class AndroidNativeDebugProcess extends CidrDebugProcess {
  private static final Logger LOG = Logger.getInstance(AndroidNativeDebugProcess.class);
  /**
   * Gates reportError: while true, every failure passed to it is sent to LLDBUsageTracker with the
   * session id and current stop count.
   */
  private static final boolean ENABLE_ATTACH_ERROR_REPORTING = true;
  /**
   * When true, handleLaunchException appends the tail of the IDE log from getIdeaLog to the device
   * logs attached to the crash report.
   */
  private static final boolean ADD_IDEA_LOG_TO_ERROR_REPORTS = false;

  @NotNull protected final ConsolePrinter myPrinter;
  @NotNull protected final SessionStarter mySessionStarter;
  @NotNull protected final ProgressReporter myProgressReporter;

  /**
   * Identifier passed with each LLDBUsageTracker report made by this process.
   */
  private final String mySessionId;
  /**
   * Number of interruptions counted by handleInterrupted; sent with every session failure or stop
   * report.
   */
  private long myStops = 0;
  /**
   * Set once by reportSessionEnd, so only the first of handleTargetFinished,
   * handleTargetTerminated or handleExited reports the session end.
   */
  private boolean myReportedSessionEnd = false;

  protected AndroidNativeDebugProcess(@NotNull String sessionId,
                                      @NotNull RunParameters parameters,
                                      @NotNull XDebugSession session,
                                      @NotNull TextConsoleBuilder consoleBuilder,
                                      @NotNull ConsolePrinter printer,
                                      @NotNull SessionStarter sessionStarter,
                                      @NotNull ProgressReporter progressReporter) throws ExecutionException {
    super(parameters, session, consoleBuilder);
    mySessionId = sessionId;
    myPrinter = printer;
    mySessionStarter = sessionStarter;
    myProgressReporter = progressReporter;

    // The optimized-code listener is registered during construction, so the first pause or frame
    // change already updates editor notifications.
    session.addSessionListener(new WarnIfOptimizedListener());
  }

  /**
   * Files are pushed to the device before the subclass prepares the target. On failure the
   * progress reporter is finished here, because handleLaunchException always throws; on success
   * the reporter stays open until doLaunchTarget finishes it.
   */
  protected void doStart(@NotNull DebuggerDriver driver) throws ExecutionException {
    try {
      mySessionStarter.pushFilesToDevice();
      prepareTarget(driver);
    }
    catch (ExecutionException launchException) {
      myProgressReporter.finish();
      handleLaunchException(launchException);
    }
  }

  @Override
  public void sessionInitialized() {
    super.sessionInitialized();
    // Process handler notification starts only after the base class has initialized the session.
    getProcessHandler().startNotify();
  }

  /**
   * Subclass hook run by doStart after files are pushed; an ExecutionException it throws is routed
   * through handleLaunchException.
   */
  protected abstract void prepareTarget(@NotNull DebuggerDriver driver) throws ExecutionException;

  /**
   * Subclass hook run by doLaunchTarget; sessionStarted is signalled only if this returns
   * normally.
   */
  protected abstract void launchTarget(@NotNull DebuggerDriver driver) throws ExecutionException;

  protected void doLaunchTarget(@NotNull DebuggerDriver driver) throws ExecutionException {
    try {
      launchTarget(driver);
      mySessionStarter.sessionStarted();
      LOG.info("Launch has been completed");
    }
    catch (ExecutionException launchException) {
      handleLaunchException(launchException);
    }
    finally {
      // Runs on success and failure alike; on failure handleLaunchException has already thrown, so
      // the log line and sessionStarted were skipped.
      myProgressReporter.finish();
    }
  }

  /**
   * Stops the session, logs the error, prints its message to stderr and records it in usage
   * tracking, then throws the CrashLoggingEvent's exception with device logs and device info; it
   * never returns normally.
   */
  private void handleLaunchException(@NotNull ExecutionException launchException) throws ExecutionException {
    getSession().stop();
    LOG.warn(launchException);
    myPrinter.stderr(launchException.getMessage());
    reportError(launchException);

    // Report the failure along with the logs fetched from the device.
    List<Attachment> logs = mySessionStarter.getLogFilesFromDevice();
    if (ADD_IDEA_LOG_TO_ERROR_REPORTS) {
      // Adds to the list returned by getLogFilesFromDevice, so that list must be mutable whenever
      // this flag is on.
      logs.add(getIdeaLog());
    }
    throw new CrashLoggingEvent(launchException.getMessage(),
                                launchException,
                                logs,
                                AndroidStudioUsageTracker.deviceToDeviceInfo(mySessionStarter.getDevice()),
                                launchException.toString()).makeException();
  }

  @NotNull
  private static Attachment getIdeaLog() {
    final File logFile = new File(PathManager.getLogPath(), "idea.log");

    String content;
    try {
      content = FileUtil.loadFile(logFile);

      // Send only the last part of the log.
      final int logTailSize = 100 * 1000;
      if (content.length() > logTailSize) {
        content = content.substring(content.length() - logTailSize);
      }
    }
    catch (IOException e) {
      content = e.toString();
    }

    return new Attachment(logFile.getPath(), content);
  }

  @NotNull
  private static Set<String> getAbiNameSet(@NotNull List<Abi> abis) {
    Set<String> abiNames = Sets.newHashSetWithExpectedSize(abis.size());
    for (Abi abi : abis) {
      abiNames.add(abi.toString());
    }
    return abiNames;
  }

  /**
   * Callbacks for visitNativeLibraries: the first receives libraries from the component plugin
   * model, the second receives NDK artifacts together with their model for settings lookup.
   */
  private interface NativeLibraryVisitor {
     void visit(@NotNull NativeLibrary library);
     void visit(@NotNull NdkModuleModel ndkModuleModel, @NotNull NativeArtifact nativeArtifact);
  }

  /**
   * Calls the visitor for each native output of the module whose ABI is in abiNames, then repeats
   * the walk for every project module behind its Android library dependencies. A module reached
   * through several dependencies is visited once per path.
   */
  private static void visitNativeLibraries(@NotNull Module module,
                                           @NotNull Set<String> abiNames,
                                           @NotNull NativeLibraryVisitor visitor) {
    NdkModuleModel ndkModuleModel = NdkModuleModel.get(module);
    if (ndkModuleModel != null) {
      NdkModuleModel.NdkVariant variant = ndkModuleModel.getSelectedVariant();
      Collection<NativeArtifact> nativeArtifacts = variant.getArtifacts();

      for (NativeArtifact nativeArtifact : nativeArtifacts) {
        File artifactOutputFile = nativeArtifact.getOutputFile();
        // Only artifacts whose output file exists count; the ABI is the parent folder name, so an
        // output at .../x86/libfoo.so is matched as x86.
        if (artifactOutputFile.exists()) {
          String abi = artifactOutputFile.getParentFile().getName();
          if (abiNames.contains(abi)) {
            visitor.visit(ndkModuleModel, nativeArtifact);
          }
        }
      }
    }

    AndroidModuleModel androidModel = AndroidModuleModel.get(module);
    // Without an Android model there are no dependencies to follow, so the walk ends after the NDK
    // artifacts.
    if (androidModel == null) {
      return;
    }

    AndroidArtifact androidArtifact = androidModel.getSelectedVariant().getMainArtifact();

    // Main-artifact native libraries are visited only for modules built with the component plugin
    // generation.
    if (AndroidPluginGeneration.find(module) == AndroidPluginGeneration.COMPONENT) {
      Collection<NativeLibrary> nativeLibraries = androidArtifact.getNativeLibraries();
      if (nativeLibraries != null) {
        for (NativeLibrary library : nativeLibraries) {
          if (abiNames.contains(library.getAbi())) {
            visitor.visit(library);
          }
        }
      }
    }

    // Dependencies without a Gradle project path, without a matching module, or without an Android
    // facet and model are skipped; the rest are walked with the same ABI set and visitor.
    Dependencies dependencies = androidArtifact.getDependencies();
    for (AndroidLibrary lib : dependencies.getLibraries()) {
      String gradlePath = lib.getProject();
      if (gradlePath == null) {
        continue;
      }

      Module depModule = GradleUtil.findModuleByGradlePath(module.getProject(), gradlePath);
      if (depModule == null) {
        continue;
      }

      AndroidFacet moduleFacet = AndroidFacet.getInstance(depModule);
      if (moduleFacet == null) {
        continue;
      }

      AndroidModuleModel moduleModel = AndroidModuleModel.get(moduleFacet);
      if (moduleModel == null) {
        continue;
      }

      visitNativeLibraries(depModule, abiNames, visitor);
    }
  }

  @NotNull
  public static Map<String, String> getSourceMap(@NotNull AndroidFacet facet) {
    Map<String, String> sourceMap = new HashMap<>();
    ApkFacet apkFacet = ApkFacet.getInstance(facet.getModule());
    if (apkFacet != null) {
      for (Map.Entry<String, String> entry : apkFacet.getConfiguration().getSymbolFolderPathMappings().entrySet()) {
        if (!entry.getValue().isEmpty() && !entry.getKey().equals(entry.getValue())) {
          sourceMap.put(entry.getKey(), entry.getValue());
        }
      }
    }
    return sourceMap;
  }

  @NotNull
  public static Collection<File> getSymbolsDir(@NotNull AndroidFacet facet,
    @NotNull NativeAndroidDebuggerState debuggerState, @NotNull List<Abi> abis) {

    Set<File> symDirs = Sets.newLinkedHashSet();

    addSymbolDirectories(symDirs, debuggerState.getSymbolDirs());

    ApkFacet apkFacet = ApkFacet.getInstance(facet.getModule());
    if (apkFacet != null) {
      addSymbolDirectories(symDirs, apkFacet.getConfiguration().getDebugSymbolFolderPaths(abis));
    }

    // Get JNI libraries from the jniLibs folders of the active source providers.
    AndroidModuleModel androidModel = AndroidModuleModel.get(facet);
    if (androidModel != null) {
      for (SourceProvider sourceProvider : androidModel.getActiveSourceProviders()) {
        for (File jniLib : sourceProvider.getJniLibsDirectories()) {
          if (jniLib.exists()) {
            for (Abi abi : abis) {
              // Only subfolders named exactly after a requested ABI, such as jniLibs/x86, are
              // added, and only if they exist.
              File abiJniLib = new File(jniLib, abi.toString());
              if (abiJniLib.exists()) {
                symDirs.add(abiJniLib);
              }
            }
          }
        }
      }
    }

    // Component-plugin libraries add their debuggable library folders; NDK artifacts add the
    // folder holding their output file, the same ABI folder matched during the walk.
    visitNativeLibraries(facet.getModule(), getAbiNameSet(abis), new NativeLibraryVisitor() {
      @Override
      public void visit(@NotNull NativeLibrary library) {
        symDirs.addAll(library.getDebuggableLibraryFolders());
      }

      @Override
      public void visit(@NotNull NdkModuleModel ndkModuleModel, @NotNull NativeArtifact artifact) {
        symDirs.add(artifact.getOutputFile().getParentFile());
      }
    });

    return symDirs;
  }

  /**
   * Adds each path, converted to the platform's separators, plus every directory found beneath it
   * by a pre-order traversal. The path itself is added even if it is missing or not a directory;
   * the traversal then adds nothing.
   */
  private static void addSymbolDirectories(@NotNull Set<File> symDirs, @NotNull Iterable<String> paths) {
    for (String path : paths) {
      File dir = new File(FileUtils.toSystemDependentPath(path));
      symDirs.add(dir);
      Files.fileTreeTraverser().preOrderTraversal(dir).filter(Files.isDirectory()).copyInto(symDirs);
    }
  }

  /**
   * Reports compiler flags that may be debug incompatible as warnings to the user.
   */
  public static void verifyNativeModel(@NotNull AndroidFacet facet, @NotNull List<Abi> abis, @NotNull ConsolePrinter printer) {
    // Flags from all of a library's sources are merged into one set, so each risky flag is
    // reported at most once per visit of a library.
    visitNativeLibraries(facet.getModule(), getAbiNameSet(abis), new NativeLibraryVisitor() {
      @Override
      public void visit(@NotNull NativeLibrary nativeLibrary) {
        Set<String> compilerFlags = Sets.newHashSet();
        compilerFlags.addAll(nativeLibrary.getCCompilerFlags());
        compilerFlags.addAll(nativeLibrary.getCppCompilerFlags());

        verifyCompilerFlags(nativeLibrary.getName(), compilerFlags);
      }

      @Override
      public void visit(@NotNull NdkModuleModel ndkModuleModel, @NotNull NativeArtifact nativeArtifact) {
        Set<String> compilerFlags = Sets.newHashSet();
        for (NativeFile nativeFile : nativeArtifact.getSourceFiles()) {
          // A settings name missing from the NDK model is logged and that file's flags are skipped
          // rather than failing the check.
          NativeSettings settings = ndkModuleModel.findSettings(nativeFile.getSettingsName());
          if (settings == null) {
            LOG.warn(String.format("Cannot find settings \"%s\" for native file \"%s\"",
                                   nativeFile.getSettingsName(), nativeFile.getFilePath()));
            continue;
          }

          compilerFlags.addAll(settings.getCompilerFlags());
        }

        for (NativeFolder nativeFolder : nativeArtifact.getSourceFolders()) {
          // Folder settings are keyed by language; each referenced settings name contributes its
          // flags the same way as per-file settings.
          for (Map.Entry<String, String> setting : nativeFolder.getPerLanguageSettings().entrySet()) {
            NativeSettings settings = ndkModuleModel.findSettings(setting.getValue());
            if (settings == null) {
              LOG.warn(String.format("Cannot find settings \"%s\" for native folder \"%s\"",
                                     setting.getValue(), nativeFolder.getFolderPath()));
              continue;
            }

            compilerFlags.addAll(settings.getCompilerFlags());
          }
        }

        verifyCompilerFlags(nativeArtifact.getName(), compilerFlags);
      }

      // Flags are matched by exact string, so -flto=thin does not match -flto. Each match prints a
      // header line and one "flag: reason" line to the console and the log.
      private void verifyCompilerFlags(@NotNull String libraryName, @NotNull Collection<String> compilerFlags) {
        Map<String, String> foundDangerousFlags = Maps.newHashMap();
        for (Map.Entry<String, String> flag : DANGEROUS_COMPILER_FLAGS.entrySet()) {
          if (compilerFlags.contains(flag.getKey())) {
            foundDangerousFlags.put(flag.getKey(), flag.getValue());
          }
        }

        if (!foundDangerousFlags.isEmpty()) {
          String mainWarning = String.format("Native library %s is using compiler flags which may be debug incompatible:", libraryName);
          printer.stderr(mainWarning);
          LOG.warn(mainWarning);
          for (Map.Entry<String, String> flag : foundDangerousFlags.entrySet()) {
            String flagWarning = String.format("%s: %s", flag.getKey(), flag.getValue());
            printer.stderr(flagWarning);
            LOG.warn(flagWarning);
          }
        }
      }
    });
  }

  /**
   * Every command failure goes to usage tracking; the base handling runs only when the breakpad
   * integration finds no crash. The driver is cast to AndroidLLDBDriver, so this process requires
   * that driver type.
   */
  @Override
  protected void handleCommandException(@NotNull DebuggerDriver driver,
                                        @NotNull DebuggerCommand command,
                                        @NotNull ExecutionException exception) {
    reportError(exception);
    if (!AndroidLLDBBreakpadIntegration.checkForCrashes((AndroidLLDBDriver)driver)) {
      super.handleCommandException(driver, command, exception);
    }
  }

  /**
   * One progress step is reported per loaded module name.
   */
  public void handleModulesLoaded(@NotNull List<String> modules) {
    for (String module : modules) {
      myProgressReporter.step("Loaded module: " + module);
    }
  }

  @Override
  public void handleInterrupted(@NotNull DebuggerDriver.StopPlace stopPlace) {
    // Counted before the base class handles the stop, so later reports include it.
    myStops++;
    super.handleInterrupted(stopPlace);
  }

  private void reportError(@NotNull Throwable e) {
    if (ENABLE_ATTACH_ERROR_REPORTING) {
      LLDBUsageTracker.sessionFailed(e, mySessionId, myStops);
    }
  }

  /**
   * Synchronized test-and-set that returns true to the first caller only, so at most one
   * end-of-session report is sent even if finish, termination and frontend exit all arrive,
   * possibly from different threads.
   */
  private synchronized boolean reportSessionEnd() {
    if (myReportedSessionEnd) {
      return false;
    }
    myReportedSessionEnd = true;
    return true;
  }

  @Override
  public void handleTargetFinished(int code, @Nullable String description) {
    super.handleTargetFinished(code, description);
    if (reportSessionEnd()) {
      LLDBUsageTracker.sessionStopped(mySessionId, myStops);
    }
  }

  @Override
  public void handleTargetTerminated() {
    super.handleTargetTerminated();
    if (reportSessionEnd()) {
      LLDBUsageTracker.sessionStopped(mySessionId, myStops);
    }
  }

  @Override
  public void handleExited(int code) {
    LOG.info("LLDBFrontend exited with code " + code);
    super.handleExited(code);
    if (reportSessionEnd()) {
      // Exit code zero is recorded as a normal stop and any other code as a failure carrying the
      // code, unless an earlier end event was already reported.
      if (code == 0) {
        LLDBUsageTracker.sessionStopped(mySessionId, myStops);
      }
      else {
        LLDBUsageTracker.sessionFailed("LLDBFrontend exited with code " + code, mySessionId, myStops);
      }
    }
  }

  /**
   * Stores the driver configuration under OptimizedFileNotificationProvider.WARNING_KEY on every
   * editor of the current frame's file while that frame is optimized, and clears it when the frame
   * moves or the session stops; myData remembers which editors are marked.
   */
  private class WarnIfOptimizedListener implements XDebugSessionListener {
    private class Data {
      public VirtualFile file;
      public FileEditor[] editors;

      public Data(VirtualFile file, FileEditor[] editors) {
        this.file = file;
        this.editors = editors;
      }

      @Override
      public boolean equals(Object obj) {
        if (!(obj instanceof Data)) {
          return false;
        }

        Data other = (Data)obj;

        // Both the file and the exact editor array must match, so opening another editor on the
        // same file counts as a change.
        return Objects.equals(file, other.file) && Arrays.equals(editors, other.editors);
      }
    }

    private Data myData = null;

    @Override
    public void sessionPaused() {
      update();
    }

    /**
     * Nothing is cleared on resume; the mark stays until the next pause, frame change or stop
     * recomputes it.
     */
    @Override
    public void sessionResumed() {
    }

    @Override
    public void sessionStopped() {
      // Clears the key from the last marked editors and refreshes their notifications before
      // dropping them.
      updateData(myData, null);
      myData = null;
    }

    @Override
    public void stackFrameChanged() {
      update();
    }

    /**
     * A null warningValue removes the mark; the file's notifications are then refreshed so the
     * provider sees the new editor data.
     */
    private void updateData(@Nullable Data data, @Nullable AndroidLLDBDriverConfiguration warningValue) {
      if (data == null) {
        return;
      }

      if (data.editors != null) {
        for (FileEditor editor : data.editors) {
          editor.putUserData(OptimizedFileNotificationProvider.WARNING_KEY, warningValue);
        }
      }

      if (data.file != null) {
        EditorNotifications.getInstance(getProject()).updateNotifications(data.file);
      }
    }

    /**
     * Returns null, meaning no warning, when the option is disabled, there is no current frame or
     * source position, or the frame is not optimized. The frame is cast to CidrStackFrame to read
     * its optimized flag.
     */
    private Data getData() {
      // Get the currently active configuration.
      final AndroidLLDBDriverConfiguration configuration = (AndroidLLDBDriverConfiguration) myRunParameters.getDebuggerDriverConfiguration();

      // If they have disabled this warning, return.
      if (!configuration.isOptimizedWarningEnabled()) {
        return null;
      }

      XStackFrame frame = getSession().getCurrentStackFrame();
      if (frame == null) {
        return null;
      }

      XSourcePosition position = frame.getSourcePosition();
      if (position == null) {
        return null;
      }

      if (((CidrStackFrame)frame).getFrame().getOptimized()) {
        return new Data(position.getFile(), FileEditorManager.getInstance(getProject()).getAllEditors(position.getFile()));
      }
      else {
        return null;
      }
    }

    private void update() {
      Data newData = getData();

      if (Objects.equals(myData, newData)) {
        return;
      }

      // Old editors are cleared before new ones are marked, so a file that stays optimized but
      // gains an editor is cleared and then re-marked with the full new editor list.
      updateData(myData, null);
      updateData(newData, (AndroidLLDBDriverConfiguration)myRunParameters.getDebuggerDriverConfiguration());

      myData = newData;
    }
  }

  /**
   * Flags checked by verifyNativeModel, each mapped to the reason printed beside it.
   */
  private static final Map<String, String> DANGEROUS_COMPILER_FLAGS = ImmutableMap.of(
    "-flto",
    "Combining -flto with -g is currently experimental and expected to produce unexpected results",
    "-Wl,--gc-sections",
    "can remove unused functions, breaking expression evaluation");

  static {
    // Runs once when the class is initialized, before any instance or static helper of it is used.
    AndroidLLDBBreakpadIntegration.checkForStaleMinidumps();
  }
}
