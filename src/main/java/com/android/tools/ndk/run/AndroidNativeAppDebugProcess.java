/*
 * Attaches an LLDB-based native debugger to an Android app process that is already running, then
 * resumes it, and adds Android-specific signal handling on top of the base native debug process.
 * prepareTarget loads the driver for attach, attaches by the client's pid, checks for ART using
 * the module names that handleModulesLoaded has recorded, makes sure a symbolic breakpoint on
 * art_sigsegv_fault in libart.so exists, and sends explicit symbol files to the debugger console.
 * handleSignal posts debugger commands that quietly resume on Unity's SIGPWR/SIGXCPU and on ART
 * SIGSEGVs raised from dex/odex/oat code; all other cases fall back to the base handling. stop
 * disposes the JDWP connector and removes the breakpoint on the UI thread.
 */
package com.android.tools.ndk.run;

import com.android.ddmlib.Client;
import com.android.ddmlib.ClientData;
import com.android.sdklib.devices.Abi;
import com.android.tools.idea.apk.ApkFacet;
import com.android.tools.idea.apk.ApkFacetConfiguration;
import com.android.tools.idea.run.ConsolePrinter;
import com.android.tools.ndk.MemoryRegionMap;
import com.android.tools.ndk.run.jdwp.JdwpConnector;
import com.android.tools.ndk.run.lldb.AndroidLLDBDriverConfiguration;
import com.android.tools.ndk.run.lldb.SessionStarter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLFrame;
import com.jetbrains.cidr.execution.debugger.backend.LLThread;
import com.jetbrains.cidr.execution.debugger.breakpoints.CidrSymbolicBreakpointType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main debugger class for debugging Applications running on Android devices.
 */
public class AndroidNativeAppDebugProcess extends AndroidNativeDebugProcess {
  private static final Logger LOG = Logger.getInstance(AndroidNativeAppDebugProcess.class);

  private static final String LIBART_SO = "libart.so"; // NON-NLS
  private static final String ART_SIGSEGV_FAULT = "art_sigsegv_fault"; // NON-NLS

  /**
   * Signals that a Unity runtime raises. When one arrives and a Unity library is loaded, both
   * signals are reconfigured through driver.handleSignal and the process is resumed instead of
   * stopping.
   */
  private static final List<String> SKIPPABLE_UNITY_SIGNALS = ImmutableList.of("SIGPWR", "SIGXCPU"); // NON-NLS

  /**
   * If either library name appears among the loaded module names, the app is treated as Unity.
   */
  private static final List<String> UNITY_IDENTIFYING_LIBRARIES = ImmutableList.of("libil2cpp.so", "libmono.so");

  /**
   * Resolved once from the breakpoint-type extension point. It is used both to search existing
   * breakpoints and to create the ART fault breakpoint.
   */
  private static final CidrSymbolicBreakpointType SYMBOLIC_BREAKPOINT_TYPE = XBreakpointType.EXTENSION_POINT_NAME.findExtension(
    CidrSymbolicBreakpointType.class);

  @NotNull private final Project myProject;

  @Nullable private final JdwpConnector myJdwpConnector;
  @NotNull private final Client myClient;
  /**
   * Holds either a matching breakpoint that already existed or one this process added. stop
   * removes whichever one it holds.
   */
  @Nullable private XBreakpoint<CidrSymbolicBreakpointType.Properties> myArtSigSegvFaultBp;

  /**
   * Set only in prepareTarget, after attaching. It enables the special SIGSEGV path in
   * handleSignal.
   */
  private boolean myArt = false;

  /**
   * Cache of /proc/<pid>/maps entries whose file names match the dex/odex/oat patterns.
   * handleArtSigSegv rebuilds it whenever a lookup fails.
   */
  @NotNull private final MemoryRegionMap myArtMemRegionMap = new MemoryRegionMap(Arrays.asList(".*\\.dex", ".*\\.odex", ".*\\.oat"));

  private final boolean myDetachOnStop;
  /**
   * Module names as trimmed by handleModulesLoaded. The set only grows, and duplicate names
   * collapse into one entry.
   */
  private final Set<String> myLoadedModules = Sets.newHashSet();

  // Map from module files to their explicit symbol files.
  // Empty when no explicit symbol files are configured.
  @NotNull private final Map<File, File> myModuleToSymbols;

