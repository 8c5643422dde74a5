/*
 * Connects to the client's debugger port on localhost and performs the JDWP handshake in the
 * constructor: it sends the 14 ASCII handshake bytes and requires exactly those bytes back. An I/O
 * failure or a different reply closes the socket and becomes an ExecutionException naming the
 * port. After success the socket stays open until dispose closes it.
 */
package com.android.tools.ndk.run.jdwp;

import com.android.ddmlib.Client;
import com.intellij.execution.ExecutionException;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Holds a connection to the app's JDWP port, so that an app waiting for a debugger goes on.
 */
public class JdwpConnector {
  private static final byte[] HANDSHAKE = "JDWP-Handshake".getBytes(StandardCharsets.US_ASCII);

  private final Socket mySocket = new Socket();

  public JdwpConnector(Client client) throws ExecutionException {
    int port = client.getDebuggerListenPort();
    try {
      mySocket.connect(new InetSocketAddress("localhost", port));
      mySocket.getOutputStream().write(HANDSHAKE);
      byte[] reply = new byte[HANDSHAKE.length];
      // readFully blocks until all 14 reply bytes arrive, and the EOFException it throws if the
      // peer closes first is caught below as a failure.
      new DataInputStream(mySocket.getInputStream()).readFully(reply);
      if (!Arrays.equals(reply, HANDSHAKE)) {
        throw new IOException("unexpected reply");
      }
    }
    catch (IOException e) {
      // Closes the socket opened so far so a failed constructor keeps no connection.
      dispose();
      throw new ExecutionException("No JDWP connection to the app on port " + port + ": " + e, e);
    }
  }

  public void dispose() {
    try {
      mySocket.close();
    }
    catch (IOException ignored) {
    }
  }
}
