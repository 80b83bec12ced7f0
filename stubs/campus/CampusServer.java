package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the NCUT campus server (http://m.campus.example/eduapp2/net/net.aspx), which cannot be had,
 * so the app can be run and tested: a small HTTP server on a loopback port that answers every net id the app
 * posts (POST url?id=NETID, form field arg0, CDNet's envelope both ways) by computing the reply from the seed
 * in /campus/seed.json and from what clients sent (messages, groups, friend requests, blacklist, devices),
 * and serves the campus scenery pictures listed by id 8209. Point CDNet.m_ServerURL at {@link #url()}.
 */
public final class CampusServer {
	public static final String NET_PATH = "/eduapp2/net/net.aspx";
	public static final String SCENE_PATH = "/eduapp2/scene/";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Campus campus;

	private CampusServer(int port) throws IOException {
		campus = new Campus(Seed.load());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		AtomicInteger n = new AtomicInteger();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "campus-server-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext(NET_PATH, this::onNet);
		http.createContext(SCENE_PATH, this::onScene);
		http.createContext("/", x -> send(x, 404, "text/plain", new byte[0]));
		campus.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
		http.start();
	}

	/** Starts a server on a free loopback port. */
	public static CampusServer start() {
		return start(0);
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port). */
	public static CampusServer start(int port) {
		try {
			return new CampusServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the campus server on port " + port, e);
		}
	}

	/** The URL to set as CDNet.m_ServerURL, e.g. http://127.0.0.1:PORT/eduapp2/net/net.aspx. */
	public String url() {
		return campus.baseUrl + NET_PATH;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The user a device token is bound to ("" while anonymous), or null when it was never registered (12305). */
	public String deviceUser(String token) {
		synchronized (campus) {
			return campus.deviceUser(token);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		CampusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println(server.url());
		Thread.currentThread().join();
	}

	private void onNet(HttpExchange x) throws IOException {
		try {
			int id = netId(x.getRequestURI().getRawQuery());
			String json = Codec.requestJson(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String text;
			synchronized (campus) {		// replies may be live state: write them out under the lock too
				Object reply = id < 0 ? null : campus.answer(id, json);
				text = reply == null ? "[]" : Codec.GSON.toJson(Codec.tree(reply));
			}
			send(x, 200, "text/plain; charset=utf-8", Codec.reply(text).getBytes(StandardCharsets.US_ASCII));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=utf-8", new byte[0]);
		}
	}

	private static int netId(String query) {
		if (query != null)
			for (String p : query.split("&"))
				if (p.startsWith("id="))
					try {
						return Integer.parseInt(p.substring(3));
					} catch (NumberFormatException e) {
						return -1;
					}
		return -1;
	}

	/** GET /eduapp2/scene/N.png: a small generated picture for the N-th scenery entry of the seed. */
	private void onScene(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring(SCENE_PATH.length());
		int n = -1;
		if (name.matches("\\d{1,4}\\.png")) n = Integer.parseInt(name.substring(0, name.length() - 4));
		if (n < 1 || n > campus.seed.scenery.size()) {
			send(x, 404, "text/plain", new byte[0]);
			return;
		}
		int rgb = Integer.parseInt(campus.seed.scenery.get(n - 1).color.substring(1), 16);
		send(x, 200, "image/png", png(160, 120, rgb));
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getRequestBody().readAllBytes();
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = x.getResponseBody()) {
				out.write(body);
			}
		x.close();
	}

	/** A w×h RGB PNG: the colour fading to white from top to bottom. */
	static byte[] png(int w, int h, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int xx = 0; xx < w; xx++)
				for (int shift = 16; shift >= 0; shift -= 8) {
					int c = (rgb >> shift) & 0xff;
					raw.write(c + (255 - c) * y / h);
				}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
