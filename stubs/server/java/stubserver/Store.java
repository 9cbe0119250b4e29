// Stub server standing in for the chat HTTP / IM / clinic API servers the app talks to (127.0.0.1 only): the shared in-memory store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One store for all three servers; callers hold the Store.class lock while they read or write it. */
final class Store {
	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final String CHAT_ROOT = "http://127.0.0.1:8080/rainbowchat_pro/";

	static JsonObject settings;
	/** Tables of the seed: users, branches, departments, tags, news, banners, apps, followups, schedules, groups, servers, gifts, gift_packages, gift_history. */
	static final Map<String, List<JsonObject>> tables = new HashMap<>();
	static final List<String[]> friends = new ArrayList<>();
	/** Pending friend requests {from, to, desc}. */
	static final List<JsonObject> requests = new ArrayList<>();
	/** Offline messages in OfflineMsgDTO form (friend_user_uid = receiver). */
	static final List<JsonObject> offline = new ArrayList<>();
	/** token → uid, handed out by the chat login. */
	static final Map<String, String> tokens = new HashMap<>();
	/** big-file md5 → number of chunks announced by the uploader. */
	static final Map<String, Integer> bigFiles = new HashMap<>();
	static File files;

	static File seedFile() {
		return new File(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
	}

	static synchronized void load() {
		try {
			JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			tables.clear(); friends.clear(); requests.clear(); offline.clear(); tokens.clear(); bigFiles.clear();
			settings = seed.getAsJsonObject("settings");
			for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
				if (e.getKey().equals("settings")) continue;
				if (e.getKey().equals("friends")) {
					for (JsonElement p : e.getValue().getAsJsonArray())
						friends.add(new String[]{p.getAsJsonArray().get(0).getAsString(), p.getAsJsonArray().get(1).getAsString()});
					continue;
				}
				List<JsonObject> rows = new ArrayList<>();
				for (JsonElement r : e.getValue().getAsJsonArray()) rows.add(r.getAsJsonObject());
				tables.put(e.getKey(), rows);
			}
			if (files == null) {
				final File dir = files = Files.createTempDirectory("stubserver-files").toFile();
				Runtime.getRuntime().addShutdownHook(new Thread(() -> { emptyDir(dir); dir.delete(); }));
			} else {
				emptyDir(files);
			}
		} catch (IOException ex) {
			throw new IllegalStateException("cannot read seed " + seedFile().getAbsolutePath(), ex);
		}
	}

	static void emptyDir(File dir) {
		File[] list = dir.listFiles();
		if (list == null) return;
		for (File f : list) {
			if (f.isDirectory()) emptyDir(f);
			f.delete();
		}
	}

	// ---- small helpers ----

	static List<JsonObject> t(String table) {
		List<JsonObject> rows = tables.get(table);
		if (rows == null) tables.put(table, rows = new ArrayList<>());
		return rows;
	}

	static JsonObject find(String table, String key, String value) {
		if (value == null) return null;
		for (JsonObject r : t(table)) if (value.equals(s(r, key))) return r;
		return null;
	}

	/** String value of a member, "" when absent or null. */
	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long n(JsonObject o, String key) {
		try { return Long.parseLong(s(o, key)); } catch (NumberFormatException e) { return 0; }
	}

