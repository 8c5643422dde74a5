// Stand-in for the LLDB back end, with this machine as the device: a process here is the app.
package com.jetbrains.cidr.execution.debugger.backend;

import com.intellij.execution.ExecutionException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DebuggerDriver {
  public final List<String> commands = new ArrayList<>();
  private final Handler myHandler;
  private final Map<Long, List<LLFrame>> myStacks = new HashMap<>();
  private boolean myExited;

  public DebuggerDriver(Handler handler) {
    myHandler = handler;
  }

  private void record(String command) {
    commands.add(command);
    System.out.println("(lldb) " + command);
  }

  public void loadForAttach() {
    record("target create (for attach)");
  }

  public void attachTo(int pid) throws ExecutionException {
    record("process attach --pid " + pid);
    Set<String> modules = new LinkedHashSet<>();
    try {
      // Unlike an LLDB attach, attaching here never stops or controls the process; it only
      // collects module names from the file paths in the process's /proc maps.
      for (String line : Files.readAllLines(Paths.get("/proc/" + pid + "/maps"))) {
        if (line.contains("/")) {
          modules.add(line.substring(line.lastIndexOf('/') + 1));
        }
      }
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot attach to process " + pid + ": cannot read its memory maps");
    }
    myHandler.handleModulesLoaded(new ArrayList<>(modules));
  }

  public void resume() {
    record("process continue");
  }

  public void handleSignal(String signal, boolean stop, boolean pass, boolean notify) throws DebuggerCommandException {
    record(String.format("process handle %s -s %b -p %b -n %b", signal, stop, pass, notify));
  }

  public void executeConsoleCommand(String command) {
    record(command);
  }

  public void detach() {
    record("process detach");
    exit(0);
  }

  public void kill() {
    record("process kill");
    exit(0);
  }

  /** The host's side: the LLDB front end ends, once. */
  public void exit(int code) {
    if (!myExited) {
      myExited = true;
      myHandler.handleExited(code);
    }
  }

  /** The host's side: the thread stops at the frame on the signal. */
  public void reportSignal(LLThread thread, LLFrame frame, String signal, String meaning) {
    myStacks.put(thread.getId(), List.of(frame));
    myHandler.handleSignal(new StopPlace(thread, frame), signal, meaning);
  }

  public ResultList<LLFrame> getFrames(long threadId, int from, int count) {
    List<LLFrame> stack = myStacks.getOrDefault(threadId, List.of());
    // Each thread keeps only the single frame given to reportSignal, so a request past the first
    // frame gives an empty list, where the real back end returns the thread's full stack.
    return new ResultList<>(stack.subList(Math.min(from, stack.size()), Math.min(from + count, stack.size())));
  }

  public ShellCommandResult executeShellCommand(String command, List<String> args, String workingDir, int timeoutSecs)
    throws ExecutionException {
    List<String> commandLine = new ArrayList<>(args);
    commandLine.add(0, command);
    try {
      // The working directory and the timeout are ignored here, while LLDB's platform shell
      // command applies both.
      Process process = new ProcessBuilder(commandLine).redirectErrorStream(true).start();
      return new ShellCommandResult(new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new ExecutionException(e);
    }
  }

  public interface Handler {
    void handleSignal(StopPlace stopPlace, String signal, String meaning);

    void handleInterrupted(StopPlace stopPlace);

    void handleTargetFinished(int code, String description);

    void handleTargetTerminated();

    void handleExited(int code);

    void handleModulesLoaded(List<String> modules);
  }

  public static class StopPlace {
    public final LLThread thread;
    public final LLFrame frame;

    public StopPlace(LLThread thread, LLFrame frame) {
      this.thread = thread;
      this.frame = frame;
    }
  }

  public static class ResultList<T> {
    public final List<T> list;

    ResultList(List<T> list) {
      this.list = list;
    }
  }

  public record ShellCommandResult(String getOutput) {
  }
}
