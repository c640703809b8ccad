// Stands in for the LeChange open-platform cloud and its cameras: accounts by access token, cameras by serial (bound or not and to whom, online or not, storage strategy per channel) and their cloud recordings.
package com.lechange.cloud;

import com.lechange.opensdk.api.LCOpenSDK_Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LeChangeCloud {

	/** One cloud recording of a camera's channel, times in ms. */
	public static class Record {
		public final String id;
		public final int channel;
		public final long start, end;

		Record(String id, int channel, long start, long end) {
			this.id = id;
			this.channel = channel;
			this.start = start;
			this.end = end;
		}
	}

	public static class Camera {
		public final String serial;
		public String account;   // the account it is bound to; null when unbound
		public boolean online;
		final Map<Integer, String> strategy = new HashMap<>();   // "on" / "off" per channel
		final List<Record> records = new ArrayList<>();

		Camera(String serial) {
			this.serial = serial;
		}
	}

	private static final Map<String, Camera> CAMERAS = new HashMap<>();
	private static final Map<String, String> TOKENS = new HashMap<>();   // token -> account

	/** The account's access token (the developer's server asks for it). */
	public static synchronized String accessToken(String account) {
		for (Map.Entry<String, String> e : TOKENS.entrySet()) if (e.getValue().equals(account)) return e.getKey();
		String token = "lc-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		TOKENS.put(token, account);
		return token;
	}

	/** The account a token belongs to. */
	public static synchronized String account(String token) {
		String account = token == null ? null : TOKENS.get(token);
		if (account == null) throw new LCOpenSDK_Api.Fault(1001, "accessToken无效");
		return account;
	}

	/** A camera already installed: online, bound to the account (if any), cloud storage on, with its last recordings. */
	public static synchronized void seed(String serial, String account) {
		if (serial == null || serial.isEmpty() || CAMERAS.containsKey(serial)) return;
		Camera c = camera(serial);
		c.account = account;
		c.online = true;
		c.strategy.put(0, "on");
		long now = System.currentTimeMillis();
		for (long[] r : new long[][]{{60, 10}, {5 * 60, 20}, {26 * 60, 15}}) {
			long end = now - r[0] * 60000L;
			c.records.add(0, new Record(serial + "-" + end, 0, end - r[1] * 60000L, end));
		}
	}

	/** The camera of a serial; a serial never seen is a new camera, unbound and not yet on a network. */
	public static synchronized Camera camera(String serial) {
		if (serial == null || serial.isEmpty()) throw new LCOpenSDK_Api.Fault(1002, "设备序列号不能为空");
		Camera c = CAMERAS.get(serial);
		if (c == null) CAMERAS.put(serial, c = new Camera(serial));
		return c;
	}

	/** The camera of a serial, or null when the cloud has never seen it. */
	public static synchronized Camera find(String serial) {
		return CAMERAS.get(serial);
	}

	/** Binds the camera to the account; false when another account holds it. */
	public static synchronized boolean bind(String serial, String account) {
		Camera c = camera(serial);
		if (c.account != null && !c.account.equals(account)) return false;
		c.account = account;
		return true;
	}

	public static synchronized void unbind(String serial) {
		camera(serial).account = null;
	}

	/** The camera joins a Wi-Fi network (its pairing ran) and comes online. */
	public static synchronized void pair(String serial) {
		camera(serial).online = true;
	}

	public static synchronized String strategy(String serial, int channel) {
		String s = camera(serial).strategy.get(channel);
		return s == null ? "off" : s;
	}

	/** Sets the storage strategy of a channel of the account's own camera. */
	public static synchronized void setStrategy(String account, String serial, int channel, String strategy) {
		Camera c = owned(account, serial);
		if (!"on".equals(strategy) && !"off".equals(strategy)) throw new LCOpenSDK_Api.Fault(1006, "存储策略无效：" + strategy);
		c.strategy.put(channel, strategy);
	}

	/** The camera's recordings of a channel that overlap [from, to], oldest first. */
	public static synchronized List<Record> records(String serial, int channel, long from, long to) {
		Camera c = find(serial);
		if (c == null) throw new LCOpenSDK_Api.Fault(1002, "设备不存在");
		List<Record> out = new ArrayList<>();
		for (Record r : c.records) if (r.channel == channel && r.end >= from && r.start <= to) out.add(r);
		return out;
	}

	private static Camera owned(String account, String serial) {
		Camera c = find(serial);
		if (c == null) throw new LCOpenSDK_Api.Fault(1002, "设备不存在");
		if (!account.equals(c.account)) throw new LCOpenSDK_Api.Fault(1004, "设备未绑定到该账号");
		return c;
	}
}
