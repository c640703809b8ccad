/*
 * Request payload written to the socket. The constructors copy user name, timestamp and token from
 * the shared TokenBean and add the command and event id, plus optional position, mention, message
 * and data. toString turns every public field into JSON with Gson.
 */
package cc.xf119.lib.libs.socket;

import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.TokenBean;

import com.google.gson.Gson;

public class FightRequestJsonBean {
    public String username;

    public String timestamp;

    public String token;

    public String cmd;

    public String eventId;

    public double lat;
    public double lng;

    public String atUser;
    public String message;

    public String data;

    /**
     * Leaves every string null and lat/lng at 0.0. Gson omits null strings from the JSON by
     * default but still writes the two zeros.
     */
    public FightRequestJsonBean(){

    }

    public FightRequestJsonBean(String cmd,String eventId){
        // Throws NullPointerException if MyApp.getTokenBean() returns null. Each constructor with
        // arguments repeats this copy.
        TokenBean tokenBean= MyApp.getTokenBean();
        this.username = tokenBean.userName;
        this.timestamp = tokenBean.timeMillis;
        this.token = tokenBean.token;
        this.cmd = cmd;
        this.eventId =  eventId;
    }

    public FightRequestJsonBean(String cmd,String eventId,double lat,double lng){
        TokenBean tokenBean= MyApp.getTokenBean();
        this.username = tokenBean.userName;
        this.timestamp = tokenBean.timeMillis;
        this.token = tokenBean.token;
        this.cmd = cmd;
        this.eventId =  eventId;
        this.lat = lat;
        this.lng = lng;
    }

    public FightRequestJsonBean(String cmd,String eventId,double lat,double lng,String atUser,String message,String data){
        TokenBean tokenBean= MyApp.getTokenBean();
        this.username = tokenBean.userName;
        this.timestamp = tokenBean.timeMillis;
        this.token = tokenBean.token;
        this.cmd = cmd;
        this.eventId =  eventId;
        this.lat = lat;
        this.lng = lng;
        this.atUser = atUser;
        this.message = message;
        this.data = data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
