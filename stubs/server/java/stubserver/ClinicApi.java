// Stub server standing in for the chat HTTP / IM / clinic API servers the app talks to (127.0.0.1 only): the clinic API part.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.*;

import static stubserver.Store.s;

/** The clinic API on port 31111: every answer is the LzyResponse envelope {code, msg, data}; code 0 = ok. */
final class ClinicApi {
	static final int PAGE_SIZE = 10;

	/** A failure answered as {code, msg, data:null}. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		JsonObject env = new JsonObject();
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			byte[] raw = StubServer.body(ex);
			Map<String, String> p = StubServer.allParams(ex, raw);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			JsonElement body = type != null && type.startsWith("application/json") && raw.length > 0
					? JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)) : JsonNull.INSTANCE;
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
			JsonElement data;
			synchronized (Store.class) {
				String uid = token == null ? null : Store.tokens.get(token);
				// the server list is read on the login screen, before any token exists
				if (uid == null && !path.equals("api/servers")) throw new Fail(401, "未登录或登录已失效");
				data = call(path, uid, p, body);
			}
			env.addProperty("code", 0);
			env.addProperty("msg", "ok");
			env.add("data", data);
		} catch (Fail f) {
			env.addProperty("code", f.code);
			env.addProperty("msg", f.getMessage());
			env.add("data", JsonNull.INSTANCE);
		} catch (RuntimeException e) {
			env.addProperty("code", 500);
			env.addProperty("msg", "服务器错误: " + e);
			env.add("data", JsonNull.INSTANCE);
		}
		try {
			StubServer.sendJson(ex, Store.GSON.toJson(env));
		} finally {
			ex.close();
		}
	}

	private static String p(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v.trim();
	}

	private static int page(Map<String, String> p) {
		try { return Math.max(1, Integer.parseInt(p(p, "page"))); } catch (NumberFormatException e) { return 1; }
	}

	private static JsonObject pageList(List<? extends JsonElement> all, int page, int size) {
		JsonObject o = new JsonObject();
		int from = Math.min(all.size(), (page - 1) * size);
		o.add("list", Store.arr(all.subList(from, Math.min(all.size(), from + size))));
		o.addProperty("total", all.size());
		o.addProperty("page", page);
		o.addProperty("pageSize", size);
		return o;
	}

	private static JsonObject needEmp(String uid) {
		JsonObject u = Store.emp(uid);
		if (u == null) throw new Fail(404, "员工不存在");
		return u;
	}

	private static JsonObject obj(JsonElement body) {
		if (body == null || !body.isJsonObject()) throw new Fail(400, "没有提交数据");
		return body.getAsJsonObject();
	}

	private static List<JsonElement> users(List<JsonObject> us) {
		List<JsonElement> l = new ArrayList<>();
		for (JsonObject u : us) l.add(Store.userBean(u));
		return l;
	}

	private static boolean contains(String text, String q) {
		return text.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
	}

	static JsonElement call(String path, String me, Map<String, String> p, JsonElement body) {
		switch (path) {
			case "api/home/banner": return copy(Store.t("banners"), "id", "name", "logo", "url");
			case "api/home/apps": return copy(Store.t("apps"), "id", "name", "logo", "url");
			case "api/home/news": {
				List<JsonObject> news = new ArrayList<>(Store.t("news"));
				news.sort((a, b) -> Long.compare(Store.n(b, "createTime"), Store.n(a, "createTime")));
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject n : news) l.add(Store.pick(n, "id", "title", "dept", "createTime", "commentCount", "titleImg", "url", "content"));
				return pageList(l, page(p), PAGE_SIZE);
			}
			case "api/contacts": {
				JsonObject self = needEmp(me);
				String dep = s(self.getAsJsonObject("emp"), "depId");
				List<JsonObject> colleagues = new ArrayList<>(), friends = new ArrayList<>();
				for (JsonObject e : Store.employees()) {
					if (s(e, "user_uid").equals(me)) continue;
					if (s(e.getAsJsonObject("emp"), "depId").equals(dep)) colleagues.add(e);
					if (Store.isFriend(me, s(e, "user_uid"))) friends.add(e);
				}
				JsonObject c = new JsonObject();
				c.addProperty("onlyOne", Store.t("branches").size() > 1);
				c.add("emp", Store.arr(users(colleagues)));
				c.add("contacts", Store.arr(users(friends)));
				return c;
			}
			case "api/deps": return unit("departments", "depId", p(p, "id"));
			case "api/branches": return unit("branches", "branchId", p(p, "id"));
			case "api/emp/current": return Store.userBean(needEmp(me));
			case "api/emp/update": {
				JsonObject b = obj(body), e = needEmp(me).getAsJsonObject("emp");
				for (String k : new String[]{"tel", "phone1", "email", "wechat", "myProfile", "goodField"})
					if (b.has(k) && !b.get(k).isJsonNull()) e.addProperty(k, b.get(k).getAsString());
				return new JsonPrimitive(true);
			}
			case "api/emp": {
				JsonObject u = Store.user(p(p, "id"));
				if (u == null) throw new Fail(404, "用户不存在");
				return Store.userBean(u);
			}
			case "api/search": return search(me, page(p), p(p, "query"), p(p, "type"));
			case "api/servers": {
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject srv : Store.t("servers"))
					if (contains(s(srv, "companyName"), p(p, "name"))) l.add(Store.pick(srv, "companyName", "appAddr"));
				return Store.arr(l);
			}
			case "api/tags": {
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject t : Store.t("tags")) l.add(Store.tagBean(t));
				return Store.arr(l);
			}
			case "api/tags/save": {
				String id = p(p, "id"), name = p(p, "name");
				if (name.isEmpty()) throw new Fail(400, "标签名称不能为空");
				if (id.isEmpty()) {
					JsonObject t = new JsonObject();
					t.addProperty("id", Store.nextId("tags", "id", 0));
					t.addProperty("name", name);
					Store.t("tags").add(t);
				} else {
					JsonObject t = Store.find("tags", "id", id);
					if (t == null) throw new Fail(404, "标签不存在");
					t.addProperty("name", name);
				}
				return new JsonPrimitive(true);
			}
			case "api/tags/delete": {
				JsonObject t = Store.find("tags", "id", p(p, "id"));
				if (t == null) throw new Fail(404, "标签不存在");
				Store.t("tags").remove(t);
				for (JsonObject e : Store.employees()) {
					List<String> tags = Store.strings(e.getAsJsonObject("emp").get("tags"));
					tags.remove(p(p, "id"));
					e.getAsJsonObject("emp").add("tags", Store.GSON.toJsonTree(tags));
				}
				return new JsonPrimitive(true);
			}
			case "api/tags/assign": {
				if (body == null || !body.isJsonArray()) throw new Fail(400, "没有提交数据");
				Map<String, List<String>> sets = new LinkedHashMap<>();
				for (JsonElement item : body.getAsJsonArray()) {
					JsonObject ut = item.getAsJsonObject();
					List<String> set = sets.computeIfAbsent(s(ut, "employeeId"), k -> new ArrayList<>());
					if (Store.find("tags", "id", s(ut, "tagId")) != null && !set.contains(s(ut, "tagId"))) set.add(s(ut, "tagId"));
				}
				for (Map.Entry<String, List<String>> e : sets.entrySet())
					needEmp(e.getKey()).getAsJsonObject("emp").add("tags", Store.GSON.toJsonTree(e.getValue()));
				return new JsonPrimitive(true);
			}
			case "api/tags/emps": {
				List<JsonObject> l = new ArrayList<>();
				for (JsonObject e : Store.employees())
					if (Store.strings(e.getAsJsonObject("emp").get("tags")).contains(p(p, "tagId"))) l.add(e);
				return pageList(users(l), 1, Math.max(PAGE_SIZE, l.size()));
			}
			case "api/patients": {
				String[] captions = {"诊断", "疗法", "周期", "标签"}, keys = {"disease", "method", "cycle", "label"};
				int status;
				try { status = Integer.parseInt(p(p, "status")); } catch (NumberFormatException e) { status = 0; }
				List<JsonElement> l = new ArrayList<>();
				next:
				for (JsonObject u : patientsOf(me, isDep(p))) {
					JsonObject pa = u.getAsJsonObject("patient");
					if (status > 0 && Store.n(pa, "status") != status) continue;
					for (int i = 0; i < keys.length; i++) {
						String f = p(p, keys[i]);
						if (!f.isEmpty() && !f.equals(captions[i]) && !f.equals("--请选择--") && !f.equals(s(pa, keys[i]))) continue next;
					}
					l.add(Store.patientBean(u));
				}
				return pageList(l, page(p), PAGE_SIZE);
			}
			case "api/patients/values": {
				JsonObject v = new JsonObject();
				for (String k : new String[]{"disease", "method", "cycle", "label"}) {
					TreeSet<String> values = new TreeSet<>();
					for (JsonObject u : patientsOf(me, isDep(p))) {
						String x = s(u.getAsJsonObject("patient"), k);
						if (!x.isEmpty()) values.add(x);
					}
					v.add(k + "List", Store.GSON.toJsonTree(values));
				}
				return v;
			}
			case "api/patient": return Store.patientBean(needPatient(p(p, "id")));
			case "api/patient/transfer": {
				JsonObject pa = needPatient(p(p, "pid"));
				needEmp(p(p, "eid"));
				pa.getAsJsonObject("patient").addProperty("doctorId", p(p, "eid"));
				return new JsonPrimitive(1);
			}
			case "api/followups": {
				List<JsonObject> rows = new ArrayList<>();
				for (JsonObject f : Store.t("followups")) if (s(f, "suffererId").equals(p(p, "pid"))) rows.add(f);
				rows.sort((a, b) -> s(b, "recordsDate").compareTo(s(a, "recordsDate")));
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject f : rows) l.add(followup(f));
				return pageList(l, page(p), PAGE_SIZE);
			}
			case "api/followups/save": {
				JsonObject b = obj(body);
				JsonObject f = Store.find("followups", "id", s(b, "id"));
				if (f == null) {
					if (!s(b, "id").isEmpty()) throw new Fail(404, "随访记录不存在");
					needPatient(s(b, "suffererId"));
					f = new JsonObject();
					f.addProperty("id", Store.nextId("followups", "id", 0));
					f.addProperty("suffererId", s(b, "suffererId"));
					f.addProperty("followId", me);
					Store.t("followups").add(f);
				}
				String date = Store.normDateTime(s(b, "recordsDate"));
				f.addProperty("recordsDate", date == null ? Store.now() : date);
				f.addProperty("recordsContent", s(b, "recordsContent"));
				f.add("files", Store.GSON.toJsonTree(Store.strings(b.get("files"))));
				return new JsonPrimitive(1);
			}
			case "api/followups/delete": {
				JsonObject f = Store.find("followups", "id", s(obj(body), "id"));
				if (f == null) throw new Fail(404, "随访记录不存在");
				Store.t("followups").remove(f);
				return new JsonPrimitive(1);
			}
			case "api/schedules": {
				int type;
				try { type = Integer.parseInt(p(p, "type")); } catch (NumberFormatException e) { type = -1; }
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject sc : schedulesOf(me)) if (type < 0 || Store.n(sc, "type") == type) l.add(schedule(sc));
				return pageList(l, page(p), PAGE_SIZE);
			}
			case "api/schedules/day": {
				String day = Store.normDay(p(p, "date"));
				if (day == null) throw new Fail(400, "日期格式不正确: " + p(p, "date"));
				List<JsonElement> l = new ArrayList<>();
				for (JsonObject sc : schedulesOf(me)) if (dateSort(sc).equals(day)) l.add(schedule(sc));
				return Store.arr(l);
			}
			case "api/schedules/delete": {
				JsonObject sc = mySchedule(me, p(p, "id"));
				Store.t("schedules").remove(sc);
				return new JsonPrimitive(1);
			}
			case "api/schedules/save": {
				JsonObject b = obj(body), sc;
				if (s(b, "id").isEmpty()) {
					sc = new JsonObject();
					sc.addProperty("id", Store.nextId("schedules", "id", 0));
					sc.addProperty("ownerId", me);
					Store.t("schedules").add(sc);
				} else {
					sc = mySchedule(me, s(b, "id"));
				}
				String day = dateSort(sc); // an edited "全天" etc. keeps its day
				for (String k : new String[]{"content", "address", "dateName"}) sc.addProperty(k, s(b, k));
				String start = Store.normDateTime(s(b, "startDate")), end = Store.normDateTime(s(b, "endDate"));
				if (start == null) sc.addProperty("dateSort", day.isEmpty() ? Store.now().substring(0, 10) : day); // "今天上午" etc. without a date
				sc.addProperty("startDate", start == null ? "" : start);
				sc.addProperty("endDate", end == null ? "" : end);
				List<String> users = Store.strings(b.get("users"));
				sc.addProperty("type", users.isEmpty() ? 0 : 1);
				sc.add("users", Store.GSON.toJsonTree(users));
				sc.add("userNames", Store.GSON.toJsonTree(Store.strings(b.get("userNames"))));
				return new JsonPrimitive(1);
			}
			default:
				throw new Fail(404, "没有这个接口: " + path);
		}
	}

	private static JsonArray copy(List<JsonObject> rows, String... keys) {
		JsonArray a = new JsonArray();
		for (JsonObject r : rows) a.add(Store.pick(r, keys));
		return a;
	}

	/** DepBean / BranchBean: the unit, its child units and its staff; id "" = the top level. */
	private static JsonObject unit(String table, String empKey, String id) {
		JsonObject u = id.isEmpty() ? null : Store.find(table, "id", id);
		if (!id.isEmpty() && u == null) throw new Fail(404, "没有这个单位: " + id);
		JsonObject b = new JsonObject();
		b.addProperty("id", id);
		b.addProperty("fullName", s(u, "fullName"));
		JsonArray children = new JsonArray();
		for (JsonObject c : Store.t(table)) {
			if (!s(c, "parentId").equals(id)) continue;
			JsonObject cb = Store.pick(c, "id", "fullName");
			cb.add("divisionList", new JsonArray());
			cb.add("employeeList", new JsonArray());
			children.add(cb);
		}
		b.add("divisionList", children);
		List<JsonObject> staff = new ArrayList<>();
		if (!id.isEmpty()) for (JsonObject e : Store.employees()) if (s(e.getAsJsonObject("emp"), empKey).equals(id)) staff.add(e);
		b.add("employeeList", Store.arr(users(staff)));
		return b;
	}

