/*
 * Keeps one process-wide TCP connection whose messages are framed as a 4-byte big-endian length
 * and then the payload bytes. init connects on a background thread and starts a MessageReceiver
 * and a HeartbeatThread for each connection. The receiver hands each decoded JSON string to the
 * listener, which dispatches on body.cmd to EventBus posts or to eventConned/sync, which rewrite
 * GeoInfo rows. The heartbeat's first failed write calls onInactive, which reconnects in a loop
 * unless the user requested the shutdown.
 */
package cc.xf119.lib.libs.socket;

import android.text.TextUtils;
import android.util.Log;

import cc.xf119.lib.act.home.fight.FightMapAct;
import cc.xf119.lib.base.BaseUtil;
import cc.xf119.lib.base.MyApp;
import cc.xf119.lib.bean.GeoInfo;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.alibaba.fastjson.JSONObject;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Arrays;

public class SocketClient {
    /**
     * Values of body.cmd that the receive callback compares against. Any other non-empty value is
     * ignored.
     */
    public static final String EVENT_CONNED = "event_conned";
    public static final String EVENT_JOINED = "event_joined";//加入战警
    public static final String EVENT_LEAVED = "event_leaved";//退出战警
    public static final String EVENT_SYNC = "event_sync";
    public static final String EVENT_STOPED = "event_stoped";
    public static final String CMD_RELEASED = "cmd_released";//下达指令

    private Socket socket;
    /**
     * Set at the start of eventConned and used to log how long the connect reply took to parse and
     * store.
     */
    public static long st = 0;
    private static final String TAG = "BodTecSocket";
    private SocketListener listener;
    private MessageReceiver messageReceiver;
    private HeartbeatThread heartbeatThread;
    /**
     * Volatile because the receiver, the heartbeat and the reconnect loop run on different
     * threads. When true, both worker loops stop.
     */
    private volatile boolean shutdownRequested = false;
    private String mHost;
    private Integer mPort;
    /**
     * Created lazily by getInstance, which ignores the host and port of later calls while an
     * instance exists. The user-shutdown branch of onInactive sets it back to null.
     */
    private static SocketClient mSocketClient = null;
    private volatile boolean isInitiativeDownByUser = false;//判断是否是用户主动断开

    public static SocketClient getInstance(String host,int port){
        if(mSocketClient==null){
            mSocketClient = new SocketClient(host,port);
        }
        return mSocketClient;
    }

    private SocketClient(String host,Integer port){
        mHost = host;
        mPort = port;
    }