	static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) o.add(k, from != null && from.has(k) ? from.get(k).deepCopy() : new JsonPrimitive(""));
		return o;
	}

	static JsonArray arr(Collection<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) a.add(e);
		return a;
	}

	static List<String> strings(JsonElement e) {
		List<String> l = new ArrayList<>();
		if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x.isJsonNull() ? "" : x.getAsString());
		return l;
	}

	static String nextId(String table, String key, long floor) {
		long max = floor;
		for (JsonObject r : t(table)) max = Math.max(max, n(r, key));
		return String.valueOf(max + 1);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static final Pattern DATE = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})(?:\\D+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

	/** "yyyy-MM-dd HH:mm:ss" from the many forms the app sends ("2025-6-3 9:00:00", "2025年6月3日", "Tue Jun 03 2025"); null when none. */
	static String normDateTime(String text) {
		if (text == null || text.trim().isEmpty()) return null;
		Matcher m = DATE.matcher(text);
		if (m.find())
			return String.format("%s-%02d-%02d %02d:%02d:%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
					m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
					m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		for (String p : new String[]{"EEE MMM dd HH:mm:ss zzz yyyy", "EEE MMM dd yyyy", "MMM d, yyyy"}) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat(p, Locale.US).parse(text.trim()));
			} catch (Exception ignored) {
			}
		}
		return null;
	}

	static String normDay(String text) {
		String dt = normDateTime(text);
		return dt == null ? null : dt.substring(0, 10);
	}

	// ---- users, employees, patients ----

	static JsonObject user(String uid) { return find("users", "user_uid", uid); }

	static JsonObject emp(String uid) {
		JsonObject u = user(uid);
		return u != null && u.has("emp") ? u : null;
	}

	static List<JsonObject> employees() {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : t("users")) if (u.has("emp")) l.add(u);
		return l;
	}

	static List<JsonObject> patients() {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : t("users")) if (u.has("patient")) l.add(u);
		return l;
	}

	static boolean isFriend(String a, String b) {
		for (String[] p : friends) if (p[0].equals(a) && p[1].equals(b) || p[0].equals(b) && p[1].equals(a)) return true;
		return false;
	}

	static List<String> friendsOf(String uid) {
		List<String> l = new ArrayList<>();
		for (String[] p : friends) {
			if (p[0].equals(uid)) l.add(p[1]);
			else if (p[1].equals(uid)) l.add(p[0]);
		}
		return l;
	}

	static String tokenFor(String uid) {
		for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(uid)) return e.getKey();
		String tok = UUID.randomUUID().toString().replace("-", "");
		tokens.put(tok, uid);
		return tok;
	}

	static String avatarUrl(JsonObject u) {
		String f = s(u, "userAvatarFileName");
		return f.isEmpty() ? null : CHAT_ROOT + "UserAvatarDownloader?user_uid=" + s(u, "user_uid") + "&file_name=" + f;
	}

	/** RosterElementEntity of a chat user (no password, no token). */
	static JsonObject roster(JsonObject u) {
		JsonObject r = new JsonObject();
		for (String k : new String[]{"user_uid", "user_mail", "nickname", "user_sex", "register_time", "latest_login_time",
				"whatsUp", "userDesc", "userAvatarFileName"})
			if (u.has(k)) r.add(k, u.get(k));
		r.addProperty("maxFriend", s(settings, "maxFriend"));
		r.addProperty("liveStatus", ImServer.isOnline(s(u, "user_uid")) ? 1 : 0);
		return r;
	}

	static JsonObject tagBean(JsonObject tag) {
		JsonObject b = pick(tag, "id", "name");
		int count = 0;
		for (JsonObject e : employees()) if (strings(e.getAsJsonObject("emp").get("tags")).contains(s(tag, "id"))) count++;
		b.addProperty("count", count);
		return b;
	}

	/** UserBean of a chat user; employees carry their clinic fields, other users only the chat ones. */
	static JsonObject userBean(JsonObject u) {
		JsonObject e = u.has("emp") ? u.getAsJsonObject("emp") : new JsonObject();
		JsonObject b = pick(e, "jobTitleName", "wechat", "phone1", "tel", "email", "accountId", "myProfile", "goodField");
		b.addProperty("id", s(u, "user_uid"));
		b.addProperty("fullName", s(u, "nickname"));
		b.addProperty("majorName", s(find("departments", "id", s(e, "depId")), "fullName"));
		b.addProperty("sex", "0".equals(s(u, "user_sex")) ? "w" : "m");
		b.addProperty("imageUrl", avatarUrl(u));
		JsonArray tags = new JsonArray();
		for (String id : strings(e.get("tags"))) {
			JsonObject tag = find("tags", "id", id);
			if (tag != null) tags.add(tagBean(tag));
		}
		b.add("tagList", tags);
		return b;
	}

	static JsonObject patientBean(JsonObject u) {
		JsonObject b = pick(u.getAsJsonObject("patient"), "age", "status", "disease", "otherDisease", "method", "cycle", "label",
				"weChat", "phone1", "codeId", "archives");
		b.addProperty("id", s(u, "user_uid"));
		b.addProperty("fullName", s(u, "nickname"));
		b.addProperty("sex", "0".equals(s(u, "user_sex")) ? "女" : "男");
		b.addProperty("headImg", avatarUrl(u));
		return b;
	}

	// ---- groups ----

	static JsonObject member(JsonObject g, String uid) {
		for (JsonElement m : g.getAsJsonArray("members")) if (uid.equals(s(m.getAsJsonObject(), "user_uid"))) return m.getAsJsonObject();
		return null;
	}

	static List<String> memberIds(JsonObject g) {
		List<String> l = new ArrayList<>();
		for (JsonElement m : g.getAsJsonArray("members")) l.add(s(m.getAsJsonObject(), "user_uid"));
		return l;
	}

	/** GroupEntity as seen by uid. */
	static JsonObject groupEntity(JsonObject g, String uid) {
		JsonObject b = pick(g, "g_id", "g_name", "g_owner_user_uid", "g_notice", "g_notice_updatetime", "g_notice_updateuid",
				"max_member_count", "create_time");
		b.addProperty("g_status", "1");
		b.addProperty("g_owner_name", s(user(s(g, "g_owner_user_uid")), "nickname"));
		b.addProperty("g_notice_updatenick", s(user(s(g, "g_notice_updateuid")), "nickname"));
		b.addProperty("g_member_count", String.valueOf(g.getAsJsonArray("members").size()));
		JsonObject me = uid == null ? null : member(g, uid);
		b.addProperty("nickname_ingroup", s(me, "nickname_ingroup"));
		b.addProperty("imIsInGroup", me != null ? "1" : "0");
		return b;
	}

	static JsonObject groupMember(JsonObject g, JsonObject m) {
		JsonObject u = user(s(m, "user_uid"));
		JsonObject ub = u == null ? new JsonObject() : userBean(u);
		JsonObject b = new JsonObject();
		b.addProperty("user_uid", s(m, "user_uid"));
		b.addProperty("g_id", s(g, "g_id"));
		b.addProperty("nickname_ingroup", s(m, "nickname_ingroup"));
		b.addProperty("nickname", s(u, "nickname"));
		b.addProperty("userAvatarFileName", s(u, "userAvatarFileName"));
		b.addProperty("jobTitleName", s(ub, "jobTitleName"));
		b.addProperty("majorName", s(ub, "majorName"));
		return b;
	}

	/** An offline message in OfflineMsgDTO form, kept until the receiver fetches it. */
	static void keepOffline(String chatType, String from, String nick, String to, JsonObject body, JsonObject group) {
		JsonObject o = new JsonObject();
		o.addProperty("user_uid", from);
		o.addProperty("nickName", nick.isEmpty() ? s(user(from), "nickname") : nick);
		o.addProperty("friend_user_uid", to);
		o.addProperty("msg_type", (int) n(body, "ty"));
		o.addProperty("msg_content", s(body, "m"));
		o.addProperty("history_time2", String.valueOf(System.currentTimeMillis()));
		o.addProperty("chat_type", chatType);
		o.addProperty("fromType", (int) n(body, "fromType"));
		o.addProperty("toType", (int) n(body, "toType"));
		o.addProperty("group_id", group == null ? null : s(group, "g_id"));
		o.addProperty("group_name", group == null ? null : s(group, "g_name"));
		offline.add(o);
	}
}
