/*
 * Drives attach end to end against a live local process: each test starts its own copy of sleep
 * and attaches through AndroidNativeAttacher to a device whose files live in a temporary folder.
 * Results are read from three places: the driver's recorded commands, the console lines captured
 * by printer, and every java.util.logging message gathered in the static LOG list. Breakpoint,
 * editor and model state come from the project's managers and models. The helper modules builds a
 * two-module Gradle model for the symbol, source-map and flag tests.
 */
package com.android.tools.ndk.run;

import com.android.builder.model.*;
import com.android.ddmlib.*;
import com.android.sdklib.devices.Abi;
import com.android.tools.ndk.MemoryRegionMap;
import com.android.tools.idea.apk.*;
import com.android.tools.idea.gradle.plugin.AndroidPluginGeneration;
import com.android.tools.idea.gradle.project.model.*;
import com.android.tools.idea.run.ConsolePrinter;
import com.android.tools.ndk.run.editor.NativeAndroidDebuggerState;
import com.google.common.collect.*;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.fileEditor.*;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.*;
import com.intellij.xdebugger.breakpoints.*;
import com.jetbrains.cidr.execution.debugger.*;
import com.jetbrains.cidr.execution.debugger.backend.*;
import com.jetbrains.cidr.execution.debugger.breakpoints.CidrSymbolicBreakpointType;
import org.jetbrains.android.facet.AndroidFacet;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;
import java.util.regex.*;

import static example.AttachExample.model;
import static org.junit.Assert.*;

/** The app attached to is a copy of sleep named base.oat, with libc preloaded under the library name given. */
public class AndroidNativeDebugProcessTest {
  /**
   * Static because the handler is installed once per class load; tearDown clears it so each test
   * sees only its own messages.
   */
  private static final List<String> LOG = new ArrayList<>();
  private static final CidrSymbolicBreakpointType TYPE = XBreakpointType.EXTENSION_POINT_NAME.findExtension(CidrSymbolicBreakpointType.class);

