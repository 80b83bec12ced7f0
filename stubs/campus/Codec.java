package campus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collection;
import java.util.Random;

/**
 * The wire format the app's CDNet speaks, seen from the server side:
 * form field arg0 = URLEncoder(Base64(envelope)), envelope = [1, L, L key bytes, utf8(json)[i] ^ key[i % L]];
 * replies are URLEncoder(Base64(envelope)) of the JSON with every m_ field of the reply class.
 */
final class Codec {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Random RANDOM = new SecureRandom();

	private Codec() {
	}

	/** The JSON the client sent in the form body, or null when it sent no arg0. */
	static String requestJson(String formBody) {
		if (formBody == null || formBody.isEmpty()) return null;
		for (String pair : formBody.split("&")) {
			int eq = pair.indexOf('=');
			String key = decodeUrl(eq < 0 ? pair : pair.substring(0, eq));
			if (!"arg0".equals(key)) continue;
			String value = eq < 0 ? "" : decodeUrl(pair.substring(eq + 1));
			// CDNet URL-encodes the Base64 itself before the form encoding adds its own layer
			return open(Base64.getMimeDecoder().decode(decodeUrl(value)));
		}
		return null;
	}

	/** The reply body for a JSON text: envelope with a fresh key, Base64, URL-encoded ('+' travels as %2B). */
	static String reply(String json) {
		byte[] data = json.getBytes(StandardCharsets.UTF_8);
		int len = 1 + RANDOM.nextInt(127);
		byte[] out = new byte[2 + len + data.length];
		out[0] = 1;
		out[1] = (byte) len;
		for (int i = 0; i < len; i++)
			out[2 + i] = (byte) RANDOM.nextInt(256);
		for (int i = 0; i < data.length; i++)
			out[2 + len + i] = (byte) (data[i] ^ out[2 + i % len]);
		return URLEncoder.encode(Base64.getEncoder().encodeToString(out), StandardCharsets.UTF_8);
	}

	static String open(byte[] env) {
		if (env.length < 3 || env[0] != 1)
			throw new IllegalArgumentException("not a version 1 envelope");
		int len = env[1];
		if (len <= 0 || env.length < 2 + len)
			throw new IllegalArgumentException("bad envelope key length " + len);
		byte[] data = new byte[env.length - 2 - len];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (env[2 + len + i] ^ env[2 + i % len]);
		return new String(data, StandardCharsets.UTF_8);
	}

	/** Reads a request object of the app's class; a missing body gives the class's defaults. */
	static <T> T read(String json, Class<T> cls) {
		try {
			if (json != null && !json.isEmpty()) {
				T t = GSON.fromJson(json, cls);
				if (t != null) return t;
			}
			return cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** JSON of a reply: objects carry every m_ field (strings never null, ints as integers), lists become arrays. */
	static JsonElement tree(Object obj) {
		if (obj instanceof Collection<?>) {
			JsonArray a = new JsonArray();
			for (Object o : (Collection<?>) obj)
				a.add(tree(o));
			return a;
		}
		if (obj != null && obj.getClass().isArray()) {
			JsonArray a = new JsonArray();
			for (int i = 0; i < Array.getLength(obj); i++)
				a.add(tree(Array.get(obj, i)));
			return a;
		}
		JsonObject o = new JsonObject();
		if (obj == null) return o;
		try {
			for (Field f : obj.getClass().getDeclaredFields()) {
				if (!f.getName().startsWith("m_") || Modifier.isStatic(f.getModifiers())) continue;
				f.setAccessible(true);
				Object v = f.get(obj);
				Class<?> t = f.getType();
				if (t == int.class || t == Integer.class)
					o.addProperty(f.getName(), v == null ? 0 : (Integer) v);
				else if (t == double.class || t == Double.class)
					o.add(f.getName(), number(v == null ? 0 : (Double) v));
				else if (t == String.class)
					o.addProperty(f.getName(), v == null ? "" : (String) v);
				else
					o.add(f.getName(), tree(v));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static JsonPrimitive number(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return new JsonPrimitive((long) d);
		return new JsonPrimitive(d);
	}

	private static String decodeUrl(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
