package com.renvovan.rainbowchat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** A second chat user for the tests: logs in over HTTP and UDP to the stub server and speaks the IM protocol. */
public class ImPeer implements AutoCloseable {
	/**
	 * The uid this peer logged in as. It goes into the from field of every packet.
	 */
	public final String uid;
	/**
	 * The token from the HTTP login, which the UDP login packet carries.
	 */
	public final String token;
	/**
	 * One socket per peer, so the server sends this peer's packets back to this local port.
	 */
	private final DatagramSocket socket;

	private ImPeer(String uid, String token) throws Exception {
		this.uid = uid;
		this.token = token;
		// Bound to any free local port. The server learns it from the first packet sent.
		this.socket = new DatagramSocket();
		// Reads time out after 200 ms, so receive can look at its own deadline instead of blocking
		// forever.
		socket.setSoTimeout(200);
	}

	/** HTTP login for the token, then IM login with it. */
	public static ImPeer login(String uid, String psw) throws Exception {
		// A plain client per login. Nothing is shared between peers.
		OkHttpClient http = new OkHttpClient();
		// The form fields are posted as shown. Only the token is read from the reply.
		Request req = new Request.Builder().url("http://127.0.0.1:8080/rainbowchat_pro/rest/login")
				.post(new FormBody.Builder().add("loginName", uid).add("loginPsw", psw).add("clientVersion", "1")
						.add("deviceInfo", "{}").add("osType", "0").build()).build();
		String token;
		try (Response res = http.newCall(req).execute()) {
			// The reply's returnValue is itself JSON text inside a string, so it is parsed a
			// second time.
			JsonObject body = JsonParser.parseString(res.body().string()).getAsJsonObject();
			JsonObject ret = JsonParser.parseString(body.get("returnValue").getAsString()).getAsJsonObject();
			// A reply without authed_info.token fails here with an exception before any UDP
			// traffic.
			token = ret.getAsJsonObject("authed_info").get("token").getAsString();
		}
		ImPeer peer = new ImPeer(uid, token);
		JsonObject login = new JsonObject();
		login.addProperty("uid", uid);
		login.addProperty("token", token);
		// A type 0 packet to "0" with no fingerprint and no QoS carries the uid and token as its
		// data.
		peer.sendPacket(0, "0", null, false, 0, login.toString());
		// The login only counts if a type 50 packet with data "0" arrives within 5 s. Anything
		// else fails the assertion.
		assertEquals("0", peer.receive(-50, 5000).get("data").getAsString());
		return peer;
	}

	/** b asks a to be friends and a agrees, over IM (both log in for it and out after). */
	public static void makeFriends(String a, String pswA, String b, String pswB) throws Exception {
		// Resources close in reverse order, so b's peer closes before a's after the exchange.
		try (ImPeer pa = login(a, pswA); ImPeer pb = login(b, pswB)) {
			// The exchange is strictly alternating: b sends typeu 5 to "0", a waits for typeu 6, a
			// answers with typeu 8, and b waits for typeu 10. Each wait allows 5 s.
			pb.send("0", 5, "{\"localUserUid\":\"" + b + "\",\"friendUserUid\":\"" + a + "\",\"desc\":\"\"}");
			pa.receive(6, 5000);
			pa.send("0", 8, "{\"srcUserUid\":\"" + b + "\",\"localUserUid\":\"" + a + "\",\"localUserNickName\":\"\"}");
			pb.receive(10, 5000);
		}
	}

	/** Sends data (typeu) to a user with QoS and a new fingerprint; returns the fingerprint. */
	public String send(String to, int typeu, String data) throws Exception {
		// A random UUID, so each sent packet has its own fingerprint. The caller can match the
		// acknowledgement by it.
		String fp = UUID.randomUUID().toString();
		// Type 2 with QoS set. The return value lets a test match the acknowledgement.
		sendPacket(2, to, fp, true, typeu, data);
		return fp;
	}

	/** Waits for a data packet of the given typeu (acknowledging it), or a packet of the given type when typeu < 0. */
	public JsonObject receive(int typeu, long timeoutMillis) throws Exception {
		// The deadline is absolute, so time spent acknowledging or skipping other packets counts
		// against the timeout.
		long end = System.currentTimeMillis() + timeoutMillis;
		// 65507 bytes is the largest UDP payload over IPv4, so no datagram is cut short. The
		// buffer is reused across iterations.
		byte[] buf = new byte[65507];
		while (System.currentTimeMillis() < end) {
			// A fresh packet per read resets its length to the whole buffer. Reusing the packet
			// would cap later reads at the last length.
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
			} catch (SocketTimeoutException e) {
				// On a timeout the loop just checks the deadline again. The total wait can
				// therefore run up to about 200 ms past the requested timeout.
				continue;
			}
			// Only the bytes actually received are decoded, so older contents of the reused buffer
			// are ignored.
			JsonObject o = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
			int type = o.get("type").getAsInt();
			// Every QoS data packet that carries a fingerprint is acknowledged with a type 4
			// packet whose data is that fingerprint. This includes packets that are then skipped.
			if (type == 2 && o.has("qos") && o.get("qos").getAsBoolean() && o.has("fp") && !o.get("fp").isJsonNull())
				sendPacket(4, "0", null, false, 0, o.get("fp").getAsString());
			// A negative typeu selects a packet by its type instead. For example, receive(-4, …)
			// returns the first type 4 packet, while receive(3, …) returns the first type 2 packet
			// whose typeu is 3. Other packets are dropped.
			if ((typeu < 0 && type == -typeu) || (typeu >= 0 && type == 2 && o.get("typeu").getAsInt() == typeu))
				return o;
		}
		// fail throws, so the return below is never reached. The message says which packet or
		// typeu was awaited.
		fail("peer " + uid + " got no " + (typeu < 0 ? "packet type " + (-typeu) : "typeu " + typeu));
		return null;
	}

	/**
	 * All seven fields are always written. A null fingerprint goes out as JSON null.
	 */
	private void sendPacket(int type, String to, String fp, boolean qos, int typeu, String data) throws Exception {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("from", uid);
		o.addProperty("to", to);
		o.addProperty("fp", fp);
		o.addProperty("qos", qos);
		o.addProperty("typeu", typeu);
		o.addProperty("data", data);
		byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
		// The host and port are fixed, so every peer talks to the same local server.
		socket.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), 9903));
	}

	@Override
	public void close() throws Exception {
		// The type 3 packet goes out before the socket closes, because it cannot be sent
		// afterwards.
		sendPacket(3, "0", null, false, 0, "");
		socket.close();
	}
}
