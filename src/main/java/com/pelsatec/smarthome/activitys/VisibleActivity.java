/*
 * Runs a door-intercom call screen: incoming video on a surface, two-way audio, and answer, unlock
 * and hang-up buttons. onCreate binds the buttons and calls startCall, which starts a 300 ms
 * VIEvent poll, the playback thread and the video surface, and accepts the ring. Each polled event
 * reaches eventHandler on the UI thread. While ringing it asks the caller for video. Once
 * connected it restarts connectTimer, whose 1 ms ticks make pumpAudio move SDK audio into the
 * playback queue and captured microphone chunks to VISdk. onDestroy cancels both timers and sets
 * the threads' stop flags.
 */
package com.pelsatec.smarthome.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.pelsatec.smarthome.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xwp.jr.VIEvent;
import xwp.jr.VISdk;

/**
 * 可视化对讲界面
 * @see BaseActivity
 * @see SurfaceHolder.Callback
 * @see View.OnClickListener
 */
public class VisibleActivity extends BaseActivity implements SurfaceHolder.Callback,
		View.OnClickListener {
	// 按钮
	private ImageButton answerButton;
	private ImageButton hangUpButton;
	private ImageButton unlockButton;
	private Timer connectTimer;

	private AudioPlaybackThread playbackThread;

	private SurfaceView videoView;
	private AudioCaptureThread captureThread;

	// 门口机地址
	private String doorHost = null;

	/**
	 * 开启通话
	 */
	private void startCall() {
		startEventPolling();
		if (playbackThread == null) {
			playbackThread = new AudioPlaybackThread();
			playbackThread.start();
		}
		
		// The "ip" extra carries the door unit's address after an "_ip=" marker.
		String event = getIntent().getExtras().getString("ip");

		if (event != null && event.length() > 4) {
			// Takes everything after the marker, e.g. "door_ip=host" gives "host". Without the
			// marker indexOf returns -1 and the text starts at index 3.
			doorHost = event.substring(event.indexOf("_ip=") + 4);
			videoView.setBackgroundDrawable(null);
		}
		// The holder is set up once; a later startCall from onNewIntent reuses it and re-hands a
		// remembered surface to the SDK.
		if (videoHolder == null) {
			if (remoteHolder != null) {
				VISdk.SetRemoteVideoWindow(remoteHolder.getSurface());
			}
			videoHolder = videoView.getHolder();
			videoHolder.addCallback(this);
			videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Accepts the ring asking the caller to send video while sending none back; the answer
		// button sends the same string.
		VISdk.AcceptRing("RequestVideo=1\r\nSendVideo=0\r\n");
		updateButtons();
	}

	private Timer eventTimer;

	/**
	 * 事件轮询器
	 */
	private void startEventPolling() {
		// Only one poll timer is created, so repeated startCall calls don't stack pollers.
		if (eventTimer == null && !"".equals(eventTimer)) {
			eventTimer = new Timer();

			// schedule 参数(TimerTask task, long delay, long period)
			eventTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					String evData = VIEvent.GetEvent();
					if (evData == null)
						return;
					Message msg = new Message();
					msg.obj = evData;
					eventHandler.sendMessage(msg);
					Log.i("alan", evData + ":param");
				}
			}, 300, 300);

		}
	}

	private SurfaceHolder videoHolder;

	/**
	 * The message's text is ignored; the handler re-reads the call state from VISdk each time.
	 */
	public Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (VISdk.IsConnected()) {
				if (connectTimer != null) {
					connectTimer.cancel();
					connectTimer = null;
				}
			}
			if (VISdk.IsRinging()) {
				VISdk.RequestCallerSendVideo();
			} else if (VISdk.IsConnected()) {
				// Every event seen while connected cancels the previous connectTimer above and
				// starts a new one.
				startTimer();
			}
			updateButtons();
		};
	};

	private void updateButtons() {
		boolean svr = VISdk.IsSvrRunning();
		boolean calling = VISdk.IsCalling();
		boolean ringing = VISdk.IsRinging();
		boolean connected = VISdk.IsConnected();

		// Example: server running and ringing enables all three buttons; connected with the server
		// stopped enables only unlock.
		answerButton.setEnabled(svr && ringing);
		hangUpButton.setEnabled(svr && (ringing || calling || connected));
		unlockButton.setEnabled(connected || svr && ringing);

		// Images are reset first, then the pressed images are applied under the same conditions
		// that enable each button.
		answerButton.setImageResource(R.drawable.visible_answer);
		unlockButton.setImageResource(R.drawable.visible_unlock);
		hangUpButton.setImageResource(R.drawable.visible_hang_up);

		if (svr && ringing) {
			answerButton.setImageResource(R.drawable.answer_press);
		}
		if (connected || (svr && ringing)) {
			unlockButton.setImageResource(R.drawable.unlock_press);
		}
		if (svr && (ringing || calling || connected)) {
			hangUpButton.setImageResource(R.drawable.hang_up_press);
		}
	}

	private void confirmHangUp() {
		// A confirmation is asked only during a connected call; otherwise the screen just closes.
		if (VISdk.IsConnected()) {
			AlertDialog dialog = new AlertDialog.Builder(VisibleActivity.this)
					.setCancelable(false).setTitle(R.string.title)
					.setMessage(R.string.ringing)
					.setPositiveButton(R.string.hang_up, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							VISdk.HangUp();
							doorHost=null;
							finish();
						}
					}).setNegativeButton(R.string.canle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} else
			finish();
	}

	private int tickCount = 0;

	/**
	 * Created on the UI thread, so pumpAudio and its VISdk calls run there.
	 */
	final Handler audioHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pumpAudio();
		}
	};

	public void startTimer() {
		// Ticks every 1 ms with no delay; tickCount only labels the message and pumpAudio does not
		// read it.
		connectTimer = new Timer();
		connectTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				tickCount++;
				Message msg = new Message();
				msg.what = tickCount;
				audioHandler.sendMessage(msg);
			}
		}, 0, 1);
		startAudioCapture();
	}

	/**
	 * 开始采集声音
	 */
	public void startAudioCapture() {
		if (captureThread == null) {
			captureThread = new AudioCaptureThread();
			captureThread.start();
		}
	}

	/**
	 * Each call moves at most one SDK chunk to playback but drains every queued microphone chunk;
	 * the result is always 0.
	 */
	public int pumpAudio() {

		if (playbackThread != null) {
			byte[] data = VISdk.GetAudio();
			if (data != null) {
				playbackThread.enqueue(data);
			}
		}
		if (captureThread != null) {
			while (true) {
				byte[] data = captureThread.pollAudio();
				if (data == null) {
					break;
				}
				VISdk.SendAudio(data);
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 返回取消接听
			confirmHangUp();
			break;
		// 接听
		case R.id.ib_answer:
			videoView.setBackgroundDrawable(null);
			VISdk.AcceptRing("RequestVideo=1\r\nSendVideo=0\r\n");
			updateButtons();
			break;
		// 开锁
		case R.id.ib_unlock:
			// 通讯
			/**
			 * 发送 {命令，房间ID}数据包 
			 * */
			if (doorHost != null) {
				// The socket write runs off the UI thread because Android forbids network I/O on
				// the main thread; try-with-resources closes the socket.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try (Socket socket = new Socket(doorHost, 55555)) {
							OutputStream os = socket.getOutputStream();
							os.write("{command :open,room_id :10100101028}"
									.getBytes());

						} catch (UnknownHostException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				}).start();
			}
			break;
		// 挂断
		case R.id.ib_hang_up:
			VISdk.HangUp();
			// Clearing doorHost makes unlock do nothing until the next startCall reads a host
			// again.
			videoView.setBackgroundResource(R.drawable.visiable);
			doorHost = null;
			updateButtons();
			break;
		default:
			break;
		}
	}

	/**
	 * 子线程采集声音
	 */
	private class AudioCaptureThread extends Thread {
		/**
		 * Recording starts in the constructor, on the constructing thread, at 11025 Hz mono
		 * 16-bit. pollAudio and run share the list under this thread object's monitor.
		 */
		public AudioRecord recorder = null;
		private volatile boolean stopped = false;
		public List<byte[]> buffer = new ArrayList<byte[]>();

		@SuppressLint("NewApi")
		public AudioCaptureThread() {
			final int SAMPLE_RATE = 11025;
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			recorder.startRecording();

			stopped = false;
		}

		protected byte[] pollAudio() {
			byte[] back = null;
			synchronized (this) {
				if (!buffer.isEmpty()) {
					back = buffer.remove(0);
				}
			}
			return back;
		}

		@Override
		public void run() {
			Log.d("", "AudioCaptureThread.run");
			byte[] data = new byte[1024];
			int bufSize = data.length;
			while (!stopped) {
				// Reads up to 1024 bytes. A full read queues the array itself and allocates a
				// fresh one; a short read queues a trimmed copy.
				int ret = recorder.read(data, 0, bufSize);
				if (ret > 0) {
					synchronized (this) {
						if (ret == bufSize) {
							buffer.add(data);
							// 已入队的缓冲区不能被下一次读取覆盖
							data = new byte[bufSize];
						} else {
							byte[] part = new byte[ret];
							System.arraycopy(data, 0, part, 0, ret);
							buffer.add(part);
						}
					}
				} else {
					// Zero or a negative error code: log it, pause 1 ms and retry.
					Log.w("", "fail read,ret=" + ret);
					try {
						Thread.sleep(1);
					} catch (Exception e) {
					}
				}
			}
			// the microphone is let go with the screen
			recorder.stop();
			// Reached only once onDestroy sets stopped; the volatile flag makes that write visible
			// here.
			recorder.release();
		}

	}

	/**
	 * Plays queued PCM chunks in arrival order through an AudioTrack using the capture's format.
	 */
	private class AudioPlaybackThread extends Thread {
		private AudioTrack track = null;
		private volatile boolean stopped = false;
		public List<byte[]> queue = new ArrayList<byte[]>();

		public AudioPlaybackThread() {
			initTrack();
			stopped = false;
		}

		int initTrack() {
			if (track == null) {
				final int SAMPLE_RATE = 11025;
				final int MIN_BUFSIZE = AudioTrack.getMinBufferSize(SAMPLE_RATE,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				// getMinBufferSize returns a negative error code when the format is unsupported;
				// then no track is created.
				if (MIN_BUFSIZE > 0) {
					track = new AudioTrack(AudioManager.STREAM_MUSIC,
							SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, MIN_BUFSIZE,
							AudioTrack.MODE_STREAM);
					track.play();
				}
			}
			return 0;
		}

		public void enqueue(byte[] data) {
			synchronized (this) {
				queue.add(data);
			}
		}

		@Override
		public void run() {
			// Takes the oldest chunk under the lock and writes it outside the lock, so enqueue is
			// not held up by playback.
			while (!stopped) {
				byte[] data = null;
				synchronized (this) {
					if (!queue.isEmpty()) {
						data = queue.remove(0);
					}
				}
				if (data == null) {
					try {
						Thread.sleep(1);
					} catch (Exception e) {
					}
					continue;
				}

				track.write(data, 0, data.length);
			}
			if (track != null) {
				track.stop();
				track.release();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.visible);
		answerButton = (ImageButton) findViewById(R.id.ib_answer);
		hangUpButton = (ImageButton) findViewById(R.id.ib_hang_up);
		unlockButton = (ImageButton) findViewById(R.id.ib_unlock);
		videoView = (SurfaceView) findViewById(R.id.main_videoView);

		answerButton.setOnClickListener(this);
		hangUpButton.setOnClickListener(this);
		unlockButton.setOnClickListener(this);
		startCall();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the polls and the audio threads end with the screen
		eventTimer.cancel();
		if (connectTimer != null)
			connectTimer.cancel();
		if (captureThread != null)
			captureThread.stopped = true;
		playbackThread.stopped = true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press goes through the same hang-up confirmation as the back button; other keys
		// go to the default handling.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			confirmHangUp();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private SurfaceHolder remoteHolder = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets startCall read the new "ip" extra.
		setIntent(intent);
		startCall();
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Detaches the old window first; a new one is handed over only if the surface exists and
		// is valid, and it is remembered for startCall.
		VISdk.SetRemoteVideoWindow(null);
		Surface surface = holder.getSurface();
		if (surface == null) {
			System.out.println("---------Surface is null");
			return;
		}
		if (surface.isValid()) {
			remoteHolder = holder;
			VISdk.SetRemoteVideoWindow(surface);
		}

	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The placeholder image shows while no video surface exists.
		videoView.setBackgroundResource(R.drawable.visiable);
	}

}
