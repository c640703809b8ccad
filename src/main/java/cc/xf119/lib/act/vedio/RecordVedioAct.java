/*
 * Runs one camera screen that either takes a single still photo (intent extra "type" 1) or records
 * a single video (type 2), then returns the saved file through setResult under the "path" extra
 * and closes. processLogic wires the surface, the accelerometer and the button, and the camera is
 * opened only when the surface is created, which is also when the recorder helper is built. For a
 * photo, takePicture calls back into onPictureTaken, which turns landscape frames upright and
 * writes the file. For a video, the accelerometer keeps tempAngle current and startRecord freezes
 * it into mAngle. The recording ends through the button (after a 2 s delay), the recorder's 30 s
 * limit (recordFinish), pause or back.
 */
package cc.xf119.lib.act.vedio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.xf119.lib.R;
import cc.xf119.lib.base.BaseAct;
import cc.xf119.lib.base.DiskManager;
import cc.xf119.lib.base.TopView;
import cc.xf119.lib.libs.takePicture.PictureUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 拍摄和录像以及拍照共用的act
 */
@SuppressLint("HandlerLeak")
public class RecordVedioAct extends BaseAct implements SurfaceHolder.Callback,Camera.PictureCallback,RecordFinish {

	/**
	 * Built around the surface holder in processLogic; it opens the camera in surfaceCreated and
	 * releases it in onDestroy.
	 */
	private CameraSetting cameraSetting;
	private Camera camera;
	private SurfaceHolder myHolder;
	private SurfaceView camera_surface;
	private Button btn_start_recording;
	/** 1：照片拍摄，2：视频录制 */
	private int type=1;

	/**
	 * Stays null until surfaceCreated succeeds, so every use below checks for null first.
	 */
	private RecordingVedioUtil recordingVedioUtil;
	private Timer timer;
	/**
	 * Seconds since recording began, incremented on the Timer's background thread and read by
	 * handler on the main thread.
	 */
	private int start_time=0;

	/**
	 * An x or y reading must exceed this magnitude, in m/s², before the sensor listener changes
	 * tempAngle.
	 */
	float tMax =1f;

