/*
 * Stand-in for the servers the app talks to, none of which can be had here: the news site
 * (www.smitepro.ru), the game maker's page of this week's free gods (www.hirezstudios.com/smite),
 * the app's own backend (the PHP scripts under /smite/ on builds-server.example,
 * smite-builds.example and builds.example) and the fan-art server (fanart.example/smitefanart/).
 * stubs/hosts maps those names to 127.0.0.1; this server listens on 127.0.0.1:80 and answers by
 * Host header and path, from the data files in stubs/ and from what it is sent. Users, builds,
 * comments and ratings are kept in memory while it runs.
 *
 * Run from the project root: java stubs/StubServer.java
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * handle reads the Host header without its port, then decodes both the query string and the body
 * as UTF-8 form fields before dispatching, so each handler gets ready-made maps. Any unchecked
 * exception thrown while answering is sent back as status 500 with the exception text. backend is
 * synchronized, so the users, builds and comments lists change one request at a time, and each new
 * user or build gets the list's size plus one as its ID. Each backend reply has one "\n" appended
 * and is encoded in ISO-8859-1, which json keeps within ASCII by escaping every other character.
 */
public class StubServer {

	static final Path DIR = Paths.get(System.getProperty("stubs.dir", "stubs"));

	static class User {
		int id;
		String name, password;
	}

	static class Build {
		int id, godId, userId;
		String name, comment;
		int[] items = new int[8];
		Map<Integer, Double> ratings = new HashMap<>();
	}

	static class Comment {
		int buildId, userId;
		String text;
		long time;
	}

