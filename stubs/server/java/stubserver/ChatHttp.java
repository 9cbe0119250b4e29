// Stub server standing in for the chat HTTP / IM / clinic API servers the app talks to (127.0.0.1 only): the chat HTTP part.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import static stubserver.Store.s;

/** REST ops under /rainbowchat_pro/rest/<op> and the upload/download controllers beside them. */
final class ChatHttp {
	private static final String ROOT = "/rainbowchat_pro/";

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(ROOT.length());
			byte[] body = StubServer.body(ex);
			Map<String, String> p = StubServer.allParams(ex, body);
			if (path.startsWith("rest/")) {
				JsonObject answer = new JsonObject();
				try {
					String value;
					synchronized (Store.class) {
						value = rest(path.substring(5), p);
					}
					answer.addProperty("success", true);
					answer.addProperty("returnValue", value);
				} catch (RuntimeException e) {
					answer.addProperty("success", false);
					answer.addProperty("returnValue", String.valueOf(e.getMessage()));
				}
				StubServer.sendJson(ex, Store.GSON.toJson(answer));
			} else {
				try {
					controller(ex, path, p, body);
				} catch (RuntimeException e) {
					StubServer.send(ex, 400, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		} finally {
			ex.close();
		}
	}

	private static String p(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static String json(JsonElement e) {
		return Store.GSON.toJson(e);
	}

	private static JsonObject needUser(String uid) {
		JsonObject u = Store.user(uid);
		if (u == null) throw new IllegalArgumentException("no such user: " + uid);
		return u;
	}

	private static JsonObject needGroup(String gid) {
		JsonObject g = Store.find("groups", "g_id", gid);
		if (g == null) throw new IllegalArgumentException("no such group: " + gid);
		return g;
	}

	private static JsonObject updateInfo(String clientVersion) {
		JsonObject set = Store.settings;
		long client;
		try { client = Long.parseLong(clientVersion.trim()); } catch (NumberFormatException e) { client = 0; }
		JsonObject u = new JsonObject();
		u.addProperty("needUpdate", Store.n(set, "latestClientAPKVercionCode") > client);
		u.addProperty("latestClientAPKVercionCode", Store.n(set, "latestClientAPKVercionCode"));
		u.addProperty("latestClientAPKFileSize", Store.n(set, "latestClientAPKFileSize"));
		u.addProperty("latestClientAPKURL", s(set, "latestClientAPKURL"));
		return u;
	}

	/** [[uid,nick],..] or [[gid,uid,nick],..]: the uid column. */
	private static List<String> uids(String membersJson, int column) {
		List<String> l = new ArrayList<>();
		for (JsonElement row : JsonParser.parseString(membersJson).getAsJsonArray()) l.add(row.getAsJsonArray().get(column).getAsString());
		return l;
	}

	private static void addMember(JsonObject g, String uid) {
		if (Store.user(uid) == null || Store.member(g, uid) != null) return;
		JsonObject m = new JsonObject();
		m.addProperty("user_uid", uid);
		m.addProperty("nickname_ingroup", "");
		g.getAsJsonArray("members").add(m);
	}

	/** The users' nicknames joined with 、 (text of the group notices). */
	private static String nicks(List<String> uids) {
		StringBuilder sb = new StringBuilder();
		for (String uid : uids) sb.append(sb.length() > 0 ? "、" : "").append(s(Store.user(uid), "nickname"));
		return sb.toString();
	}

	static String rest(String op, Map<String, String> p) {
		switch (op) {
			case "login": {
				String name = p(p, "loginName").trim();
				JsonObject u = Store.user(name);
				if (u == null) u = Store.find("users", "user_mail", name);
				JsonObject r = new JsonObject();
				r.add("update_info", updateInfo(p(p, "clientVersion")));
				if (u != null && s(u, "password").equals(p(p, "loginPsw"))) {
					u.addProperty("latest_login_time", Store.now());
					JsonObject a = Store.roster(u);
					a.addProperty("token", Store.tokenFor(s(u, "user_uid")));
					a.addProperty("token_type", "Bearer");
					a.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
					a.addProperty("expires_in", 7200L);
					a.addProperty("mustVersion4A", s(Store.settings, "mustVersion4A"));
					a.addProperty("mustVersionDesc4A", s(Store.settings, "mustVersionDesc4A"));
					r.add("authed_info", a);
				}
				return json(r);
			}
			case "check_update":
				return json(updateInfo(p(p, "clientVersion")));
			case "register": {
				String mail = p(p, "user_mail").trim(), nick = p(p, "nickname").trim(), psw = p(p, "user_psw");
				if (nick.isEmpty() || psw.isEmpty() || !mail.isEmpty() && Store.find("users", "user_mail", mail) != null) return null;
				JsonObject u = new JsonObject();
				u.addProperty("user_uid", Store.nextId("users", "user_uid", 10000));
				u.addProperty("password", psw);
				u.addProperty("user_mail", mail);
				u.addProperty("nickname", nick);
				u.addProperty("user_sex", "0".equals(p(p, "user_sex")) ? "0" : "1");
				u.addProperty("register_time", Store.now());
				u.addProperty("whatsUp", "");
				u.addProperty("userDesc", "");
				Store.t("users").add(u);
				return json(Store.roster(u));
			}
			case "roster": {
				List<JsonElement> l = new ArrayList<>();
				for (String f : Store.friendsOf(p(p, "user_uid"))) if (Store.user(f) != null) l.add(Store.roster(Store.user(f)));
				return json(Store.arr(l));
			}
			case "friend_info": {
				JsonObject u = "1".equals(p(p, "use_mail")) ? Store.find("users", "user_mail", p(p, "user_mail").trim()) : Store.user(p(p, "user_uid"));
				return u == null ? null : json(Store.roster(u));
			}
			case "random_friends": {
				String male = p(p, "is_male"), online = p(p, "is_online");
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject u : Store.t("users")) {
					String uid = s(u, "user_uid");
					if (uid.equals(p(p, "user_uid"))) continue;
					if (!male.equals("-1") && !male.isEmpty() && !male.equals(s(u, "user_sex"))) continue;
					if (!online.equals("-1") && !online.isEmpty() && ImServer.isOnline(uid) != online.equals("1")) continue;
					l.add(Store.roster(u));
				}
				Collections.shuffle(l);
				return l.isEmpty() ? null : json(Store.arr(l.subList(0, Math.min(20, l.size()))));
			}
			case "user_base_modify": {
				JsonObject u = needUser(p(p, "user_uid"));
				u.addProperty("nickname", p(p, "nickname"));
				u.addProperty("user_sex", p(p, "user_sex"));
				return "1";
			}
			case "user_whatsup_modify":
				needUser(p(p, "user_uid")).addProperty("whatsUp", p(p, "whats_up"));
				return "1";
			case "user_caption_modify":
				needUser(p(p, "user_uid")).addProperty("userDesc", p(p, "user_desc"));
				return "1";
			case "user_psw_modify": {
				JsonObject u = needUser(p(p, "user_uid"));
				if (!s(u, "password").equals(p(p, "old_psw"))) return "2";
				u.addProperty("password", p(p, "new_psw"));
				return "1";
			}
			case "friend_requests": {
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject r : Store.requests) {
					JsonObject from = Store.user(s(r, "from"));
					if (s(r, "to").equals(p(p, "user_uid")) && from != null) {
						JsonObject e = Store.roster(from);
						e.addProperty("ex1", s(r, "desc"));
						l.add(e);
					}
				}
				return json(Store.arr(l));
			}
			case "group_list": {
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject g : Store.t("groups")) if (Store.member(g, p(p, "user_uid")) != null) l.add(Store.groupEntity(g, p(p, "user_uid")));
				return json(Store.arr(l));
			}
			case "group_info": {
				JsonObject g = Store.find("groups", "g_id", p(p, "g_id"));
				return g == null ? null : json(Store.groupEntity(g, p(p, "user_uid")));
			}
			case "group_members": {
				JsonObject g = needGroup(p(p, "g_id"));
				List<JsonElement> l = new ArrayList<>();
				for (JsonElement m : g.getAsJsonArray("members")) l.add(Store.groupMember(g, m.getAsJsonObject()));
				return json(Store.arr(l));
			}
			case "group_create": {
				String owner = p(p, "owner_uid");
				needUser(owner);
				JsonObject g = new JsonObject();
				g.addProperty("g_id", Store.nextId("groups", "g_id", 900000));
				g.addProperty("g_owner_user_uid", owner);
				g.addProperty("g_notice", "");
				g.addProperty("g_notice_updatetime", "");
				g.addProperty("g_notice_updateuid", "");
				g.addProperty("create_time", Store.now());
				g.addProperty("max_member_count", "500");
				g.add("members", new JsonArray());
				addMember(g, owner);
				for (String uid : uids(p(p, "members"), 0)) addMember(g, uid);
				String name = nicks(Store.memberIds(g));
				g.addProperty("g_name", name.length() > 30 ? name.substring(0, 30) : name);
				Store.t("groups").add(g);
				List<String> joined = Store.memberIds(g);
				joined.remove(owner);
				ImServer.groupNotice(g, Store.memberIds(g), owner, p(p, "owner_nick"), 1, nicks(joined));
				return json(Store.groupEntity(g, owner));
			}
			case "group_invite": {
				JsonObject g = needGroup(p(p, "g_id"));
				List<String> before = Store.memberIds(g);
				for (String uid : uids(p(p, "members"), 0)) addMember(g, uid);
				List<String> joined = Store.memberIds(g);
				joined.removeAll(before);
				if (!joined.isEmpty()) ImServer.groupNotice(g, Store.memberIds(g), p(p, "inviter_uid"), p(p, "inviter_nick"), 1, nicks(joined));
				return "1";
			}
			case "group_name_modify": {
				JsonObject g = needGroup(p(p, "g_id"));
				g.addProperty("g_name", p(p, "g_name"));
				ImServer.groupNotice(g, Store.memberIds(g), p(p, "upd_uid"), p(p, "upd_nick"), 4, p(p, "g_name"));
				return "1";
			}
			case "group_nick_modify": {
				JsonObject m = Store.member(needGroup(p(p, "g_id")), p(p, "user_uid"));
				if (m == null) throw new IllegalArgumentException("not a member");
				m.addProperty("nickname_ingroup", p(p, "nickname_ingroup"));
				return "1";
			}
			case "group_notice_modify": {
				JsonObject g = needGroup(p(p, "g_id"));
				if (!s(g, "g_owner_user_uid").equals(p(p, "upd_uid"))) return "2";
				g.addProperty("g_notice", p(p, "g_notice"));
				g.addProperty("g_notice_updatetime", Store.now());
				g.addProperty("g_notice_updateuid", p(p, "upd_uid"));
				ImServer.groupNotice(g, Store.memberIds(g), p(p, "upd_uid"), s(Store.user(p(p, "upd_uid")), "nickname"), 5, p(p, "g_notice"));
				return "1";
			}
			case "group_quit_or_remove": {
				JsonObject g = needGroup(p(p, "g_id"));
				List<String> gone = uids(p(p, "members"), 1);
				List<String> before = Store.memberIds(g);
				JsonArray keep = new JsonArray();
				for (JsonElement m : g.getAsJsonArray("members")) if (!gone.contains(s(m.getAsJsonObject(), "user_uid"))) keep.add(m);
				g.add("members", keep);
				if (keep.size() == 0) Store.t("groups").remove(g);
				else if (gone.contains(s(g, "g_owner_user_uid"))) g.addProperty("g_owner_user_uid", s(keep.get(0).getAsJsonObject(), "user_uid"));
				boolean quit = gone.size() == 1 && gone.contains(p(p, "upd_uid"));
				if (keep.size() > 0) ImServer.groupNotice(g, before, p(p, "upd_uid"), p(p, "upd_nick"), quit ? 3 : 2, nicks(gone));
				return "1";
			}
			case "group_dismiss": {
				JsonObject g = needGroup(p(p, "g_id"));
				if (!s(g, "g_owner_user_uid").equals(p(p, "owner_uid"))) return "2";
				ImServer.groupNotice(g, Store.memberIds(g), p(p, "owner_uid"), p(p, "owner_nick"), 6, "");
				Store.t("groups").remove(g);
				return "1";
			}
			case "group_transfer": {
				JsonObject g = needGroup(p(p, "g_id"));
				if (!s(g, "g_owner_user_uid").equals(p(p, "owner_uid"))) return "2";
				if (Store.member(g, p(p, "new_owner_uid")) == null) throw new IllegalArgumentException("new owner is not a member");
				g.addProperty("g_owner_user_uid", p(p, "new_owner_uid"));
				return "1";
			}
			case "offline_msgs": {
				List<JsonElement> l = new ArrayList<>();
				for (Iterator<JsonObject> it = Store.offline.iterator(); it.hasNext(); ) {
					JsonObject o = it.next();
					if (s(o, "friend_user_uid").equals(p(p, "user_uid"))) {
						l.add(o);
						it.remove();
					}
				}
				return json(Store.arr(l));
			}
			case "bigfile_info": {
				String md5 = p(p, "file_md5");
				JsonObject r = new JsonObject();
				Integer chunks = Store.bigFiles.get(md5);
				if (bigFile(md5).isFile()) {
					r.addProperty("retCode", "1");
					r.addProperty("chunkCount", String.valueOf(chunks == null ? 1 : chunks));
				} else if (chunks != null && nextChunk(md5) > 1) {
					r.addProperty("retCode", "2");
					r.addProperty("chunkCount", String.valueOf(nextChunk(md5)));
				} else {
					r.addProperty("retCode", "0");
					r.addProperty("chunkCount", "1");
				}
				return json(r);
			}
			case "photos_voices_count": {
				JsonObject r = new JsonObject();
				r.addProperty("photos", count(new File(dir("photo"), safe(p(p, "user_uid")))));
				r.addProperty("voices", count(new File(dir("pvoice"), safe(p(p, "user_uid")))));
				return json(r);
			}
			case "profile_files": {
				File[] fs = profileDir(p).listFiles();
				List<File> l = fs == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(fs));
				l.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
				JsonArray a = new JsonArray();
				for (File f : l) {
					JsonObject o = new JsonObject();
					o.addProperty("file_name", f.getName());
					o.addProperty("file_size", f.length());
					o.addProperty("upload_time", f.lastModified());
					a.add(o);
				}
				return json(a);
			}
			case "profile_file_delete":
				return new File(profileDir(p), safe(p(p, "file_name"))).delete() ? "1" : "0";
			case "gifts_meta":
				return json(Store.arr(Store.t("gifts")));
			case "gifts_package": {
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject g : Store.t("gift_packages")) if (s(g, "user_uid").equals(p(p, "user_uid")) && Store.n(g, "gift_count") > 0) l.add(g);
				return json(Store.arr(l));
			}
			case "gift_send": {
				String from = p(p, "from_uid"), to = p(p, "to_uid"), ident = p(p, "gift_ident");
				needUser(to);
				if (Store.find("gifts", "gift_ident", ident) == null) throw new IllegalArgumentException("no such gift: " + ident);
				JsonObject mine = giftInPackage(from, ident);
				if (Store.n(mine, "gift_count") <= 0) return "2";
				mine.addProperty("gift_count", Store.n(mine, "gift_count") - 1);
				JsonObject theirs = giftInPackage(to, ident);
				theirs.addProperty("gift_count", Store.n(theirs, "gift_count") + 1);
				JsonObject h = new JsonObject();
				h.addProperty("from_uid", from);
				h.addProperty("to_uid", to);
				h.addProperty("gift_ident", ident);
				h.addProperty("send_time", Store.now());
				Store.t("gift_history").add(h);
				return "1";
			}
			case "gifts_history": {
				String uid = p(p, "user_uid"), ident = p(p, "gift_ident");
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject h : Store.t("gift_history")) {
					if (!uid.equals(s(h, "from_uid")) && !uid.equals(s(h, "to_uid")) || !ident.isEmpty() && !ident.equals(s(h, "gift_ident"))) continue;
					JsonObject r = h.deepCopy();
					r.addProperty("from_nickname", s(Store.user(s(h, "from_uid")), "nickname"));
					r.addProperty("to_nickname", s(Store.user(s(h, "to_uid")), "nickname"));
					l.add(0, r);
				}
				return json(Store.arr(l));
			}
			default:
				throw new IllegalArgumentException("unknown op: " + op);
		}
	}

	/** The user's package row of a gift (added with count 0 when absent). */
	private static JsonObject giftInPackage(String uid, String ident) {
		for (JsonObject g : Store.t("gift_packages")) if (s(g, "user_uid").equals(uid) && s(g, "gift_ident").equals(ident)) return g;
		JsonObject g = new JsonObject();
		g.addProperty("user_uid", uid);
		g.addProperty("gift_ident", ident);
		g.addProperty("gift_count", 0);
		Store.t("gift_packages").add(g);
		return g;
	}

	// ---- files ----

	private static File dir(String kind) {
		File d = new File(Store.files, kind);
		d.mkdirs();
		return d;
	}

	private static String safe(String name) {
		return new File(name == null ? "" : name).getName();
	}

	/** The user's profile photos (res_type "0") or voice intros ("1"). */
	private static File profileDir(Map<String, String> p) {
		return new File(dir("1".equals(p(p, "res_type")) ? "pvoice" : "photo"), safe(p(p, "user_uid")));
	}

	private static int count(File d) {
		String[] l = d.list();
		return l == null ? 0 : l.length;
	}

	private static File bigFile(String md5) {
		return new File(dir("bigfile"), safe(md5));
	}

	private static File chunkDir(String md5) {
		return new File(dir("bigfile"), safe(md5) + ".parts");
	}

	/** The first chunk (1-based) the server does not have yet. */
	private static int nextChunk(String md5) {
		int i = 1;
		while (new File(chunkDir(md5), String.valueOf(i)).isFile()) i++;
		return i;
	}

	private static void write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	private static void controller(HttpExchange ex, String name, Map<String, String> p, byte[] body) throws IOException {
		String uid = safe(p.get("user_uid")), file = safe(p.get("file_name"));
		File target = null;
		switch (name) {
			case "UserAvatarUploader": {
				String stored = uid + "_" + System.currentTimeMillis() + ".jpg";
				write(new File(dir("avatar"), stored), body);
				synchronized (Store.class) {
					JsonObject u = Store.user(uid);
					if (u != null) u.addProperty("userAvatarFileName", stored);
				}
				StubServer.send(ex, 200, "text/plain; charset=UTF-8", stored.getBytes(StandardCharsets.UTF_8));
				return;
			}
			case "MsgImageUploader": target = new File(dir("image"), file); break;
			case "MsgVoiceUploader": target = new File(dir("voice"), file); break;
			case "MyPhotoUploder": target = new File(new File(dir("photo"), uid), file); break;
			case "MyVoiceUploader": target = new File(new File(dir("pvoice"), uid), file); break;
			case "BigFileUploader": {
				String md5 = safe(p.get("file_md5"));
				int chunk = Integer.parseInt(p.get("chunk")), chunks = Integer.parseInt(p.get("chunks"));
				synchronized (Store.class) {
					Store.bigFiles.put(md5, chunks);
					write(new File(chunkDir(md5), String.valueOf(chunk)), body);
					if (nextChunk(md5) > chunks) {
						try (OutputStream out = new FileOutputStream(bigFile(md5))) {
							for (int i = 1; i <= chunks; i++) out.write(Files.readAllBytes(new File(chunkDir(md5), String.valueOf(i)).toPath()));
						}
						Store.emptyDir(chunkDir(md5));
						chunkDir(md5).delete();
					}
				}
				StubServer.send(ex, 200, "text/plain; charset=UTF-8", "1".getBytes(StandardCharsets.UTF_8));
				return;
			}
			case "UserAvatarDownloader": {
				if (file.isEmpty()) synchronized (Store.class) {
					file = s(Store.user(uid), "userAvatarFileName");
				}
				download(ex, new File(dir("avatar"), file));
				return;
			}
			case "BinaryDownloader": {
				String action = String.valueOf(p.get("action"));
				File f = action.equals("image_d") ? new File(dir("image"), file)
						: action.equals("voice_d") ? new File(dir("voice"), file)
						: action.equals("gavartar_d") ? new File(dir("gavatar"), file)
						: action.equals("photo_d") ? new File(new File(dir("photo"), uid), file)
						: action.equals("pvoice_d") ? new File(new File(dir("pvoice"), uid), file) : null;
				download(ex, f);
				return;
			}
			case "BigFileDownloader":
				download(ex, bigFile(safe(p.get("file_md5"))));
				return;
			default:
				StubServer.send(ex, 404, "text/plain", new byte[0]);
				return;
		}
		write(target, body);
		StubServer.send(ex, 200, "text/plain; charset=UTF-8", "1".getBytes(StandardCharsets.UTF_8));
	}

	private static void download(HttpExchange ex, File f) throws IOException {
		if (f == null || f.getName().isEmpty() || !f.isFile()) StubServer.send(ex, 404, "text/plain", new byte[0]);
		else StubServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
	}
}