    /**
     * Connects on a new thread, since Android forbids network calls on the main thread. If the
     * first connect fails, the error is only printed and nothing retries.
     */
    public void init(){
        new Thread() {
            @Override
            public void run() {//开启线程用来耗时操作
                try{
                    if(mSocketClient!=null){
                        mSocketClient.init(new SocketListener() {
                            @Override
                            public void onReceive(String json) {
                                Log.d(TAG,"收到消息"+json);
                                // An empty or null type posts the socket-error event instead of
                                // being dispatched.
                                String msgType =  getMsgType(json);
                                Log.e("ReceiveMsg","接收到消息：msgType="+msgType);
                                if(TextUtils.isEmpty(msgType)){
                                    EventBus.getDefault().post("event_toast_socket_error");
                                }else{
                                    if(msgType.equals(EVENT_CONNED)){
                                        BaseUtil.printTime("接收到conn命令时间：" + (System.currentTimeMillis() - FightMapAct.connStart));
                                        System.out.println("接收到conn命令时间：" + (System.currentTimeMillis() - FightMapAct.connStart));
                                        eventConned(json);//Conned有数据
                                    }else if(msgType.equals(EVENT_JOINED)){
                                        EventBus.getDefault().post("event_socket_event_joined");
                                    }else if(msgType.equals(EVENT_LEAVED)){
                                        EventBus.getDefault().post("event_socket_event_leaved");
                                    }else if(msgType.equals(EVENT_STOPED)){
                                        EventBus.getDefault().post("event_socket_event_overed");
                                    }else if(msgType.equals(EVENT_SYNC)){//sync有数据
                                        sync(json);
                                    }else if(msgType.equals(CMD_RELEASED)){//暂时不处理
                                    }
                                }

                            }

                            @Override
                            public void onException(Exception e) {
                                Log.d(TAG,"发生错误："+e.getMessage());
                            }

                            @Override
                            public void onInactive(Exception e) {
                                Log.d(TAG,"连接被远程服务器断开："+e.getMessage());
                                // Runs on the heartbeat thread whose write failed. The old socket
                                // is closed, then connect is retried every second until it
                                // succeeds or the user shuts down. Each success starts a new
                                // receiver and heartbeat, and the old heartbeat ends once this
                                // returns.
                                if(!isInitiativeDownByUser){//如果不是用户主动断开的情况需要重连
                                    if(socket != null){
                                        try{
                                            socket.close();
                                        }catch(IOException e1){
                                            Log.d(TAG,"关闭旧连接出错："+e1.getMessage());
                                        }
                                    }
                                    while(true&&!isInitiativeDownByUser){//用户不是主动退出的，一直重连等待连接服务器成功
                                        try {
                                            Log.d(TAG,"准备重连...");
                                            mSocketClient.connect();
                                            Log.d(TAG,"连接成功！");
                                            //连接成功，发一个自定义事件进行提示
                                            EventBus.getDefault().post("event_toast_socket_reconned");
                                            break;
                                        } catch (Exception e1) {
                                            Log.d(TAG,"重连失败，1秒后重试...");
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e2) {
                                                Log.d(TAG,"sleep时出错！");
                                            }
                                        }
                                    }
                                }else{//用户主动断开
                                    // User shutdown: clears the singleton and socket, then
                                    // interrupts and stops both worker threads. Each step has its
                                    // own try, so an exception in one does not skip the rest.
                                    shutdownRequested = false;

                                    mSocketClient = null;
                                    socket = null;
                                    try {
                                        messageReceiver.interrupt();
                                    } catch (Exception e1) {
                                    }
                                    try {
                                        messageReceiver.stop();
                                    } catch (Exception e1) {
                                    }
                                    try {
                                        heartbeatThread.interrupt();
                                    } catch (Exception e1) {
                                    }
                                    try {
                                        heartbeatThread.stop();
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();//在子线程init
    }

    /**
     * Frames and writes cmd through the shared instance. It does nothing once the singleton is
     * cleared, and only prints failures such as a closed or null socket.
     */
    public void sendCMD(String cmd){
        try{
            if(mSocketClient!=null){
                mSocketClient.send(cmd);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init(SocketListener listener) throws Exception {
        this.listener = listener;
        connect();
    }

    /**
     * shutdownRequested is reset first so the new threads' loops run. The blocking Socket
     * constructor throws when the server is unreachable, which the reconnect loop catches. The
     * receiver must be built after socket is assigned, because its field initialiser captures
     * socket.
     */
    private void connect() throws Exception {
        shutdownRequested = false;

        socket = new Socket(mHost, mPort);
        messageReceiver = new MessageReceiver(listener);//用于监听socket返回值
        messageReceiver.start();
        heartbeatThread = new HeartbeatThread(listener);//发socket心跳的线程
        heartbeatThread.start();
    }

    /**
     * Marks the disconnect as user-initiated before closing. When the heartbeat next wakes and
     * fails to write to the nulled socket, onInactive then takes the cleanup branch instead of
     * reconnecting. socket is nulled even if close throws.
     */
    public void shutdown(){
        if(socket != null){
            try{
                //用户主动退出，不是被服务器端断开
                isInitiativeDownByUser = true;
                shutdownRequested = true;
                socket.close();
            }catch(IOException e){
                return;
            }finally{
                socket = null;
            }
        }
    }

    /**
     * Frames the message as its byte length in 4 big-endian bytes followed by the bytes. For
     * example, a 300-byte payload gets the prefix 0, 0, 1, 44, since 300 = 256 + 44. Because
     * getBytes uses the default charset, the length counts bytes, not characters.
     */
    private void send(String message) throws Exception {
        byte[] data = message.getBytes();
        int length = data.length;
        byte[] btOut = new byte[4 + length];
        btOut[0] = (byte) ((length >> 24) & 0xFF);
        btOut[1] = (byte) ((length >> 16) & 0xFF);
        btOut[2] = (byte) ((length >> 8) & 0xFF);
        btOut[3] = (byte) (length & 0xFF);

        for(int i = 0; i < length; i++){
            btOut[4 + i] = data[i] ;
        }
        doSend(btOut);
    }

    /**
     * Synchronised on the client so heartbeat frames and command frames from different threads
     * never interleave on the stream.
     */
    private void doSend(byte[] bt) throws IOException {
        synchronized(this){
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(bt);
            outputStream.flush();
        }
    }

    public interface SocketListener{
        public void onReceive(String response);
        public void onException(Exception e);
        public void onInactive(Exception e);
    }
    /**
     * Appends the text plus three newlines to a fixed file, creating it if absent. Errors are only
     * printed.
     */
    public void WriteTxtFile(String strcontent) {
        String strFilePath = "/sdcard/hujx.log";
        String strContent = strcontent + "\n\n\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    class MessageReceiver extends Thread {
        private SocketListener listener;
        /**
         * Received bytes not yet consumed as a complete frame. They are kept across reads so a
         * frame split over several reads is reassembled.
         */
        private byte[] buf = new byte[0];
        private final Socket mSocket = socket;//只读本线程开始时的连接，重连后旧线程不去抢新连接的数据

        public MessageReceiver(SocketListener listener) {
            this.listener = listener;// 注册时传过来的，线程所属listener属性对应的类符合SocketListener接口
        }

        @Override
        public void run() {
            if(mSocket != null){
                try {
                    while (!shutdownRequested) {
                        InputStream is = mSocket.getInputStream();
                        byte[] bytes = new byte[1024];
                        String ret = null;
                        Log.d(TAG,"接收消息run...");
                        int b;
                        // The first decode appends the chunk just read. Later calls pass length 0
                        // to pull out any further whole frames already buffered. A read of -1
                        // means the peer closed the stream and ends the loop.
                        while((b = is.read(bytes)) != -1){
                            ret = null;
                            while((ret = decode(bytes,b)) != null){//解码
                                b = 0;
                                listener.onReceive(ret);
                            }
                        }
                        break;//连接已被对方关闭，由心跳线程重连
                    }
                } catch (IOException e) {
                    // This also catches the exception from closing the socket during shutdown.
                    // onException only logs it, and reconnection is left to the heartbeat.
                    Log.d(TAG,"接收消息Exception！");
                    listener.onException(e);
                    return;
                }
            }

        }

        /**
         * Appends the new bytes to buf, then returns the first complete payload and removes it
         * from buf, or returns null. Example: reading 0,0,0,3,'a','b' returns null, and a later
         * read of 'c' returns "abc" and empties buf.
         */
        private String decode(byte[] bytes ,int length){//把得到的字节放入buf
            buf = Arrays.copyOf(buf , buf.length + length);// 扩大长度，由原来的len变为buffer.length + length
            System.arraycopy(bytes, 0, buf, buf.length - length, length);//bytes[]中的一段复制到buf中
            if(buf.length >= 4){//看下是否可以取size(int是4个字节)
                // Rebuilds the big-endian int from the prefix, so 0,0,1,44 gives 300. A negative
                // length, which happens only when the first byte's top bit is set, throws away
                // everything buffered.
                int len = (buf[3] & 0xff) | ((buf[2] << 8 )& 0xff00)|(((buf[1])<< 24) >>> 8) | ((buf[0])<< 24);
                if(len < 0){
                    buf = new byte[0];
                    return null;
                }
                if(buf.length - 4 >= len){//数据有那么多，需进一步解析
                    String s = new String(buf, 4 , len);
                    buf= Arrays.copyOfRange(buf , 4 + len , buf.length);
                    return s;//返回一个byte[]里读取得到的String
                }
            }
            return null;
        }

        private String decode2(byte[] bytes ,int length){
            byte[] n = new byte[buf.length + length];

            for(int i = 0; i < buf.length; i++){
                n[i] = buf[i];
            }

            for(int i = 0; i < length; i++){
                n[buf.length + i] = bytes[i];
            }
            buf = n;

            if(buf.length >= 4){
                int len = (buf[3] & 0xff) | ((buf[2] << 8 )& 0xff00)|(((buf[1])<< 24) >>> 8) | ((buf[0])<< 24);
                if(len < 0){
                    buf = new byte[0];
                    return null;
                }
                if(buf.length - 4 >= len){
                    String s = new String(buf, 4 , len);
                    buf= Arrays.copyOfRange(buf , 4 + len , buf.length);
                    return s;
                }
            }

            return null;
        }
    }

    /**
     * Writes a zero-length frame every second to detect a dead connection. The first failed write
     * sets shutdownRequested and reports the failure through onInactive before this thread ends.
     */
    class HeartbeatThread extends Thread{
        private SocketListener listener;

        public HeartbeatThread(SocketListener listener){
            this.listener = listener;
        }

        @Override
        public void run() {
            while(!shutdownRequested){
                try {
                    Thread.sleep(1000);
                    doSend(new byte[]{0,0,0,0});
                } catch (Exception e) {
                    shutdownRequested = true;
                    listener.onInactive(e);
                    break;
                }
            }

        }
    }

    /**
     * Returns body.cmd only when the parsed code equals "00000". Any other code, bad JSON or a
     * missing body gives "", and a missing cmd gives null.
     */
    public String getMsgType(String jsonStr) {
        String type = "";
        try {
            SocketResult mResult = JSONObject.parseObject(jsonStr,SocketResult.class);

            if("00000".equals(mResult.code)){
                type = mResult.body.cmd;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Treats the connect reply as a full snapshot. It deletes every GeoInfo row, saves all
     * received geos in one transaction, removes the current user's own row and posts a connected
     * event. A parse or database failure posts the error event instead.
     */
    public void eventConned(String jsonStr){
        st = System.currentTimeMillis();
        try {
            GeoListResult mGeoListResult = JSONObject.parseObject(jsonStr,GeoListResult.class);

            long t1 = System.currentTimeMillis();
            new Delete().from(GeoInfo.class).execute();

            ActiveAndroid.beginTransaction();
            try{
                for(GeoInfo info:mGeoListResult.body.data.geos){
                    info.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }finally{
                ActiveAndroid.endTransaction();
            }
            long t2 = System.currentTimeMillis();
            try{
                // Kept in its own try so a missing current user does not turn an already-saved
                // snapshot into an error event.
                new Delete().from(GeoInfo.class).where(" geoId = ? ",MyApp.getUser_2().userId).execute();
            }catch (Exception e){
                e.printStackTrace();
            }

            EventBus.getDefault().post("event_toast_socket_conned");

            BaseUtil.printTime("conn解析用时："+(System.currentTimeMillis()-st));
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post("event_toast_socket_error");
        }
    }

    /**
     * Incremental update: deletes only the rows whose geoId appears in the message, then saves the
     * received geos, so unmentioned rows stay. Failures are only printed and post no event.
     */
    public void sync(String jsonStr){
        try {
            GeoListResult mGeoListResult = JSONObject.parseObject(jsonStr,GeoListResult.class);

            // Builds a quoted IN list: geoIds 5 and 7 give ('5','7'). An empty list leaves just
            // ().
            StringBuffer sb = new StringBuffer("(");
            for(GeoInfo info:mGeoListResult.body.data.geos){
                // 单引号转义，避免拼接SQL被注入
                sb.append("'"+String.valueOf(info.geoId).replace("'", "''")+"',");
            }
            if(sb.length()>1){
                sb.deleteCharAt(sb.length()-1);
            }
            sb.append(")");
            System.out.println(sb.toString());

            long t1 = System.currentTimeMillis();
            new Delete().from(GeoInfo.class).where(" geoId in "+sb.toString()).execute();


            ActiveAndroid.beginTransaction();
            try{
                for(GeoInfo info:mGeoListResult.body.data.geos){
                    info.save();
                }
                ActiveAndroid.setTransactionSuccessful();
            }finally{
                ActiveAndroid.endTransaction();
            }
            long t2 = System.currentTimeMillis();
            try{
                new Delete().from(GeoInfo.class).where(" geoId = ? ",MyApp.getUser_2().userId).execute();
            }catch (Exception e){
                e.printStackTrace();
            }
            EventBus.getDefault().post("event_socket_event_sync");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