	static final List<User> users = new ArrayList<>();
	static final List<Build> builds = new ArrayList<>();
	static final List<Comment> comments = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", StubServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("Stand-in server on 127.0.0.1:80, data from " + DIR.toAbsolutePath());
	}

	static void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			Map<String, String> form = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			if (host.equals("www.smitepro.ru")) {
				newsSite(exchange, path, query);
			} else if (host.equals("www.hirezstudios.com") && path.equals("/smite")) {
				StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>Free gods</h1>\n");
				for (String god : lines("freegods.txt")) {
					page.append("<span id=\"lblGodName\">").append(html(god)).append("</span>\n");
				}
				send(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("fanart.example") && path.startsWith("/smitefanart/")) {
				file(exchange, DIR.resolve("fanart").resolve(Paths.get(path).getFileName()), "image/png");
			} else if (Arrays.asList("builds-server.example", "smite-builds.example", "builds.example").contains(host)
					&& path.startsWith("/smite/")) {
				backend(exchange, path.substring("/smite/".length()), form);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The news list: articles start to start+4 of news.tsv, newest first; each one's page and
	 * picture.
	 */
	static void newsSite(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		List<String> articles = lines("news.tsv");
		if (path.equals("/") || path.equals("/index.php")) {
			int start = Integer.parseInt(query.getOrDefault("start", "0"));
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><div class=\"blog-featured\">\n");
			for (int k = start; k < Math.min(start + 5, articles.size()); k++) {
				String[] article = articles.get(k).split("\t");
				page.append("<div class=\"items-row\"><h2>").append(html(article[0])).append("</h2>")
						.append("<a href=\"/news/").append(k).append(".html\">Подробнее</a>")
						.append("<img src=\"/images/").append(k).append(".png\">")
						.append("<p>").append(html(article[1])).append("</p></div>\n");
			}
			page.append("</div></body></html>");
			send(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.matches("/news/\\d+\\.html") && index(path) < articles.size()) {
			String[] article = articles.get(index(path)).split("\t");
			String page = "<html><head><meta charset=\"utf-8\"></head><body><h2>" + html(article[0])
					+ "</h2><div class=\"item-page\"><p>" + html(article[1]) + "</p></div></body></html>";
			send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		} else if (path.matches("/images/\\d+\\.png")) {
			file(exchange, DIR.resolve("news.png"), "image/png");
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static int index(String path) {
		return Integer.parseInt(path.replaceAll("\\D", ""));
	}

	/**
	 * The backend's scripts; replies are ASCII, every other character escaped in the JSON.
	 */
	static synchronized void backend(HttpExchange exchange, String script, Map<String, String> form) throws IOException {
		String reply;
		switch (script) {
		case "DownloadDBR.php":
			file(exchange, DIR.resolve("dataset.json"), "application/json; charset=utf-8");
			return;
		case "DownloadGalleryR.php":
			try (java.util.stream.Stream<Path> files = Files.list(DIR.resolve("fanart"))) {
				reply = "{\"GALLERY\":[" + files.map(f -> f.getFileName().toString()).sorted()
						.map(name -> "{\"NAME\":" + json(name) + "}").collect(Collectors.joining(",")) + "]}";
			}
			break;
		case "RegisterUserR.php":
			reply = register(form);
			break;
		case "GetCommentsR.php":
			reply = comments(Integer.parseInt(form.get("buildId")));
			break;
		case "PostCommentR.php":
			reply = postComment(form);
			break;
		case "RateR.php":
			reply = rate(form);
			break;
		case "CommunityBuildsR.php":
			reply = listBuilds(Integer.parseInt(form.get("godId")));
			break;
		case "PublishBuildR.php":
			reply = publish(form);
			break;
		default:
			send(exchange, 404, "text/plain", "no such script".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(exchange, 200, "text/plain; charset=iso-8859-1", (reply + "\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * case 0 registers: the new user's ID, or 0 when the name is taken. case 1 signs in: [] for a
	 * wrong name or password, else [{"ID":n,"USERNAME":"..."}].
	 */
	static String register(Map<String, String> form) {
		String name = form.get("username"), password = form.get("password");
		User user = users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
		if ("0".equals(form.get("case"))) {
			if (user != null) {
				return "0";
			}
			user = new User();
			user.id = users.size() + 1;
			user.name = name;
			user.password = password;
			users.add(user);
			return Integer.toString(user.id);
		}
		if (user == null || !user.password.equals(password)) {
			return "[]";
		}
		return "[{\"ID\":" + user.id + ",\"USERNAME\":" + json(user.name) + "}]";
	}

	static String comments(int buildId) {
		List<Comment> list = comments.stream().filter(c -> c.buildId == buildId).collect(Collectors.toList());
		return "{\"COMMENTS\":[" + list.stream().map(c -> "{\"COMMENT\":" + json(c.text) + ",\"TIMEAGO\":" + json(timeAgo(c.time)) + "}")
				.collect(Collectors.joining(",")) + "],\"USERS\":[" + list.stream().map(c -> "{\"USERNAME\":" + json(user(c.userId).name) + "}")
				.collect(Collectors.joining(",")) + "]}";
	}

	static String timeAgo(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "только что";
		}
		if (minutes < 60) {
			return minutes + " мин. назад";
		}
		return minutes < 1440 ? minutes / 60 + " ч. назад" : minutes / 1440 + " дн. назад";
	}

	static String postComment(Map<String, String> form) {
		Build build = build(Integer.parseInt(form.get("buildId")));
		User user = user(Integer.parseInt(form.get("userId")));
		if (build == null || user == null) {
			return "0";
		}
		Comment comment = new Comment();
		comment.buildId = build.id;
		comment.userId = user.id;
		comment.text = form.get("comment");
		comment.time = System.currentTimeMillis();
		comments.add(comment);
		return "1";
	}

	/**
	 * case 0: [] or [{"RATING":x}], this user's rating of this build. case 1 stores the rating.
	 */
	static String rate(Map<String, String> form) {
		Build build = build(Integer.parseInt(form.get("buildId")));
		int userId = Integer.parseInt(form.get("userId"));
		if ("0".equals(form.get("case"))) {
			Double rating = build == null ? null : build.ratings.get(userId);
			return rating == null ? "[]" : "[{\"RATING\":" + rating + "}]";
		}
		if (build == null || user(userId) == null) {
			return "0";
		}
		build.ratings.put(userId, Double.parseDouble(form.get("rating")));
		return "1";
	}

	/**
	 * The builds of one god, or of every god for -1, each with its author and mean rating.
	 */
	static String listBuilds(int godId) {
		return "{\"BUILDS\":[" + builds.stream().filter(b -> godId == -1 || b.godId == godId).map(b -> {
			StringBuilder s = new StringBuilder("{\"ID\":" + b.id + ",\"GOD_ID\":" + b.godId + ",\"NAME\":" + json(b.name)
					+ ",\"COMMENT\":" + json(b.comment) + ",\"USERNAME\":" + json(user(b.userId).name) + ",\"RATING\":"
					+ b.ratings.values().stream().mapToDouble(Double::doubleValue).average().orElse(0));
			for (int i = 0; i < 8; i++) {
				s.append(",\"ITEM").append(i + 1).append("\":").append(b.items[i]);
			}
			return s.append("}").toString();
		}).collect(Collectors.joining(",")) + "]}";
	}

	/**
	 * The new build's ID, or 0 for an unknown user.
	 */
	static String publish(Map<String, String> form) {
		User user = user(Integer.parseInt(form.get("userId")));
		if (user == null) {
			return "0";
		}
		Build build = new Build();
		build.id = builds.size() + 1;
		build.godId = Integer.parseInt(form.get("godId"));
		build.userId = user.id;
		build.name = form.get("name");
		build.comment = form.get("comment");
		for (int i = 0; i < 8; i++) {
			build.items[i] = Integer.parseInt(form.get("item" + (i + 1)));
		}
		builds.add(build);
		return Integer.toString(build.id);
	}

	static User user(int id) {
		return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
	}

	static Build build(int id) {
		return builds.stream().filter(b -> b.id == id).findFirst().orElse(null);
	}

	static List<String> lines(String name) throws IOException {
		return Files.readAllLines(DIR.resolve(name), StandardCharsets.UTF_8).stream().filter(l -> !l.isEmpty())
				.collect(Collectors.toList());
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}

	/**
	 * A JSON string with every character outside printable ASCII escaped as \\uXXXX.
	 */
	static String json(String value) {
		StringBuilder s = new StringBuilder("\"");
		for (char c : value.toCharArray()) {
			if (c == '"' || c == '\\') {
				s.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				s.append(String.format("\\u%04x", (int) c));
			} else {
				s.append(c);
			}
		}
		return s.append('"').toString();
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void file(HttpExchange exchange, Path file, String type) throws IOException {
		if (Files.isRegularFile(file)) {
			send(exchange, 200, type, Files.readAllBytes(file));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