  public AndroidNativeAppDebugProcess(@NotNull String sessionId,
                                      @NotNull RunParameters params,
                                      @NotNull XDebugSession session,
                                      @NotNull TextConsoleBuilder consoleBuilder,
                                      @NotNull ConsolePrinter consolePrinter,
                                      @NotNull SessionStarter sessionStarter,
                                      @Nullable JdwpConnector jdwpConnector,
                                      @NotNull Client client,
                                      @NotNull ProgressReporter progressReporter,
                                      boolean detachOnStop) throws ExecutionException {
    super(sessionId, params, session, consoleBuilder, consolePrinter, sessionStarter, progressReporter);

    // The cast requires the driver configuration to be the Android LLDB one; any other type throws
    // ClassCastException here.
    AndroidLLDBDriverConfiguration config = (AndroidLLDBDriverConfiguration)myRunParameters.getDebuggerDriverConfiguration();
    ApkFacet apkFacet = ApkFacet.getInstance(config.getFacet().getModule());
    // Only the first client ABI selects the symbol map. With no APK facet or no ABIs, no explicit
    // symbol files are loaded.
    if (apkFacet != null && !config.getClientABIs().isEmpty()) {
      Abi abi = config.getClientABIs().get(0);
      myModuleToSymbols = apkFacet.getConfiguration().getExplicitModuleSymbolMap(abi);
    }
    else {
      myModuleToSymbols = Collections.emptyMap();
    }

    myProject = session.getProject();
    myClient = client;
    myDetachOnStop = detachOnStop;
    myJdwpConnector = jdwpConnector;
  }

  @NotNull
  public Client getClient() {
    return myClient;
  }

  /**
   * @return true if the native debugger should detach from the native process on Stop command, false otherwise
   */
  public boolean isDetachDefault() {
    return myDetachOnStop;
  }

  /**
   * This logic will be used to attach the native debugger to a running app process.
   */
  @Override
  protected void prepareTarget(@NotNull DebuggerDriver driver) throws ExecutionException {
    // The steps run in a fixed order: load the driver for attach, attach by pid, detect the VM,
    // then add symbol files to the attached target.
    myProgressReporter.step("Loading debugger driver");
    // Load the LLDB driver
    driver.loadForAttach();

    ClientData data = myClient.getClientData();
    LOG.info(String.format("Attaching to inferior: pid=%d, ABI=%s, native debuggable=%b",
                           data.getPid(), data.getAbi(), data.isNativeDebuggable()));

    myProgressReporter.step("Attaching to the app");
    // Attach to the process
    driver.attachTo(data.getPid());

    // Detection depends on libart.so having already been reported through handleModulesLoaded. If
    // it has not, myArt stays false and every SIGSEGV goes to the base handler.
    myArt = isArtVM();
    if (myArt) {
      LOG.info("Running in ART VM");
      initArtSigSegvFaultBreakpoint();
    } else {
      LOG.info("Running in Dalvik VM");
    }

    loadExplicitSymbols();
  }

  @Override
  protected void launchTarget(@NotNull DebuggerDriver driver) throws ExecutionException {
    LOG.info("Resuming paused inferior");
    myProgressReporter.step("Resuming the app process");
    // Resume the paused app process
    driver.resume();
  }

  @NotNull
  protected XBreakpointManager getBreakpointManager() {
    return XDebuggerManager.getInstance(myProject).getBreakpointManager();
  }

  @NotNull
  protected static Application getApp() {
    return ApplicationManager.getApplication();
  }

  /**
   * First scans existing symbolic breakpoints under a read action and keeps the first one whose
   * module and symbol both match. Otherwise creation is deferred to the UI thread under a write
   * action, so the field can still be null when this method returns.
   */
  private void initArtSigSegvFaultBreakpoint() throws ExecutionException {
    getApp().runReadAction(() -> {
      for (XBreakpoint<CidrSymbolicBreakpointType.Properties> bp : getBreakpointManager().getBreakpoints(SYMBOLIC_BREAKPOINT_TYPE)) {
        CidrSymbolicBreakpointType.Properties bpProps = bp.getProperties();
        if (LIBART_SO.equals(bpProps.getModuleName()) && ART_SIGSEGV_FAULT.equals(bpProps.getSymbolPattern())) {
          myArtSigSegvFaultBp = bp;
          break;
        }
      }
    });

    if (myArtSigSegvFaultBp != null) {
      return;
    }

    getApp().invokeLater(() -> getApp().runWriteAction(() -> {
      CidrSymbolicBreakpointType.Properties props = new CidrSymbolicBreakpointType.Properties(ART_SIGSEGV_FAULT, LIBART_SO);
      myArtSigSegvFaultBp = getBreakpointManager().addBreakpoint(SYMBOLIC_BREAKPOINT_TYPE, props);
    }));
  }

  private boolean isArtVM() {
    return myLoadedModules.contains(LIBART_SO);
  }

  private void loadExplicitSymbols() {
    for (Map.Entry<File, File> entry : myModuleToSymbols.entrySet()) {
      // For example, symbol file /s/libfoo.so.debug for module /m/libfoo.so gives: target modules
      // add -s "/s/libfoo.so.debug" "/m/libfoo.so". The quotes keep paths with spaces intact.
      String cmd = String.format("target modules add -s \"%s\" \"%s\"", entry.getValue().getAbsolutePath(), entry.getKey().getAbsolutePath());
      executeConsoleCommand(cmd);
    }
  }

