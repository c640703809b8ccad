// Stands in for the server's request context: posted keys, the signed-in user, and the envelope's extras.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Req {
	final String path;
	/** form keys, query keys and the keys of a posted JSON object */
	final JSONObject p = new JSONObject(true);
	final String raw;
	JSONObject me;
	/** the Host the app called (its server address setting) */
	String host;
	String msg = "";
	final List<String> buttons = new ArrayList<>();
	JSONObject pagination;

	Req(String path, String raw) {
		this.path = path;
		this.raw = raw;
	}

	String s(String k) {
		Object v = p.get(k);
		return v == null ? "" : v instanceof String ? (String) v : JSON.toJSONString(v);
	}

	/** the first non-empty of the keys */
	String s(String... ks) {
		for (String k : ks) if (!s(k).isEmpty()) return s(k);
		return "";
	}

	boolean has(String k) { return !s(k).isEmpty(); }

	int i(String k, int def) {
		try { return Integer.parseInt(s(k).trim()); } catch (Exception e) { return def; }
	}

	Double d(String k) {
		try { return Double.valueOf(s(k).trim()); } catch (Exception e) { return null; }
	}

	String uid() { return me == null ? "" : me.getString("userId"); }

	JSONArray array() { return JSON.parseArray(raw); }

	void buttons(String... b) { for (String x : b) if (!buttons.contains(x)) buttons.add(x); }

	/** Pages a list by page (from 1) and rows (10), and records the pagination. */
	<T> List<T> page(List<T> all) {
		int rows = Math.max(1, i("rows", i("Rows", 10))), page = Math.max(1, i("page", i("Page", 1)));
		int total = all.size(), pages = (total + rows - 1) / rows;
		pagination = Db.obj("page", page, "rows", rows, "start", (page - 1) * rows, "total", total, "totalPages", pages);
		return all.subList(Math.min(total, (page - 1) * rows), Math.min(total, page * rows));
	}

	static final class Refuse extends RuntimeException {
		final String code;

		Refuse(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static Refuse refuse(String msg) { return new Refuse("E0001", msg); }
}
