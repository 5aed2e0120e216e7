/*
 * Shows an EZVIZ camera's live video through EZOpenSDK and pans the camera by touch. login stores
 * the monitor and opens the SDK login page. startMonitor releases any earlier player, binds the
 * SurfaceView's holder, and creates and starts a new player on a background thread. On the
 * surface, a one-finger drag sends a PTZ start command for a direction, and lifting the finger
 * sends a stop for the last direction, all queued on one shared executor. The player, holder and
 * monitor are mutable state shared by the UI thread, the surface callbacks and the player thread.
 * Many BaseMonitor methods are left empty.
 */
package com.pelsatec.smarthome.player.hc;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pelsatec.smarthome.player.BaseMonitor;
import com.pelsatec.smarthome.sqlite.MonitorInfo;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HCVideoMonitor implements View.OnTouchListener,BaseMonitor{

	/**
	 * The video is drawn on this surface, and it also receives the touches that drive PTZ.
	 */
	private SurfaceView mSurfaceView;

	private Context mContext;

	/**
	 * Each new player is given this handler through setHandler.
	 */
	private Handler mHandler;

	/**
	 * Its uuid is used to create players and address PTZ commands; login and changeChannel set it,
	 * and while it is null startMonitor creates no player.
	 */
	private MonitorInfo.Monitor monitor;

	/**
	 * The last direction started by a drag, so that ACTION_UP stops the matching motion; a lift
	 * with no drag sends a stop for Down.
	 */
	private EZConstants.EZPTZCommand oldPTZ = EZConstants.EZPTZCommand.EZPTZCommandDown;
	// 播放器
	private EZPlayer mEZPlayer = null;

	/**
	 * ezviz SDK
	 */
	private EZOpenSDK mEZOpenSDK;

	/**
	 * Null until startMonitor first fetches the holder; the surface callbacks keep it current and
	 * set to null when the surface is destroyed.
	 */
	private SurfaceHolder mRealPlaySh = null;

	/**
	 * True while a second finger is down, so moves measure pinch spacing instead of panning.
	 */
	private boolean isZoom = false;
	
	/**
	 * Raw screen position of the last handled touch; each pan move is measured from it and then
	 * resets it.
	 */
	private float intStartX = 0f;
	private float intStartY = 0f;
	/**
	 * Finger spacing at the last pinch change larger than 2 px.
	 */
	private float oldDist = 0f;
	
	/**
	 * Used both as the speed passed to the SDK and as the drag threshold in pixels.
	 */
	private int speed = 3;//旋转速度
	
	
	
	
  /**
   * Needs two pointers, so it is called only after a second finger is down; pointers at (0,0) and
   * (3,4) give 5.
   */
  private float spacing(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
}

	/** PTZ calls go to the network: off the UI thread, one after another, on one thread for all players. */
	private static final ExecutorService ptzThread = Executors.newSingleThreadExecutor();

	/**
	 * The uuid is read when the command is queued, so a later changeChannel does not redirect a
	 * queued command; speed is read when the task runs.
	 */
	private void controlPTZ(final EZConstants.EZPTZCommand command, final EZConstants.EZPTZAction action) {
		final String uuid = monitor.getUuid();
		ptzThread.execute(new Runnable() {
			@Override
			public void run() {
				mEZOpenSDK.controlPTZ(uuid, command, action, speed);
			}
		});
	}

	public HCVideoMonitor(Context mContext,SurfaceView mSurfaceView,Handler mHandler) {
		this.mSurfaceView = mSurfaceView;
		this.mContext = mContext;
		this.mHandler = mHandler;
		mEZOpenSDK = EZOpenSDK.getInstance();
		this.mSurfaceView.setOnTouchListener(this);
	}

	@Override
	public void startMonitor() {
		// Stops and releases any running player before a new one is created for monitor.
		stopMonitor();
		distroyMonitor();
		// A callback is registered only when no holder is held.
		if (mRealPlaySh == null) {
			mRealPlaySh = mSurfaceView.getHolder();
			mRealPlaySh.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// Detaches the player so it stops drawing to a destroyed surface.
					if (mEZPlayer != null) {
						mEZPlayer.setSurfaceHold(null);
					}
					mRealPlaySh = null;
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					// Reattaches a player that was created before this surface existed.
					if (mEZPlayer != null) {
						mEZPlayer.setSurfaceHold(holder);
					}
					mRealPlaySh = holder;
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
				}
			});
		}
		
		if(monitor!=null){
			// mEZPlayer is assigned on this new thread, so just after startMonitor returns it may
			// still be null or the released player.
			Runnable play = new Runnable() {
				@Override
				public void run() {
					mEZPlayer = mEZOpenSDK.createPlayer(mContext, monitor.getUuid());
					if (mEZPlayer != null) {
						mEZPlayer.setHandler(mHandler);
						// The holder can still be null here; surfaceCreated attaches it later.
						mEZPlayer.setSurfaceHold(mRealPlaySh);
						mEZPlayer.startRealPlay();
					}
				}
			};
			new Thread(play).start();
		}
		
	}
	

	@Override
	public void stopMonitor() {
		 if(mEZPlayer != null) {
	      mEZPlayer.stopLocalRecord();
         mEZPlayer.stopRealPlay();
      }

	}

	@Override
	public void distroyMonitor() {
		// The field keeps this reference after release until a new player replaces it.
		mEZOpenSDK.releasePlayer(mEZPlayer);
	}
	

	@Override
	public void getAlarmSettingParams() {
		
	}

	@Override
	public void init() {
		
	}

	@Override
	public long login(MonitorInfo.Monitor mMonitor) {
		// Always returns 0, whatever the login page result.
		monitor = mMonitor;
		mEZOpenSDK.openLoginPage();
		return 0;
	}

	@Override
	public void logout() {
		new Thread(new Runnable() {
			public void run() {
				mEZOpenSDK.logout();
			}
		}).start();
	}

	@Override
	public void openAudio() {
		mEZPlayer.openSound();
	}

	@Override
	public void setAlarmSettingParams(int number, int action) {
		
	}

	@Override
	public void setWifi(String ssid, String pwd) {
		

	}

	@Override
	public void setWifi(int connectFlag, String userEssid, String userPsw,
			String userIP, String userNetMark, String userGateway, String mainDNS,
			String deputyDNS) {
		

	}

	@Override
	public void setSetOrRun(int number) {
		

	}

	@Override
	public void updateUser(String user3, String pwd3, String user1, String pwd1, String user2, String pwd2) {
		

	}

	@Override
	public void changeChannel(MonitorInfo.Monitor monitor) {
		// Only swaps the monitor; it takes effect at the next startMonitor or PTZ command.
		this.monitor = monitor;

	}

	@Override
	public void closeAudio() {
		mEZPlayer.closeSound();
	}

	@Override
	public void startTalk() {
		mEZPlayer.startVoiceTalk();
	}

	@Override
	public void stopTalk() {
		mEZPlayer.stopVoiceTalk();
	}

	@Override
	public void controlAngle(int action,boolean touch) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
    // The mask removes the pointer index bits, so second-finger down and up events match the cases
    // below.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
			isZoom = false;
			intStartX = event.getRawX();
			intStartY = event.getRawY();
			break;
    case MotionEvent.ACTION_MOVE:
        if (isZoom) {
            float newDist = spacing(event);
            // A pinch only updates oldDist; no zoom command is sent.
            if (newDist > oldDist + 2) {
            		
                oldDist = newDist;
            } else if (newDist < oldDist - 2) {
            		
                oldDist = newDist;
            }
        } else {
            int offsetX = (int) (event.getRawX() - intStartX);
            int offsetY = (int) (event.getRawY() - intStartY);
            
            // The dominant axis picks the command: right drag sends Left, left drag sends Right,
            // down drag sends Up, up drag sends Down. From (100,200) to (110,204) offsetX is 10,
            // which is above 3 and above 4, so Left START. Moves of 3 px or less on the dominant
            // axis, or equal axes, send nothing.
            if (offsetX > speed && offsetX > Math.abs(offsetY)) {
            		oldPTZ = EZConstants.EZPTZCommand.EZPTZCommandLeft;
            		controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandLeft, EZConstants.EZPTZAction.EZPTZActionSTART);
            } else if (offsetX < -speed && Math.abs(offsetX) > Math.abs(offsetY)) {
            		oldPTZ = EZConstants.EZPTZCommand.EZPTZCommandRight;
                controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandRight, EZConstants.EZPTZAction.EZPTZActionSTART);
            } else if(offsetY > speed && offsetY > Math.abs(offsetX)){
            		oldPTZ = EZConstants.EZPTZCommand.EZPTZCommandUp;
            		controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTART);
            } else if(offsetY < -speed && Math.abs(offsetY) > Math.abs(offsetX)){
            		oldPTZ = EZConstants.EZPTZCommand.EZPTZCommandDown;
            		controlPTZ(EZConstants.EZPTZCommand.EZPTZCommandDown, EZConstants.EZPTZAction.EZPTZActionSTART);
            }
            // The baseline moves each event, so START repeats on every qualifying move of a drag.
            intStartX = event.getRawX();
            intStartY = event.getRawY();
        }
        break;
    // Sends STOP for oldPTZ even after a tap without a drag.
    case MotionEvent.ACTION_UP:
        // 停止云台转动
        controlPTZ(oldPTZ, EZConstants.EZPTZAction.EZPTZActionSTOP);
        break;
    case MotionEvent.ACTION_POINTER_1_DOWN:
        isZoom = true;
        oldDist = spacing(event);
        break;
    // The start point is not updated during a pinch, so the remaining finger's next move is
    // measured from where it was before the pinch.
    case MotionEvent.ACTION_POINTER_UP:
        isZoom = false;
        break;
    }
    // Consuming every event keeps later moves and the up event coming to this listener.
    return true;
	}

}
