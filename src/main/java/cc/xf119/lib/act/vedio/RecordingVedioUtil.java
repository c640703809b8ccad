/*
 * Wraps a MediaRecorder around the camera that CameraSetting has already opened, so the camera
 * must be open before the constructor runs. The constructor sets HasVedioParam according to
 * whether the camera reports any supported video sizes, and that choice later selects 640×480 at
 * the higher bitrate or 320×240 at the lower one. startRecording has initRecorder stop the
 * preview, unlock the camera and configure the recorder, then prepares and starts it. stopRecord,
 * the failure path and the maximum-duration callback each drop the recorder, clear isRecording,
 * restart the preview and set cameraSetting.isPreviewing back to true.
 */
package cc.xf119.lib.act.vedio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordingVedioUtil {
	private CameraSetting cameraSetting;
	private Context context;
	private SurfaceHolder myHolder;
	private MediaRecorder recorder;
	private Camera camera;

	/**
	 * True only when getSupportedVideoSizes returns a non-null list.
	 */
	public boolean HasVedioParam;

	/**
	 * Becomes true only after start succeeds; the activity reads it to decide whether to stop or
	 * start.
	 */
	public boolean isRecording;

	public RecordingVedioUtil(Context context,SurfaceHolder surfaceHolder,CameraSetting cameraSetting) {
		this.context=context;
		this.myHolder=surfaceHolder;
		this.cameraSetting=cameraSetting;
		this.camera=cameraSetting.getCamera();

		List<Camera.Size> list = camera.getParameters().getSupportedVideoSizes();
		if (list!=null) {
			HasVedioParam=true;
		}else {
			HasVedioParam=false;
		}
	}

	@SuppressLint("NewApi")
	private void initRecorder(int angle,String filePath){
		// The preview is stopped and the camera unlocked before the recorder takes it, and the
		// shared isPreviewing flag is updated to match.
		if(cameraSetting.isPreviewing){
			if(null != camera){
				camera.stopPreview();
				camera.unlock();
			}
			cameraSetting.isPreviewing=false;
		}
		recorder=new MediaRecorder();
		recorder.setCamera(camera);

		File videoFile=new File(filePath);
		//如果不存在则创建文件
		try {
			if(!videoFile.exists()){
				videoFile.createNewFile();
			}
		} catch (IOException e) {
			System.out.println("create video file faild !");
			e.printStackTrace();
		}
		recorder.setOutputFile(filePath);
		// MediaRecorder needs sources set before the output format, and the format before the
		// encoders.
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		if(HasVedioParam){
			recorder.setVideoEncodingBitRate(796917);
		}else{
			recorder.setVideoEncodingBitRate(104857);
		}
		recorder.setAudioEncodingBitRate(1411200);
		// angle counts quarter turns (0-3) from the activity's sensor reading.
		recorder.setOrientationHint(angle * 90);
		//设置视频录制的分辨率，必须放在set编码和格式的后面，否则报错
		if(HasVedioParam){
			recorder.setVideoSize(640,480);
		}else{
			recorder.setVideoSize(320,240);
		}

		// A 30 s limit, which raises MEDIA_RECORDER_INFO_MAX_DURATION_REACHED in the listener
		// below.
		recorder.setMaxDuration(30000);
		recorder.setPreviewDisplay(myHolder.getSurface());

		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
					Toast.makeText(context, "达到最大时间,录制结束!", Toast.LENGTH_LONG).show();

					// Does the same teardown as stopRecord and then tells the activity through
					// mRecordFinish, which setRecordFinish must have set before recording.
					if(recorder != null){
						// stop
						recorder.stop();
						recorder.release();
						recorder = null;
						isRecording = false;
						try {
							camera.startPreview();// 预览
						} catch (Exception e) {
							System.out.println("error message: "+e.getMessage());
						}
						cameraSetting.isPreviewing = true;
						if (mRecordFinish!=null) {
							mRecordFinish.recordFinish();
						}
					}

				}
				System.out.println("--------------------------");
			}
		});
	}

	public RecordFinish mRecordFinish;
	public void setRecordFinish(RecordFinish recordFinish){
		mRecordFinish=recordFinish;
	}

	public void startRecording(int angle,String filePath){
		try {
			initRecorder(angle,filePath);
			// prepare must follow the full configuration and come before start.
			recorder.prepare();
			//开始录像
			recorder.start();
			isRecording = true;
		} catch (Exception e) {
			// On any failure the recorder is released and the preview restarted, leaving
			// isRecording false for the caller; the exception is only printed.
			if(recorder != null){
				// stop
				recorder.release();
				recorder = null;
			}
			isRecording = false;
			try {
				camera.startPreview();// 预览
			} catch (Exception ee) {
				System.out.println("error message: "+ee.getMessage());
			}
			cameraSetting.isPreviewing = true;
			e.printStackTrace();
		}
	}


	public void stopRecord(){
		if(recorder != null){
			// stop
			try {
				// stop throws a RuntimeException when nothing valid was recorded; catching it lets
				// release still run.
				recorder.stop();
			} catch (RuntimeException e) {
				System.out.println("error message: "+e.getMessage());
			}
			recorder.release();
			recorder = null;
		}
		isRecording = false;
		// The preview is restarted even when no recorder existed.
		try {
			camera.startPreview();// 预览
		} catch (Exception e) {
			System.out.println("error message: "+e.getMessage());
		}
		cameraSetting.isPreviewing = true;
	}
}
