/*
 * Drives Client against a live xpra server reached over SSH. The test starts an xpra session
 * running xterm, waits until xpra lists it and connects a socket. It feeds the server's packets
 * into the client until a canvas is drawn, then types a shell command as key-action packets and
 * checks that the command ran. A second test needs no server and feeds one packet into the client.
 * In both, an anonymous Client subclass records the actions it would ask of the browser, and the
 * assertions read that set and the packet types seen.
 */
package org.belledex.vaadin.dvirtual.xpra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.belledex.vaadin.dvirtual.client.Command;
import org.belledex.vaadin.dvirtual.client.VirtualClient.VirtualClientAction;
import org.belledex.vaadin.dvirtual.info.ClientProperties;
import org.belledex.vaadin.dvirtual.info.KeyboardKeyCodes;
import org.belledex.vaadin.dvirtual.utils.ConverterUtil;
import org.belledex.vaadin.dvirtual.utils.SshUtil;
import org.belledex.vaadin.dvirtual.utils.VirtualUtil;
import org.belledex.vaadin.dvirtual.xpra.io.PacketReader;
import org.belledex.vaadin.dvirtual.xpra.io.Sender;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientDisconnectPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientFocusPacket;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientKeyActionPacket;
import org.belledex.vaadin.dvirtual.xpra.window.Window;
import org.junit.jupiter.api.Test;

/**
 * Runs xterm in an xpra session that the sample normal user starts over SSH, as the runners do,
 * on the loopback host of xpra-host.sh (settings dvirtual.xpra.* or DVIRTUAL_XPRA_*).
 */
class ClientTest {

  private static final String HOST = setting("host", "127.0.0.1");
  private static final int SSH_PORT = Integer.parseInt(setting("ssh_port", "2222"));
  private static final int PORT = Integer.parseInt(setting("port", "15093"));

  /**
   * These are instance fields, and JUnit builds a new instance for each test, so each test starts
   * with empty sets.
   */
  private final Set<VirtualClientAction> actions = new HashSet<>();
  private final Set<String> packetTypes = new HashSet<>();

  /**
   * Looks up dvirtual.xpra.<name> as a system property, then the DVIRTUAL_XPRA_ variable with the
   * name upper-cased, then the fallback. For ssh_port that is DVIRTUAL_XPRA_SSH_PORT, else 2222.
   * The environment variable is read even when the property is set.
   */
  private static String setting(final String name, final String fallback) {
    return System.getProperty("dvirtual.xpra." + name,
        Objects.requireNonNullElse(System.getenv("DVIRTUAL_XPRA_" + name.toUpperCase()), fallback));
  }

  private static String exec(final Session session, final String command) throws Exception {
    final ChannelExec channel = (ChannelExec) session.openChannel("exec");
    channel.setCommand(command);
    // The output stream is taken before connect so no output is missed. readAllBytes blocks until
    // the command closes its output, so exec returns only after the command ends, and it returns
    // standard output alone.
    final InputStream output = channel.getInputStream();
    channel.connect();
    final String text = new String(output.readAllBytes(), StandardCharsets.UTF_8);
    channel.disconnect();
    return text;
  }

  /** A client of the default desktop size that records the actions it asks of the browser. */
  private Client client() {
    final VirtualUtil virtualUtil = new VirtualUtil() {
      private static final long serialVersionUID = 1L;

      @Override
      public void logOutUser() {
      }
    };
    virtualUtil.setDesktopWidth(ClientProperties.DEFAULT_WIDTH);
    virtualUtil.setDesktopHeight(ClientProperties.DEFAULT_HEIGHT);
    return new Client(new ClientProperties(), virtualUtil) {
      private static final long serialVersionUID = 1L;

      @Override
      public void virtualClientAction(final Integer windowId, final VirtualClientAction action, final Object... data) {
        actions.add(action);
      }
    };
  }

  /** Hands the server's packets to the client, as Connector does, until the condition holds. */
  private void receiveUntil(final PacketReader reader, final Client client, final BooleanSupplier condition)
      throws Exception {
    while (!condition.getAsBoolean()) {
      final List<Object> packet = reader.readList();
      // The reader yields an empty list once the stream ends, so a closed connection fails the
      // test instead of looping forever.
      assertTrue(!packet.isEmpty(), "the server closed the connection");
      packetTypes.add(ConverterUtil.toString(packet.get(0)));
      client.onPacketReceived(packet);
    }
  }