	public TextView tv_time;
	private Sensor mSensor;
	private SensorManager mManager;

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.record_vedio_act);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft,mTVTopTitle);
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		setTopTitle("拍摄");
		camera_surface=(SurfaceView) findViewById(R.id.camera_preview);
		btn_start_recording=(Button) findViewById(R.id.btn_start_recording);
		tv_time=(TextView) findViewById(R.id.tv_time);
		// Starts the countdown at 30, the same number of seconds as the recorder's 30000 ms
		// maximum duration.
		tv_time.setText(count+"");

		mManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor=mManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		myHolder=camera_surface.getHolder();
		// No camera is opened here; surfaceCreated does that once the surface exists.
		myHolder.addCallback(this);
		cameraSetting=new CameraSetting(myHolder);
		setTheListener();
		// Any value other than 1 shows the video button, but the click handler acts only on 1 and
		// 2.
		type=getIntent().getIntExtra("type", 1);
		if (type==1) {
			btn_start_recording.setBackgroundResource(R.drawable.recording_act_photo_start);
			Log.e("RECORD", "拍照模式");
		}else {
			btn_start_recording.setBackgroundResource(R.drawable.recording_act_vedio_start);
			Log.e("RECORD", "摄像模式");
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.top_rl_left){
			// While a recording runs, the top-left button does nothing; the recording has to be
			// stopped first.
			if(recordingVedioUtil==null||(recordingVedioUtil!=null&&!recordingVedioUtil.isRecording)){
				finish();
			}
		}
	}

	/**
	 * 开始录像
	 */
	private void startRecord(){

		// Registered before starting so a stop at the maximum duration reaches recordFinish.
		recordingVedioUtil.setRecordFinish(this);
		mVideoPath = DiskManager
				.getVideoPath();

		// The orientation is fixed at start, so turning the phone mid-recording does not change
		// it; e.g. tempAngle 1 gives a 90° orientation hint.
		mAngle  = tempAngle;
		Log.e("录像", "开始录像，本次录像方向："+mAngle );
		recordingVedioUtil.startRecording(mAngle , mVideoPath);

		btn_start_recording.setBackgroundResource(R.drawable.recording_act_vedio_stop);


		start_time=0;
		// The Timer fires first at once and then every second; handler carries each tick to the
		// main thread.
		timer=new Timer();
		//每秒执行一次
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				start_time++;
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
		tv_time.setVisibility(View.VISIBLE);

		// A separate main-thread countdown: timeHandler lowers count once a second, independent of
		// the Timer.
		timeHandler.sendEmptyMessageDelayed(0,1000);
	}

	/**
	 * 定时停止录像
	 */
	private void stopRecord(){
		//执行停止录像操作，定时2s，会有一定延时
		stopRecordHandler.sendEmptyMessageDelayed(0,2000);
	}

	/**
	 * 执行停止录像
	 */
	public void doStopRecord(){
		Log.e("录像", "结束录像，本次录像方向："+mAngle );
		// Reset so the next recording takes a fresh reading.
		mAngle = 0;
		recordingVedioUtil.stopRecord();
		btn_start_recording.setBackgroundResource(R.drawable.recording_act_vedio_start);
		timer.cancel();

		// Adds the clip to the media gallery before returning its path and closing.
		PictureUtil.galleryAddPic(this, mVideoPath);
		Intent intent=new Intent();
		intent.putExtra("path", mVideoPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void recordFinish() {
		// Reached from the recorder's maximum-duration callback, which has already stopped and
		// released the recorder, so only the result is returned here.
		if(timer!=null){
			timer.cancel();
		}
		Intent intent=new Intent();
		intent.putExtra("path", mVideoPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	int count=30;
	/**
	 * Shows 29 after one second down to 0 after thirty; on the next tick count becomes -1, so the
	 * label is hidden and no further message is posted.
	 */
	public Handler timeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			count--;
			if (count>=0) {
				tv_time.setText(count+"");
				timeHandler.sendEmptyMessageDelayed(0,1000);
			}else {
				tv_time.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Runs doStopRecord when the delayed message from stopRecord arrives; onPause and
	 * onBackPressed remove that message first so a direct stop does not run twice.
	 */
	public Handler stopRecordHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			doStopRecord();
		}
	};

	/** 是否拍照完成 */
	private boolean hasPhoto=false;
	/** 是否录像完成 */
	private boolean hasRecord=false;

	protected void setTheListener() {

		// Paired with unregisterListener in onDestroy.
		mManager.registerListener(mListener, mSensor,SensorManager.SENSOR_DELAY_GAME);

		btn_start_recording.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (type) {
					case 1:
						// hasPhoto is set before the capture and never cleared, so repeated taps
						// take at most one picture per screen.
						if (camera!=null&&!hasPhoto) {
							hasPhoto=true;
							camera.takePicture(null, null, null, RecordVedioAct.this);
						}
						break;
					case 2:
						if(recordingVedioUtil!=null){
							if(recordingVedioUtil.isRecording){
								// Set on stop so that a tap after the recording ends does not
								// start a new one.
								hasRecord=true;
								stopRecord();
							}else if(!hasRecord){
								startRecord();
							}
						}
						break;
					default:
						break;
				}
			}
		});
		camera_surface.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(camera!=null){
					// Tapping the preview asks for autofocus; the outcome is only printed.
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if(success){
								System.out.println("聚焦成功 !");
							}else{
								System.out.println("聚焦失败 !");
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		try {
			// If opening the camera or building the helper throws, the camera is released and
			// recordingVedioUtil stays null, so the video button does nothing.
			cameraSetting.initCamera();
			camera=cameraSetting.getCamera();
			recordingVedioUtil=new RecordingVedioUtil(RecordVedioAct.this, myHolder, cameraSetting);
		} catch (Exception e) {
			cameraSetting.releaseCamera();
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		if(camera!=null){
			// Clears the preview callback before stopping the preview; the camera itself is
			// released only in onDestroy.
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(recordingVedioUtil!=null&&recordingVedioUtil.isRecording){
			stopRecordHandler.removeMessages(0);
			doStopRecord();
		}
		// Leaving the screen always closes it. A running recording is stopped at once so its path
		// is returned.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Stops at once instead of waiting for the 2 s delay; the pending delayed stop is removed
		// so doStopRecord runs only once.
		if(recordingVedioUtil!=null&&recordingVedioUtil.isRecording){
			stopRecordHandler.removeMessages(0);
			doStopRecord();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(recordingVedioUtil!=null&&recordingVedioUtil.isRecording){
			stopRecord();
		}
		//解注册
		mManager.unregisterListener(mListener);
		// Unregisters the sensor and frees the camera when the screen is torn down.
		cameraSetting.releaseCamera();
	}


	public String mPhotoPath;
	public String mVideoPath;
	@Override
	public void onPictureTaken(byte[] data, Camera arg1) {
		try {
			// Landscape frames are turned upright: with h < w the bitmap is rotated 90°, so
			// 1600×1200 becomes 1200×1600 and is re-encoded by Bitmap2Bytes.
			if(data!=null&&data.length>0){
				Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);

				int h=bitmap.getHeight();
				int w=bitmap.getWidth();
				Log.e("DATA", "前：高："+h+" 宽："+w);
				if(h<w){
					Matrix matrix=new Matrix();
					matrix.reset();
					matrix.setRotate(90);
					bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					h=bitmap.getHeight();
					w=bitmap.getWidth();
					Log.e("DATA", "后：高："+h+" 宽："+w);
					data=Bitmap2Bytes(bitmap);
				}
			}

			// The bytes are written as they are, whether they are the camera's original data or
			// the PNG from the rotation.
			mPhotoPath = DiskManager
					.getImagePath2();
			FileOutputStream fos = new FileOutputStream(mPhotoPath);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
			Log.e("RECORD", "图像已保存");
			Intent intent=new Intent();
			intent.putExtra("path", mPhotoPath);
			setResult(RESULT_OK, intent);
			// The path is returned only after a successful write; on any exception it is only
			// printed and the screen stays open.
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for an empty array and otherwise decodes the whole array.
	 */
	public Bitmap Bytes2Bitmap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		else {
			return null;
		}
	}
	/**
	 * PNG is lossless, so the quality value 100 has no effect on the output.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Splits start_time into minutes and seconds, padding each to two digits when below 10; e.g.
	 * 75 gives minute 1 and second 15, so secondStr is "15".
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int minute = start_time / 60;
			int second = start_time % 60;
			String minuteStr = null;
			if (minute < 10) {
				minuteStr = "0" + minute;
			} else {
				minuteStr = String.valueOf(minuteStr);
			}
			String secondStr = null;
			if (second < 10) {
				secondStr = "0" + second;
			} else {
				secondStr = String.valueOf(second);
			}
		}
	};

	/**
	 * Picks the axis with the largest absolute reading and maps it to a quarter-turn count: x >
	 * tMax gives 0, y > tMax 1, x < -tMax 2, y < -tMax 3. A dominant z axis or a tie gives 0, and
	 * a dominant x or y within ±tMax leaves tempAngle unchanged.
	 */
	SensorEventListener mListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			float absx = Math.abs(x);
			float absy = Math.abs(y);
			float absz = Math.abs(z);

			if((absx>absy&&absx>absz)){
				if(x>tMax){
					tempAngle= 0;
				}else if(x<-tMax){
					tempAngle= 2;
				}
			}else if((absy>absx&&absy>absz)){
				if(y>tMax){
					tempAngle= 1;
				}else if(y<-tMax){
					tempAngle= 3;
				}
			}else if((absz>absx&&absz>absy)){
				if(z>0){
					tempAngle= 0;
				}else{
					tempAngle= 0;
				}
			}else {
				tempAngle=0;
			}
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};
	/**
	 * Quarter turns (0 to 3) handed to the recorder for the current recording.
	 */
	private int mAngle;
	private int tempAngle=0;
}
