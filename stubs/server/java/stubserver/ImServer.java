// Stub server standing in for the chat HTTP / IM / clinic API servers the app talks to (127.0.0.1 only): the IM server (UDP).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

import static stubserver.Store.s;

/**
 * One datagram = one JSON object {type, from, to, fp, qos, typeu, data}. Client→server: 0 login, 1 keep-alive, 2 data,
 * 3 logout, 4 ack. Server→client: 50 login result, 51 keep-alive reply, 2 data, 4 ack. Data to user "0" are commands.
 */
final class ImServer {
	static final long TIMEOUT_MS = 60_000;
	private static DatagramSocket socket;
	/** uid → [address, last heard (ms)] of the users logged in. */
	private static final Map<String, Object[]> online = new HashMap<>();
	/** Recently taken fingerprints, so a resent QoS message is acknowledged again but handled once. */
	private static final Map<String, Boolean> seen = new LinkedHashMap<String, Boolean>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Boolean> e) { return size() > 2000; }
	};

	static void start(int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
		final DatagramSocket sock = socket;
		Thread rx = new Thread(() -> {
			byte[] buf = new byte[65535];
			while (!sock.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					sock.receive(p);
					JsonObject m = JsonParser.parseString(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getAsJsonObject();
					synchronized (Store.class) {
						onPacket(m, p.getSocketAddress());
					}
				} catch (IOException e) {
					if (!sock.isClosed()) e.printStackTrace();
				} catch (RuntimeException e) {
					System.err.println("stub IM: bad packet: " + e);
				}
			}
		}, "stubserver-im");
		rx.setDaemon(true);
		rx.start();
		Thread sweeper = new Thread(() -> {
			while (!sock.isClosed()) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (Store.class) {
					for (String uid : new ArrayList<>(online.keySet()))
						if (System.currentTimeMillis() - (Long) online.get(uid)[1] > TIMEOUT_MS) drop(uid);
				}
			}
		}, "stubserver-im-sweeper");
		sweeper.setDaemon(true);
		sweeper.start();
	}

	static void stop() {
		synchronized (Store.class) {
			if (socket != null) socket.close();
			socket = null;
			online.clear();
			seen.clear();
		}
	}

	/** Forgets every session without notices (the store is being reseeded). */
	static void dropAll() {
		synchronized (Store.class) {
			online.clear();
			seen.clear();
		}
	}

	static boolean isOnline(String uid) {
		synchronized (Store.class) {
			return online.containsKey(uid);
		}
	}

	private static void send(SocketAddress to, int type, String from, String toUid, String fp, boolean qos, int typeu, String data) {
		JsonObject m = new JsonObject();
		m.addProperty("type", type);
		m.addProperty("from", from);
		m.addProperty("to", toUid);
		m.addProperty("fp", fp);
		m.addProperty("qos", qos);
		m.addProperty("typeu", typeu);
		m.addProperty("data", data);
		byte[] b = Store.GSON.toJson(m).getBytes(StandardCharsets.UTF_8);
		try {
			if (socket != null) socket.send(new DatagramPacket(b, b.length, to));
		} catch (IOException e) {
			System.err.println("stub IM: send failed: " + e);
		}
	}

	/** Sends data to an online user; false when the user is offline. */
	private static boolean deliver(String to, String from, String fp, boolean qos, int typeu, String data) {
		Object[] sess = online.get(to);
		if (sess == null) return false;
		send((SocketAddress) sess[0], 2, from, to, fp, qos, typeu, data);
		return true;
	}

	private static void push(String to, int typeu, String data) {
		deliver(to, "0", UUID.randomUUID().toString(), false, typeu, data);
	}

	/**
	 * Group system notice (typeu 46) to each of the users but the operator, online ones only. data = {kind: 1 members
	 * added, 2 members removed, 3 the operator quit, 4 renamed, 5 notice changed, 6 dismissed; opUid, opNick; text: the
	 * added/removed members' nicknames, the new name or the new notice; group: the GroupEntity as that user sees it}.
	 */
	static void groupNotice(JsonObject g, List<String> to, String opUid, String opNick, int kind, String text) {
		for (String uid : to) {
			if (uid.equals(opUid)) continue;
			JsonObject d = new JsonObject();
			d.addProperty("kind", kind);
			d.addProperty("opUid", opUid);
			d.addProperty("opNick", opNick);
			d.addProperty("text", text);
			d.add("group", Store.groupEntity(g, uid));
			push(uid, 46, Store.GSON.toJson(d));
		}
	}

	private static void notifyFriends(String uid, int typeu) {
		for (String f : Store.friendsOf(uid)) push(f, typeu, uid);
	}

	private static void drop(String uid) {
		if (online.remove(uid) != null) notifyFriends(uid, 13);
	}

	private static String uidAt(SocketAddress addr) {
		for (Map.Entry<String, Object[]> e : online.entrySet()) if (e.getValue()[0].equals(addr)) return e.getKey();
		return null;
	}

	private static void onPacket(JsonObject m, SocketAddress addr) {
		int type = m.get("type").getAsInt();
		if (type == 0) {
			JsonObject d = JsonParser.parseString(s(m, "data")).getAsJsonObject();
			String uid = s(d, "uid");
			boolean ok = !uid.isEmpty() && uid.equals(Store.tokens.get(s(d, "token"))) && Store.user(uid) != null;
			send(addr, 50, "0", uid, null, false, 0, ok ? "0" : "1");
			if (ok) {
				boolean was = online.containsKey(uid);
				online.put(uid, new Object[]{addr, System.currentTimeMillis()});
				if (!was) notifyFriends(uid, 12);
			}
			return;
		}
		String uid = uidAt(addr);
		if (uid == null) return; // not logged in from this address
		online.get(uid)[1] = System.currentTimeMillis();
		if (type == 1) {
			send(addr, 51, "0", uid, null, false, 0, "");
		} else if (type == 3) {
			drop(uid);
		} else if (type == 2) {
			String fp = m.get("fp") == null || m.get("fp").isJsonNull() ? null : m.get("fp").getAsString();
			boolean qos = m.has("qos") && m.get("qos").getAsBoolean();
			if (fp == null || seen.put(fp, Boolean.TRUE) == null)
				onData(uid, s(m, "to"), fp, qos, m.has("typeu") ? m.get("typeu").getAsInt() : 0, s(m, "data"));
			if (qos && fp != null) send(addr, 4, "0", uid, null, false, 0, fp);
		}
		// type 4 (the receiver's ack): the server already acknowledged the sender when it took the message
	}

	private static JsonObject body(String data) {
		JsonElement e = JsonParser.parseString(data);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static void onData(String from, String to, String fp, boolean qos, int typeu, String data) {
		if (!"0".equals(to)) {
			// friend chat (3) and call signalling (14-20) go to the receiver; an offline receiver keeps chat messages
			if (!deliver(to, from, fp, qos, typeu, data) && typeu == 3 && Store.user(to) != null)
				Store.keepOffline("0", from, "", to, body(data), null);
			return;
		}
		JsonObject b = body(data);
		switch (typeu) {
			case 5: { // add-friend request
				String peer = s(b, "friendUserUid");
				if (Store.user(peer) == null || peer.equals(from)) {
					push(from, 7, "用户" + peer + "不存在");
				} else if (Store.isFriend(from, peer)) {
					push(from, 7, s(Store.user(peer), "nickname") + "已经是您的好友");
				} else {
					removeRequests(from, peer);
					JsonObject r = new JsonObject();
					r.addProperty("from", from);
					r.addProperty("to", peer);
					r.addProperty("desc", s(b, "desc"));
					Store.requests.add(r);
					JsonObject who = Store.roster(Store.user(from));
					who.addProperty("ex1", s(b, "desc"));
					push(peer, 6, Store.GSON.toJson(who));
				}
				break;
			}
			case 8: // agree: from = B (the one asked), srcUserUid = A (the requester)
			case 9: { // reject
				String a = s(b, "srcUserUid");
				removeRequests(a, from);
				if (Store.user(a) == null) break;
				if (typeu == 8) {
					if (!Store.isFriend(a, from)) Store.friends.add(new String[]{a, from});
					push(a, 10, Store.GSON.toJson(Store.roster(Store.user(from))));
					push(from, 10, Store.GSON.toJson(Store.roster(Store.user(a))));
				} else {
					push(a, 11, Store.GSON.toJson(Store.roster(Store.user(from))));
				}
				break;
			}
			case 42: { // temp chat, relayed as 43
				String t = s(b, "t");
				if (!deliver(t, "0", fp, qos, 43, data) && Store.user(t) != null)
					Store.keepOffline("1", from, s(b, "nickName"), t, b, null);
				break;
			}
			case 44: { // group message, relayed as 45 to the other members
				if ("-1".equals(s(b, "t"))) { // the world channel: every other online user, not kept offline
					for (String u : new ArrayList<>(online.keySet())) if (!u.equals(from)) deliver(u, "0", fp, qos, 45, data);
					break;
				}
				JsonObject g = Store.find("groups", "g_id", s(b, "t"));
				if (g == null) break;
				for (String member : Store.memberIds(g))
					if (!member.equals(from) && !deliver(member, "0", fp, qos, 45, data))
						Store.keepOffline("2", from, s(b, "nickName"), member, b, g);
				break;
			}
			default:
				System.err.println("stub IM: command typeu " + typeu + " not handled");
		}
	}

	private static void removeRequests(String a, String b) {
		Store.requests.removeIf(r -> s(r, "from").equals(a) && s(r, "to").equals(b) || s(r, "from").equals(b) && s(r, "to").equals(a));
	}
}
