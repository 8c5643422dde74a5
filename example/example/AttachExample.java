// The host's part of a run: builds the IDE's model of a project folder, attaches the native debugger to a process on
// this machine (standing in for the app's process on an x86_64 device), lets it stop on a signal and ends the session.
package example;

import com.android.builder.model.*;
import com.android.ddmlib.*;
import com.android.sdklib.devices.*;
import com.android.tools.idea.gradle.project.model.*;
import com.android.tools.idea.run.*;
import com.android.tools.ndk.run.*;
import com.android.tools.ndk.run.editor.*;
import com.intellij.openapi.fileEditor.*;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.*;
import com.intellij.openapi.vfs.*;
import com.intellij.xdebugger.*;
import com.jetbrains.cidr.execution.debugger.*;
import com.jetbrains.cidr.execution.debugger.backend.*;
import org.jetbrains.android.facet.*;

import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;

public class AttachExample {
  /**
   * Fixes the obj/x86_64 subfolder and the ABI given to the device, the process and the symbol and
   * model checks.
   */
  private static final Abi ABI = Abi.X86_64;

  public static void main(String[] args) throws Exception {
    // Arguments: pid, project folder, then optionally signal name, hex address and source file.
    int pid = Integer.parseInt(args[0]);
    File folder = new File(args[1]).getAbsoluteFile();
    File cflags = new File(folder, "cflags");
    // Whitespace-split, so "-g -O2" gives [-g, -O2]; with no cflags file the list is empty.
    List<String> flags = cflags.exists() ? List.of(Files.readString(cflags.toPath()).trim().split("\\s+")) : List.of();

    Project project = new Project();
    Module module = new Module(project, ":app");
    AndroidFacet facet = new AndroidFacet(module);
    AndroidArtifact mainArtifact = model(AndroidArtifact.class, "getDependencies", (Dependencies)List::of);
    // The lambdas act as Variant and SourceProvider; the constructor stores the model on the
    // module, where AndroidModuleModel.get finds it.
    new AndroidModuleModel(module, () -> mainArtifact, List.of(() -> List.of(new File(folder, "jniLibs"))));
    List<NativeArtifact> artifacts = new ArrayList<>();
    File[] libraries = new File(folder, "obj/" + ABI).listFiles();
    // listFiles gives null when obj/x86_64 is missing, and then no artifacts are made.
    for (File library : libraries == null ? new File[0] : libraries) {
      // Each file becomes an artifact with one source whose settings name "cflags" resolves,
      // through the map below, to the flags read above.
      artifacts.add(model(NativeArtifact.class, "getName", library.getName(), "getOutputFile", library,
                          "getSourceFolders", List.of(),
                          "getSourceFiles", List.of(model(NativeFile.class, "getSettingsName", "cflags"))));
    }
    new NdkModuleModel(module, artifacts, Map.of("cflags", () -> flags));

    NativeAndroidDebuggerState debuggerState = new NativeAndroidDebuggerState();
    debuggerState.getSymbolDirs().add(new File(folder, "symbols").getPath());

    IDevice device = new IDevice("local", List.of(ABI.toString()), new File(folder, "device"));
    Client client = new Client(device, new ClientData(pid, ABI.toString(), true, false), 0);
    ConsolePrinter printer = new ConsolePrinter(System.out::println, System.err::println);

    XDebugSession session =
      AndroidNativeAttacher.attach(facet, client, printer, new File(folder, "lldb-server"), false);
    System.out.println("Symbol folders: " + AndroidNativeDebugProcess.getSymbolsDir(facet, debuggerState, List.of(ABI)));
    System.out.println("Source map: " + AndroidNativeDebugProcess.getSourceMap(facet));
    AndroidNativeDebugProcess.verifyNativeModel(facet, List.of(ABI), printer);

    // Only with all five arguments is a stop reported; otherwise the session is stopped right
    // after attaching.
    if (args.length > 4) {
      VirtualFile source = new VirtualFile(new File(args[4]).getAbsolutePath());
      FileEditorManager.getInstance(project).openFile(source);
      // True for -O1, -O2, -O3, -Os or -Oz; -O0 does not match.
      boolean optimized = flags.stream().anyMatch(flag -> flag.matches("-O[1-3sz]"));
      // A leading 0x is dropped and the rest is read as unsigned hex, so 0xffffffffffffffff gives
      // -1 instead of throwing.
      LLFrame frame = new LLFrame(new Address(Long.parseUnsignedLong(args[3].replaceFirst("^0x", ""), 16)), optimized, () -> source);
      ((CidrDebugProcess)session.getDebugProcess()).getDriver().reportSignal(new LLThread(pid), frame, args[2], args[2]);
    }
    session.stop();
  }

  /** A Gradle model object, as Gradle hands it: each getter answers the value paired with its name. */
  @SuppressWarnings("unchecked")
  public static <T> T model(Class<T> type, Object... getterValuePairs) {
    Map<Object, Object> values = new HashMap<>();
    // Arguments alternate name, value; an odd count throws ArrayIndexOutOfBoundsException, and a
    // repeated name keeps its last value.
    for (int i = 0; i < getterValuePairs.length; i += 2) {
      values.put(getterValuePairs[i], getterValuePairs[i + 1]);
    }
    // Every call, hashCode and toString included, answers the value paired with its method name,
    // else null, which throws NullPointerException for a primitive return.
    return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> values.get(method.getName()));
  }
}