	private static JsonObject search(String me, int page, String q, String typeText) {
		int type;
		try { type = Integer.parseInt(typeText); } catch (NumberFormatException e) { type = 0; }
		List<JsonElement> emps = new ArrayList<>(), groups = new ArrayList<>(), sufferers = new ArrayList<>();
		if (!q.isEmpty()) {
			for (JsonObject e : Store.employees()) {
				JsonObject ub = Store.userBean(e);
				if (contains(s(ub, "fullName") + " " + s(ub, "jobTitleName") + " " + s(ub, "majorName") + " " + s(ub, "phone1"), q)) emps.add(ub);
			}
			for (JsonObject g : Store.t("groups")) {
				if (Store.member(g, me) == null) continue;
				List<String> matched = new ArrayList<>();
				for (String uid : Store.memberIds(g))
					if (contains(s(Store.user(uid), "nickname"), q)) matched.add(s(Store.user(uid), "nickname"));
				if (!contains(s(g, "g_name"), q) && matched.isEmpty()) continue;
				JsonObject gb = new JsonObject();
				gb.addProperty("groupId", s(g, "g_id"));
				gb.addProperty("groupName", s(g, "g_name"));
				gb.addProperty("userName", s(Store.user(s(g, "g_owner_user_uid")), "nickname"));
				gb.addProperty("includeValue", matched.isEmpty() ? "" : "包含: " + String.join("、", matched));
				gb.addProperty("image", Store.CHAT_ROOT + "BinaryDownloader?action=gavartar_d&user_uid=" + me + "&file_name=" + s(g, "g_id") + ".jpg");
				groups.add(gb);
			}
			for (JsonObject u : Store.patients()) {
				JsonObject pb = Store.patientBean(u);
				if (contains(s(pb, "fullName") + " " + s(pb, "disease") + " " + s(pb, "phone1") + " " + s(pb, "codeId"), q)) sufferers.add(pb);
			}
		}
		// type 0 previews each section (at most 3 rows, true totals); 1/2/3 page one section
		int size = type == 0 ? 3 : PAGE_SIZE;
		List<JsonElement> none = Collections.emptyList();
		JsonObject r = new JsonObject();
		r.add("employees", pageList(type == 0 || type == 1 ? emps : none, page, size));
		r.add("groups", pageList(type == 0 || type == 2 ? groups : none, page, size));
		r.add("sufferers", pageList(type == 0 || type == 3 ? sufferers : none, page, size));
		return r;
	}

