package com.android.tools.ndk.run.jdwp;

import com.android.ddmlib.Client;
import com.intellij.execution.ExecutionException;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Connects to the app's JDWP port, so that an app waiting for a debugger goes on, and holds the connection until
 * it is disposed.
 */
public class JdwpConnector {
  private static final byte[] HANDSHAKE = "JDWP-Handshake".getBytes(StandardCharsets.US_ASCII);

  @NotNull private final Socket mySocket;

  public JdwpConnector(@NotNull Client client) throws ExecutionException {
    int port = client.getDebuggerListenPort();
    try {
      mySocket = new Socket("localhost", port);
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot connect to the app's JDWP port " + port + ": " + e, e);
    }
    try {
      mySocket.getOutputStream().write(HANDSHAKE);
      byte[] reply = new byte[HANDSHAKE.length];
      new DataInputStream(mySocket.getInputStream()).readFully(reply);
      if (!Arrays.equals(reply, HANDSHAKE)) {
        throw new IOException("unexpected reply");
      }
    }
    catch (IOException e) {
      dispose();
      throw new ExecutionException("JDWP handshake refused on port " + port + ": " + e, e);
    }
  }

  public void dispose() {
    try {
      mySocket.close();
    }
    catch (IOException ignored) {
      // Closed either way.
    }
  }
}
