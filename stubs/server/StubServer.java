// Stand-in for the app's backend, which cannot be had here: the JSON API on server.example
// (api/news_api.php, member.php, notice.php, meeting.php, commonweal.php, commonwealZT.php), the
// pages and form posts on app.example, app-server.example, news.example, qqxhb.example,
// meeting.example and notices.example, the images on images.example, the update files on
// update.example, and the map service's reverse geocoder (api.map.baidu.com/geocoder).
// stubs/hosts points every one of these names at 127.0.0.1, where this one server listens on
// port 80 and routes by path and op. It answers the same on port 443 over TLS, with the self-made
// certificate in tls.p12 beside this file (password "stubserver"; the tests trust it). Its data
// lives in memory, loaded at start from seed.txt beside this file. Run from the project root:
// java stubs/server/StubServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final List<Map<String, Object>> types = new ArrayList<>(), news = new ArrayList<>(),
			comments = new ArrayList<>(), members = new ArrayList<>(), notices = new ArrayList<>(),
			meetings = new ArrayList<>(), helps = new ArrayList<>(), praises = new ArrayList<>(),
			cities = new ArrayList<>();
	static final List<String> tags = new ArrayList<>();
	static final Map<String, byte[]> pics = new HashMap<>(), images = new HashMap<>();
	static final String IMG = "http://images.example/img/", PIC = "http://images.example/pic/",
			VIEW = "http://app.example/api/news_view.php?ID=", JSON = "application/json; charset=utf-8";
	static final String[] PLATFORMS = { "qq", "sina", "tencent_wb" };
	static String adurl = "", version = "";
	static int tagTurn;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		for (String line : Files.readAllLines(Path.of(args.length > 0 ? args[0] : "stubs/server/seed.txt"))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				seed(line.split("\\|", -1));
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(Files.newInputStream(Path.of("stubs/server/tls.p12")), "stubserver".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "stubserver".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", StubServer::handle);
		secure.start();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		System.out.println("StubServer: 127.0.0.1:80, " + news.size() + " articles, " + members.size() + " members");
	}

	// ======================seed=============================

	static void seed(String[] f) {
		switch (f[0]) {
		case "tag":
			tags.add(f[1]);
			break;
		case "ad":
			adurl = f[1];
			break;
		case "version":
			version = f[1];
			break;
		case "type":
			types.add(m("ID", f[1], "TypeName", f[2], "ShowType", num(f[3])));
			for (int k = 1, n = num(f[4]); k <= n; k++) {
				int id = news.size() + 1;
				boolean gallery = "2".equals(f[3]) || k % 5 == 2;
				String tag = gallery ? "" : tags.get(tagTurn++ % tags.size());
				boolean topic = !gallery && k % 10 == 0;
				int w = gallery ? 200 : 160, h = gallery ? 150 + k % 4 * 50 : 120;
				List<String> imgs = new ArrayList<>(), texts = new ArrayList<>();
				for (int i = 1; gallery && i <= 3; i++) {
					imgs.add(IMG + "n" + id + "g" + i + "_480x360.png");
					texts.add(f[2] + "图集" + k + "：第" + i + "张");
				}
				news.add(m("ID", "" + id, "Title", f[2] + "新闻" + k, "STitle", f[2] + "新闻" + k + "的导读",
						"LitPic", IMG + "n" + id + "_" + w + "x" + h + ".png", "LitPic_Width", w, "LitPic_Height", h,
						"Att", tag, "IsImg", gallery ? 1 : 0, "ImgList", imgs, "TextList", texts, "IsZT", topic ? 1 : 0,
						"ZTName", topic ? tag : "", "TypeID", f[1], "Tag", tag));
			}
			break;
		case "member":
			Map<String, Object> u = m("ID", num(f[1]), "kindtype", num(f[2]), "email", f[3], "name", f[4],
					"nickname", f[5], "password", f[6], "avatar", IMG + "avatar" + f[1] + "_64x64.png");
			if (f[7].contains(":")) {
				u.put(f[7].split(":")[0], f[7].split(":")[1]);
			}
			members.add(u);
			break;
		case "comment":
			for (int i = 1, n = num(f[3]); i <= n; i++) {
				comments.add(m("ID", "" + (comments.size() + 1), "ArtID", f[1], "MemberID", num(f[2]), "Place", f[4],
						"Content", f[5] + i, "IsName", 1, "Support", i % 3));
			}
			break;
		case "meeting":
			meetings.add(m("ID", f[1], "MeetingDate", f[2], "MeetingName", f[3], "place", f[4], "come", new HashSet<Integer>()));
			break;
		case "notice":
			for (int i = 1, n = num(f[1]); i <= n; i++) {
				Set<Integer> to = new HashSet<>();
				for (String id : f[4].split(",")) {
					to.add(num(id));
				}
				notices.add(m("ID", "" + (notices.size() + 1), "AddTime",
						LocalDate.parse("2014-" + f[2]).minusDays(n - i).format(DateTimeFormatter.ofPattern("MM-dd")),
						"Title", n > 1 ? f[3] + "（" + i + "）" : f[3], "text", f[5], "to", to, "read", new HashSet<Integer>()));
			}
			break;
		case "help":
			for (int i = 1, n = num(f[2]); i <= n; i++) {
				int id = helps.size() + 1;
				helps.add(m("id", "" + id, "MemberID", num(f[1]), "pic", IMG + "h" + id + "_160x120.png",
						"pics", List.of(IMG + "h" + id + "_160x120.png"), "addtime", time(n - i), "info", f[3] + i, "status", f[4]));
			}
			break;
		case "praise":
			for (int i = 1, n = num(f[1]); i <= n; i++) {
				int id = praises.size() + 1;
				praises.add(m("id", "" + id, "name", f[2], "phone", f[3], "address", f[4], "identification", "",
						"info", f[5] + i, "uploadfile", "zt" + id + "_240x180.png", "files", List.of("zt" + id + "_240x180.png"), "addtime", time(n - i),
						"zanSum", num(f[6]), "zans", new HashSet<String>()));
			}
			break;
		case "city":
			cities.add(m("province", f[1], "city", f[2], "lat", Double.parseDouble(f[3]), "lng", Double.parseDouble(f[4])));
			break;
		}
	}

	// ======================routing=============================

	static void handle(HttpExchange x) throws IOException {
		try {
			Map<String, String> q = form(x.getRequestURI().getRawQuery(), new HashMap<>());
			if ("POST".equals(x.getRequestMethod())) {
				form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), q);
			}
			String path = x.getRequestURI().getPath(), op = q.getOrDefault("op", "");
			switch (path) {
			case "/api/news_api.php":
				json(x, news(op, q));
				return;
			case "/api/member.php":
				json(x, member(op, q));
				return;
			case "/api/notice.php":
				if ("info".equals(op)) {
					Map<String, Object> n = find(notices, "ID", q.get("ID"));
					html(x, n == null ? null : page(n.get("Title"), p(n.get("AddTime")) + p(n.get("text"))));
				} else {
					json(x, notice(op, q));
				}
				return;
			case "/api/meeting.php":
				if ("info".equals(op)) {
					Map<String, Object> e = find(meetings, "ID", q.get("ID"));
					html(x, e == null ? null : page(e.get("MeetingName"), p("日期：" + e.get("MeetingDate"))
							+ p("地点：" + e.get("place")) + p("已签到：" + ((Set<?>) e.get("come")).size() + "人")));
				} else {
					json(x, meeting(op, q));
				}
				return;
			case "/api/commonweal.php":
				json(x, commonweal(op, q));
				return;
			case "/api/commonwealZT.php":
				json(x, commonwealZT(op, q));
				return;
			case "/api/news_view.php":
				html(x, newsView(find(news, "ID", q.get("ID"))));
				return;
			case "/api/commonweal_view.php":
				Map<String, Object> c = find(helps, "id", q.get("ID"));
				String imgs = "";
				for (Object img : c == null ? List.of() : (List<?>) c.get("pics")) {
					imgs += "<p><img src=\"" + img + "\" width=\"100%\"></p>";
				}
				html(x, c == null ? null : page("求助", p(c.get("info")) + p(c.get("addtime")) + imgs));
				return;
			case "/api/commonwealZT_view.php":
				Map<String, Object> z = find(praises, "id", q.get("ID"));
				imgs = "";
				for (Object file : z == null ? List.of() : (List<?>) z.get("files")) {
					imgs += "<p><img src=\"" + PIC + file + "\" width=\"100%\"></p>";
				}
				html(x, z == null ? null : page(z.get("name"), p(z.get("info")) + p(z.get("addtime") + "　" + z.get("zanSum") + "赞") + imgs));
				return;
			case "/api/reg.php":
				html(x, reg(x.getRequestMethod(), q));
				return;
			case "/version.json":
				send(x, 200, "text/plain; charset=utf-8", version.getBytes(StandardCharsets.UTF_8));
				return;
			case "/qqxhb.apk":
				send(x, 200, "application/vnd.android.package-archive",
						"StubServer: no release build of the app here".getBytes(StandardCharsets.UTF_8));
				return;
			case "/geocoder":
				send(x, 200, JSON, js(geocoder(q.getOrDefault("location", ""))).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/pic/") && pics.containsKey(path.substring(5))) {
				byte[] b = pics.get(path.substring(5));
				send(x, 200, b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
			} else if (path.startsWith("/img/") || path.startsWith("/pic/") || path.startsWith("/images/")) {
				send(x, 200, "image/png", png(path));
			} else {
				send(x, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ======================news_api.php=============================

	static Object news(String op, Map<String, String> q) {
		switch (op) {
		case "newstype":
			return pickAll(types, "ID", "TypeName", "ShowType");
		case "taglist":
			List<Object> tagList = new ArrayList<>();
			for (String t : tags) {
				tagList.add(m("Tag", t));
			}
			return m("List", tagList, "Adurl", adurl);
		case "list": {
			String type = q.get("NewsTypeID"), tag = q.get("Tag");
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> a : news) {
				if (type != null ? type.equals(a.get("TypeID")) : !"".equals(a.get("Tag")) && a.get("Tag").equals(tag)) {
					l.add(article(a, "ID", "Title", "STitle", "LitPic", "LitPic_Width", "LitPic_Height", "Comment",
							"Att", "IsImg", "ImgList", "TextList", "IsZT", "ZTName"));
				}
			}
			Map<String, Object> t = find(types, "ID", type);
			return page(l, q, t != null && t.get("ShowType").equals(2) ? 12 : 20);
		}
		case "info": {
			Map<String, Object> a = find(news, "ID", q.get("ID"));
			return a == null ? m("result", false, "msg", "文章不存在") : article(a, "ID", "Title", "STitle", "Comment");
		}
		case "commentlist": {
			String art = q.get("ArtID");
			List<Object> l = new ArrayList<>();
			int support = 0;
			for (int i = comments.size() - 1; i >= 0; i--) {
				Map<String, Object> c = comments.get(i);
				if (art != null && art.equals(c.get("ArtID"))) {
					support += (Integer) c.get("Support");
					l.add(pick(c, "ID", "Place", "Content", "Support", "IsName"));
				} else if (art == null && !"0".equals(q.get("MemberID")) && String.valueOf(c.get("MemberID")).equals(q.get("MemberID"))) {
					Map<String, Object> r = pick(c, "ID", "Content", "ArtID");
					r.put("ArtTitle", find(news, "ID", c.get("ArtID")).get("Title"));
					l.add(r);
				}
			}
			return art == null ? m("List", page(l, q, 20)) : m("Comment", "" + l.size(), "Support", "" + support, "List", page(l, q, 20));
		}
		case "comment": {
			Map<String, Object> a = find(news, "ID", q.get("ArtID"));
			String content = q.getOrDefault("Content", "").trim();
			if (a == null || content.isEmpty()) {
				return result(false, a == null ? "文章不存在" : "评论内容不能为空");
			}
			comments.add(m("ID", "" + (comments.size() + 1), "ArtID", a.get("ID"), "MemberID", num(q.get("MemberID")),
					"Place", q.getOrDefault("Place", "未知"), "Content", content, "IsName", num(q.get("IsName")), "Support", 0));
			return result(true, "评论成功");
		}
		case "support": {
			Map<String, Object> c = find(comments, "ID", q.get("ID"));
			if (c == null) {
				return result(false, "评论不存在");
			}
			c.put("Support", (Integer) c.get("Support") + 1);
			return result(true, "" + c.get("Support"));
		}
		}
		return result(false, "未知操作");
	}

	// Keys of an article, with its comment label counted from the stored comments.
	static Map<String, Object> article(Map<String, Object> a, String... keys) {
		Map<String, Object> r = pick(a, keys);
		if (r.containsKey("Comment")) {
			r.put("Comment", count(comments, "ArtID", a.get("ID")) + "评");
		}
		return r;
	}

	// ======================member.php=============================

	static Object member(String op, Map<String, String> q) {
		switch (op) {
		case "reg_password":
			String error = register(q.getOrDefault("email", "").trim(), q.getOrDefault("password", ""), q.getOrDefault("nickname", "").trim());
			return result(error == null, error == null ? "注册成功，请用邮箱或昵称登录" : error);
		case "login":
			if (q.containsKey("user")) {
				String user = q.get("user").trim(), password = q.getOrDefault("password", "");
				for (Map<String, Object> u : members) {
					if ((user.equalsIgnoreCase((String) u.get("email")) || user.equals(u.get("name")))
							&& !password.isEmpty() && password.equalsIgnoreCase((String) u.get("password"))) {
						return login(u);
					}
				}
				return result(false, "用户名或密码错误");
			}
			for (String platform : PLATFORMS) {
				String uid = q.getOrDefault(platform, "");
				if (!uid.isEmpty()) {
					Map<String, Object> u = find(members, platform, uid);
					if (u == null) {
						String nickname = q.getOrDefault("nickname", "").trim().isEmpty() ? platform + uid : q.get("nickname").trim();
						u = add("", "", nickname);
						u.put(platform, uid);
					}
					return login(u);
				}
			}
			return result(false, "登录信息不完整");
		case "list":
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> u : members) {
				if (!q.containsKey("KindType") || String.valueOf(u.get("kindtype")).equals(q.get("KindType"))) {
					l.add(m("ID", "" + u.get("ID"), "Name", u.get("name")));
				}
			}
			return l;
		}
		return result(false, "未知操作");
	}

	static Object login(Map<String, Object> u) {
		Map<String, Object> r = m("result", true, "msg", "登录成功");
		r.putAll(pick(u, "id", "name", "password", "avatar", "nickname", "email", "kindtype"));
		r.put("id", u.get("ID"));
		return List.of(r);
	}

	// Creates a member of kind 0; null on success, otherwise the reason it was refused.
	static String register(String email, String password, String nickname) {
		if (email.isEmpty() || password.isEmpty() || nickname.isEmpty()) {
			return "请填写邮箱、昵称和密码";
		}
		for (Map<String, Object> u : members) {
			if (email.equalsIgnoreCase((String) u.get("email"))) {
				return "该邮箱已被注册";
			}
		}
		add(email, password, nickname);
		return null;
	}

	static Map<String, Object> add(String email, String password, String nickname) {
		int id = 1;
		for (Map<String, Object> u : members) {
			id = Math.max(id, (Integer) u.get("ID") + 1);
		}
		Map<String, Object> u = m("ID", id, "kindtype", 0, "email", email, "name", nickname, "nickname", nickname,
				"password", password.toLowerCase(), "avatar", IMG + "avatar" + id + "_64x64.png");
		members.add(u);
		return u;
	}

	// The member of memberid when password is that member's stored md5 (members signed in through a
	// platform have none and pass with any value); null otherwise.
	static Map<String, Object> auth(Map<String, String> q) {
		Map<String, Object> u = find(members, "ID", q.get("memberid"));
		String password = u == null ? "" : (String) u.get("password");
		return u != null && (password.isEmpty() || password.equalsIgnoreCase(q.get("password"))) ? u : null;
	}

	// ======================notice.php, meeting.php=============================

	@SuppressWarnings("unchecked")
	static Object notice(String op, Map<String, String> q) {
		Map<String, Object> u = auth(q), n = find(notices, "ID", q.get("NoticeID"));
		switch (op) {
		case "list":
			List<Object> l = new ArrayList<>();
			for (int i = notices.size() - 1; u != null && i >= 0; i--) {
				Map<String, Object> r = notices.get(i);
				if (((Set<Integer>) r.get("to")).contains(u.get("ID"))) {
					l.add(m("ID", r.get("ID"), "AddTime", r.get("AddTime"), "Title", r.get("Title"),
							"IsRead", ((Set<Integer>) r.get("read")).contains(u.get("ID"))));
				}
			}
			return page(l, q, 10);
		case "read":
			if (u == null || n == null || !((Set<Integer>) n.get("to")).contains(u.get("ID"))) {
				return result(false, u == null ? "请先登录" : "没有这条通知");
			}
			((Set<Integer>) n.get("read")).add((Integer) u.get("ID"));
			return result(true, "已阅");
		case "fwd":
			if (u == null || n == null) {
				return result(false, u == null ? "请先登录" : "没有这条通知");
			}
			List<Integer> to = new ArrayList<>();
			for (String id : q.getOrDefault("MemberIDS", "").split("\\||%7[Cc]")) {
				if (find(members, "ID", id.trim()) == null) {
					return result(false, "没有编号为" + id + "的成员");
				}
				to.add(num(id.trim()));
			}
			((Set<Integer>) n.get("to")).addAll(to);
			return result(true, "已转发给" + to.size() + "人");
		}
		return result(false, "未知操作");
	}

	@SuppressWarnings("unchecked")
	static Object meeting(String op, Map<String, String> q) {
		switch (op) {
		case "list":
			Map<String, Object> u = auth(q);
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> e : meetings) {
				if (u != null) {
					l.add(m("ID", e.get("ID"), "MeetingDate", e.get("MeetingDate"), "MeetingName", e.get("MeetingName"),
							"isCome", ((Set<Integer>) e.get("come")).contains(u.get("ID"))));
				}
			}
			return page(l, q, 20);
		case "join":
			Map<String, Object> e = find(meetings, "ID", q.get("MeetingID")),
					who = q.containsKey("memberid") ? auth(q) : find(members, "ID", q.get("MemberID"));
			if (who == null || e == null) {
				return result(false, who == null ? "请先登录" : "没有这个会议");
			}
			return ((Set<Integer>) e.get("come")).add((Integer) who.get("ID")) ? result(true, "签到成功") : result(false, "您已签到");
		}
		return result(false, "未知操作");
	}

	// ======================commonweal.php, commonwealZT.php=============================

	static Object commonweal(String op, Map<String, String> q) {
		switch (op) {
		case "add":
			Map<String, Object> u = find(members, "ID", q.get("MemberID"));
			String info = q.getOrDefault("Info", "").trim();
			if (u == null || info.isEmpty()) {
				return result(false, u == null ? "请先登录" : "请填写求助内容");
			}
			int id = helps.size() + 1;
			List<String> saved = save(q.getOrDefault("Pic", ""), "h" + id);
			saved.replaceAll(name -> PIC + name);
			helps.add(m("id", "" + id, "MemberID", u.get("ID"), "pic", saved.isEmpty() ? "" : saved.get(0), "pics", saved,
					"addtime", time(0), "info", info, "status", "0"));
			return result(true, "发布成功，请等待帮助");
		case "list":
		case "mylist":
			List<Object> l = new ArrayList<>();
			for (int i = helps.size() - 1; i >= 0; i--) {
				Map<String, Object> h = helps.get(i);
				if (op.equals("list")) {
					l.add(pick(h, "id", "pic", "addtime", "info", "status"));
				} else if (String.valueOf(h.get("MemberID")).equals(q.get("memberid"))) {
					l.add(pick(h, "id", "pic", "addtime", "info"));
				}
			}
			return page(l, q, 20);
		}
		return result(false, "未知操作");
	}

	@SuppressWarnings("unchecked")
	static Object commonwealZT(String op, Map<String, String> q) {
		switch (op) {
		case "add":
			for (String key : new String[] { "name", "phone", "address", "identification", "info" }) {
				if (q.getOrDefault(key, "").trim().isEmpty()) {
					return result(false, "请填写完整的信息");
				}
			}
			int id = praises.size() + 1;
			List<String> saved = save(q.getOrDefault("uploadfile", ""), "zt" + id);
			String file = saved.isEmpty() ? "" : saved.get(0);
			praises.add(m("id", "" + id, "name", q.get("name"), "phone", q.get("phone"), "address", q.get("address"),
					"identification", q.get("identification"), "info", q.get("info"), "uploadfile", file, "files", saved,
					"addtime", time(0), "zanSum", 0, "zans", new HashSet<String>()));
			return List.of(m("result", true, "msg", "提交成功，分享给朋友来点赞吧", "Img",
					file.isEmpty() ? "http://app.example/images/news.jpg" : PIC + file, "CommonwealID", "" + id));
		case "list":
			String search = q.getOrDefault("searchstr", "").trim();
			List<Object> l = new ArrayList<>();
			for (int i = praises.size() - 1; i >= 0; i--) {
				Map<String, Object> z = praises.get(i);
				if (((String) z.get("info")).contains(search) || ((String) z.get("name")).contains(search)) {
					Map<String, Object> r = pick(z, "id", "uploadfile", "addtime", "info");
					r.put("zanSum", "" + z.get("zanSum"));
					l.add(r);
				}
			}
			return page(l, q, 10);
		case "checkzan":
			Map<String, Object> z = find(praises, "id", q.get("commonwealid"));
			if (z == null || !((Set<String>) z.get("zans")).add(q.getOrDefault("phonestr", ""))) {
				return result(false, z == null ? "没有这条信息" : "您已经赞过了");
			}
			z.put("zanSum", (Integer) z.get("zanSum") + 1);
			return result(true, "点赞成功");
		}
		return result(false, "未知操作");
	}

	// Stores each '|'-separated Base64 picture under prefix_<n>.png/.jpg; returns the file names.
	static List<String> save(String joined, String prefix) {
		List<String> names = new ArrayList<>();
		for (String part : joined.split("\\|")) {
			if (!part.isBlank()) {
				byte[] b = Base64.getMimeDecoder().decode(part.trim());
				String name = prefix + "_" + (names.size() + 1) + (b.length > 0 && b[0] == (byte) 0x89 ? ".png" : ".jpg");
				pics.put(name, b);
				names.add(name);
			}
		}
		return names;
	}

	// ======================pages=============================

	static String newsView(Map<String, Object> a) {
		if (a == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(p(a.get("STitle")));
		List<?> imgs = (List<?>) a.get("ImgList");
		for (Object img : imgs.isEmpty() ? List.of(a.get("LitPic")) : imgs) {
			b.append("<p><a href=\"").append(img).append("\"><img src=\"").append(img).append("\" width=\"100%\"></a></p>");
		}
		b.append(p(a.get("Title") + "的正文。点图片看大图，点下面的链接看相关新闻。")).append("<p>相关新闻：</p>");
		for (Map<String, Object> o : news) {
			int d = num((String) o.get("ID")) - num((String) a.get("ID"));
			if ((d == 1 || d == -1) && o.get("TypeID").equals(a.get("TypeID"))) {
				b.append("<p><a href=\"").append(VIEW).append(o.get("ID")).append("\">").append(h(o.get("Title"))).append("</a></p>");
			}
		}
		return page(a.get("Title"), b.toString());
	}

	static String reg(String method, Map<String, String> q) throws Exception {
		String note = "";
		if ("POST".equals(method)) {
			String password = q.getOrDefault("password", "");
			String error = password.length() < 6 || password.length() > 16 ? "密码为6-16位"
					: register(q.getOrDefault("email", "").trim(), md5(password), q.getOrDefault("nickname", "").trim());
			if (error == null) {
				return page("注册成功", p("请回到应用，用邮箱或昵称登录。"));
			}
			note = "<p style=\"color:red\">" + h(error) + "</p>";
		}
		return page("注册", note + "<form method=\"post\" action=\"reg.php\">"
				+ "<p>邮箱 <input name=\"email\" type=\"email\"></p><p>昵称 <input name=\"nickname\"></p>"
				+ "<p>密码 <input name=\"password\" type=\"password\"></p><p><input type=\"submit\" value=\"注册\"></p></form>");
	}

	static String page(Object title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + h(title) + "</title></head><body><h3>" + h(title) + "</h3>" + body + "</body></html>";
	}

	static String p(Object text) {
		return "<p>" + h(text) + "</p>";
	}

	static String h(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ======================images, geocoder=============================

	// A solid PNG, its colour taken from the path, its size from a "_<w>x<h>" in it (else 120x90).
	static byte[] png(String path) throws IOException {
		byte[] b = images.get(path);
		if (b == null) {
			Matcher s = Pattern.compile("_(\\d+)x(\\d+)").matcher(path);
			boolean sized = s.find();
			int w = sized ? Math.max(1, Math.min(num(s.group(1)), 1024)) : 120, h = sized ? Math.max(1, Math.min(num(s.group(2)), 1024)) : 90;
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
			g.fillRect(0, 0, w, h);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(image, "png", o);
			images.put(path, b = o.toByteArray());
		}
		return b;
	}

	/**
	 * Answers with the seeded city nearest the given lat,lng by squared difference in degrees. For
	 * example, from 31.2,121.5 a city at 31.23,121.47 (0.0018) beats one at 30.3,120.2 (2.5). It
	 * gives that city's coordinates with district and street always empty, where the map service's
	 * reverse geocoder resolves the given point itself down to the street. A location without two
	 * numbers gives INVALID_PARAMETERS; with no city seeded, best stays null and handle answers
	 * 500.
	 */
	static Object geocoder(String location) {
		String[] ll = location.split(",");
		Map<String, Object> best = null;
		try {
			double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]), d = Double.MAX_VALUE;
			for (Map<String, Object> c : cities) {
				double dy = (Double) c.get("lat") - lat, dx = (Double) c.get("lng") - lng;
				if (dx * dx + dy * dy < d) {
					d = dx * dx + dy * dy;
					best = c;
				}
			}
		} catch (RuntimeException e) {
			return m("status", "INVALID_PARAMETERS");
		}
		return m("status", "OK", "result", m("location", m("lat", best.get("lat"), "lng", best.get("lng")),
				"formatted_address", "" + best.get("province") + best.get("city"),
				"addressComponent", m("province", best.get("province"), "city", best.get("city"), "district", "", "street", "")));
	}

	// ======================helpers=============================

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (String k : keys) {
			r.put(k, row.get(k));
		}
		return r;
	}

	static List<Object> pickAll(List<Map<String, Object>> rows, String... keys) {
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			l.add(pick(row, keys));
		}
		return l;
	}

	static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> row : rows) {
			if (row.get(key) != null && row.get(key).toString().equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	static int count(List<Map<String, Object>> rows, String key, Object value) {
		int n = 0;
		for (Map<String, Object> row : rows) {
			n += find(List.of(row), key, value) != null ? 1 : 0;
		}
		return n;
	}

	// Page "page" (from 1; 0 counts as 1) of size rows.
	static List<Object> page(List<Object> l, Map<String, String> q, int size) {
		int from = (Math.max(num(q.get("page")), 1) - 1) * size;
		return from >= l.size() ? List.of() : l.subList(from, Math.min(from + size, l.size()));
	}

	static List<Object> result(boolean ok, String msg) {
		return List.of(m("result", ok, "msg", msg));
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String time(int daysAgo) {
		return LocalDateTime.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte d : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", d));
		}
		return b.toString();
	}

	// Parses a query or form body (read as ISO-8859-1, so raw bytes pass as they are): percent-escapes
	// and '+' decoded, the bytes read as UTF-8.
	static Map<String, String> form(String s, Map<String, String> into) {
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				into.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
			}
		}
		return into;
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.write(c == '+' ? ' ' : c);
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	// The reply envelope of the API: {"R": r}.
	static void json(HttpExchange x, Object r) throws IOException {
		send(x, 200, JSON, js(m("R", r)).getBytes(StandardCharsets.UTF_8));
	}

	static void html(HttpExchange x, String page) throws IOException {
		send(x, page == null ? 404 : 200, "text/html; charset=utf-8",
				(page == null ? page("没有找到", p("没有这一条。")) : page).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	// JSON text, every non-ASCII character written as \\uXXXX so no charset can garble it.
	static String js(Object o) {
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			((Map<?, ?>) o).forEach((k, v) -> j.add(js(k) + ":" + js(v)));
			return j.toString();
		}
		if (o instanceof Collection) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			((Collection<?>) o).forEach(v -> j.add(js(v)));
			return j.toString();
		}
		if (o == null || o instanceof Number || o instanceof Boolean) {
			return String.valueOf(o);
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}
}
