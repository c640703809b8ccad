// Stands in for the live cloud the app pushes its streams to (the push URLs rtmp://live.stub.example/zzb/<channel id> that /live/channel/plug_flow and the duty live hand out): the streamer's publish and publish_done, reached through the HTTP proxy setting, and the cloud's start and stop callbacks to the server's live channels.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

final class LiveCloud {
	static final String HOST = "live.stub.example";
	static final Timer RECORDINGS = new Timer("live cloud recordings", true);

	/** POST /zzb/<channel id> with call=publish (the stream started) or call=publish_done (it stopped): the HTTP status for the streamer, 404 for a stream no channel was made for */
	static int handle(URI uri, byte[] in) throws Exception {
		Req r = new Req(uri.getPath(), "");
		StubServer.form(r, new String(in, "UTF-8"));
		String id = uri.getPath().startsWith("/zzb/") ? uri.getPath().substring(5) : "";
		synchronized (Db.class) {
			JSONObject c = Db.get("live", id);
			if (c == null) return 404;
			if ("publish".equals(r.s("call"))) {
				c.put("channelState", 10);
				c.remove("channelEndTime");
			} else if ("publish_done".equals(r.s("call"))) {
				c.put("channelState", 20);
				c.put("channelEndTime", Db.now());
				RECORDINGS.schedule(new TimerTask() { // the cloud's recording of the stream is ready a few seconds later: the replay
					public void run() {
						synchronized (Db.class) {
							if (c.getIntValue("channelState") != 20) return;
							c.put("channelState", 30);
							c.put("channelMp4", "http://zzb-oss-01.oss-cn-hangzhou.aliyuncs.com/live/" + id + ".mp4");
						}
					}
				}, 5000);
			} else return 400;
		}
		System.out.println("live cloud " + r.s("call") + " " + uri.getPath());
		return 200;
	}
}
