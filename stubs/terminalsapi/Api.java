// Stands in for the app's backend (TerminalsApi), which can't be had: the store and the endpoints of the replacement server.
package terminalsapi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * An in-memory store (tables of rows named with the app's own keys, seeded from seed.json) and one
 * handler per endpoint. Every reply is computed from the store and the request; requests change the
 * store for the life of the server.
 */
final class Api {
	/** Path under which stored pictures are served (the app's pic_url and pic_server_url). */
	static final String PICS = "UploadFiles/";
	private static final String[] TODO = {"ID", "CUSTOMER_ID", "DOCTOR_NAME", "SEX", "AGE", "DOCTOR_ID", "UPDATE_TIME",
			"DISEASE", "CONTENT", "STYPE", "STATUS1", "STATUS2", "WORK_DATE", "START_TIME", "END_TIME", "LINE1", "LINE2",
			"WAY", "WAY2", "PRICE"};

	/** A request: its fields (JSON keys, form or multipart fields) and its uploads (file name to bytes). */
	static final class Req {
		/**
		 * Field name to value, in arrival order. Values need not be strings: every read goes
		 * through str(), which uses toString.
		 */
		final Map<String, Object> p = new LinkedHashMap<>();
		/**
		 * Upload file name to its bytes; save() stores these under new names.
		 */
		final Map<String, byte[]> files = new LinkedHashMap<>();

		/** The value of the first key present (an empty value counts); none present fails. */
		String s(String... keys) {
			// A key whose value is null counts as absent, so the next key is tried. The Fail
			// message names only the first key.
			for (String k : keys) if (p.get(k) != null) return str(p.get(k));
			throw new Fail("缺少参数" + keys[0]);
		}

		/**
		 * Optional read: a missing key and an empty value both come back as "", so callers cannot
		 * tell them apart.
		 */
		String o(String... keys) {
			for (String k : keys) if (p.get(k) != null) return str(p.get(k));
			return "";
		}

		int i(String key, int def) {
			try {
				// The value is parsed as a double and truncated, so "3.7" gives 3 and "2.0" gives
				// 2. A missing field is read as "", which does not parse, so it gives def, as does
				// any non-numeric text.
				return (int) Double.parseDouble(o(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** A refused request: the message goes into every error key the app reads. */
	static final class Fail extends RuntimeException {
		/**
		 * Unchecked, so handler lambdas can throw it directly; call() catches it and turns it into
		 * an error reply.
		 */
		Fail(String msg) {
			super(msg);
		}
	}

	/**
	 * Table name to rows in insertion order. t() creates a missing table as an empty list, so a
	 * lookup in a table the seed never had finds nothing instead of failing.
	 */
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	/**
	 * Stored picture name to bytes. save() fills it, and file() adds generated placeholders for
	 * seed pictures.
	 */
	private final Map<String, byte[]> files = new HashMap<>();
	/**
	 * Picture names the seed refers to but has no bytes for; file() draws a placeholder for each
	 * one the first time it is asked for.
	 */
	private final Set<String> seedPics = new HashSet<>();
	/**
	 * Endpoint names are matched case-insensitively, so "user_login" reaches User_Login.
	 * Registering a name a second time replaces the first handler.
	 */
	private final Map<String, Function<Req, Object>> handlers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final String base;
	/**
	 * Shared counter for nid() and for PaidAt. Both pre-increment it, so the first generated id is
	 * "50001", and every payment of a video order uses up one id number.
	 */
	private long seq = 50000;

	@SuppressWarnings("unchecked")
	Api(String base, String seed) {
		this.base = base;
		// Matches a whole value of "@d" or "@D" followed by a signed day count, such as "@d-1" or
		// "@D+2".
		Pattern rel = Pattern.compile("@([dD])([+-]\\d+)");
		for (Map.Entry<String, Object> t : ((Map<String, Object>) Json.parse(seed)).entrySet()) {
			for (Object o : (List<Object>) t.getValue()) {
				Map<String, Object> row = (Map<String, Object>) o;
				for (Map.Entry<String, Object> e : row.entrySet()) {
					// "@d-1" is yesterday at this time, "@D+2" the day after tomorrow (date only)
					Matcher m = e.getValue() instanceof String v ? rel.matcher(v) : null;
					// A lowercase d keeps the time of day. For example "@D+2" becomes date(2,
					// false), today plus two days as yyyy-MM-dd; Integer.parseInt accepts the
					// leading plus sign.
					if (m != null && m.matches()) e.setValue(date(Integer.parseInt(m.group(2)), m.group(1).equals("d")));
					String k = e.getKey();
					// Only PhotoUrl is rewritten to a full URL (base + PICS + name). FileName and
					// FILE_NAME keep the bare name. Values starting with http are left alone and
					// are not added to seedPics.
					if (k.equals("PhotoUrl") || k.equalsIgnoreCase("FileName") || k.equals("FILE_NAME")) {
						String v = str(e.getValue());
						if (!v.isEmpty() && !v.startsWith("http")) {
							seedPics.add(v);
							if (k.equals("PhotoUrl")) e.setValue(base + PICS + v);
						}
					}
				}
				// Rows are added in seed order, and lookups return the first match in that order.
				t(t.getKey()).add(row);
			}
		}
		// Handlers are registered only after the seed is loaded; each of these methods fills the
		// handlers map by calling on().
		users();
		doctors();
		bookings();
		questions();
		records();
		orders();
	}

	Object call(String name, Req r) {
		Function<Req, Object> h = handlers.get(name);
		// An unknown endpoint gives null, not a failure map.
		if (h == null) return null;
		try {
			return h.apply(r);
		} catch (Fail e) {
			String msg = e.getMessage();
			// The message goes under every message key and false under every success flag, so a
			// screen that reads any one of them sees the failure. The order of the keys follows
			// the arguments, because m() builds a LinkedHashMap.
			Map<String, Object> m = m("success", false, "msg", msg, "mag", msg, "Message", msg, "amsg", msg,
					"LoginSucceed", false, "isok", false, "rows", false, "s", false);
			// User_CancelFocus reads data false as success
			m.put("data", name.equalsIgnoreCase("User_CancelFocus"));
			return m;
		}
	}

	/** A stored picture (by the last path segment), or the HTML of a page; null when there is none. */
	Object file(String path) {
		String[] seg = path.split("/");
		// The last segment is URL-decoded, so ".../a%20b.png" looks up "a b.png". A path of only
		// slashes splits to an empty array and gives "".
		String last = seg.length == 0 ? "" : URLDecoder.decode(seg[seg.length - 1], StandardCharsets.UTF_8);
		// Banner and colonoscopy pages are looked up by the last segment as their Id or ID; an
		// unknown id gives null.
		if (path.contains("/Preferentialshow/")) {
			Map<String, Object> b = get("banners", "Id", last);
			return b == null ? null : html(s(b, "Title"), "<img src=\"" + base + PICS + s(b, "FileName") + "\" width=\"100%\"/>"
					+ "<p>" + s(b, "CREATE_DATE") + "</p>" + s(b, "infotext"));
		}
		if (path.contains("/ColonoscopyPage/")) {
			Map<String, Object> c = get("colonoscopy", "ID", last);
			return c == null ? null : html(s(c, "DIC_TYPE_NAME"), "<p>状态：" + s(c, "STATE_NAME") + "</p><p>下单时间："
					+ s(c, "CREATE_TIME") + "</p>" + s(c, "CONTENT"));
		}
		if (path.endsWith("/AppDownload")) {
			return html("下载", "<p>最新版本：" + s(t("config").get(0), "user_version") + "</p>");
		}
		byte[] b = files.get(last);
		// An upload is served first. A seed picture with no bytes gets a placeholder PNG, which is
		// cached so later requests return the same bytes. Any other name gives null.
		if (b == null && seedPics.contains(last)) files.put(last, b = png(last));
		return b;
	}

	// ---------------------------------------------------------------- store helpers

	private void on(String name, Function<Req, Object> h) {
		handlers.put(name, h);
	}

	private List<Map<String, Object>> t(String name) {
		// Creates the table on first use, so the returned list is always non-null and shared with
		// the store.
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * A null row reads as "", so chains like s(get(...), key) stay empty when the row is missing
	 * instead of throwing.
	 */
	private static String s(Map<String, Object> row, String key) {
		return row == null ? "" : str(row.get(key));
	}

	private static int num(Object o) {
		try {
			// Truncates through double: "4.9" gives 4 and a stored 1.0 gives 1. Empty or
			// non-numeric values give 0.
			return (int) Double.parseDouble(str(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		// Takes alternating keys and values; an odd count throws. A repeated key keeps its first
		// position but takes the last value.
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Predicate<Map<String, Object>> eq(String key, Object value) {
		String v = str(value);
		// Compares string forms, so the number 5 matches "5", and a null value matches a row that
		// lacks the key (both read as "").
		return r -> s(r, key).equals(v);
	}

	private Map<String, Object> get(String table, String key, Object value) {
		// Returns the first matching row in table order, or null; the row is the stored one, so
		// changing it changes the store.
		return t(table).stream().filter(eq(key, value)).findFirst().orElse(null);
	}

	private Map<String, Object> need(String table, String key, Object value, String what) {
		Map<String, Object> r = get(table, key, value);
		if (r == null) throw new Fail(what + "不存在");
		return r;
	}

	private List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
		// Returns a new list, so sorting it (as newest does) leaves the table order alone; the
		// rows in it are still the stored maps.
		return t(table).stream().filter(p).collect(Collectors.toCollection(ArrayList::new));
	}

	private Map<String, Object> add(String table, Map<String, Object> row) {
		t(table).add(row);
		return row;
	}

	private String nid() {
		return String.valueOf(++seq);
	}

	/**
	 * Uses today in the local time zone plus the given days. The fixed-width format makes string
	 * comparison follow time order, and a date alone sorts before any time on that same day.
	 */
	private static String date(int days, boolean time) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(time ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(c.getTime());
	}

	private static String now() {
		return date(0, true);
	}

	/** The page the request asks for (pageNumber/pageSize, or mPageNumber/mPageSize), 1-based. */
	private static <X> List<X> page(List<X> all, Req r) {
		// pageNumber wins over mPageNumber, and page 1 is the default. If pageNumber is present
		// but does not parse, mPageNumber is used. Values below 1 become 1.
		int n = Math.max(1, r.i("pageNumber", r.i("mPageNumber", 1)));
		int size = r.i("pageSize", r.i("mPageSize", 20));
		if (size <= 0) size = 20;
		int from = (n - 1) * size;
		// Example: 45 rows with pageSize 20. Page 3 starts at 40 and returns rows 40 to 44. Page 4
		// starts at 60, which is past the end, so it returns an empty list.
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> l, String key) {
		// Sorts the given list in place, descending by the value's string form; rows missing the
		// key read as "" and end up last. The sort is stable, so ties keep their order.
		l.sort(Comparator.comparing((Map<String, Object> r) -> s(r, key)).reversed());
		return l;
	}

	private static Map<String, Object> rows(Object data) {
		return m("success", true, "msg", "", "data", data);
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	private static byte[] png(String name) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// OR-ing 0x808080 onto the hash masked with 0x7F7F7F puts each channel between 128 and
		// 255, so every placeholder is a light colour, and the same name always gets the same
		// colour.
		g.setColor(new Color(0x808080 | (name.hashCode() & 0x7F7F7F)));
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Stores the request's uploads under new names, linked to the row they belong to; returns the names. */
	private List<String> save(Req r, String belong) {
		List<String> names = new ArrayList<>();
		for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
			String raw = e.getKey();
			// The extension runs from the last dot, with anything but letters, digits and dots
			// removed; for example "a.JP G" gives ".JPG". A name with no dot gets ".jpg".
			String ext = raw.contains(".") ? raw.substring(raw.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : ".jpg";
			// The stored name is a fresh id, so two uploads with the same file name never
			// overwrite each other; the original name is kept only in the files row.
			String name = nid() + ext;
			files.put(name, e.getValue());
			// Each upload is recorded in the files table under several key spellings and linked to
			// the owning row's id; user_GetDiagnosisAndPrescription selects on belong_id.
			add("files", m("ID", name, "FILE_NAME", name, "FileName", name, "RawName", raw, "raw_name", raw,
					"belong_id", belong, "oid", belong, "Oid", belong, "CREATE_DATE", now()));
			names.add(name);
		}
		return names;
	}

	private Map<String, Object> user(String id) {
		// Looks the user up by UserId and fails when there is none.
		return need("users", "UserId", id, "用户");
	}

	// ---------------------------------------------------------------- users, coupons, content

	private void users() {
		on("User_Login", r -> {
			String name = r.s("user_name");
			// The login name may be a phone, a UserName or a Name. An empty name matches no one,
			// and the first user in table order wins.
			Map<String, Object> u = t("users").stream().filter(x -> !name.isEmpty() && (name.equals(x.get("Phone"))
					|| name.equals(x.get("UserName")) || name.equals(x.get("Name")))).findFirst().orElse(null);
			if (u == null) throw new Fail("用户不存在");
			if (!s(u, "PassWord").equals(r.s("user_pwd"))) throw new Fail("密码错误");
			// The reply works on a copy, so dropping balance from it leaves the stored user
			// intact.
			Map<String, Object> row = new LinkedHashMap<>(u);
			row.remove("balance");
			return m("LoginSucceed", true, "Message", "登录成功", "data", List.of(row));
		});
		on("User_GetSmsCode", r -> {
			String phone = r.s("phone");
			// Accepts 11 digits starting with 1.
			if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
			// Always six digits, from 100000 to 999999.
			String code = String.valueOf(100000 + (int) (Math.random() * 900000));
			// Only one code is kept per phone; a new request replaces the earlier one.
			t("sms").removeIf(eq("phone", phone));
			add("sms", m("phone", phone, "code", code, "CREATE_DATE", now()));
			return m("success", true, "verification", code);
		});
		on("User_APPRegister", r -> {
			String phone = r.s("phone"), pwd = r.s("password");
			// A phone already registered gets a plain failure map with data -1 instead of a Fail,
			// so only msg carries the error.
			if (get("users", "Phone", phone) != null) return m("success", false, "data", -1, "msg", "电话号码已经注册");
			// the app logs in by this name right after registering, so no other user may answer to it
			String name = r.o("name");
			if (!name.isEmpty() && t("users").stream().anyMatch(x -> name.equals(x.get("Phone")) || name.equals(x.get("UserName"))
					|| name.equals(x.get("Name")))) throw new Fail("该姓名已被使用");
			// The code must equal the one User_GetSmsCode last stored for this phone.
			if (phone.isEmpty() || pwd.isEmpty() || !r.s("code").equals(s(get("sms", "phone", phone), "code")))
				throw new Fail("验证码不正确");
			String id = nid();
			// The phone doubles as UserName. A new user starts with balance "0.00" and UserType 2.
			add("users", m("UserId", id, "UserName", phone, "PassWord", pwd, "Name", r.o("name"), "NickName", r.o("name"),
					"Phone", phone, "EMail", r.o("email"), "EmailVerify", 0, "IdNumber", r.o("idNumber"), "PhotoUrl", "",
					"Address", "", "Birthday", "", "Sex", 1, "UserType", 2, "Status", 1, "CompanyName", "", "CreateDate", now(),
					"ModifyDate", now(), "GopgeUrl", "", "balance", "0.00", "presenter_id", r.o("presenter_id"),
					"presenter_name", r.o("presenter_name")));
			return m("success", true, "data", 2, "msg", "注册成功", "UserId", id);
		});
		// The presenter list is every doctor, with no user given for the focus fields.
		on("user_GetPresenterList", r -> rows(docs(d -> true, "")));
		on("user_SaveMyName", r -> {
			Map<String, Object> u = user(r.s("UID"));
			if (r.s("name").isEmpty()) throw new Fail("姓名不能为空");
			u.put("Name", r.s("name"));
			u.put("ModifyDate", now());
			return rows(true);
		});
		// Both password changes go through password(): one finds the user by id, the other by
		// phone.
		on("user_changepwd", r -> password(user(r.s("user_id")), r.s("pwd")));
		on("user_changepwdbyphone", r -> password(need("users", "Phone", r.s("phone"), "用户"), r.s("pwd")));
		on("User_SaveMyAcountInfo", r -> {
			Map<String, Object> u = user(r.s("UID"));
			u.put("EMail", r.o("email"));
			u.put("Address", r.o("userAddress"));
			return m("success", true, "data", true, "msg", s(u, "PhotoUrl"));
		});
		on("AppAcountSave", r -> {
			Map<String, Object> u = user(r.s("UID"));
			// Every upload is stored, but only the first becomes the photo. With no upload the
			// request fails before anything changes.
			List<String> pics = save(r, s(u, "UserId"));
			if (pics.isEmpty()) throw new Fail("没有上传头像");
			u.put("EMail", r.o("email"));
			u.put("Address", r.o("userAddress"));
			u.put("PhotoUrl", base + PICS + pics.get(0));
			return m("success", true, "data", true, "msg", u.get("PhotoUrl"));
		});
		on("User_GetCouponCount", r -> {
			Map<String, Object> u = user(r.s("user_id"));
			String today = date(0, false);
			// Counts the user's coupons that are unused (IS_USE 0) and not yet expired.
			// EXPIRY_DATE is compared as text with today's date, so a coupon that expires today
			// still counts.
			long n = t("coupons").stream().filter(c -> s(c, "FK_USER").equals(s(u, "UserId")) && num(c.get("IS_USE")) == 0
					&& s(c, "EXPIRY_DATE").compareTo(today) >= 0).count();
			return m("success", true, "data", n, "balance", u.get("balance"));
		});
		on("User_GetCouponList", r -> rows(page(newest(where("coupons", eq("FK_USER", user(r.s("user_id")).get("UserId"))), "SEND_TIME"), r)));
		on("User_GetImageNewsList", r -> {
			// Sorts a copy by imgindex ascending; the banner table itself keeps seed order.
			List<Map<String, Object>> l = new ArrayList<>(t("banners"));
			l.sort(Comparator.comparingInt(b -> num(b.get("imgindex"))));
			return rows(l);
		});
		on("ZWZL_GetAppDrugList", r -> m("success", true, "rows", t("drugs")));
		// Reads the first row of the config table, which the seed must provide.
		on("Sys_GeLatestVersion", r -> m("success", true, "user_version", s(t("config").get(0), "user_version"),
				"user_url", base + "AppDownload"));
		// Phone side (no SMS here): the last code texted to a phone, as its owner reads it
		on("PhoneSide_LastSmsCode", r -> m("success", true, "verification", s(get("sms", "phone", r.s("phone")), "code")));
	}

	private Map<String, Object> password(Map<String, Object> u, String pwd) {
		// An empty password is refused; nothing else about the user is checked here.
		if (pwd.isEmpty()) throw new Fail("密码不能为空");
		u.put("PassWord", pwd);
		u.put("ModifyDate", now());
		return rows(true);
	}

	// ---------------------------------------------------------------- doctors, departments, diseases, search

	/** A doctor row with what is computed from the store (for the user uid). */
	private Map<String, Object> doc(Map<String, Object> d, String uid) {
		// Works on a copy of the doctor row, so the computed fields below never reach the stored
		// row.
		Map<String, Object> r = new LinkedHashMap<>(d);
		String id = s(d, "Id");
		r.put("HospitalName", s(get("hospitals", "Id", d.get("HospitalId")), "HospitalName"));
		r.put("DepartmentName", s(get("departments", "Id", d.get("DepartmentId")), "Name"));
		int online = num(d.get("Online"));
		// Online 0 is offline, 1 is online, and any other value is busy.
		r.put("IsOnline", online == 0 ? "离线" : online == 1 ? "在线" : "忙碌");
		// 1 when uid follows this doctor. With uid "" it matches only focus rows whose UID is
		// empty.
		r.put("IsFocus", t("focus").stream().anyMatch(f -> s(f, "DID").equals(id) && s(f, "UID").equals(uid)) ? 1 : 0);
		// A count, not a flag: the number of home-doctor subscriptions this user has with this
		// doctor.
		r.put("IsHomeDoctor", t("homedoctors").stream().filter(h -> s(h, "doctorID").equals(id) && s(h, "customerID").equals(uid)).count());
		r.put("FocusNum", where("focus", eq("DID", id)).size());
		r.put("QuestionNum", where("consults", eq("DoctorId", id)).size());
		r.put("SubscribeNum", where("bookings", eq("DoctorId", id)).size());
		r.put("ConsultCount", where("orders", eq("DOCTOR_ID", id)).size());
		// Counts only paid orders of the doctor.
		r.put("ReceptionTime", t("orders").stream().filter(o -> s(o, "DOCTOR_ID").equals(id) && num(o.get("PAID")) == 1).count());
		// Patients paid and waiting in this doctor's instant-video queue (treatment status 3).
		r.put("line_number", t("treatments").stream().filter(x -> s(x, "doctor_id").equals(id) && num(x.get("status")) == 3).count());
		// Free places over the next two weeks: type 1 video slots, then type 2 face-to-face slots.
		r.put("ONLINE_NUM", free(id, 1));
		r.put("OFFLINE_NUM", free(id, 2));
		List<Map<String, Object>> cs = where("comments", eq("DoctorId", id));
		// Without comments the seed's Score is kept. Otherwise the average Grade is rounded half
		// up to one decimal; for example grades 4.5 and 5.0 average 4.75, which becomes 4.8.
		if (!cs.isEmpty()) {
			double avg = cs.stream().mapToDouble(c -> Double.parseDouble(s(c, "Grade"))).average().orElse(0);
			r.put("Score", BigDecimal.valueOf(avg).setScale(1, RoundingMode.HALF_UP).doubleValue());
		}
		return r;
	}

	private List<Map<String, Object>> docs(Predicate<Map<String, Object>> p, String uid) {
		return t("doctors").stream().filter(p).map(d -> doc(d, uid)).collect(Collectors.toCollection(ArrayList::new));
	}

	private List<Map<String, Object>> docs(Predicate<Map<String, Object>> p, String uid, String listType) {
		List<Map<String, Object>> l = docs(p, uid);
		// ListType is set on the computed copies, not on the stored doctors.
		l.forEach(d -> d.put("ListType", listType));
		return l;
	}

	/** Upcoming slots (type 1 expert video, 2 face to face) of a doctor within two weeks. */
	private List<Map<String, Object>> slots(String did, int type) {
		// Covers today through 14 days ahead, both included, by comparing date strings.
		String from = date(0, false), to = date(14, false);
		List<Map<String, Object>> l = where("schedules", s -> s(s, "DoctorId").equals(did) && num(s.get("Type")) == type
				&& s(s, "WorkDate").compareTo(from) >= 0 && s(s, "WorkDate").compareTo(to) <= 0);
		// Orders by work date, then by NowHour, so on the same day 0 (the morning half) comes
		// first.
		l.sort(Comparator.comparing((Map<String, Object> s) -> s(s, "WorkDate")).thenComparing(s -> num(s.get("NowHour"))));
		return l;
	}

	private int free(String did, int type) {
		// Sums TotalNum minus DoneNum, floored at 0 per slot. For example slots 5/2 and 3/3 give 3
		// + 0 = 3.
		return slots(did, type).stream().mapToInt(s -> Math.max(0, num(s.get("TotalNum")) - num(s.get("DoneNum")))).sum();
	}

	private static Predicate<Map<String, Object>> allowed(String permission) {
		// Only a permission column equal to 1 counts; a missing column reads as 0.
		return d -> num(d.get(permission)) == 1;
	}

	private static Comparator<Map<String, Object>> byScore() {
		// Highest Score first, with Score parsed as a double.
		return Comparator.comparingDouble((Map<String, Object> d) -> Double.parseDouble(s(d, "Score"))).reversed();
	}

	private Map<String, Object> disease(Map<String, Object> d) {
		Map<String, Object> r = new LinkedHashMap<>(d);
		r.put("DepartmentName", s(get("departments", "Id", d.get("DepartmentId")), "Name"));
		return r;
	}

	/**
	 * A search hit: Type 1 disease, 2 department, 3 doctor, 4 hospital, as SearchKey_GetKeyWord
	 * uses them.
	 */
	private static Map<String, Object> clinic(int type, Object id, Object name, Object hospital) {
		return m("Type", type, "Id", id, "Name", name, "HOSPITAL_NAME", hospital);
	}

	private void doctors() {
		on("Doctor_Detail", r -> {
			Map<String, Object> d = get("doctors", "Id", r.o("ID"));
			// An unknown doctor returns a failure map directly, not through Fail, with an empty
			// data list.
			if (d == null) return m("success", false, "msg", "医生不存在", "data", List.of(), "status", 0);
			// status mirrors the doctor's Online value; UID only affects the IsFocus and
			// IsHomeDoctor fields.
			return m("success", true, "msg", "", "data", List.of(doc(d, r.o("UID"))), "status", num(d.get("Online")));
		});
		on("Comment_CommentList", r -> rows(page(newest(where("comments", eq("DoctorId", r.s("ID"))), "CreateDate"), r)));
		on("User_SetFocus", r -> {
			Map<String, Object> u = user(r.s("UID")), d = need("doctors", "Id", r.s("DID"), "医生");
			// A user–doctor pair is stored at most once; following again still reports success.
			if (t("focus").stream().noneMatch(f -> s(f, "UID").equals(s(u, "UserId")) && s(f, "DID").equals(s(d, "Id"))))
				add("focus", m("UID", u.get("UserId"), "DID", d.get("Id"), "CREATE_DATE", now()));
			return m("success", true, "data", true, "msg", "已成功关注");
		});
		on("User_CancelFocus", r -> {
			String uid = r.s("UID"), did = r.s("DID");
			// removeIf reports whether anything was removed, so unfollowing a doctor who is not
			// followed fails.
			if (!t("focus").removeIf(f -> s(f, "UID").equals(uid) && s(f, "DID").equals(did))) throw new Fail("尚未关注该医生");
			return m("success", true, "data", false, "msg", "已取消关注");
		});
		on("User_MyFocusList", r -> {
			String uid = r.s("ID");
			List<Map<String, Object>> l = new ArrayList<>();
			// Newest follow first; doctors no longer in the store are skipped.
			for (Map<String, Object> f : newest(where("focus", eq("UID", uid)), "CREATE_DATE")) {
				Map<String, Object> d = get("doctors", "Id", f.get("DID"));
				if (d != null) l.add(doc(d, uid));
			}
			return rows(page(l, r));
		});
		on("User_MyHisList", r -> {
			String uid = r.s("ID");
			Set<String> ids = new LinkedHashSet<>();
			// The set only decides which doctors are included; docs() returns them in
			// doctors-table order, not by how recent the order was.
			newest(where("orders", eq("CUSTOMER_ID", uid)), "ORDER_DATE").forEach(o -> ids.add(s(o, "DOCTOR_ID")));
			return rows(page(docs(d -> ids.contains(s(d, "Id")), uid), r));
		});
		on("User_GetRecommendationDoctorList", r -> {
			// Only doctors with Status 1. Six at most, best score first.
			List<Map<String, Object>> l = docs(d -> num(d.get("Status")) == 1, r.o("UID"));
			l.sort(byScore());
			return rows(l.subList(0, Math.min(6, l.size())));
		});
		on("User_GetRecommendationDoctorPageList", r -> {
			List<Map<String, Object>> l = docs(d -> num(d.get("Status")) == 1, r.o("UID"));
			l.sort(byScore());
			return rows(page(l, r));
		});
		on("Department_DepartmentDoctorlist", r -> {
			String id = r.o("ID");
			// An empty ID lists every doctor.
			return rows(page(docs(d -> id.isEmpty() || s(d, "DepartmentId").equals(id), ""), r));
		});
		on("Doctor_DoctorDiseaselist", r -> {
			String id = r.o("ID");
			Map<String, Object> dis = get("diseases", "ID", id);
			// Matches doctors of the disease's department. An unknown disease id matches none,
			// while an empty id matches all.
			return rows(page(docs(d -> id.isEmpty() || dis != null && s(d, "DepartmentId").equals(s(dis, "DepartmentId")), ""), r));
		});
		// Shared by two lists: an empty department or hospital means any.
		Function<Req, List<Map<String, Object>>> inDepartment = r -> {
			String dep = r.o("department_id"), hos = r.o("hospitalID");
			return docs(d -> (dep.isEmpty() || s(d, "DepartmentId").equals(dep)) && (hos.isEmpty() || s(d, "HospitalId").equals(hos)), "");
		};
		on("Doctor_GetHospitalDepartmentFamousDoctors", r -> {
			List<Map<String, Object>> l = inDepartment.apply(r);
			l.sort(byScore());
			return rows(page(l, r));
		});
		on("doctor_gethospitaldepartmentdoctors", r -> rows(page(inDepartment.apply(r), r)));
		// bySlots reads the request's type: 1 lists doctors with free slots, 2 doctors whose slots
		// are all taken.
		on("Doctor_GetOnlineDoctorList", r -> rows(page(bySlots(r, 1, "PERMISSION_ONLINE", "2"), r)));
		on("Doctor_GetOfflineDoctorList", r -> rows(page(bySlots(r, 2, "PERMISSION_OFFLINE", "3"), r)));
		on("doctor_GetOnlineVideoDoctorsWithPermission", r -> {
			// Type 2 asks for busy doctors (Online 2); any other value asks for online ones
			// (Online 1).
			int want = r.i("type", 1) == 2 ? 2 : 1;
			String perm = r.o("permission").isEmpty() ? "PERMISSION_VIDEO" : r.o("permission");
			return rows(page(docs(allowed(perm).and(d -> num(d.get("Online")) == want), r.o("ID"), "1"), r));
		});
		on("Doctor_DoctorListWithPermission", r -> rows(page(docs(allowed(r.s("permission")), r.o("ID"), "4"), r)));
		on("Appointment_GetDoctorListWithPermission", r -> {
			String perm = r.s("permission");
			// The list is tagged 6 for PERMISSION_PRE_OFFLINE and 5 for every other permission.
			return rows(page(docs(allowed(perm), "", perm.equals("PERMISSION_PRE_OFFLINE") ? "6" : "5"), r));
		});
		on("HomeDoctor_AddHomeDoctor", r -> {
			Map<String, Object> u = user(r.s("customerID")), d = need("doctors", "Id", r.s("doctorID"), "医生");
			// A second subscription to the same doctor is refused.
			if (t("homedoctors").stream().anyMatch(h -> s(h, "doctorID").equals(s(d, "Id")) && s(h, "customerID").equals(s(u, "UserId"))))
				throw new Fail("已订阅该医生");
			// A subscription runs for 365 days from today, with 10 text and 2 video consultations.
			add("homedoctors", m("doctorID", d.get("Id"), "customerID", u.get("UserId"), "REMAIN_TEXT_COUNT", 10,
					"REMAIN_VIDEO_COUNT", 2, "STARTTIME", date(0, false), "ENDTIME", date(365, false), "CREATETIME", now()));
			return m("success", true, "data", true, "msg", "已成功订阅");
		});
		on("HomeDoctor_GetHomeDoctorList", r -> {
			String uid = r.s("customerID");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> h : newest(where("homedoctors", eq("customerID", uid)), "CREATETIME")) {
				Map<String, Object> row = doc(need("doctors", "Id", h.get("doctorID"), "医生"), uid);
				// The subscription's fields overwrite same-named doctor fields. One missing doctor
				// makes need() fail the whole list.
				row.putAll(h);
				row.put("HOMEDOCTORS", row.get("RealName"));
				l.add(row);
			}
			return rows(page(l, r));
		});
		on("Department_DepartmentList", r -> rows(t("departments")));
		on("doctor_GetAllDepartment", r -> rows(t("departments")));
		on("doctor_GetAllHospital", r -> rows(t("hospitals")));
		on("Department_DepartmentDiseaselist", r -> {
			String id = r.o("ID");
			return rows(page(where("diseases", d -> id.isEmpty() || s(d, "DepartmentId").equals(id)).stream()
					.map(this::disease).collect(Collectors.toList()), r));
		});
		on("Doctor_GetDoctorIDByQrcode", r -> {
			// String.split drops trailing empty parts, so ".../12/" still yields "12" as the
			// doctor id.
			String[] seg = r.s("qrcode_url").split("/");
			Map<String, Object> d = get("doctors", "Id", seg.length == 0 ? "" : seg[seg.length - 1]);
			if (d == null) throw new Fail("无法识别的二维码");
			return m("success", true, "doctor_id", d.get("Id"));
		});
		on("SearchKey_GetKeyWord", r -> {
			String q = r.s("searchText").trim();
			List<Map<String, Object>> l = new ArrayList<>();
			if (q.isEmpty()) return rows(l);
			// Hits come in a fixed order of diseases, departments, doctors, then hospitals, by
			// case-sensitive substring match.
			t("diseases").stream().filter(x -> s(x, "Name").contains(q)).forEach(x -> l.add(clinic(1, x.get("ID"), x.get("Name"), "")));
			t("departments").stream().filter(x -> s(x, "Name").contains(q)).forEach(x -> l.add(clinic(2, x.get("Id"), x.get("Name"), "")));
			docs(x -> s(x, "RealName").contains(q), "").forEach(x -> l.add(clinic(3, x.get("Id"), x.get("RealName"), x.get("HospitalName"))));
			t("hospitals").stream().filter(x -> s(x, "HospitalName").contains(q)).forEach(x -> l.add(clinic(4, x.get("Id"), x.get("HospitalName"), "")));
			return rows(l);
		});
		on("SearchKey_GetDiseaseKeyWord", r -> {
			String q = r.s("searchText").trim();
			// An empty query returns no diseases.
			return rows(where("diseases", d -> !q.isEmpty() && s(d, "Name").contains(q)).stream().map(this::disease).collect(Collectors.toList()));
		});
		on("SearchKey_GetDepartmentsByHospitalID", r -> {
			String hos = r.s("hospitalID");
			// Departments count for a hospital only when at least one of its doctors belongs to
			// them.
			Set<String> deps = t("doctors").stream().filter(eq("HospitalId", hos)).map(d -> s(d, "DepartmentId")).collect(Collectors.toSet());
			return rows(page(where("departments", d -> deps.contains(s(d, "Id"))).stream()
					.map(d -> clinic(2, d.get("Id"), d.get("Name"), s(get("hospitals", "Id", hos), "HospitalName"))).collect(Collectors.toList()), r));
		});
		on("SearchKey_GetDepartmentsByDiseaseID", r -> {
			Map<String, Object> dis = need("diseases", "ID", r.s("diseaseID"), "疾病");
			return rows(page(where("departments", eq("Id", dis.get("DepartmentId"))).stream()
					.map(d -> clinic(2, d.get("Id"), d.get("Name"), "")).collect(Collectors.toList()), r));
		});
		// For SelfDiagnosticsSymptomActivity: ID = "<body part id>,<symptom id>,..." as the screen accumulates it
		on("SelfDiagnosis_GetSymptomDiseases", r -> {
			// Splits the comma list. Entries that are symptom ids become chosen; ids that are body
			// parts select those parts' symptoms through OrganId.
			Set<String> ids = new LinkedHashSet<>(Arrays.asList(r.s("ID").split(",")));
			Set<String> chosen = t("symptoms").stream().map(x -> s(x, "ID")).filter(ids::contains).collect(Collectors.toSet());
			Set<String> ofPart = t("symptoms").stream().filter(x -> ids.contains(s(x, "OrganId"))).map(x -> s(x, "ID")).collect(Collectors.toSet());
			List<Map<String, Object>> dis = where("diseases", d -> {
				List<String> sy = Arrays.asList(s(d, "Symptoms").split(","));
				// With no symptom chosen, a disease matches when it has any symptom of the part.
				// Otherwise it must have every chosen symptom; for example chosen {a,b} matches
				// "a,b,c" but not "a,d".
				return chosen.isEmpty() ? sy.stream().anyMatch(ofPart::contains) : sy.containsAll(chosen);
			});
			Set<String> left = new HashSet<>();
			dis.forEach(d -> left.addAll(Arrays.asList(s(d, "Symptoms").split(","))));
			left.removeAll(chosen);
			// The symptoms offered next are those of the matching diseases minus the ones already
			// chosen, or the part's own symptoms when none is chosen yet.
			List<Map<String, Object>> sym = where("symptoms", x -> chosen.isEmpty() ? ofPart.contains(s(x, "ID")) : left.contains(s(x, "ID")));
			return m("success", true, "msg", "", "symptoms", sym, "diseases", dis.stream().map(this::disease).collect(Collectors.toList()));
		});
	}

	/** Doctors with the permission whose upcoming slots of the type are free (type 1) or all taken (type 2). */
	private List<Map<String, Object>> bySlots(Req r, int slotType, String permission, String listType) {
		boolean full = r.i("type", 1) == 2;
		// Only doctors with at least one upcoming slot of the type. Type 2 in the request keeps
		// those with no free place, any other type those with some free place.
		return docs(allowed(permission).and(d -> !slots(s(d, "Id"), slotType).isEmpty()
				&& (free(s(d, "Id"), slotType) == 0) == full), r.o("ID"), listType);
	}

	// ---------------------------------------------------------------- schedules, bookings, pre-appointments

	private Map<String, Object> slotRow(Map<String, Object> s) {
		Map<String, Object> r = new LinkedHashMap<>(s);
		// The slot's doctor must exist; its price, name and place fields are copied onto the slot
		// row.
		Map<String, Object> d = doc(need("doctors", "Id", s.get("DoctorId"), "医生"), "");
		for (String k : new String[] {"RealName", "PhotoUrl", "PriceImageText", "PricePhone", "PriceVideo", "HospitalName", "DepartmentName", "PositionName"})
			r.put(k, d.get(k));
		// the schedule screens keep a fee only with its decimal point ("60.00")
		r.put("RegisteredFee", new BigDecimal(s(s, "RegisteredFee")).setScale(2).toPlainString());
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(s(s, "WorkDate")));
			// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes the weekday characters
			// starting with Sunday.
			r.put("Week", "星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
		} catch (java.text.ParseException e) {
			r.put("Week", "");
		}
		// IsWork is 1 while the slot has places left.
		r.put("IsWork", num(s.get("DoneNum")) < num(s.get("TotalNum")) ? 1 : 0);
		return r;
	}

	/** A booking row with Today (1 once its day has passed), Mintime and Maxtime (start and end as hmm). */
	private static Map<String, Object> bookingRow(Map<String, Object> b) {
		Map<String, Object> r = new LinkedHashMap<>(b);
		// Today becomes 1 once the work date is before today and the booking has not reached State
		// 5.
		r.put("Today", s(b, "WorkDate").compareTo(date(0, false)) < 0 && num(b.get("State")) < 5 ? 1 : 0);
		// Drops the colon, so "09:30" becomes 930.
		r.put("Mintime", num(s(b, "StartTime").replace(":", "")));
		r.put("Maxtime", num(s(b, "EndTime").replace(":", "")));
		return r;
	}

	/** Books a slot (type 1 expert video "sub", 2 face to face "suboff"): a booking in State 1 and its unpaid order. */
	private Map<String, Object> book(Req r, int type) {
		String uid = r.s("UID");
		Map<String, Object> u = user(uid);
		Map<String, Object> slot = need("schedules", "Id", r.s("SCHEDULEID"), "排班");
		// DID is optional, but when given it must be the slot's doctor.
		if (num(slot.get("Type")) != type || (!r.o("DID").isEmpty() && !r.o("DID").equals(s(slot, "DoctorId"))))
			throw new Fail("排班不存在");
		if (s(slot, "WorkDate").compareTo(date(0, false)) < 0) throw new Fail("排班已过期");
		if (num(slot.get("DoneNum")) >= num(slot.get("TotalNum"))) throw new Fail("号源已满");
		if (r.o("NAME").isEmpty()) throw new Fail("请填写就诊人姓名");
		Map<String, Object> d = doc(need("doctors", "Id", slot.get("DoctorId"), "医生"), uid);
		// A place is taken only after every check has passed, so a refused request leaves DoneNum
		// unchanged.
		slot.put("DoneNum", num(slot.get("DoneNum")) + 1);
		String id = nid(), kind = type == 1 ? "sub" : "suboff";
		// NowHour 0 is labelled morning and any other value afternoon.
		String time = (num(slot.get("NowHour")) == 0 ? "上午 " : "下午 ") + s(slot, "Start") + "-" + s(slot, "End");
		Object fee = slot.get("RegisteredFee");
		// Face-to-face for type 2; for video bookings WAY "2" means voice and anything else video.
		String way = type == 2 ? "面诊" : r.o("WAY").equals("2") ? "语音" : "视频";
		// The booking id also serves as its ConsultId and as the order's ID, which is how payment
		// finds the booking again.
		Map<String, Object> b = add("bookings", m("Id", id, "Types", kind, "DoctorId", d.get("Id"), "UserId", uid, "CostomerId", uid,
				"DoctorName", d.get("RealName"), "DoctorPhone", d.get("Phone"), "PhotoUrl", d.get("PhotoUrl"),
				"CustomerName", r.o("NAME"), "RealName", r.o("NAME"), "UserName", u.get("UserName"), "Phone", u.get("Phone"),
				"Sex", r.i("SEX", 1), "Age", r.i("AGE", 0), "SubscribeId", slot.get("Id"), "ConsultId", id, "State", 1, "Way", way,
				"RegisteredFee", fee, "PricePhone", d.get("PricePhone"), "PriceVideo", d.get("PriceVideo"), "Price", fee,
				"HospitalName", d.get("HospitalName"), "DepartmentName", d.get("DepartmentName"), "PositionName", d.get("PositionName"),
				"CreateTime", now(), "Disease", r.o("DISEASE"), "Content", r.o("CONTENT"), "WorkDate", slot.get("WorkDate"),
				"Stime", time, "StartTime", slot.get("Start"), "EndTime", slot.get("End"), "IntervalTime", time, "RoomId", d.get("RoomId"),
				"Address", type == 2 ? slot.get("address") : d.get("HospitalName"), "assistant_phone", d.get("AssistantPhone"),
				"IsFeedback", 0, "patientID", ""));
		save(r, id);
		// The order stays unpaid (PAID 0) until PatientPlatform_APPOrderFinshPay moves the booking
		// to State 4.
		order(id, kind, uid, d, b.get("Disease"), b.get("Content"), type == 1 ? "专家视频" : "专家面诊", fee, "", "");
		return b;
	}

	/** A booking by its id, else the latest booking of the user with that id (callers that only know the user). */
	private Map<String, Object> booking(String id) {
		Map<String, Object> b = get("bookings", "Id", id);
		// When the id is not a booking id, it is treated as a customer id and that user's newest
		// booking is used.
		if (b == null) b = newest(where("bookings", eq("CostomerId", id)), "CreateTime").stream().findFirst().orElse(null);
		if (b == null) throw new Fail("预约不存在");
		return b;
	}

	private Function<Req, Object> preAppointment(boolean online) {
		return r -> {
			String uid = r.s("customerId");
			Map<String, Object> u = user(uid), d = doc(need("doctors", "Id", r.s("doctorID"), "医生"), uid);
			// The client may choose the order id, but it must not belong to an existing order.
			String id = r.o("orderID").isEmpty() ? nid() : r.o("orderID");
			if (get("orders", "ID", id) != null) throw new Fail("订单已存在");
			if (r.o("starttime").isEmpty()) throw new Fail("请选择期望时间");
			// Without a price from the request, the doctor's pre-appointment price for the kind is
			// used.
			Object price = r.o("price").isEmpty() ? d.get(online ? "PriceOnlinePre" : "PriceRegisterPre") : r.o("price");
			// STATE 1 waits for the doctor. DoctorSide_ConfirmAppointment sets 2 (to pay), and
			// payment sets 3.
			add("presubs", m("ID", id, "KIND", online ? "on" : "off", "CUSTOMER_ID", uid, "DOCTOR_ID", d.get("Id"),
					"CUSTOMER_NAME", u.get("Name"), "DOCTOR_NAME", d.get("RealName"), "CREATE_DATE", now(),
					"START_DATE", r.o("starttime"), "END_DATE", "", "DOC_START_DATE", "", "DOC_END_DATE", "",
					"PRICE_ONLINE_PRE", online ? price : "", "PRICE_OFFLINE_PRE", online ? "" : price, "DISEASE", r.o("disease"),
					"DESCRIBE", r.o("desc"), "STATE", 1, "FK_DOCTOR_SUBSCRIBE", "", "STATE_NAME", "待医生确认",
					"ADDRESS", online ? "" : d.get("HospitalName")));
			save(r, id);
			order(id, online ? "preSubOn" : "preSubOff", uid, d, r.o("disease"), r.o("desc"), online ? "预约专家视频" : "预约专家面诊", price, "", "");
			return m("success", true, "data", true, "rows", true, "msg", "", "Id", id);
		};
	}

	private void bookings() {
		Function<Req, Object> videoSlots = r -> rows(slots(r.s("ID"), 1).stream().map(this::slotRow).collect(Collectors.toList()));
		on("DoctorSchedule_ScheduleList", videoSlots);
		on("DoctorOfflineSchedule_ScheduleList", r -> rows(slots(r.s("ID"), 2).stream().map(this::slotRow).collect(Collectors.toList())));
		// The same booking runs here and under DoctorSchedule_ToSubscribe.
		on("AppAppointmentOnline", r -> m("success", true, "data", true, "Id", book(r, 1).get("Id")));
		on("DoctorSchedule_ToSubscribe", r -> m("success", true, "data", true, "Id", book(r, 1).get("Id")));
		on("DoctorOfflineSchedule_ToSubscribe", r -> {
			Object id = book(r, 2).get("Id");
			// The id goes under both spellings of the key.
			return m("success", true, "data", true, "id", id, "Id", id);
		});
		Function<Req, Object> info = r -> rows(List.of(bookingRow(booking(r.s("ID")))));
		on("DoctorSchedule_SubscribeInfo", info);
		on("DoctorOfflineSchedule_SubscribeInfo", info);
		// Video bookings (Types "sub") only, newest first; the offline list below keeps "suboff".
		on("DoctorSchedule_SubscribeList", r -> rows(page(newest(where("bookings", eq("CostomerId", r.s("ID")).and(eq("Types", "sub"))), "CreateTime")
				.stream().map(Api::bookingRow).collect(Collectors.toList()), r)));
		on("DoctorOfflineSchedule_AppSubscribeList", r -> rows(page(newest(where("bookings", eq("CostomerId", r.s("ID")).and(eq("Types", "suboff"))), "CreateTime")
				.stream().map(Api::bookingRow).collect(Collectors.toList()), r)));
		on("DoctorSchedule_EditSubscribeInfo", r -> {
			Map<String, Object> b = booking(r.s("ID"));
			if (r.o("NAME").isEmpty()) throw new Fail("请填写就诊人姓名");
			b.put("RealName", r.o("NAME"));
			b.put("CustomerName", r.o("NAME"));
			b.put("Sex", r.i("SEX", 1));
			b.put("Age", r.i("AGE", 0));
			// The way of consulting changes only for video bookings; face-to-face ones keep
			// theirs.
			if (s(b, "Types").equals("sub")) b.put("Way", r.o("WAY").equals("2") ? "语音" : "视频");
			b.put("Disease", r.o("DISEASE"));
			b.put("Content", r.o("CONTENT"));
			// A booking sent back (State 0 or -1) returns to review, State 2.
			if (num(b.get("State")) == 0 || num(b.get("State")) == -1) b.put("State", 2);
			return rows(true);
		});
		on("AppointmentUploads", preAppointment(true));
		on("AppointmentOfflineUploads", preAppointment(false));
		on("Appointment_GetList", r -> rows(page(newest(where("presubs", eq("CUSTOMER_ID", r.s("customer_id")).and(eq("KIND", "on"))), "CREATE_DATE"), r)));
		on("Appointment_GetOfflineList", r -> rows(page(newest(where("presubs", eq("CUSTOMER_ID", r.s("customer_id")).and(eq("KIND", "off"))), "CREATE_DATE"), r)));
		// Shared by both detail screens; the pre-appointment's KIND is not checked.
		Function<Req, Object> pre = r -> rows(List.of(need("presubs", "ID", r.s("ID"), "预约")));
		on("Appointment_AppointmentOnlineDetail", pre);
		on("Appointment_AppointmentOfflineDetail", pre);
		on("GreenPathUploads", r -> {
			String uid = r.s("customerId");
			user(uid);
			Map<String, Object> h = need("hospitals", "Id", r.s("FK_HOSPITAL"), "医院");
			need("departments", "Id", r.s("FK_DEPARTMENT"), "科室");
			String id = r.o("orderID").isEmpty() ? nid() : r.o("orderID");
			// Applications are keyed by orderID, so the same id cannot be used twice.
			if (get("greenpaths", "orderID", id) != null) throw new Fail("申请已存在");
			add("greenpaths", m("orderID", id, "customerId", uid, "starttime", r.s("starttime"), "customer", r.o("customer"),
					"disease", r.o("disease"), "selfDescription", r.o("selfDescription"), "FK_DEPARTMENT", r.o("FK_DEPARTMENT"),
					"FK_HOSPITAL", h.get("Id"), "CREATE_DATE", now()));
			save(r, id);
			return m("success", true, "rows", true, "msg", "", "Id", id);
		});
		// Doctor side (no doctor app here): set the time of a pre-appointment, STATE 2 = confirmed, to pay
		on("DoctorSide_ConfirmAppointment", r -> {
			Map<String, Object> p = need("presubs", "ID", r.s("ID"), "预约");
			// DOC_START_DATE is required; the end date may stay empty.
			p.put("DOC_START_DATE", r.s("DOC_START_DATE"));
			p.put("DOC_END_DATE", r.o("DOC_END_DATE"));
			p.put("STATE", 2);
			p.put("STATE_NAME", "待支付");
			return m("success", true, "data", true);
		});
		// Doctor side (no doctor app here): review a booking, State 0/-1 = sent back to revise the record, 2 = in review, 5/6 = seen
		on("DoctorSide_SetSubscribeState", r -> {
			Map<String, Object> b = need("bookings", "Id", r.s("ID"), "预约");
			// An absent or unparsable State keeps the current one.
			b.put("State", r.i("State", num(b.get("State"))));
			if (!r.o("patientID").isEmpty()) b.put("patientID", r.o("patientID"));
			return m("success", true, "data", true);
		});
	}

	// ---------------------------------------------------------------- questions, chat, instant video

	private Map<String, Object> consultRow(Map<String, Object> c) {
		Map<String, Object> d = doc(need("doctors", "Id", c.get("DoctorId"), "医生"), "");
		List<Map<String, Object>> msgs = where("messages", eq("QID", c.get("ID")));
		Map<String, Object> reply = null, question = null;
		for (Map<String, Object> x : msgs) {
			// A message with CONTENT is a doctor reply, and the last one in store order wins. The
			// first message without CONTENT is taken as the question.
			if (x.get("CONTENT") != null) reply = x;
			else if (question == null) question = x;
		}
		// State 0 means unpaid, 1 paid but unanswered, and 2 answered.
		int state = num(c.get("Paid")) == 0 ? 0 : reply == null ? 1 : 2;
		// Paragraph tags are stripped from the question and the reply text.
		return m("ID", c.get("ID"), "ConsultId", c.get("ID"), "DoctorId", d.get("Id"), "Doctor", d.get("RealName"),
				"PhotoUrl", d.get("PhotoUrl"), "Department", d.get("DepartmentName"), "DepartmentId", d.get("DepartmentId"),
				"PositionName", d.get("PositionName"), "Hospital", d.get("HospitalName"), "ClientQuestionId", s(question, "QUID"),
				"QContent", s(question, "QUS").replaceAll("</?[pP]>", ""), "RContent", s(reply, "CONTENT").replaceAll("</?[pP]>", ""),
				"ReplayTime", s(reply, "ORDER_DATE"), "CostomerId", c.get("CostomerId"), "CreateTime", c.get("CreateTime"),
				"State", state, "TITLE", c.get("TITLE"), "OrderId", c.get("OrderId"));
	}

	/** The conversation: srows = the first question (text and pictures), rrows = all that followed. */
	private Map<String, Object> talk(String qid) {
		Map<String, Object> c = get("consults", "ID", qid);
		// the order detail's 聊天记录 opens the chat with the order's id
		if (c == null) c = get("consults", "OrderId", qid);
		List<Map<String, Object>> first = new ArrayList<>(), rest = new ArrayList<>();
		if (c != null) {
			Map<String, Object> u = get("users", "UserId", c.get("CostomerId"));
			for (Map<String, Object> x : where("messages", eq("QID", c.get("ID")))) {
				Map<String, Object> row = new LinkedHashMap<>(x);
				row.put("TITLE", c.get("TITLE"));
				row.put("DISEASE", c.get("TITLE"));
				row.put("CUSTOMER_NAME", s(u, "Name"));
				// SEX falls back to 1 when the consult's user is missing.
				row.put("SEX", u == null ? 1 : u.get("Sex"));
				(num(x.get("First")) == 1 ? first : rest).add(row);
			}
		}
		// With no consult the reply says success false, and both lists are empty.
		return m("success", c != null, "srows", first, "rrows", rest);
	}

	private Map<String, Object> ask(String qid, String text, String file, boolean first) {
		String id = nid();
		// Each message is its own QUID, and its text is wrapped in a paragraph.
		return add("messages", m("ID", id, "QID", qid, "QUID", id, "QUS", "<p>" + text + "</p>", "FILE_NAME", file,
				"ORDER_DATE", now(), "First", first ? 1 : 0));
	}

	private Map<String, Object> consult(String id, String uid) {
		// Looks the consult up by order id first, then by consult id. An empty uid skips the owner
		// check, and an unpaid consult is refused.
		Map<String, Object> c = get("consults", "OrderId", id);
		if (c == null) c = need("consults", "ID", id, "咨询");
		if (!uid.isEmpty() && !s(c, "CostomerId").equals(uid)) throw new Fail("咨询不存在");
		if (num(c.get("Paid")) == 0) throw new Fail("咨询尚未付款");
		return c;
	}

	/** The latest instant-video treatment of a patient with a doctor. */
	private Map<String, Object> treatment(String uid, String did) {
		Map<String, Object> last = null;
		// Goes through the whole table and keeps the last match, which is the most recently added
		// one.
		for (Map<String, Object> x : t("treatments")) if (s(x, "userid").equals(uid) && s(x, "doctor_id").equals(did)) last = x;
		return last;
	}

	private Map<String, Object> newTreatment(String uid, String did, Req r) {
		// A new treatment starts at status 0, TAG 0.0 and not registered.
		return add("treatments", m("tid", nid(), "userid", uid, "doctor_id", did, "status", 0, "TAG", 0.0,
				"Infos", r.o("Infos"), "qid", r.o("qid"), "info", r.o("info"), "Registered", 0, "CREATE_DATE", now()));
	}

	private void questions() {
		// Only consults with a reply, newest reply first.
		on("QuestionReplay_GetMyQuestionReplayList", r -> rows(page(newest(where("consults", eq("DoctorId", r.s("ID"))).stream()
				.map(this::consultRow).filter(c -> !s(c, "RContent").isEmpty()).collect(Collectors.toList()), "ReplayTime"), r)));
		on("QuestionReplay_GetMyQuestionList", r -> rows(page(newest(where("consults", eq("CostomerId", r.s("ID"))
				.and(c -> num(c.get("Paid")) == 1)), "CreateTime").stream().map(this::consultRow).collect(Collectors.toList()), r)));
		on("QuestionReplay_GetMyQuestionInfo", r -> {
			String id = r.s("order_id");
			Map<String, Object> c = get("consults", "ID", id);
			if (c == null) c = need("consults", "OrderId", id, "咨询");
			// An empty ID skips the owner check.
			if (!s(c, "CostomerId").equals(r.o("ID")) && !r.o("ID").isEmpty()) throw new Fail("咨询不存在");
			return rows(List.of(consultRow(c)));
		});
		on("QuestionReplay_ReSubmitQuestion", r -> {
			Map<String, Object> c = consult(r.s("CID"), r.s("UID"));
			if (r.s("CONTENT").trim().isEmpty()) throw new Fail("内容不能为空");
			ask(s(c, "ID"), r.s("CONTENT"), "", false);
			return m("success", true, "data", "1", "msg", "");
		});
		on("QuestionReplay_GetDiseaseQuestionList", r -> {
			String q = r.o("Name");
			List<Map<String, Object>> all = where("consults", c -> num(c.get("Paid")) == 1).stream().map(this::consultRow)
					.filter(c -> !s(c, "RContent").isEmpty()).collect(Collectors.toList());
			List<Map<String, Object>> hit = all.stream().filter(c -> s(c, "TITLE").contains(q) || s(c, "QContent").contains(q))
					.collect(Collectors.toList());
			// An empty Name lists every answered consult; otherwise the name is matched against
			// title or question text.
			return rows(page(newest(new ArrayList<>(q.isEmpty() ? all : hit), "ReplayTime"), r));
		});
		on("Doctor_APPGetQusInfo", r -> talk(r.s("qid")));
		on("Patient_AppReAsking", r -> {
			Map<String, Object> c = consult(r.s("consult_id"), r.o("customer_id"));
			if (r.s("info").trim().isEmpty()) throw new Fail("内容不能为空");
			ask(s(c, "ID"), r.s("info"), "", false);
			// The reply is the whole conversation, as Doctor_APPGetQusInfo returns it.
			return talk(s(c, "ID"));
		});
		on("AppFileUploads2", r -> {
			Map<String, Object> c = consult(r.s("consult_id"), r.o("customer_id"));
			List<String> pics = save(r, s(c, "ID"));
			if (pics.isEmpty()) throw new Fail("没有图片");
			// One message per picture, each carrying the same info text.
			for (String p : pics) ask(s(c, "ID"), r.o("info"), p, false);
			return m("success", true, "data", true, "msg", "");
		});
		// For TextChatActivity: a new text/picture consultation, unpaid until PatientPlatform_APPOrderFinshPay
		on("QuestionReplay_SubmitQuestion", r -> {
			String uid = r.s("UID");
			user(uid);
			Map<String, Object> d = doc(need("doctors", "Id", r.s("DID"), "医生"), uid);
			if (num(d.get("PERMISSION_TEXT")) != 1) throw new Fail("该医生未开通图文问诊");
			String text = r.s("CONTENT");
			if (text.trim().isEmpty()) throw new Fail("请填写病情描述");
			// Takes the order id from ID or orderID, else makes a new one; it must not clash with
			// an existing order.
			String oid = r.o("ID", "orderID").isEmpty() ? nid() : r.o("ID", "orderID");
			if (get("orders", "ID", oid) != null) throw new Fail("订单已存在");
			Object price = r.o("PRICE", "price").isEmpty() ? d.get("PriceImageText") : r.o("PRICE", "price");
			String cid = nid();
			add("consults", m("ID", cid, "DoctorId", d.get("Id"), "CostomerId", uid, "TITLE", r.o("TITLE"), "CreateTime", now(),
					"Paid", 0, "OrderId", oid));
			List<String> pics = save(r, cid);
			// The first picture goes with the text; any further pictures become their own
			// first-question messages.
			ask(cid, text, pics.isEmpty() ? "" : pics.get(0), true);
			for (int i = 1; i < pics.size(); i++) ask(cid, "", pics.get(i), true);
			order(oid, "text", uid, d, r.o("TITLE"), text, "图文问诊", price, "", "");
			// cid comes from nid(), so it always parses as a long.
			return m("success", true, "msg", "", "data", Long.parseLong(cid), "Id", oid, "ConsultId", cid);
		});
		// Doctor side (no doctor app here): answer a consultation
		on("DoctorSide_ReplyQuestion", r -> {
			Map<String, Object> c = consult(r.s("consult_id"), "");
			List<Map<String, Object>> asked = where("messages", eq("QID", c.get("ID")).and(x -> x.get("QUS") != null));
			// The reply's QUID points at the latest message that has question text, or "" when
			// there is none.
			add("messages", m("ID", nid(), "QID", c.get("ID"), "QUID", asked.isEmpty() ? "" : s(asked.get(asked.size() - 1), "QUID"),
					"CONTENT", "<p>" + r.s("CONTENT") + "</p>", "FILE_NAME", "", "ORDER_DATE", now(), "First", 0));
			return m("success", true, "data", true);
		});
		on("PatientPlatform_APPWritetreatment", r -> {
			String uid = r.s("cid");
			user(uid);
			Map<String, Object> d = need("doctors", "Id", r.s("did"), "医生");
			if (num(d.get("PERMISSION_VIDEO")) != 1) throw new Fail("该医生未开通视频问诊");
			return m("success", true, "msg", "", "tid", newTreatment(uid, s(d, "Id"), r).get("tid"));
		});
		on("PatientPlatform_AppPatientRegister", r -> {
			String uid = r.s("userid");
			user(uid);
			Map<String, Object> d = need("doctors", "Id", r.s("did"), "医生");
			if (num(d.get("Online")) == 0) throw new Fail("当前医生离线");
			Map<String, Object> x = treatment(uid, s(d, "Id"));
			// An existing treatment is reused while it is unregistered or in status 2, 3 or 4. For
			// example one that finished at status 0 after registering is replaced by a new
			// treatment.
			boolean open = x != null && (num(x.get("Registered")) == 0 || List.of(2, 3, 4).contains(num(x.get("status"))));
			if (!open) x = newTreatment(uid, s(d, "Id"), r);
			// Registering puts the treatment at status 4, waiting for the doctor.
			if (num(x.get("Registered")) == 0) {
				x.put("Registered", 1);
				x.put("status", 4);
				x.put("UPDATE_TIME", now());
			}
			return m("success", true, "msg", "", "tid", x.get("tid"));
		});
		on("UserLife_APPPatientOnLine2", r -> {
			String uid = r.s("userid"), did = r.s("doctor_id");
			Map<String, Object> x = treatment(uid, did);
			List<Map<String, Object>> queue = where("treatments", eq("doctor_id", did).and(q -> num(q.get("status")) == 3));
			// The queue holds paid treatments (status 3), in payment order by PaidAt, which
			// payment takes from seq.
			queue.sort(Comparator.comparingLong(q -> Long.parseLong(s(q, "PaidAt"))));
			List<Map<String, Object>> line = queue.stream().map(q -> m("ID", q.get("tid"), "CUSTOMER_ID", q.get("userid"))).collect(Collectors.toList());
			// A patient without a registered treatment gets status 0, no rows, and the queue.
			if (x == null || num(x.get("Registered")) == 0)
				return m("isok", true, "amsg", "", "status", 0, "TAG", 0.0, "rows", List.of(), "line", line);
			int st = num(x.get("status"));
			// Once the doctor has accepted, the order id replaces the treatment id.
			Object id = x.get("OrderId") != null ? x.get("OrderId") : x.get("tid");
			return m("isok", true, "amsg", "", "status", st, "TAG", x.get("TAG"),
					"rows", List.of(4, 10, 11).contains(st) ? List.of() : List.of(m("ID", id)), "line", line);
		});
		// Doctor side (no doctor app here): status 2 accept (creates the order), 1 decline, 0 finish, 10/11 time-outs; TAG 1.0 = calling
		on("DoctorSide_SetTreatment", r -> {
			// Given a tid, it looks the treatment up directly; otherwise it takes the pair's
			// latest treatment.
			Map<String, Object> x = r.o("tid").isEmpty() ? treatment(r.s("userid"), r.s("doctor_id")) : get("treatments", "tid", r.o("tid"));
			if (x == null) throw new Fail("诊疗不存在");
			if (!r.o("status").isEmpty()) {
				int st = r.i("status", 0);
				// Status 3 comes only from payment; the doctor side can set it only when it is
				// already 3.
				if (st == 3 && num(x.get("status")) != 3) throw new Fail("患者尚未缴费");
				// Accepting creates the video order once, priced at the doctor's PriceVideo;
				// accepting again reuses it.
				if (st == 2 && x.get("OrderId") == null) {
					Map<String, Object> d = doc(need("doctors", "Id", x.get("doctor_id"), "医生"), "");
					String oid = nid();
					x.put("OrderId", oid);
					order(oid, "video", s(x, "userid"), d, s(x, "info"), s(x, "info"), "即时视频", d.get("PriceVideo"), x.get("tid"), x.get("Infos"));
				}
				x.put("status", st);
			}
			// TAG is stored as a double.
			if (!r.o("TAG").isEmpty()) x.put("TAG", Double.parseDouble(r.o("TAG")));
			return m("success", true, "tid", x.get("tid"), "status", x.get("status"), "TAG", x.get("TAG"), "ID", x.get("OrderId"));
		});
	}

	// ---------------------------------------------------------------- follow-up, prescriptions, records

	private Map<String, Object> prescription(Map<String, Object> p) {
		String id = s(p, "Id");
		// A missing prescription gives success false with three empty lists. s(null) makes the id
		// "", so no lookup is needed for it.
		return m("success", p != null, "prescriptionInfo", p == null ? List.of() : List.of(p),
				"drugList", p == null ? List.of() : where("rxdrugs", eq("PRESCRIPTION_ID", id)),
				"dictList", p == null ? List.of() : where("advice", eq("PRESCRIPTION_ID", id)));
	}

	private void records() {
		// Follow-ups are filtered by customer and stype, newest first by CRATE_DATE, the key as
		// stored.
		on("OpinionPrescription_GetFollowList", r -> rows(page(newest(where("trackings", eq("CUSTOMERID", r.s("customer_id"))
				.and(eq("stype", r.s("stype")))), "CRATE_DATE"), r)));
		on("OpinionPrescription_WriteFollowList", r -> {
			Map<String, Object> x = need("trackings", "TRACKLOGID", r.s("track_id"), "随访");
			if (r.s("feedback").trim().isEmpty()) throw new Fail("内容不能为空");
			x.put("TRACERTRESULT", r.s("feedback"));
			x.put("STATUS", 1);
			x.put("FEEDBACK_TIME", now());
			return m("success", true, "msg", "保存成功");
		});
		on("User_GetDiagnosisAndPrescriptionByPrescriptionID", r -> prescription(get("prescriptions", "Id", r.s("ID"))));
		on("user_GetDiagnosisAndPrescription", r -> {
			String oid = r.s("ID"), pid = r.o("PATIENTID");
			Map<String, Object> m = prescription(get("prescriptions", "O_ID", oid));
			// Files linked to the order, plus, when PATIENTID is given, those linked to that
			// record.
			m.put("fileList", where("files", f -> s(f, "belong_id").equals(oid) || (!pid.isEmpty() && s(f, "belong_id").equals(pid))));
			return m;
		});
		on("OpinionPrescription_GetPrescriptionList", r -> rows(page(newest(where("prescriptions", eq("CustomerId", r.s("customer_id"))), "CrateDate")
				.stream().map(p -> m("ID", p.get("Id"), "CONSULT_ID", p.get("ConsultId"), "TYPE", p.get("DType"), "CRATE_DATE", p.get("CrateDate"),
						"CONTENT", p.get("Content"), "TENTATIVE_DIAGNOSIS", p.get("TentativeDiagnosis"), "DOCTOR_ID", p.get("DOCTOR_ID"),
						"CUSTOMER_ID", p.get("CustomerId"), "O_ID", p.get("O_ID"), "ILLNESS", p.get("ILLNESS"), "CLASSTYPE", p.get("CLASSTYPE"),
						"ASUGGESTS", p.get("ASUGGESTS"), "TRACKENDTIME", p.get("TRACKENDTIME"), "TACKTERM", p.get("TACKTERM"),
						"DOCTOR_NAME", p.get("DoctorName"))).collect(Collectors.toList()), r)));
		on("Patient_AppGetPatientsList", r -> {
			// A missing dossierType means "0".
			String type = r.o("dossierType").isEmpty() ? "0" : r.o("dossierType");
			return rows(page(newest(where("dossiers", eq("CUSTOMER_ID", r.s("cid")).and(eq("dossierType", type))), "UPDATETIME"), r));
		});
		// files stay server side: the client can't re-send rows it did not pick itself
		on("Patient_AppReadPatient", r -> m("success", true, "rows", List.of(need("dossiers", "ID", r.s("pid"), "病历")), "files", List.of()));
		on("AppDossierFileUploads", r -> {
			String uid = r.s("cid");
			user(uid);
			String id = r.o("id");
			// A given id must be an existing record. An empty id creates a new one, whose id is
			// assigned below.
			Map<String, Object> x = id.isEmpty() ? null : need("dossiers", "ID", id, "病历");
			if (r.o("title").trim().isEmpty()) throw new Fail("请填写标题");
			// id is reassigned here, so the uploads and the booking update below use the new
			// record's id.
			if (x == null) x = add("dossiers", m("ID", id = nid(), "CUSTOMER_ID", uid, "CREATE_DATE", now(), "PATIENTS_TYPE", 1,
					"dossierType", r.o("dossierType").isEmpty() ? "0" : r.o("dossierType")));
			x.put("UPDATETIME", now());
			x.put("TITLE", r.o("title"));
			x.put("SELF_DESCRIPTION", r.o("info"));
			x.put("CUSTOMER_NAME", r.o("name"));
			x.put("SEX", r.i("sex", 1));
			x.put("AGE", r.i("age", 0));
			x.put("BRITH_DATE", r.o("birthday"));
			save(r, id);
			// a booking sent back to revise this record goes back to review
			for (Map<String, Object> b : where("bookings", eq("patientID", id)))
				if (num(b.get("State")) == 0 || num(b.get("State")) == -1) b.put("State", 2);
			// The record id must parse as a long, as ids from nid() do.
			return m("success", true, "data", Long.parseLong(id), "msg", "保存成功");
		});
	}

	// ---------------------------------------------------------------- orders, payment, ratings, to-do list

	private Map<String, Object> order(String id, String kind, String uid, Map<String, Object> d, Object disease, Object desc,
			String type, Object price, Object videoId, Object patientsId) {
		// Every order starts unpaid (PAID 0) and not yet rated (IS_FEEDBACK 0.0).
		return add("orders", m("ID", id, "KIND", kind, "DOCTOR_ID", d.get("Id"), "DOCTOR_NAME", d.get("RealName"), "CUSTOMER_ID", uid,
				"CUSTOMER_NAME", s(get("users", "UserId", uid), "Name"), "ORDER_DATE", now(), "UPDATE_TIME", now(),
				"DISEASE", disease, "DESCRIPTION", desc, "ORDER_TYPE", type, "IS_FEEDBACK", 0.0, "VIDEO_ORDER_ID", videoId,
				"PATIENTS_ID", patientsId, "PRICE", price, "PAID", 0));
	}

	private static List<Object> todo(Object... values) {
		return Arrays.asList(values);
	}

	private static boolean wants(String type, String code) {
		// An empty type or "0" selects everything. Otherwise 1 means video bookings, 2 consults, 3
		// video orders, 4 face-to-face bookings and 5 followed doctors.
		return type.isEmpty() || type.equals("0") || type.equals(code);
	}

	private void orders() {
		on("PatientPlatform_APPOrderFinshPay", r -> {
			Map<String, Object> o = need("orders", "ID", r.s("ord"), "订单");
			Map<String, Object> u = user(r.s("userID"));
			if (!s(o, "CUSTOMER_ID").equals(s(u, "UserId"))) throw new Fail("订单不存在");
			if (num(o.get("PAID")) == 1) throw new Fail("订单已支付");
			// An empty dbalanceToPay pays 0 from the balance, and balance must hold a number. For
			// example balance "30.00" with pay "12.5" leaves "17.50".
			BigDecimal pay = new BigDecimal(r.o("dbalanceToPay").isEmpty() ? "0" : r.o("dbalanceToPay")), balance = new BigDecimal(s(u, "balance"));
			// The amount must be between 0 and the balance; otherwise nothing changes.
			if (pay.signum() < 0 || pay.compareTo(balance) > 0) throw new Fail("余额不足");
			switch (s(o, "KIND")) {
				case "sub", "suboff" -> {
					Map<String, Object> b = need("bookings", "Id", o.get("ID"), "预约");
					// Bookings at State 4 or higher, or at -2, cannot be paid.
					if (num(b.get("State")) >= 4 || num(b.get("State")) == -2) throw new Fail("该预约不能支付");
					b.put("State", 4);
				}
				case "preSubOn", "preSubOff" -> {
					Map<String, Object> p = need("presubs", "ID", o.get("ID"), "预约");
					// Only a pre-appointment the doctor has confirmed (STATE 2) can be paid.
					if (num(p.get("STATE")) != 2) throw new Fail("医生尚未确认预约时间");
					p.put("STATE", 3);
					p.put("STATE_NAME", "已支付");
				}
				case "video" -> {
					Map<String, Object> x = need("treatments", "OrderId", o.get("ID"), "诊疗");
					if (num(x.get("status")) != 2) throw new Fail("医生尚未确认");
					x.put("status", 3);
					x.put("TAG", 0.0);
					// PaidAt takes the next seq value, so the waiting queue follows payment order.
					x.put("PaidAt", ++seq);
				}
				case "text" -> need("consults", "OrderId", o.get("ID"), "咨询").put("Paid", 1);
				// Any other kind fails before the balance or the order changes.
				default -> throw new Fail("订单不能支付");
			}
			// The balance changes only after the kind-specific step has passed its checks.
			u.put("balance", balance.subtract(pay).setScale(2, RoundingMode.HALF_UP).toPlainString());
			o.put("PAID", 1);
			o.put("UPDATE_TIME", now());
			// TOTAL_FEE is taken from the request as given, while BALANCE_FEE is the amount paid
			// from the balance.
			add("payments", m("ID", nid(), "WX_ID", "", "TOTAL_FEE", r.o("price"), "BALANCE_FEE", pay.toPlainString(), "WAY", r.i("way", 0),
					"ORDER_TYPE", o.get("KIND"), "ORDER_ID", o.get("ID"), "ORDER_STATUS", 1, "CREATE_DATE", now()));
			return m("success", true, "msg", "支付成功", "balance", u.get("balance"));
		});
		on("user_GetAllOrderList", r -> rows(page(newest(where("orders", eq("CUSTOMER_ID", r.s("ID"))), "ORDER_DATE"), r)));
		on("user_GetOnlineOrderList", r -> rows(page(newest(where("orders", eq("CUSTOMER_ID", r.s("ID")).and(eq("KIND", "video"))), "UPDATE_TIME")
				.stream().map(o -> m("ID", o.get("ID"), "DOCTOR_ID", o.get("DOCTOR_ID"), "CUSTOMER_ID", o.get("CUSTOMER_ID"),
						"DOCTOR_NAME", o.get("DOCTOR_NAME"), "UPDATE_TIME", o.get("UPDATE_TIME"),
						"STATUS1", num(o.get("PAID")) == 1 ? "已付款" : "未付款", "STATUS2", num(o.get("PAID")) == 1 ? 0.0 : 1.0,
						"PRICE", o.get("PRICE"))).collect(Collectors.toList()), r)));
		on("user_GetColonoscopyOrderList", r -> rows(page(newest(where("colonoscopy", eq("CUSTOMER_ID", r.s("ID"))), "CREATE_TIME"), r)));
		on("user_SaveScore", r -> {
			Map<String, Object> u = user(r.s("userID"));
			// consultId is optional; an order that has already been rated cannot be rated again.
			Map<String, Object> o = r.o("consultId").isEmpty() ? null : need("orders", "ID", r.o("consultId"), "订单");
			if (o != null && num(o.get("IS_FEEDBACK")) == 1) throw new Fail("已评价");
			// Without doctorId the order's doctor is used; with neither given, the lookup fails.
			Map<String, Object> d = need("doctors", "Id", r.o("doctorId").isEmpty() ? s(o, "DOCTOR_ID") : r.o("doctorId"), "医生");
			int grade = r.i("grade", 0);
			// The grade runs from 1 to 10 and is stored halved, so 7 is stored as 3.5.
			if (grade < 1 || grade > 10) throw new Fail("请选择评分");
			add("comments", m("Id", nid(), "DoctorId", d.get("Id"), "DoctorName", d.get("RealName"), "Disease", s(o, "DISEASE"),
					"RealName", u.get("Name"), "Type", 1, "Ways", o == null ? "" : o.get("ORDER_TYPE"), "CustomerId", u.get("UserId"),
					"Details", r.o("detail"), "Grade", grade / 2.0, "CreateDate", now(), "CommentLabel", "", "ConsultId", s(o, "ID")));
			if (o != null) o.put("IS_FEEDBACK", 1.0);
			return m("success", true, "s", true, "msg", "保存成功");
		});
		on("User_GetAttentionList", r -> {
			String uid = r.s("ID"), type = r.o("type");
			List<List<Object>> l = new ArrayList<>();
			for (Map<String, Object> b : where("bookings", eq("CostomerId", uid))) {
				boolean online = s(b, "Types").equals("sub");
				if (!wants(type, online ? "1" : "4")) continue;
				int st = num(b.get("State"));
				// Label by State: 4 means paid and waiting, -2 timed out, below 4 unpaid, above 4
				// done.
				String s1 = st == 4 ? "付款完成，待诊疗" : st == -2 ? "支付超时" : st < 4 ? (online ? "未付款" : "待支付") : "已完成";
				// 0.0 marks a booking as over: seen, timed out, or past its day.
				boolean over = st >= 5 || st == -2 || num(bookingRow(b).get("Today")) == 1;
				l.add(todo(b.get("Id"), uid, b.get("DoctorName"), b.get("Sex"), b.get("Age"), b.get("DoctorId"), b.get("CreateTime"),
						b.get("Disease"), b.get("Content"), online ? "在线预约" : "线下上门", s1, over ? 0.0 : 1.0, b.get("WorkDate"),
						b.get("StartTime"), b.get("EndTime"), "预约时间：" + s(b, "WorkDate") + " " + s(b, "Stime"),
						"<p>" + s(b, "Disease") + "</p>", b.get("Way"), "", b.get("Price")));
			}
			if (wants(type, "2")) for (Map<String, Object> c : where("consults", eq("CostomerId", uid).and(c -> num(c.get("Paid")) == 1))) {
				Map<String, Object> row = consultRow(c);
				// A consult created more than two days ago counts as old (0.0).
				boolean old = s(c, "CreateTime").compareTo(date(-2, true)) < 0;
				l.add(todo(c.get("ID"), uid, row.get("Doctor"), "", "", row.get("DoctorId"), c.get("CreateTime"), c.get("TITLE"),
						row.get("QContent"), "图文咨询", num(row.get("State")) == 2 ? "已回复" : "待回复", old ? 0.0 : 1.0, "", "", "",
						"咨询疾病：" + s(c, "TITLE"), "<p>" + s(row, "QContent") + "</p>", "", "", s(get("orders", "ID", c.get("OrderId")), "PRICE")));
			}
			if (wants(type, "3")) for (Map<String, Object> o : where("orders", eq("CUSTOMER_ID", uid).and(eq("KIND", "video")))) {
				// Video orders stay open (1.0) until they are paid.
				boolean paid = num(o.get("PAID")) == 1;
				l.add(todo(o.get("ID"), uid, o.get("DOCTOR_NAME"), "", "", o.get("DOCTOR_ID"), o.get("UPDATE_TIME"), o.get("DISEASE"),
						o.get("DESCRIPTION"), "在线问诊", paid ? "已付款" : "未付款", paid ? 0.0 : 1.0, "", "", "",
						"视频诊疗费用：" + s(o, "PRICE") + "元", "<p>" + s(o, "DESCRIPTION") + "</p>", "", "", o.get("PRICE")));
			}
			if (wants(type, "5")) for (Map<String, Object> f : where("focus", eq("UID", uid))) {
				Map<String, Object> d = get("doctors", "Id", f.get("DID"));
				if (d == null) continue;
				// doc() supplies the hospital and department names for the place field.
				d = doc(d, uid);
				l.add(todo(d.get("Id"), uid, d.get("RealName"), "", "", d.get("Id"), f.get("CREATE_DATE"), "", d.get("Advantage"),
						"关注的医生", "", 1.0, "", "", "", s(d, "HospitalName") + " " + s(d, "DepartmentName"),
						"<p>" + s(d, "Advantage") + "</p>", "", "", d.get("PriceImageText")));
			}
			List<Map<String, Object>> out = new ArrayList<>();
			for (List<Object> v : l) {
				Map<String, Object> row = new LinkedHashMap<>();
				// Values are placed by position, so UPDATE_TIME receives each list's seventh
				// value: the creation time for bookings, consults and follows, and UPDATE_TIME for
				// orders.
				for (int i = 0; i < TODO.length; i++) row.put(TODO[i], v.get(i));
				out.add(row);
			}
			// All kinds are merged and sorted newest first by that time, then paged.
			return rows(page(newest(out, "UPDATE_TIME"), r));
		});
	}
}