  @Override
  public void stop() {
    super.stop();
    if (myJdwpConnector != null) {
      myJdwpConnector.dispose();
    }
    // Removal is deferred to a UI-thread write action and is skipped if the project has been
    // disposed by then.
    getApp().invokeLater(() -> getApp().runWriteAction(() -> {
      if (myArtSigSegvFaultBp != null && !myProject.isDisposed()) {
        XDebuggerManager.getInstance(myProject).getBreakpointManager().removeBreakpoint(myArtSigSegvFaultBp);
        myArtSigSegvFaultBp = null;
      }
    }));
  }

  private boolean isUnityApp() {
    // Matches exact module-name strings only, so a name that includes a directory path would not
    // match.
    return UNITY_IDENTIFYING_LIBRARIES.stream().anyMatch(unityLibrary -> myLoadedModules.contains(unityLibrary));
  }

  @Override
  public void handleSignal(@NotNull final DebuggerDriver.StopPlace stopPlace,
                           @NotNull final String signal,
                           @NotNull final String meaning) {
    // The Unity check is deferred into a posted debugger command. If a Unity library is loaded,
    // both signals are reconfigured and the process resumes; otherwise the base stop handling runs
    // from inside the command.
    if (SKIPPABLE_UNITY_SIGNALS.contains(signal)) {
      postCommand(new CidrDebugProcess.DebuggerCommand() {
        @Override
        public void run(@NotNull DebuggerDriver driver) throws ExecutionException {
          if (isUnityApp()) {
            for (String skippableUnixSignal : SKIPPABLE_UNITY_SIGNALS) {
              try {
                driver.handleSignal(skippableUnixSignal, false, true, false);
              }
              catch (DebuggerCommandException e) {
                throw new ExecutionException(e);
              }
            }
            driver.resume();
          }
          else {
            AndroidNativeAppDebugProcess.super.handleSignal(stopPlace, signal, meaning);
          }
        }
      });
      return;
    }

    // SIGSEGV gets special handling only under ART, because of the code paths it checks. When
    // handleArtSigSegv declines, the normal signal stop happens.
    if (myArt && signal.equals("SIGSEGV")) {
      postCommand(new CidrDebugProcess.DebuggerCommand() {
        @Override
        public void run(@NotNull DebuggerDriver driver) throws ExecutionException {
          if (!handleArtSigSegv(driver, stopPlace.thread)) {
            AndroidNativeAppDebugProcess.super.handleSignal(stopPlace, signal, meaning);
          }
        }
      });
      return;
    }

    super.handleSignal(stopPlace, signal, meaning);
  }

  /**
   * Returns true only when it resumed the process. It looks up the top frame's PC in the cached
   * map. If no executable region covers that address, it re-reads /proc/<pid>/maps and tries
   * again, and the second lookup decides. For example, a PC inside an executable base.odex mapping
   * resumes; a PC in libfoo.so, which matches no pattern, returns false. Any exception is logged
   * and counts as not handled.
   */
  private boolean handleArtSigSegv(@NotNull DebuggerDriver driver, @NotNull LLThread thread) {
    try {
      List<LLFrame> frames = driver.getFrames(thread.getId(), 0, 1).list;
      // A thread with no frames has no PC to classify, so the signal goes to the base handler.
      if (frames.isEmpty()) {
        return false;
      }

      LLFrame firstFrame = frames.get(0);
      LOG.info("Got SIGSEGV signal, PC address: " + firstFrame.getProgramCounter());

      MemoryRegionMap.Region region = myArtMemRegionMap.getRegionByAddress(firstFrame.getProgramCounter().unsignedLongValue());
      if (region == null || !region.isExecutable()) {
        myArtMemRegionMap.clear();
        String procMapsContent = readProcMapsFile(driver);
        myArtMemRegionMap.addMapEntries(StringUtil.splitByLines(procMapsContent));
      }

      region = myArtMemRegionMap.getRegionByAddress(firstFrame.getProgramCounter().unsignedLongValue());
      if (region == null || !region.isExecutable()) {
        return false;
      }

      LOG.info(String.format("SIGSEGV came from ART module '%s' - resuming the inferior", region.getFileName()));
      driver.resume();
      return true;
    }
    catch (Exception e) {
      LOG.error(e);
      return false;
    }
  }

  @NotNull
  private String readProcMapsFile(@NotNull DebuggerDriver driver) throws ExecutionException {
    // Runs cat on the device through the debugger driver, using the pid from the client data, and
    // returns its raw text output for line splitting.
    return driver
      .executeShellCommand("cat", Lists.newArrayList(String.format("/proc/%d/maps", myClient.getClientData().getPid())), null, 0)
      .getOutput();
  }

  @Override
  public void handleModulesLoaded(@NotNull List<String> modules) {
    // Null and empty names are dropped and the rest are trimmed before both the base handling and
    // local recording. A whitespace-only name passes the emptiness check and is stored as an empty
    // string.
    List<String> trimmedModules = new ArrayList<>();
    for (String m : modules) {
      if (m != null && !m.isEmpty()) {
        trimmedModules.add(m.trim());
      }
    }
    super.handleModulesLoaded(trimmedModules);
    myLoadedModules.addAll(trimmedModules);
  }
}
