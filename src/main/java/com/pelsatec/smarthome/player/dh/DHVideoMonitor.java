/*
 * Drives one network camera through the INetSDK network library and the IPlaySDK player for the
 * BaseMonitor interface. init loads and configures the SDK, and login signs in on a background
 * thread, optionally through a P2P tunnel on a local port, then reports the outcome to the
 * caller's Handler. startMonitor opens a live stream whose raw-data callback feeds a player port
 * that draws on the SurfaceView, while stopMonitor, logout and distroyMonitor release the stream,
 * the session and the SDK. Touches on the view become pan/tilt commands by fling direction and
 * zoom commands by two-finger pinches, and every command is followed by a delayed stop. The login
 * handle, stream handle and player port are shared fields read by all of these paths, and
 * startMonitor uses the login handle that login stores.
 */
package com.pelsatec.smarthome.player.dh;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pelsatec.smarthome.player.BaseMonitor;
import com.pelsatec.smarthome.sqlite.MonitorInfo;
import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fHaveReConnect;
import com.company.NetSDK.CB_fRealDataCallBackEx;
import com.company.NetSDK.CB_fSubDisConnect;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.SDK_DEV_ENABLE_INFO;
import com.company.NetSDK.SDK_DEV_FUNC;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;

import java.io.FileOutputStream;
import java.io.IOException;