	private static boolean isDep(Map<String, String> p) {
		return "true".equalsIgnoreCase(p(p, "isDep")) || "1".equals(p(p, "isDep"));
	}

	/** "我的患者" (isDep false) or the patients of the caller's department (true). */
	private static List<JsonObject> patientsOf(String me, boolean dep) {
		String myDep = s(needEmp(me).getAsJsonObject("emp"), "depId");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : Store.patients()) {
			String doctor = s(u.getAsJsonObject("patient"), "doctorId");
			JsonObject d = Store.emp(doctor);
			if (dep ? d != null && s(d.getAsJsonObject("emp"), "depId").equals(myDep) : doctor.equals(me)) l.add(u);
		}
		return l;
	}

	private static JsonObject needPatient(String id) {
		JsonObject u = Store.user(id);
		if (u == null || !u.has("patient")) throw new Fail(404, "患者不存在");
		return u;
	}

	private static JsonObject followup(JsonObject f) {
		JsonObject b = Store.pick(f, "id", "suffererId", "recordsDate", "recordsContent");
		b.add("files", Store.GSON.toJsonTree(Store.strings(f.get("files"))));
		JsonObject doctor = Store.user(s(f, "followId"));
		b.addProperty("followName", s(doctor, "nickname"));
		b.addProperty("divisionName", doctor == null ? "" : s(Store.find("departments", "id", s(doctor.getAsJsonObject("emp"), "depId")), "fullName"));
		return b;
	}

	// ---- schedules: the caller's own and those they take part in, ordered by day then start ----

	private static String dateSort(JsonObject sc) {
		String day = Store.normDay(s(sc, "startDate"));
		return day != null ? day : s(sc, "dateSort");
	}

	private static List<JsonObject> schedulesOf(String me) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject sc : Store.t("schedules"))
			if (s(sc, "ownerId").equals(me) || Store.strings(sc.get("users")).contains(me)) l.add(sc);
		l.sort(Comparator.comparing(ClinicApi::dateSort).thenComparing(sc -> s(sc, "startDate")));
		return l;
	}

	private static JsonObject mySchedule(String me, String id) {
		for (JsonObject sc : schedulesOf(me)) if (s(sc, "id").equals(id)) return sc;
		throw new Fail(404, "日程不存在");
	}

	private static JsonObject schedule(JsonObject sc) {
		JsonObject b = Store.pick(sc, "id", "content", "address", "startDate", "endDate", "dateName", "type");
		b.addProperty("dateSort", dateSort(sc));
		b.add("users", Store.GSON.toJsonTree(Store.strings(sc.get("users"))));
		b.add("userNames", Store.GSON.toJsonTree(Store.strings(sc.get("userNames"))));
		return b;
	}
}
