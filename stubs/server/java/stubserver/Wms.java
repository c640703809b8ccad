// Stands in for the warehouse API (http://<host>:3000/API/WMSAPI/...): warehouses, their locations, and the stock kept there.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.net.URI;
import java.util.*;
import java.util.stream.Collectors;

final class Wms {
	static synchronized String handle(URI uri) throws Exception {
		Req r = new Req(uri.getPath(), "");
		StubServer.form(r, uri.getRawQuery());
		JSONObject q = new JSONObject();
		for (String k : r.p.keySet()) q.put(k.toLowerCase(), r.p.get(k));
		String wh = q.getString("warehousecode"), code = q.getString("code"), zone = q.getString("zonetype");
		List<JSONObject> l;
		switch (Api.verb(uri.getPath())) {
			case "GetWareHouse":
				l = Db.all("warehouse");
				break;
			case "GetZone":
				l = Db.by("location", "WarehouseCode", code);
				break;
			case "GetLocate":
				l = Db.find("location", x -> Db.eq(x.get("WarehouseCode"), wh) && (Db.isEmpty(zone) || Db.eq(x.get("ZoneType"), zone)));
				break;
			case "GetInveSum": {
				Map<String, JSONObject> sum = new LinkedHashMap<>();
				for (JSONObject s : stock(wh, "0".equals(code) ? null : code, zone, null)) {
					JSONObject t = sum.computeIfAbsent(s.getString("LocationCode") + "|" + s.getString("SkuCode"), k -> Db.obj("skucode", s.get("SkuCode"),
							"qtyonhand", "0", "warehousename", s.get("WarehouseName"), "locationname", s.get("LocationName"), "locationcode", s.get("LocationCode")));
					t.put("qtyonhand", String.valueOf(t.getIntValue("qtyonhand") + s.getIntValue("QtyOnHand")));
				}
				l = new ArrayList<>(sum.values());
				break;
			}
			case "GetInve":
				l = stock(wh, q.getString("locationcode"), null, code);
				break;
			case "QueryInventory":
				l = Db.all("stock").stream().filter(s -> Db.isEmpty(code) || s.values().stream().anyMatch(v -> String.valueOf(v).contains(code))).collect(Collectors.toList());
				break;
			default:
				return JSON.toJSONString(Db.obj("code", "E0404", "msg", "接口不存在"));
		}
		List<JSONObject> page = r.page(l);
		return JSON.toJSONString(Db.obj("code", "00000", "msg", "", "body", page, "pagination", r.pagination), SerializerFeature.DisableCircularReferenceDetect);
	}

	static List<JSONObject> stock(String wh, String location, String zone, String sku) {
		return Db.find("stock", s -> (Db.isEmpty(wh) || Db.eq(s.get("WarehouseCode"), wh)) && (Db.isEmpty(location) || Db.eq(s.get("LocationCode"), location))
				&& (Db.isEmpty(sku) || String.valueOf(s.get("SkuCode")).contains(sku)) && (Db.isEmpty(zone) || zone(s, zone)));
	}

	static boolean zone(JSONObject s, String zone) {
		JSONObject loc = Db.get("location", s.getString("LocationCode"));
		return loc != null && Db.eq(loc.get("ZoneType"), zone);
	}
}