public class DHVideoMonitor implements GestureDetector.OnGestureListener, View.OnTouchListener,
		BaseMonitor {
	/**
	 * Filled in by LoginEx; after a successful login its channel count and alarm output count are
	 * copied into the extra fields.
	 */
	private NET_DEVICEINFO deviceInfo;
	// 图像播放库端口号
	private int nPort;
	// 实时数据播放
	long lRealHandle = 0;
	/**
	 * Zero means no session. login logs out any nonzero handle before signing in again, and logout
	 * clears it only when the SDK confirms the logout.
	 */
	private long m_loginHandle = 0;
	private SurfaceView m_PlayView;
	/**
	 * -1 means no volume has been captured yet; see StartRealPlay.
	 */
	private int nCurVolume = -1;
	// 是否支持倍速回放
	private boolean m_speedCtrl;
	// 是否支持时间片
	private int m_schedule;

	// 附加的需要
	private int nExtraChnNum;
	// 附加的需要
	private int nExtraAlarmOutPortNum;
	// flag to describe if record video
	private boolean bRecordFlag = false;
	// FileStream 录象流
	private FileOutputStream m_Fout;
	/**
	 * Receives the live stream data and forwards it to the player; startMonitor replaces it with a
	 * fresh instance before registering it.
	 */
	private TestRealDataCallBackEx m_callback = new TestRealDataCallBackEx();// 实时数据回调
	GestureDetector mGestureDetector;
	private SurfaceHolder holder;
	/**
	 * Login mode passed to LoginEx: login sets 19 for P2P monitors and 20 otherwise.
	 */
	private int nSpecCap = 20; // 设备登入模式类型
	private MonitorInfo.Monitor mMonitor;

	/**
	 * Set only for P2P monitors; together with port it is cleared up by the next login or by
	 * distroyMonitor.
	 */
	MonitorP2P mMonitorP2P;
	// P2P 本地端口
	int port = 16759;
	/**
	 * ptzStopHandler is built during construction with the no-argument Handler constructor, so it
	 * binds to the Looper of the constructing thread, which must have one.
	 */
	public DHVideoMonitor(final Handler handler, SurfaceView playView) {
		this.handler = handler;
		this.m_PlayView = playView;
		this.m_PlayView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(this);
	}

	/**
	 * The what value of every login result message sent to the caller's handler.
	 */
	public static final int DH_WHAT = 2;
	/**
	 * Direction codes passed to controlAngle by onFling; pinches use 4 and 5 instead.
	 */
	public static final int GESTURE_DOWN = 1;
	public static final int GESTURE_LEFT = 2;
	public static final int GESTURE_RIGHT = 3;
	public static final int GESTURE_UP = 0;

	/**
	 * 处理两点的距离
	 *
	 * @param event
	 * @return
	 */
	private float spacing(MotionEvent event) {
		// Reads pointer indices 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * TestRealDataCallBackEx
	 */
	public class TestRealDataCallBackEx implements CB_fRealDataCallBackEx {

		@Override
		public void invoke(long lRealHandle, int dwDataType, byte[] pBuffer,
						   int dwBufSize, int param) {
			// Only data type 0 is fed to the player; other types are dropped.
			if (0 == dwDataType) // 原始数据
			{
				// 显示原始码流
				IPlaySDK.PLAYInputData(nPort, pBuffer, pBuffer.length);
			}
		}
	}

	@Override
	public void startTalk() {

	}

	@Override
	public void stopTalk() {

	}

	/**
	 * 启动实时预览
	 */
	public boolean StartRealPlay(int streamtype) {
		// Each step runs only if the previous one returned nonzero: stream handle, stream open,
		// play on the view, then shared audio. A failed play or audio step closes the stream
		// again, and true is returned only when all four steps succeed.
		boolean actionResult = false;
		// 开启实时监视
		lRealHandle = INetSDK.RealPlayEx(m_loginHandle, mMonitor.getChannel(), streamtype);
		if (lRealHandle != 0) {
			int openStreamResult = 0;
			int mPlayResult = 0;
			int mPlaySoundShareResult = 0;
			nPort = IPlaySDK.PLAYGetFreePort();
			// Opens the player in stream mode with a 2 MiB (2 * 1024 * 1024 byte) buffer.
			openStreamResult = IPlaySDK.PLAYOpenStream(nPort, null, 0,
					2 * 1024 * 1024);
			if (0 != openStreamResult) {
				// 播放
				mPlayResult = IPlaySDK.PLAYPlay(nPort, m_PlayView);
				if (0 != mPlayResult) {
					// 播放音频
					mPlaySoundShareResult = IPlaySDK.PLAYPlaySoundShare(nPort);
					if (0 == mPlaySoundShareResult) {
						IPlaySDK.PLAYStop(nPort);
						IPlaySDK.PLAYCloseStream(nPort);
					} else {
						// The first successful start reads the player's volume into nCurVolume,
						// for example 60, and later starts set 60 back, so each new stream keeps
						// that first level.
						if (-1 == nCurVolume) {
							nCurVolume = IPlaySDK.PLAYGetVolume(nPort);
						} else {
							IPlaySDK.PLAYSetVolume(nPort, nCurVolume);
						}
						actionResult = true;
					}
				} else {
					IPlaySDK.PLAYCloseStream(nPort);
				}
			}
		}
		return actionResult;
	}

	/**
	 * 停止实时预览
	 */
	public void StopRealPlay() {
		// Stops player audio and video and closes the stream before ending the network stream. Any
		// exception, including from closing m_Fout, is printed and does not stop the handle reset
		// below.
		try {
			// 停止播放音
			IPlaySDK.PLAYStop(nPort);
			IPlaySDK.PLAYStopSoundShare(nPort);
			// 断开实时预览
			IPlaySDK.PLAYCloseStream(nPort);
			if (bRecordFlag) {
				INetSDK.StopSaveRealData(lRealHandle);
				bRecordFlag = false;
			}

			INetSDK.StopRealPlayEx(lRealHandle);
			if (m_Fout != null) {
				m_Fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Zeroing the handle marks the stream as stopped for changeChannel and startMonitor.
		lRealHandle = 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pinches are judged from the secondary-pointer events only; every other event goes to the
		// gesture detector.
		boolean flag = true;
		int touchCount = event.getPointerCount();
		// 点下
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN
				&& 2 == touchCount) {
			Point point[] = new Point[touchCount];
			for (int i = 0; i < touchCount; i++) {
				float x = event.getX(i);
				float y = event.getY(i);
				point[i] = new Point((int) x, (int) y);
			}

			// Distance between the two fingers in whole pixels, for example dx 30 and dy 40 give
			// 50.
			int mLenX = Math.abs((int) event.getX(0) - (int) event.getX(1));
			int mLenY = Math.abs((int) event.getY(0) - (int) event.getY(1));
			nLenStart = Math.sqrt((double) mLenX * (double) mLenX
					+ (double) mLenY * (double) mLenY);
			// 离开，必须在所有点都在屏幕上
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP
				&& 2 == touchCount) {
			Point point[] = new Point[touchCount];
			for (int i = 0; i < touchCount; i++) {
				float x = event.getX(i);
				float y = event.getY(i);
				point[i] = new Point((int) x, (int) y);
			}
			int mLenX = Math.abs((int) event.getX(0) - (int) event.getX(1));
			int mLenY = Math.abs((int) event.getY(0) - (int) event.getY(1));
			double nLenEnd = Math.sqrt((double) mLenX * (double) mLenX
					+ (double) mLenY * (double) mLenY);

			// 变大
			if (nLenEnd > nLenStart) {
				// If the fingers start 120 px apart and part at 200, code 4 is sent, otherwise
				// code 5. Both branches call controlAngle twice, so two start commands go out and
				// two stops follow 600 ms later.
				controlAngle(
						4,
						false);
				// Setting isZoom keeps the fling reported at the end of this gesture from also
				// panning the camera.
				isZoom = true;
				System.out.println("isZoom：" + isZoom);
				controlAngle(
						4,
						true);
			}
			// 变小
			else {
				controlAngle(5, false);
				System.out.println("isZoom》" + isZoom);
				controlAngle(5, true);
				isZoom = true;
			}
		} else {
			// Single-finger events are handed to the gesture detector, which calls onDown, onFling
			// and the other listener methods.
			flag = mGestureDetector.onTouchEvent(event);
		}

		return flag;
	}

	/**
	 * Finger distance recorded when the second finger touches down, compared when a finger lifts.
	 */
	double nLenStart = 0;
	/**
	 * True from a pinch until the next onDown; while true, flings are ignored.
	 */
	private boolean isZoom = false;
	private Handler handler;

	@Override
	public boolean onDown(MotionEvent e) {
		System.out.println("onDown");
		// A new gesture begins, so a previous pinch no longer suppresses flings.
		isZoom = false;
		return true;
	}

	/**
	 * 手指在屏幕上滑动时触发，e1 点表示 down事件，e2点表示finger up事件。
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		// The larger movement axis picks the direction, and the move must exceed a sixth of the
		// view on that axis.
		if (!isZoom) {
			final float dx = e2.getX() - e1.getX();
			final float dy = e2.getY() - e1.getY();
			// The division is integer, so a 600 px wide view gives x = 100; dx 150 with dy 40 is
			// horizontal and above 100, so right is sent.
			float x = m_PlayView.getWidth() / 6;
			float y = m_PlayView.getHeight() / 6;
			// Equal horizontal and vertical movement counts as horizontal.
			if (Math.abs(dx) >= Math.abs(dy)) {
				if (dx > x || dx < -x) {
					if (dx > 0) {
						// right slide
						System.out.println("right");
						controlAngle(GESTURE_RIGHT,
								true);
					} else if (dx <= 0) {
						// left slide
						System.out.println("left");
						controlAngle(GESTURE_LEFT,
								true);
					}
				}
			} else {
				if (dy > y || dy < -y) {
					if (dy > 0) {
						// down slide
						System.out.println("down");
						controlAngle(GESTURE_DOWN,
								true);
					} else if (dy <= 0) {
						// up slide
						System.out.println("up");
						controlAngle(GESTURE_UP,
								true);
					}
				}
			}
		}
		// Returns false whether or not a command was sent.
		return false;
	}

	/**
	 * 用户长按事件，在屏幕上长按时触发
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		System.out.println("onLongPress");

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	/**
	 * 手指按在持屏上，并没有移动到放开。
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		System.out.println("onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println("onSingleTapUp");
		return false;
	}

	/**
	 * Runs on the constructing thread's Looper; msg.what carries the direction to stop, sent with
	 * the final argument true.
	 */
	Handler ptzStopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			INetSDK.SDKPTZControl(m_loginHandle, mMonitor.getChannel(), msg.what,
					(byte) 8, (byte) 8, (byte) 5, true);
		}
	};

	// 开始转动镜头，600毫秒后发送停止命令
	@Override
	public void controlAngle(int direction, boolean stop) {
		INetSDK.SDKPTZControl(m_loginHandle, mMonitor.getChannel(), direction,
				(byte) 8, (byte) 8, (byte) 5, false);
		// Every call sends the start command now and queues the same direction code on
		// ptzStopHandler, which sends it with the final argument true 600 ms later; the stop
		// argument changes neither send.
		ptzStopHandler.sendEmptyMessageDelayed(direction, 600);
	}

	@Override
	public void updateUser(String user3, String pwd3, String user1,
						   String pwd1, String user2, String pwd2) {

	}

	/**
	 * 初始化SDK资源
	 */
	@Override
	public void init() {
		// Loads the native libraries and registers the disconnect callback before setting connect
		// and network wait times, 30000 ms for replies and record searches.
		INetSDK.LoadLibrarys();
		INetSDK.Init(new DeviceDisConnect());
		INetSDK.SetConnectTime(4000, 3);

		NET_PARAM par = new NET_PARAM();
		par.nWaittime = 30000;
		// 获取录像时SDK发送请求之后的等待时间
		par.nSearchRecordTime = 30000;
		INetSDK.SetNetworkParam(par);
		int nversion = INetSDK.GetSDKVersion();
		// Splits the version number by decimal digits: 31200123 gives y 3, p 12 and t 123,
		// formatted as 3.12.123.
		int y = nversion / 10000000;
		int p = (nversion - 10000000 * y) / 100000;
		int t = nversion - 10000000 * y - 100000 * p;
		String strTmp = String.format(nversion + ":NetSDK Version: :%d.%d.%d",
				y, p, t);
	}

	/**
	 * login
	 */
	@Override
	public long login(final MonitorInfo.Monitor monitor) {
		// Clears any earlier P2P tunnel first, then does the P2P lookup and login on a new thread,
		// so port stays -1 until that lookup finishes.
		this.mMonitor = monitor;
		if (mMonitorP2P!=null){
			mMonitorP2P.clearUp(port);
		}
		mMonitorP2P = null;
		port = -1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(monitor.getIsP2p()==1){
					mMonitorP2P = new MonitorP2P(monitor);
					port = mMonitorP2P.getIPInfo();
					// On a failed P2P lookup the failure message is sent and there is no login.
					if (port!=-1){
						monitor.setPort(port);
						monitor.setIp("127.0.0.1");
					}else {
						// 登出
						Message message = handler.obtainMessage(DH_WHAT, login_fail, 0);
						handler.sendMessage(message);
						return;
					}
					nSpecCap = 19;

				}else {
					nSpecCap = 20; // 设备登入模式类型
				}

				// Ends a previous session before opening a new one, so at most one login handle is
				// held.
				if (0 != m_loginHandle) {
					INetSDK.Logout(m_loginHandle);
					m_loginHandle = 0;
				}
				deviceInfo = new NET_DEVICEINFO();
				Integer nerror = new Integer(0);
				// 设置子连接回调
				INetSDK.SetSubconnCallBack(new DeviceSubDisConnect());
				m_loginHandle = INetSDK.LoginEx(monitor.getIp(),
						monitor.getPort(), monitor.getUsername(),
						monitor.getPassword(), nSpecCap, null, deviceInfo,
						nerror);
				// After login the capability flags are reset, then set from the device's enable
				// info if that query succeeds within 3000 ms.
				if (m_loginHandle != 0) {
					m_speedCtrl = false;
					m_schedule = 0;
					SDK_DEV_ENABLE_INFO devInfo = new SDK_DEV_ENABLE_INFO();
					if (INetSDK.QuerySystemInfo(
							m_loginHandle,
							26,
							devInfo, 3000)) {
						if (0 != devInfo.IsFucEnable[SDK_DEV_FUNC.EN_PLAYBACK_SPEED_CTRL]) {
							// 倍数回放
							m_speedCtrl = true;
						}
						// 支持时间片支持
						m_schedule = devInfo.IsFucEnable[SDK_DEV_FUNC.EN_SCHEDULE];
					}
					nExtraChnNum = deviceInfo.byChanNum;
					// A channel count of -1 from the device triggers a product query, and the
					// count becomes video inputs plus remote inputs, for example 4 + 8 = 12.
					if (-1 == deviceInfo.byChanNum) {
						SDK_PRODUCTION_DEFNITION production = new SDK_PRODUCTION_DEFNITION();
						if (INetSDK.QueryProductionDefinition(m_loginHandle,
								production, 3000)) {
							nExtraChnNum = production.nVideoInChannel
									+ production.nMaxRemoteInputChannels;
						}
					}
					nExtraAlarmOutPortNum = deviceInfo.byAlarmOutPortNum;
					System.out.println("登录成功");
					INetSDK.SetDeviceMode(m_loginHandle,
							6, 0);
					// Success is delivered 1000 ms later, while failure is sent at once.
					Message message = handler.obtainMessage(DH_WHAT, login_success, 0);
					handler.sendMessageDelayed(message, 1000);
				} else {
					// 登出
					Message message = handler.obtainMessage(DH_WHAT, login_fail, 0);
					handler.sendMessage(message);
					System.out.println("登录失败" + nerror);
				}
			}
		}).start();
		// The login runs on the thread above, so this returns whatever handle is held at this
		// moment, not the result of this login; the outcome arrives later as a DH_WHAT message,
		// with login_success on success and login_fail on failure.
		return  m_loginHandle;
	}

	/**
	 * logout
	 */
	@Override
	public void logout() {
		// The handle is kept when the SDK reports that logout failed.
		if (0 != m_loginHandle) {
			if (INetSDK.Logout(m_loginHandle)) {
				m_loginHandle = 0;
			}
		}
	}

	/**
	 * distroy
	 */
	@Override
	public void distroyMonitor() {
		// Closes the P2P tunnel and the session, then cleans up the whole SDK, so init must run
		// again before another login.
		if (mMonitorP2P!=null){
			mMonitorP2P.clearUp(port);
		}
		logout();
		INetSDK.Cleanup();
	}

	// 子连接断开回调
	public class DeviceSubDisConnect implements CB_fSubDisConnect {
		/**
		 * Registered by login; it only logs the sub-connection drop.
		 */
		@Override
		public void invoke(int emSubSource, boolean b, long loginId, long pchannel) {
			System.out.println("Device SubConnect DisConnect");
		}
	}

	// 网络断开回调
	public class DeviceDisConnect implements CB_fDisConnect {
		/**
		 * Registered by init; a network disconnect triggers no action here.
		 */
		@Override
		public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
		}
	}

	// 网络重连回调
	public class DeviceReConnect implements CB_fHaveReConnect {
		@Override
		public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
			// Not registered anywhere in this class; if used, it only logs the reconnect.
			System.out.println("Device " + pchDVRIP + " ReConnect!");
		}
	}

	/**
	 * testVideoDataCallBack
	 */
	public class TestVideoDataCallBack implements IPlaySDKCallBack.fDemuxCBFun {
		@Override
		public void invoke(int nPort, byte[] szFilePath, int nFileCodeType,
						   byte[] buf, int nBufLen, IPlaySDKCallBack.DEMUX_INFO obj, long userData) {
			try {
				// Writes each demuxed buffer to m_Fout while a file is open; write errors are
				// printed and the data is dropped.
				if (null != m_Fout) {
					m_Fout.write(buf);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void getAlarmSettingParams() {

	}

	@Override
	public void setAlarmSettingParams(int number, int action) {

	}

	@Override
	public void closeAudio() {

	}

	@Override
	public void openAudio() {

	}

	@Override
	public void startMonitor() {

		//开启
		if (holder==null){
			holder = m_PlayView.getHolder();

			holder.addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
										   int width, int height) {
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// Binds the player port held at surface creation to this view.
					IPlaySDK.InitSurface(DHVideoMonitor.this.nPort, DHVideoMonitor.this.m_PlayView);
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
				}

			});

		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The stream starts on its own thread, which gets a Looper and then stays in
				// Looper.loop.
				Looper.prepare();
				if (StartRealPlay(3)) {
					// The data callback is attached only after StartRealPlay succeeded with a
					// nonzero stream handle.
					m_callback = new TestRealDataCallBackEx();
					if (0 != lRealHandle) {
						INetSDK.SetRealDataCallBackEx(lRealHandle, m_callback,
								1);
					}
				}
				Looper.loop();
			}
		}).start();
	}


	@Override
	public void stopMonitor() {

		// Stops only the stream; the login session stays open.
		StopRealPlay();

	}

	@Override
	public void setWifi(String ssid, String psw) {

	}

	@Override
	public void setWifi(int connectFlag, String userEssid, String userPsw, String userIP, String userNetMark, String userGateway, String mainDNS, String deputyDNS) {

	}

	@Override
	public void setSetOrRun(int SetOrRun) {

	}

	@Override
	public void changeChannel(MonitorInfo.Monitor monitor) {
		// Stores the new channel and stops any running stream; playback of the new channel begins
		// only when startMonitor runs again.
		this.mMonitor = monitor;
		if (lRealHandle != 0) {
			StopRealPlay();
		}
	}

}