  @Test
  void clientRunsXtermOfARealXpraServer() throws Exception {
    final Session session = SshUtil.createSession(setting("user", "dvuser"), setting("password", "dvirtual"), HOST,
        SSH_PORT);
    session.connect();
    final String runtimeDirectory = "/tmp/xpra-dvirtual-test-" + PORT;
    try {
      // The placeholders of the start command receive the port, the host, the port again, the
      // locale, the runtime directory and the terminal application. The runtime directory is
      // created first, and --mdns=no is appended.
      exec(session, "mkdir -p " + runtimeDirectory + " && " + String.format(Command.XPRA.START, PORT, HOST, PORT,
          "en_US.UTF-8", runtimeDirectory, Command.XPRA.TERMINAL_APPLICATION) + " --mdns=no");
      // Polls xpra list up to 100 times, 100 ms apart, about ten seconds, until the status line
      // for this port appears. If it never appears, the loop simply ends and the test goes on to
      // connect.
      for (int tries = 0; tries < 100
          && !exec(session, "xpra list").contains(String.format(Command.XPRA.LIST_STATUS, PORT)); tries++) {
        Thread.sleep(100);
      }
      final Client client = client();
      try (Socket socket = new Socket(HOST, PORT)) {
        client.onConnect(new Sender(socket.getOutputStream()));
        final PacketReader reader = new PacketReader(socket.getInputStream());
        // onConnect hands the client its sender before any packet is read. Reading stops at the
        // first DRAW_CANVAS action the client records.
        receiveUntil(reader, client, () -> actions.contains(VirtualClientAction.DRAW_CANVAS));
        assertTrue(packetTypes.containsAll(Set.of("hello", "new-window", "draw")), packetTypes::toString);
        final Window window = client.getWindows().iterator().next();

        // the browser has drawn the window and gives it the focus; "touch dvtest" is typed into xterm
        client.getVirtualUtil().setDrawingStarted(true);
        client.getSender().onSend(new ClientFocusPacket(window.getId()));
        for (final String key : List.of("t", "o", "u", "c", "h", "space", "d", "v", "t", "e", "s", "t", "Return")) {
          // Takes the first key-code entry whose element 1 equals the key name, such as space or
          // Return, and passes its elements 2 and 0 to the packet.
          final List<Object> code = KeyboardKeyCodes.getKeyCodes().stream().filter(entry -> key.equals(entry.get(1)))
              .findFirst().orElseThrow();
          for (final boolean pressed : new boolean[] { true, false }) {
            // Each key is sent pressed, then released. One-character names double as the typed
            // string, while space and Return send an empty string.
            client.getSender().onSend(new ClientKeyActionPacket(window.getId(), (int) code.get(2), (int) code.get(0),
                key, key.length() == 1 ? key : "", List.of(), pressed));
          }
        }
        String typed = "";
        // ls writes to standard output only when ~/dvtest exists, so non-empty output means the
        // typed touch ran. It polls up to 50 times, about five seconds.
        for (int tries = 0; tries < 50 && typed.isEmpty(); tries++) {
          Thread.sleep(100);
          typed = exec(session, "ls ~/dvtest");
        }
        assertTrue(!typed.isEmpty(), "xterm did not run the typed command");

        // as Connector.disconnect() does
        client.getSender().onSend(new ClientDisconnectPacket());
        // After the disconnect packet, the server's packets are still handled until the server
        // ends the session. The client must then report that the disconnect was its own request.
        receiveUntil(reader, client, client::isDisconnectedByServer);
        assertTrue(client.isDisconnectedByClientRequest());
        // the shell's title updates (one property each) leave the application name standing
        assertEquals("xterm", window.getApplicationName());
        assertTrue(!window.getTitle().isBlank());
      }
    } finally {
      // Runs whether or not the test passed: it stops the xpra session and removes the created
      // file and the runtime directory before closing SSH.
      exec(session, String.format(Command.XPRA.STOP, PORT) + "; rm -rf ~/dvtest " + runtimeDirectory);
      session.disconnect();
    }
  }

  // a menu or tooltip, whose metadata leaves the flag out
  @Test
  void anOverrideRedirectWindowIsOne() {
    final Client client = client();
    // Outgoing packets go into a byte buffer that nothing reads, so no server is needed.
    client.onConnect(new Sender(new ByteArrayOutputStream()));
    // The packet carries an empty metadata map, so the override-redirect state can only come from
    // the packet type. The window created is the only one the client holds.
    client.onPacketReceived(List.of("new-override-redirect", 5, 10, 20, 80, 40, new HashMap<String, Object>()));
    assertTrue(actions.contains(VirtualClientAction.CREATE_NEW_OVERRIDE_REDIRECT));
    assertTrue(client.getWindows().iterator().next().isOverrideRedirect());
  }
}
