/*
 * Stand-in for the queue service (queue.example, queue-server.example, sounds.example), which can't
 * be had here. It answers only what the app calls, from the accounts in its data file
 * stubs/server/queue-server.json: staff login, the app config, the queue events (armed at each
 * login of an account, due eventDelayMs later, each handed out once), a category's queue state,
 * ticket QR codes (real QR PNGs drawn with zxing) and the sound files (a short tone it makes).
 * It listens on this machine's loopback address, port 80 (http) and 443 (https, with the
 * self-signed certificate the build makes under target/stub-tls); the JVM finds it through
 * stubs/hosts and trusts it through target/stub-tls/trust.p12, both given in pom.xml.
 * The tests and the launcher call start() once per JVM.
 */
package queueserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class QueueServer implements HttpHandler {

	private static final String DATA_FILE = "stubs/server/queue-server.json";
	private static final String KEY_STORE = "target/stub-tls/server.p12";
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final String QRCODE_IMG_URL = "http://queue-server.example/index.php?g=Alone&m=Queue&a=qrcodeImg&ticket=";
	private static final String WAP_URL = "https://queue.example/index.php?g=Alone&m=Queue&a=wap&categoryCode=%s&num=%s";
	private static final List<String> SOUND_NAMES = new ArrayList<>(List.of("pre", "last", "haodao", "dao"));

	static {
		for (char c = 'A'; c <= 'Z'; c++) {
			SOUND_NAMES.add(String.valueOf(c));
		}
		for (char c = '0'; c <= '9'; c++) {
			SOUND_NAMES.add(String.valueOf(c));
		}
	}

	private static boolean started;

	private final JSONArray accounts;
	private final Map<String, JSONObject> accountByToken = new HashMap<>();
	/** Per account name: the events not yet handed out, and when they are due. */
	private final Map<String, JSONObject> pendingEvents = new HashMap<>();
	private final Map<String, Long> eventsDueAt = new HashMap<>();

	private QueueServer(JSONObject data) {
		accounts = data.getJSONArray("accounts");
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		QueueServer server = new QueueServer(JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)));
		InetAddress loopback = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(KEY_STORE)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, PASSWORD);
		// Inside Robolectric this is its Conscrypt provider's TLS: the JDK's own fails beside it.
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", server);
		https.createContext("/", server);
		http.start();
		https.start();
		started = true;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII)));
			}
			String path = exchange.getRequestURI().getPath();
			if (!"/index.php".equals(path)) {
				if (path.endsWith(".wav") || path.endsWith(".mp3")) {
					reply(exchange, 200, "audio/wav", tone());
				} else {
					reply(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
				}
				return;
			}
			String token = params.get("token");
			String code = params.get("categoryCode");
			switch (String.valueOf(params.get("a"))) {
			case "ajaxLogin":
				json(exchange, login(params.get("userName"), params.get("userPwd")));
				break;
			case "fetchAppConfig":
				json(exchange, config(token));
				break;
			case "fetchQueue4selfQueue":
				json(exchange, events(token));
				break;
			case "refreshQueueInfo":
				json(exchange, queueInfo(token, code));
				break;
			case "generateQrcode4Print":
				json(exchange, qrcode(token, code, params.get("num")));
				break;
			case "generateQrcodeImg4Wap":
				reply(exchange, 200, "image/png", qrPng(String.format(WAP_URL, code, params.get("num"))));
				break;
			case "qrcodeImg":
				reply(exchange, 200, "image/png", qrPng(params.get("ticket")));
				break;
			default:
				reply(exchange, 404, "text/plain", "unknown action".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized JSONObject login(String userName, String userPwd) {
		JSONObject reply = new JSONObject();
		reply.put("success", false);
		JSONObject account = account(userName);
		if (userName == null || userName.isEmpty()) {
			reply.put("message", "请输入用户名");
		} else if (account == null) {
			reply.put("message", "用户名不存在");
		} else if (!account.getString("userPwd").equals(userPwd)) {
			reply.put("message", "密码错误");
		} else {
			String token = UUID.randomUUID().toString().replace("-", "");
			accountByToken.put(token, account);
			if (account.containsKey("events")) {
				pendingEvents.put(userName, (JSONObject) account.getJSONObject("events").clone());
				eventsDueAt.put(userName, System.currentTimeMillis() + account.getLongValue("eventDelayMs"));
			}
			reply.put("success", true);
			reply.put("token", token);
		}
		return reply;
	}

	private synchronized JSONObject config(String token) {
		JSONObject account = accountByToken.get(token);
		if (account == null) {
			return fail("token无效");
		}
		JSONObject sound = account.getJSONObject("sound");
		JSONObject soundCfg = new JSONObject();
		soundCfg.put("type", sound.getString("type"));
		for (String name : SOUND_NAMES) {
			soundCfg.put("sound" + name, sound.getString("url") + name + ".wav");
		}
		JSONObject reply = success();
		reply.put("config", account.getJSONObject("config"));
		reply.put("soundCfg", soundCfg);
		return reply;
	}

	/**
	 * Hands out the account's due events once, and moves its queues on by them.
	 */
	private synchronized JSONObject events(String token) {
		JSONObject account = accountByToken.get(token);
		String userName = account == null ? null : account.getString("userName");
		JSONObject events = pendingEvents.get(userName);
		JSONObject reply = new JSONObject();
		if (events == null || System.currentTimeMillis() < eventsDueAt.get(userName)) {
			reply.put("status", "1");
			return reply;
		}
		pendingEvents.remove(userName);
		JSONObject queues = account.getJSONObject("queues");
		for (Object call : events.getJSONArray("queueCall")) {
			JSONObject item = (JSONObject) call;
			String num = "batch".equals(item.getString("callType")) ? item.getString("endNum") : item.getString("curNum");
			queues.getJSONObject(item.getString("categoryCode")).put("curNum", Integer.parseInt(num));
		}
		for (String kind : new String[] { "queuePrint", "handlePrint" }) {
			for (Object print : events.getJSONArray(kind)) {
				JSONObject item = (JSONObject) print;
				queues.getJSONObject(item.getString("categoryCode")).put("latestNum", Integer.parseInt(item.getString("curNum")));
			}
		}
		reply.putAll(events);
		reply.put("status", "2");
		return reply;
	}

	private synchronized JSONObject queueInfo(String token, String code) {
		JSONObject account = accountByToken.get(token);
		JSONObject queue = account == null ? null : account.getJSONObject("queues").getJSONObject(code);
		if (queue == null) {
			return fail("没有该分类");
		}
		JSONObject reply = success();
		reply.put("categoryCode", code);
		reply.put("curNum", queue.getIntValue("curNum"));
		reply.put("latestNum", queue.getIntValue("latestNum"));
		reply.put("remainCount", Math.max(0, queue.getIntValue("latestNum") - queue.getIntValue("curNum")));
		return reply;
	}

	/**
	 * Category "0" is the fallback code, a common QR code without a ticket.
	 */
	private synchronized JSONObject qrcode(String token, String code, String num) throws IOException {
		JSONObject account = accountByToken.get(token);
		if (account == null) {
			return fail("token无效");
		}
		JSONObject reply = success();
		if ("0".equals(code)) {
			reply.put("ticket", "");
			reply.put("type", "commonQrcode");
			return reply;
		}
		if (!account.getJSONObject("queues").containsKey(code)) {
			return fail("没有该分类");
		}
		String ticket = account.getString("userName") + "-" + code + "-" + num;
		reply.put("ticket", ticket);
		reply.put("qrcodeUrl", QRCODE_IMG_URL + URLEncoder.encode(ticket, "UTF-8"));
		return reply;
	}

	private JSONObject account(String userName) {
		for (Object account : accounts) {
			if (((JSONObject) account).getString("userName").equals(userName)) {
				return (JSONObject) account;
			}
		}
		return null;
	}

	private static JSONObject success() {
		JSONObject reply = new JSONObject();
		reply.put("status", "success");
		return reply;
	}

	private static JSONObject fail(String message) {
		JSONObject reply = new JSONObject();
		reply.put("status", "fail");
		reply.put("message", message);
		return reply;
	}

	private static byte[] qrPng(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * A 0.3 s tone of 440 Hz, 8 kHz 8-bit mono PCM.
	 */
	private static byte[] tone() {
		int samples = 2400;
		ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
		for (int i = 0; i < samples; i++) {
			wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000)));
		}
		return wav.array();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] keyValue = pair.split("=", 2);
				params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void json(HttpExchange exchange, JSONObject reply) throws IOException {
		reply(exchange, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
