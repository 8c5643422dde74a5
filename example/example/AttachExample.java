// The host's part of a run: builds the IDE's model of a project folder, attaches the native debugger to a process on
// this machine (standing in for the app's process on an x86_64 device), lets it stop on a signal and ends the session.
package example;

import com.android.builder.model.AndroidArtifact;
import com.android.builder.model.Dependencies;
import com.android.builder.model.NativeArtifact;
import com.android.builder.model.NativeFolder;
import com.android.ddmlib.Client;
import com.android.ddmlib.ClientData;
import com.android.ddmlib.IDevice;
import com.android.sdklib.devices.Abi;
import com.android.tools.idea.apk.ApkFacet;
import com.android.tools.idea.apk.ApkFacetConfiguration;
import com.android.tools.idea.gradle.project.model.AndroidModuleModel;
import com.android.tools.idea.gradle.project.model.NdkModuleModel;
import com.android.tools.idea.run.ConsolePrinter;
import com.android.tools.ndk.run.AndroidNativeAttacher;
import com.android.tools.ndk.run.AndroidNativeDebugProcess;
import com.android.tools.ndk.run.editor.NativeAndroidDebuggerState;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Maps;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XSourcePosition;
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.Address;
import com.jetbrains.cidr.execution.debugger.backend.LLFrame;
import com.jetbrains.cidr.execution.debugger.backend.LLThread;
import org.jetbrains.android.facet.AndroidFacet;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AttachExample {
  private static final Abi ABI = Abi.X86_64;

  public static void main(String[] args) throws Exception {
    int pid = Integer.parseInt(args[0]);
    File folder = new File(args[1]).getAbsoluteFile();
    File cflags = new File(folder, "cflags");
    List<String> flags = cflags.exists() ? List.of(Files.readString(cflags.toPath()).trim().split("\\s+")) : List.of();

    Project project = new Project();
    Module module = new Module(project, ":app");
    AndroidFacet facet = new AndroidFacet(module);
    AndroidArtifact mainArtifact = model(AndroidArtifact.class, "getDependencies", (Dependencies)List::of);
    new AndroidModuleModel(module, () -> mainArtifact, List.of(() -> List.of(new File(folder, "jniLibs"))));
    NativeFolder sources =
      model(NativeFolder.class, "getFolderPath", new File(folder, "src"), "getPerLanguageSettings", Map.of("c++", "cflags"));
    List<NativeArtifact> artifacts = new ArrayList<>();
    for (File library : list(new File(folder, "obj/" + ABI))) {
      artifacts.add(model(NativeArtifact.class, "getName", library.getName(), "getOutputFile", library,
                          "getSourceFiles", List.of(), "getSourceFolders", List.of(sources)));
    }
    new NdkModuleModel(module, artifacts, Map.of("cflags", () -> flags));

    Properties sourceMap = new Properties();
    File sourceMapFile = new File(folder, "source-map.properties");
    if (sourceMapFile.exists()) {
      sourceMap.load(new FileReader(sourceMapFile));
    }
    Map<File, File> explicitSymbols = new HashMap<>();
    for (File library : list(new File(folder, "jniLibs/" + ABI))) {
      File symbols = new File(folder, "symbols/" + library.getName());
      if (symbols.isFile()) {
        explicitSymbols.put(library, symbols);
      }
    }
    new ApkFacet(module, new ApkFacetConfiguration(Maps.fromProperties(sourceMap), ImmutableMultimap.of(), Map.of(ABI, explicitSymbols)));
    NativeAndroidDebuggerState debuggerState = new NativeAndroidDebuggerState();
    debuggerState.getSymbolDirs().add(new File(folder, "symbols").getPath());

    IDevice device = new IDevice("local", List.of(ABI.toString()), new File(folder, "device"));
    int jdwpPort = Integer.getInteger("jdwp.port", 0);
    Client client = new Client(device, new ClientData(pid, ABI.toString(), true, jdwpPort > 0), jdwpPort);
    ConsolePrinter printer = new ConsolePrinter() {
      @Override
      public void stdout(String message) {
        System.out.println(message);
      }

      @Override
      public void stderr(String message) {
        System.err.println(message);
      }
    };

    XDebugSession session =
      AndroidNativeAttacher.attach(facet, client, printer, new File(folder, "lldb-server"), Boolean.getBoolean("detach"));
    System.out.println("Symbol folders: " + AndroidNativeDebugProcess.getSymbolsDir(facet, debuggerState, List.of(ABI)));
    System.out.println("Source map: " + AndroidNativeDebugProcess.getSourceMap(facet));
    AndroidNativeDebugProcess.verifyNativeModel(facet, List.of(ABI), printer);

    if (args.length > 3) {
      XSourcePosition position = null;
      if (args.length > 4) {
        VirtualFile source = new VirtualFile(new File(args[4]).getAbsolutePath());
        FileEditorManager.getInstance(project).openFile(source);
        position = () -> source;
      }
      // LLDB marks a frame optimized when its code was built with optimizations.
      boolean optimized = flags.stream().anyMatch(flag -> flag.matches("-O[1-3sz]"));
      LLFrame frame = new LLFrame(new Address(Long.parseUnsignedLong(args[3].replaceFirst("^0x", ""), 16)), optimized, position);
      ((CidrDebugProcess)session.getDebugProcess()).getDriver().reportSignal(new LLThread(pid), frame, args[2], args[2]);
    }
    session.stop();
  }

  /** A Gradle model object as the Gradle tooling API hands it: each getter answers the value paired with its name. */
  @SuppressWarnings("unchecked")
  public static <T> T model(Class<T> type, Object... getterValuePairs) {
    Map<Object, Object> values = new HashMap<>();
    for (int i = 0; i < getterValuePairs.length; i += 2) {
      values.put(getterValuePairs[i], getterValuePairs[i + 1]);
    }
    return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> values.get(method.getName()));
  }

  private static File[] list(File folder) {
    File[] files = folder.listFiles();
    return files == null ? new File[0] : files;
  }
}