  static {
    // Installed on the root logger, so messages from every logger in the JVM land in LOG, as
    // message text only.
    java.util.logging.Logger.getLogger("").addHandler(new StreamHandler() {
      @Override
      public void publish(LogRecord record) {
        LOG.add(record.getMessage());
      }
    });
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final List<String> console = new ArrayList<>();
  /**
   * Standard error lines get a "stderr: " prefix so tests can tell the two streams apart.
   */
  private final ConsolePrinter printer = new ConsolePrinter(console::add, message -> console.add("stderr: " + message));
  private final Project project = new Project();
  private final Module module = new Module(project, ":app");
  private final AndroidFacet facet = new AndroidFacet(module);
  private final XBreakpointManager breakpoints = XDebuggerManager.getInstance(project).getBreakpointManager();
  private Process app;
  /**
   * Start address of base.oat's first executable mapping, set by attach for the signal tests.
   */
  private long oatCode;

  @After
  public void tearDown() {
    LOG.clear();
    // app stays null when a test never attached; destroy ends sleep, which would otherwise run for
    // up to 60 seconds.
    if (app != null) {
      app.destroy();
    }
  }

  private XDebugSession attach(String library, int jdwpPort, boolean detach) throws Exception {
    Path dir = tmp.getRoot().toPath();
    // Pointing the IDE log path at the temporary folder puts lldb-minidumps under tmp, where the
    // crash tests create dumps.
    System.setProperty("idea.log.path", dir.toString());
    Files.copy(Path.of("/bin/sleep"), dir.resolve("base.oat"));
    Files.copy(Path.of("/lib/x86_64-linux-gnu/libc.so.6"), dir.resolve(library));
    ProcessBuilder builder = new ProcessBuilder(dir.resolve("base.oat").toString(), "60");
    builder.environment().put("LD_PRELOAD", dir.resolve(library).toString());
    app = builder.start();
    Path maps = Path.of("/proc/" + app.pid() + "/maps");
    // Polls up to 500 times at 10 ms, about five seconds, until the preloaded library shows in the
    // maps, so that it is mapped before the attach reads them.
    for (int i = 0; i < 500 && !Files.readString(maps).contains(library); i++) {
      Thread.sleep(10);
    }
    // find() takes the first r-xp mapping of base.oat and its start is read as hex; a line
    // "55d0a000-55d0c000 r-xp ... base.oat" gives 0x55d0a000.
    Matcher code = Pattern.compile("(\\w+)-\\w+ r-xp .*base.oat").matcher(Files.readString(maps));
    code.find();
    oatCode = Long.parseLong(code.group(1), 16);
    // A one-byte lldb-server is enough for the push to have a file to copy.
    Files.write(Files.createDirectories(dir.resolve("server")).resolve("lldb-server"), new byte[1]);
    // Maps /a.so to the symbol file /a.sym for x86_64; the first test expects this as a "target
    // modules add" command.
    new ApkFacet(module, new ApkFacetConfiguration(Map.of(), ImmutableMultimap.of(), Map.of(Abi.X86_64, Map.of(new File("/a.so"), new File("/a.sym")))));
    // The library name "bad" gives a pid above Linux's pid limit, so no process has it and its
    // maps cannot be read.
    int pid = library.equals("bad") ? Integer.MAX_VALUE : (int)app.pid();
    IDevice device = new IDevice("emulator", List.of("x86_64"), dir.resolve("device").toFile());
    // A positive port also sets the last ClientData flag, so only the JDWP tests pair the client
    // with a listening port.
    Client client = new Client(device, new ClientData(pid, "x86_64", true, jdwpPort > 0), jdwpPort);
    return AndroidNativeAttacher.attach(facet, client, printer, dir.resolve("server").toFile(), detach);
  }

  private static AndroidNativeAppDebugProcess process(XDebugSession session) {
    return (AndroidNativeAppDebugProcess)session.getDebugProcess();
  }

  private static List<String> commands(XDebugSession session) {
    return process(session).getDriver().commands;
  }

  private static LLFrame frame(long pc, boolean optimized, VirtualFile file) {
    return new LLFrame(new Address(pc), optimized, () -> file);
  }

  private static void signal(XDebugSession session, String signal, long pc, VirtualFile file) {
    // Every test signal carries an optimized frame at pc on thread 1 and an empty description.
    process(session).getDriver().reportSignal(new LLThread(1), frame(pc, true, file), signal, "");
  }

  private static long count(String start) {
    return LOG.stream().filter(line -> line.startsWith(start)).count();
  }

  /**
   * Plays the app's side of the JDWP port on another thread: reads the 14-byte handshake, answers
   * with it or with 14 zero bytes, then waits for one more byte. The future gives -1 once the
   * debugger side closes the socket and -2 if anything throws.
   */
  private static CompletableFuture<Integer> jdwp(ServerSocket server, boolean accept) {
    return CompletableFuture.supplyAsync(() -> {
      try (Socket socket = server.accept()) {
        byte[] handshake = socket.getInputStream().readNBytes(14);
        socket.getOutputStream().write(accept ? handshake : new byte[14]);
        return socket.getInputStream().read();
      }
      catch (Exception e) {
        return -2;
      }
    });
  }

  @Test
  public void attachesToArtAppReusingItsBreakpointAndLaunches() throws Exception {
    XBreakpoint<?> breakpoint = breakpoints.addBreakpoint(TYPE, new CidrSymbolicBreakpointType.Properties("art_sigsegv_fault", "libart.so"));
    XDebugSession session = attach("libart.so", 0, false);
    assertTrue(new File(tmp.getRoot(), "device/data/local/tmp/lldb/lldb-server").exists());
    // The four commands of a successful attach; later tests read their own commands from index 4
    // on.
    assertEquals(List.of("target create (for attach)", "process attach --pid " + app.pid(), "target modules add -s \"/a.sym\" \"/a.so\"",
                         "process continue"), commands(session));
    assertEquals(List.of(breakpoint), breakpoints.getBreakpoints(TYPE));
    assertTrue(console.containsAll(List.of("Attaching to the app", "Loaded module: libart.so", "Resuming the app process")));
    assertTrue(LOG.contains("Native debug session started on emulator"));
    // A module loaded after attach other than libart.so is expected to get no console line.
    process(session).handleModulesLoaded(List.of("libz.so"));
    assertFalse(console.contains("Loaded module: libz.so"));
  }

  @Test
  public void failedAttachStopsTheSessionAndReportsWithDeviceLogs() throws Exception {
    // A log placed in the device folder beforehand must travel with the failure report, seen as
    // "[lldb.log]" in the logged message.
    new File(tmp.newFolder("device", "data", "local", "tmp", "lldb"), "lldb.log").createNewFile();
    XDebugSession session = attach("bad", 0, false);
    String message = "Cannot attach to process " + Integer.MAX_VALUE + ": cannot read its memory maps";
    assertEquals("process kill", commands(session).get(2));
    assertTrue(console.contains("stderr: " + message));
    // The last three log messages come in this order: the usage record, the crash report naming
    // its attachment, and the start failure.
    assertTrue(LOG.get(LOG.size() - 3).endsWith("failed after 0 stops: com.intellij.execution.ExecutionException: " + message));
    assertTrue(LOG.get(LOG.size() - 2).endsWith(message + " [lldb.log]"));
    assertEquals("Debug session failed to start: " + message, LOG.get(LOG.size() - 1));
  }

  @Test
  public void pushFailureNamesTheFile() throws Exception {
    // A plain file named lldb where the device folder should be makes the push of lldb-server
    // fail.
    new File(tmp.newFolder("device", "data", "local", "tmp"), "lldb").createNewFile();
    attach("libart.so", 0, false);
    assertTrue(console.get(0).startsWith("stderr: Failed to push lldb-server to the device"));
  }

  @Test
  public void unitySignalsResumeAndOthersStopOutsideArt() throws Exception {
    XDebugSession session = attach("libfoo.so", 0, false);
    signal(session, "SIGPWR", 0, null);
    // Module names are given with spaces, empty and null to check that they are tolerated.
    process(session).handleModulesLoaded(Arrays.asList(" libil2cpp.so ", "", null));
    signal(session, "SIGXCPU", 0, null);
    signal(session, "SIGSEGV", oatCode, null);
    // After the four attach commands, each Unity signal gets one command that passes it on without
    // stopping, followed by a single continue; the SIGSEGV in base.oat code adds nothing and
    // stops, with no libart.so loaded and no ART breakpoint made.
    assertEquals(List.of("process handle SIGPWR -s false -p true -n false", "process handle SIGXCPU -s false -p true -n false",
                         "process continue"), commands(session).subList(4, 7));
    assertEquals(7, commands(session).size());
    assertTrue(breakpoints.getBreakpoints(TYPE).isEmpty());
  }

  @Test
  public void artSegvResumesOnlyInCompiledCode() throws Exception {
    XDebugSession session = attach("libart.so", 0, false);
    // With libart.so loaded, a fault in base.oat's executable code is continued, while one at
    // 0x10, outside any kept region, stops and sets a current frame.
    signal(session, "SIGSEGV", oatCode, null);
    signal(session, "SIGSEGV", 0x10, null);
    assertEquals(List.of("process continue"), commands(session).subList(4, 5));
    assertNotNull(session.getCurrentStackFrame());
  }

  @Test
  public void stopDetachesDisposesJdwpAndRemovesTheBreakpoint() throws Exception {
    ServerSocket server = new ServerSocket(0);
    CompletableFuture<Integer> closed = jdwp(server, true);
    XDebugSession session = attach("libart.so", server.getLocalPort(), true);
    assertEquals(1, breakpoints.getBreakpoints(TYPE).size());
    session.stop();
    // detach is true, so the command after the four attach commands is a detach; -1 from the
    // future shows the connector closed its socket.
    assertEquals("process detach", commands(session).get(4));
    assertEquals(-1, (int)closed.get(5, TimeUnit.SECONDS));
    assertTrue(breakpoints.getBreakpoints(TYPE).isEmpty());
  }

  @Test(expected = ExecutionException.class)
  public void refusedJdwpHandshakeFailsTheAttach() throws Exception {
    ServerSocket server = new ServerSocket(0);
    jdwp(server, false);
    // The answer of 14 zero bytes differs from the handshake, so the connector throws and attach
    // fails.
    attach("libart.so", server.getLocalPort(), false);
  }

  @Test
  public void sessionEndIsRecordedOnceWithItsStops() throws Exception {
    XDebugSession session = attach("libfoo.so", 0, false);
    DebuggerDriver.StopPlace stop = new DebuggerDriver.StopPlace(new LLThread(1), frame(0, false, null));
    // Two interrupts count two stops; the exit with code 3 records the failure, and the
    // target-finished event after it must not record a second line.
    process(session).handleInterrupted(stop);
    process(session).handleInterrupted(stop);
    process(session).getDriver().exit(3);
    process(session).handleTargetFinished(0, null);
    assertEquals(1, count("LLDB session"));
    assertTrue(LOG.get(LOG.size() - 1).endsWith(" failed after 2 stops: LLDBFrontend exited with code 3"));
  }

  @Test
  public void commandErrorIsRecordedAndHandledByDefaultOnlyWithoutCrash() throws Exception {
    XDebugSession session = attach("libfoo.so", 0, false);
    CidrDebugProcess.DebuggerCommand failing = driver -> {
      throw new ExecutionException("lost");
    };
    // With no minidump yet, the failure is recorded and handled by default, logging "Debugger
    // command failed: lost".
    process(session).postCommand(failing);
    File dump = new File(tmp.newFolder("lldb-minidumps"), "1.dmp");
    dump.createNewFile();
    // Dated now, at or after the driver's start time, so the second failure counts as a crash: the
    // dump is reported and deleted instead of handled by default.
    dump.setLastModified(System.currentTimeMillis());
    process(session).postCommand(failing);
    assertFalse(dump.exists());
    assertEquals(2, count("LLDB session"));
    assertEquals(1, count("Debugger command failed: lost"));
    assertTrue(LOG.contains("LLDB crashed [" + dump + "]"));
  }

  @Test
  public void staleMinidumpsAreReportedWhenTheClassLoads() throws Exception {
    System.setProperty("idea.log.path", tmp.getRoot().getPath());
    File dump = new File(tmp.newFolder("lldb-minidumps"), "0.dmp");
    dump.createNewFile();
    URL[] classPath = {AndroidNativeDebugProcess.class.getProtectionDomain().getCodeSource().getLocation(),
      ImmutableMap.class.getProtectionDomain().getCodeSource().getLocation()};
    // A loader with no parent and only this project's and Guava's classes loads the class afresh,
    // which runs its static initializer again; the test expects that initializer to report dumps
    // left in the log folder.
    Class.forName(AndroidNativeDebugProcess.class.getName(), true, new URLClassLoader(classPath, null));
    assertTrue(LOG.contains("LLDB crashed in an earlier run [" + dump + "]"));
    assertFalse(dump.exists());
  }

  @Test
  public void optimizedFrameMarksItsEditorsUntilTheFrameChangesOrTheSessionStops() throws Exception {
    XDebugSession session = attach("libfoo.so", 0, false);
    VirtualFile file = new VirtualFile("/app.cpp");
    FileEditor editor = FileEditorManager.getInstance(project).openFile(file);
    signal(session, "SIGSEGV", 0, file);
    // An optimized frame in the open file must put a panel on its editor.
    assertNotNull(editor.getUserData(new OptimizedFileNotificationProvider().getKey()));
    session.setCurrentStackFrame(new CidrStackFrame(frame(0, false, file), () -> file));
    // Switching to an unoptimized frame removes the mark, and after stop no panel is left even
    // though another optimized signal came first.
    assertNull(editor.getUserData(OptimizedFileNotificationProvider.WARNING_KEY));
    signal(session, "SIGSEGV", 0, file);
    session.stop();
    assertNull(editor.getUserData(new OptimizedFileNotificationProvider().getKey()));
  }

  /**
   * Creates the folder under tmp and returns it, so expected lists also make the folders they
   * name.
   */
  private File dir(String path) {
    File dir = new File(tmp.getRoot(), path);
    dir.mkdirs();
    return dir;
  }

  /** The app builds a library with settings "s" and depends on :dep, a component-plug-in module with a library. */
  private void modules(List<String> flags) throws Exception {
    File library = new File(dir("obj/x86_64"), "lib.so");
    library.createNewFile();
    // Only settings "s" has flags in the map; "x" has no entry.
    List<NativeFile> sources = List.of(model(NativeFile.class, "getSettingsName", "s"), model(NativeFile.class, "getSettingsName", "x"));
    new NdkModuleModel(module, List.of(model(NativeArtifact.class, "getName", "app", "getOutputFile", library, "getSourceFiles", sources,
                                             "getSourceFolders", List.of())), Map.of("s", () -> flags));
    // A dependency with no project, one for the unknown :gone and one for :dep; only :dep names a
    // module that exists.
    Dependencies dependencies = () -> List.of(model(AndroidLibrary.class), model(AndroidLibrary.class, "getProject", ":gone"),
                                              model(AndroidLibrary.class, "getProject", ":dep"));
    new AndroidModuleModel(module, () -> model(AndroidArtifact.class, "getDependencies", dependencies), List.of(() -> List.of(dir("jni"))));
    Module dep = new Module(project, ":dep");
    new AndroidFacet(dep);
    dep.parts.put(AndroidPluginGeneration.class, AndroidPluginGeneration.COMPONENT);
    // dep's library comes from getNativeLibraries, with "-flto" among its C++ flags and its own
    // debuggable folder.
    NativeLibrary depLibrary = model(NativeLibrary.class, "getName", "dep", "getAbi", "x86_64", "getCCompilerFlags", List.of(),
                                     "getCppCompilerFlags", List.of("-flto"), "getDebuggableLibraryFolders", List.of(dir("dep")));
    new AndroidModuleModel(dep, () -> model(AndroidArtifact.class, "getNativeLibraries", List.of(depLibrary),
                                           "getDependencies", (Dependencies)List::of), List.of());
  }

  @Test
  public void symbolFoldersComeInOrderOnceEachAndTheSourceMapLeavesOutEmptyAndIdentityMappings() throws Exception {
    modules(List.of());
    dir("user/sub");
    // A jni folder for another ABI is created but must not appear among the symbol folders.
    dir("jni/x86");
    NativeAndroidDebuggerState state = new NativeAndroidDebuggerState();
    state.getSymbolDirs().addAll(List.of(dir("user").getPath(), dir("apk").getPath()));
    Map<String, String> mappings = Map.of("/a", "/b", "/c", "", "/d", "/d");
    new ApkFacet(module, new ApkFacetConfiguration(mappings, ImmutableMultimap.of(Abi.X86_64, dir("apk").getPath()), Map.of()));
    // Arguments run left to right, so dir("jni/x86_64") creates that folder before getSymbolsDir
    // looks. Expected order: user folders with their subfolders, the APK folder once though it is
    // given twice, jni and obj for x86_64, then dep's folder.
    assertEquals(List.of(dir("user"), dir("user/sub"), dir("apk"), dir("jni/x86_64"), dir("obj/x86_64"), dir("dep")),
                 new ArrayList<>(AndroidNativeDebugProcess.getSymbolsDir(facet, state, List.of(Abi.X86_64))));
    // "/c" mapped to empty and "/d" mapped to itself are left out.
    assertEquals(Map.of("/a", "/b"), AndroidNativeDebugProcess.getSourceMap(facet));
  }

  @Test
  public void warnsOfExactDangerousFlagsPerLibrary() throws Exception {
    modules(List.of("-flto=thin", "-Wl,--gc-sections"));
    AndroidNativeDebugProcess.verifyNativeModel(facet, List.of(Abi.X86_64), printer);
    // Each console line is cut to its library name or its flag, giving name and flag pairs:
    // "-flto=thin" is not warned about, since only the exact flag counts, while dep's "-flto" is.
    assertEquals(List.of("app", "-Wl,--gc-sections", "dep", "-flto"), console.stream().map(line -> line.replaceAll("stderr: (Native library )?(\\S+?):? .*", "$2")).collect(
      java.util.stream.Collectors.toList()));
  }

  @Test
  public void keepsMatchingFilesAndFindsRegionsByUnsignedAddress() {
    MemoryRegionMap map = new MemoryRegionMap(List.of(".*\\.oat", ".*\\.dex"));
    // libc.so is not kept, "zz-1" fails to parse and "?" and "" have too few fields.
    map.addMapEntries(new String[]{"1000-2000 r-xp 0 fd:01 7 /app/base.oat", "2000-3000 r--p 0 fd:01 7 /app/classes.dex",
      "3000-4000 r-xp 0 fd:01 8 /lib/libc.so", "7ffffffffffff000-8000000000001000 r-xp 0 0 0 /x.oat", "zz-1 r-xp 0 0 0 /a.oat", "?", ""});
    assertEquals("/app/base.oat", map.getRegionByAddress(0x1fff).getFileName());
    assertTrue(map.getRegionByAddress(0x1000).isExecutable());
    assertFalse(map.getRegionByAddress(0x2000).isExecutable());
    assertNull(map.getRegionByAddress(0x3000));
    assertNull(map.getRegionByAddress(0xfff));
    // The region spanning 0x8000000000000000 is found from both sides only under unsigned order;
    // signed order would put the second address below every start.
    assertSame(map.getRegionByAddress(0x7ffffffffffff800L), map.getRegionByAddress(0x8000000000000800L));
    assertNotNull(map.getRegionByAddress(0x8000000000000800L));
    map.clear();
    assertNull(map.getRegionByAddress(0x1000));
  }
}
