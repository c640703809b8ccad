/*
 * Runs the battle map's socket client against a local ServerSocket and checks what it posts on the
 * EventBus. Each test starts the client through connect, which also accepts the server side, and
 * the test then writes raw frames from that side. onEvent collects every posted string in events,
 * and the tests poll that list with await. leave unregisters from the bus and shuts the client
 * down, so each test begins with a fresh connection and an empty subscriber list.
 */
package cc.xf119.lib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cc.xf119.lib.libs.socket.SocketClient;
import io.rong.eventbus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The battle map's socket client: length-prefixed frames however the bytes arrive, the heartbeat, a reconnect after the server drops. */
public class FightSocketTest extends AppRun {

	/**
	 * The test thread reads this list while events may be added from another thread, so a
	 * copy-on-write list lets both happen without locking.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private SocketClient client;

	/** What the client hands on to the screens. */
	public void onEvent(String event) {
		events.add(event);
	}

	@Before
	public void listen() {
		EventBus.getDefault().register(this);
	}

	@After
	public void leave() {
		EventBus.getDefault().unregister(this);
		// client stays null if a test fails before connect runs, so shutdown is only called on a
		// client that was started.
		if (client != null) client.shutdown();
	}

	@Test
	public void framesArriveWholeWhenSplitOrJoinedAndTheHeartbeatIsAnEmptyFrame() throws Exception {
		// Port 0 lets the system pick a free port, and try-with-resources closes the listener even
		// when an assertion fails.
		try (ServerSocket server = new ServerSocket(0)) {
			Socket s = connect(server);
			// The first thing the client sends is a heartbeat: a frame whose 4-byte length is 0
			// and which has no body.
			assertEquals(0, new DataInputStream(s.getInputStream()).readInt());
			byte[] joined = frame("event_joined"), leaved = frame("event_leaved");
			OutputStream out = s.getOutputStream();
			// Only 3 of the 4 length bytes are sent first, and the pause lets the client read that
			// partial header on its own.
			out.write(joined, 0, 3);
			out.flush();
			Thread.sleep(200);
			out.write(joined, 3, joined.length - 3);
			// The rest of the first frame and two whole frames go out in one write, so the client
			// must cut a single read into three frames in order.
			out.write(ByteBuffer.allocate(leaved.length + joined.length).put(leaved).put(joined).array());
			out.flush();
			assertTrue(await(() -> events.size() == 3));
			assertEquals(Arrays.asList("event_socket_event_joined", "event_socket_event_leaved", "event_socket_event_joined"), events);
		}
	}

	@Test
	public void afterTheServerDropsTheClientReconnectsAndFramesStillArriveWhole() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			connect(server).close();
			Socket s = server.accept();
			assertTrue(await(() -> events.contains("event_toast_socket_reconned")));
			OutputStream out = s.getOutputStream();
			for (int i = 0; i < 5; i++) {
				byte[] f = frame("event_joined");
				// This time the split falls 2 bytes into the JSON body, after the whole length,
				// and it is repeated 5 times over the reconnected socket.
				out.write(f, 0, 6);
				out.flush();
				Thread.sleep(100);
				out.write(f, 6, f.length - 6);
				out.flush();
			}
			assertTrue(await(() -> events.stream().filter("event_socket_event_joined"::equals).count() == 5));
		}
	}

	private Socket connect(ServerSocket server) throws Exception {
		// accept throws after 10 seconds without a connection instead of hanging the test.
		server.setSoTimeout(10000);
		client = SocketClient.getInstance("127.0.0.1", server.getLocalPort());
		client.init();
		return server.accept();
	}

	/** A frame as the fight server sends it: 4-byte big-endian length, then the JSON answer. */
	private static byte[] frame(String cmd) {
		byte[] json = ("{\"code\":\"00000\",\"msg\":\"\",\"body\":{\"cmd\":\"" + cmd + "\",\"message\":\"\",\"data\":{\"geos\":[]}}}").getBytes(StandardCharsets.UTF_8);
		// For a body of n UTF-8 bytes the buffer holds 4 + n bytes, and ByteBuffer writes the
		// length big-endian by default.
		return ByteBuffer.allocate(4 + json.length).putInt(json.length).put(json).array();
	}
}
