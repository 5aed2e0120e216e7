/*
 * Connects to one device through the INetSDK network library, shows its live stream on a
 * SurfaceView through IPlaySDK, and turns touch gestures on that view into PTZ commands. The
 * constructor initialises the SDK and installs the touch listener. login then runs on its own
 * thread and reports the outcome to the Handler. startMonitor opens live play on another thread,
 * and TestRealDataCallBackEx feeds the stream into the play port. nPort, lRealHandle and m_Fout
 * are static, so all instances share them, and m_loginHandle must be non-zero before play or PTZ
 * calls can reach a device.
 */
package com.pelsatec.smarthome.player.dh;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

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

public class MonitorNetSDK {
    public static int       start_video=2;
    /**
     * Message codes sent to the Handler by login: 0 on failure and 1 on success.
     */
    public int      login_fail=0;
    public int      login_success=1;
    /**
     * Zero means not logged in; login, Logout and every SDK call take this handle.
     */
    private long            m_loginHandle           = 0L;	// 设备句柄
    static FileOutputStream m_Fout                  = null;			//文件句柄
    /**
     * Passed to LoginEx as the login capability; login overwrites it with 19 for P2P and 20
     * otherwise.
     */
    private int             nSpecCap		        = 20;		//Login special cap
    private int             nExtraAlarmOutPortNum;
    private int             nExtraChnNum;
    /**
     * Static, so a StartRealPlay on any instance overwrites the play port and the real-play handle
     * seen by all others.
     */
    static int              nPort;
    static long             lRealHandle             = 0L;			// 预览句柄
    private TestRealDataCallBackEx  m_callback      = new TestRealDataCallBackEx();

    private NET_DEVICEINFO  deviceInfo;
    private boolean         m_speedCtrl;
    private int             m_schedule;

    private boolean         bRecordFlag             = false;
    /**
     * -1 means no volume has been captured yet: the first successful StartRealPlay reads the
     * port's volume, and later ones reapply it to the new port.
     */
    private int             nCurVolume              = -1;
    /**
     * Used by RealPlayEx and by every PTZ command.
     */
    private int             channel=0;
    private Handler handler;
    private SurfaceHolder holder;
    private SurfaceView m_PlayView;

    public MonitorNetSDK(Handler handler,SurfaceView m_PlayView) {
        this.handler=handler;
        this.m_PlayView=m_PlayView;
        init();
        setTouch();
    }

    /**
     * The handle is cleared only when the SDK reports success, so a failed logout leaves it
     * non-zero.
     */
    public void Logout() {
        if (m_loginHandle != 0) {
            if (INetSDK.Logout(m_loginHandle)) {
                m_loginHandle = 0;
            }
        }
    }

    /**
     * Opens live play on the current channel, then claims a free play port and opens it as a
     * stream with a 2*1024*1024 = 2,097,152 byte buffer. It starts rendering to the view and turns
     * on shared sound. Each player failure undoes the player steps already done, in reverse.
     * Returns false when RealPlayEx gives 0.
     */
    public boolean StartRealPlay(int type) {
        boolean         bRet = false;
        lRealHandle = INetSDK.RealPlayEx(m_loginHandle, channel, type);
        if (lRealHandle != 0) {
            nPort = IPlaySDK.PLAYGetFreePort();

            if (0 == IPlaySDK.PLAYOpenStream(nPort, null, 0, 2*1024*1024)) {
                return false;
            }

            if (0 == IPlaySDK.PLAYPlay(nPort, m_PlayView)) {
                IPlaySDK.PLAYCloseStream(nPort);
                return false;
            }

            if (0 == IPlaySDK.PLAYPlaySoundShare(nPort)) {
                IPlaySDK.PLAYStop(nPort);
                IPlaySDK.PLAYCloseStream(nPort);
                return false;
            }

            if (-1 == nCurVolume) {
                nCurVolume = IPlaySDK.PLAYGetVolume(nPort);
            }
            else {
                IPlaySDK.PLAYSetVolume(nPort, nCurVolume);
            }

            bRet = true;
        }

        return bRet;
    }
    /**
     * Stops the player side before the SDK side. Any exception is only printed, so lRealHandle is
     * reset to 0 in every case.
     */
    public void StopRealPlay() {
        try {
            IPlaySDK.PLAYStop(nPort);
            IPlaySDK.PLAYStopSoundShare(nPort);
            IPlaySDK.PLAYCloseStream(nPort);

            if (bRecordFlag)
            {
                INetSDK.StopSaveRealData(lRealHandle);
                bRecordFlag = false;
            }

            INetSDK.StopRealPlayEx(lRealHandle);

            if (null != m_Fout)
            {
                m_Fout.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        lRealHandle = 0L;
    }
    /**
     * Only stores the channel and stops current play; PTZ commands use the new channel at once,
     * and video switches on the next StartRealPlay.
     */
    public void changeChannel(int channel){
        this.channel=channel;
        if (lRealHandle != 0) {
            StopRealPlay();
        }
    }
    /**
     * Touch state: speed is the pixel threshold per move event, -1 in action means no command yet,
     * and isZoom marks a two-finger gesture.
     */
    private int     speed=2;
    private int     action=-1;
    private boolean isZoom=false;
    private float   intStartX = 0;
    private float   intStartY = 0;
    private float   oldDist   = 0;
    private void setTouch(){
        m_PlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
                // finger caused them.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN://按下事件
                        isZoom=false;
                        action=-1;
                        intStartX = event.getRawX();
                        intStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN://双点触控
                        isZoom=true;
                        //两点按下时的距离
                        oldDist = spacing(event);
                        break;
                    case MotionEvent.ACTION_MOVE://移动事件
                        if(isZoom) {
                            float newDist = spacing(event);
                            // A 2-pixel dead band: with oldDist 100, a newDist of 103 sends action
                            // 4 and moves oldDist to 103, while 101 sends nothing.
                            if (newDist > (oldDist + 2)) {
                                action = 4;
                                oldDist = newDist;
                                controlAngle(event);
                            } else if (newDist < (oldDist - 2)) {
                                action = 5;
                                oldDist = newDist;
                                controlAngle(event);
                            }
                        }else{
                            // The dominant axis decides the command: moveX 5 with moveY -2 gives
                            // action 3, while moveX 1 with moveY -4 fails both x tests and gives
                            // action 0.
                            int moveX = (int) (event.getRawX() - intStartX);
                            int moveY = (int) (event.getRawY() - intStartY);
                            if (moveX > speed && moveX>Math.abs(moveY)) {
                                action = 3;
                                controlAngle(event);
                            } else if (moveX <-speed  && Math.abs(moveX)>Math.abs(moveY)) {
                                action = 2;
                                controlAngle(event);
                            } else if (moveY > speed  && moveY>Math.abs(moveX)) {
                                action = 1;
                                controlAngle(event);
                            } else if (moveY < -speed  && Math.abs(moveY)>Math.abs(moveX)) {
                                action = 0;
                                controlAngle(event);
                            }
                            // The start point is reset on every move, so each move event is
                            // compared only with the previous one and a drift of at most 2 pixels
                            // per event sends nothing.
                            intStartX = event.getRawX();
                            intStartY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        isZoom=false;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Resends the last action, this time with the release flag set; a tap
                        // with no move has none.
                        if (action != -1)
                            controlAngle(event);
                        break;
                    default:
                        break;
                }
                // Returning true consumes the gesture, so the view keeps receiving the MOVE and UP
                // events the PTZ logic needs.
                return true;
            }
        });
    }
    /**
     * Straight-line distance between the first two pointers, e.g. (0,0) and (3,4) give 5. It needs
     * two pointers and is called only between POINTER_DOWN and POINTER_UP.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * The local action shadows the field: the field supplies the PTZ command, and the event action
     * only sets the final flag, which is true just for ACTION_UP. Always returns false.
     */
    public boolean controlAngle(MotionEvent event){
        int action=event.getAction();
        INetSDK.SDKPTZControl(m_loginHandle,channel, this.action, (byte) 0, (byte) 5, (byte) 8, action==MotionEvent.ACTION_UP);
        return false;
    }
    /**
     * Logs out before the SDK is cleaned up.
     */
    public void      distroy() {
        Logout();
        INetSDK.Cleanup();
    }
    /**
     * The native libraries are loaded before Init, and DeviceDisConnect is registered as the
     * disconnect callback. Both network wait times are set to 30000 ms.
     */
    public void init(){
        INetSDK.LoadLibrarys();
        INetSDK.Init(new DeviceDisConnect());
        INetSDK.SetConnectTime(4000, 3);
        NET_PARAM       param    = new NET_PARAM();
        param.nWaittime          = 30000;
        param.nSearchRecordTime  = 30000;
        INetSDK.SetNetworkParam(param);
    }
    /**
     * Runs on a new thread so the blocking login stays off the caller's thread. Any existing
     * session is logged out first, and the result reaches the caller only through the Handler.
     */
    public void login(final String strIp,final int nDevPort,final String userName,final String password,final boolean isP2P){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(isP2P)
                    nSpecCap=19;
                else
                    nSpecCap=20;
                if (m_loginHandle != 0) {
                    INetSDK.Logout(m_loginHandle);
                    m_loginHandle = 0;
                }
                deviceInfo = new NET_DEVICEINFO();
                Integer   nError = new Integer(0);
                INetSDK.SetSubconnCallBack(new DeviceSubDisConnect());
                m_loginHandle =  INetSDK.LoginEx(strIp, nDevPort, userName, password, nSpecCap, null, deviceInfo, nError);
                if (m_loginHandle != 0) {
                    m_speedCtrl = false;
                    m_schedule = 0;
                    SDK_DEV_ENABLE_INFO devEnableInfo = new SDK_DEV_ENABLE_INFO();
                    // Queries system info with a 3000 ms timeout; m_speedCtrl becomes true when
                    // its flag is non-zero, and m_schedule copies the raw flag.
                    if (INetSDK.QuerySystemInfo(m_loginHandle, 26, devEnableInfo, 3000)) {
                        if (devEnableInfo.IsFucEnable[SDK_DEV_FUNC.EN_PLAYBACK_SPEED_CTRL] != 0) {
                            m_speedCtrl  = true;
                        }

                        m_schedule = devEnableInfo.IsFucEnable[SDK_DEV_FUNC.EN_SCHEDULE];
                    }
                    nExtraChnNum = deviceInfo.byChanNum;
                    // A channel count of -1 triggers a production-definition query that adds local
                    // and remote input channels, e.g. 4 + 8 = 12. If that query fails,
                    // nExtraChnNum stays -1.
                    if (-1 == deviceInfo.byChanNum) {
                        SDK_PRODUCTION_DEFNITION productionDefnition = new SDK_PRODUCTION_DEFNITION();

                        if (INetSDK.QueryProductionDefinition(m_loginHandle, productionDefnition, 3000)) {
                            //设备模拟通道个数（包括本地模拟和远程通道）
                            nExtraChnNum = productionDefnition.nVideoInChannel+productionDefnition.nMaxRemoteInputChannels;
                        }
                    }
                    nExtraAlarmOutPortNum = deviceInfo.byAlarmOutPortNum;
                    System.out.println("登录成功");
                    INetSDK.SetDeviceMode(m_loginHandle, 6, 0);
                    // Success is reported 1000 ms late, while failure is sent at once.
                    handler.sendEmptyMessageDelayed(login_success, 1000);
                } else {
                    handler.sendEmptyMessage(login_fail);
                    System.out.println("登录失败"+nError);
                }
            }
        }).start();
    }

    /**
     * The holder null check registers the surface callback only once, however often this runs;
     * surfaceCreated attaches the current nPort to the view. Play is then started on a new thread
     * that prepares a Looper and runs its loop.
     */
    public void startMonitor(){
        if(holder==null){
            holder=m_PlayView.getHolder();
            holder.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    Log.d("[playsdk]surface", "surfaceChanged");
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Log.d("[playsdk]surface", "surfaceCreated");
                    IPlaySDK.InitSurface(nPort, m_PlayView);
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Log.d("[playsdk]surface", "surfaceDestroyed");
                }

            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                if (StartRealPlay(3)) {
                    // Data is hooked only when play has started; a new callback object is created
                    // on each start.
                    m_callback = new TestRealDataCallBackEx();
                    if (lRealHandle != 0) {
                        INetSDK.SetRealDataCallBackEx(lRealHandle, m_callback, 1);
                    }
                }

                Looper.loop();
            }
        }).start();
    }

    public void stopMonitor(){
    }


    /**
     * Writes each demuxed private data block to m_Fout when the stream is open; IOExceptions are
     * only printed.
     */
    public class TestVideoDataCallBack implements IPlaySDKCallBack.fDemuxCBFun {

        @Override
        public void invoke(int nPort, byte[] pVideo, int nSize, byte[] pPrivData, int nPrivDataLen,
                IPlaySDKCallBack.DEMUX_INFO pDemuxInfo, long SystemTime) {
            try {
                if(null != m_Fout) {
                    m_Fout.write(pPrivData);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Feeds the play port only with data type 0, passing pBuffer.length rather than dwBufSize;
     * other types are dropped.
     */
    public class TestRealDataCallBackEx implements CB_fRealDataCallBackEx {

        @Override
        public void invoke(long lRealHandle, int dwDataType, byte[] pBuffer,
                           int dwBufSize, int param) {
            if (dwDataType == 0) {
                IPlaySDK.PLAYInputData(nPort, pBuffer, pBuffer.length);
            }
        }
    }

    /**
     * The connection callbacks below only print a line.
     */
    public class DeviceDisConnect implements CB_fDisConnect {

        @Override
        public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
            System.out.println("Device " + pchDVRIP + " DisConnect!");
        }
    }

    public class DeviceReConnect implements CB_fHaveReConnect {

        @Override
        public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
            System.out.println("Device " + pchDVRIP + " ReConnect!");
        }
    }
    public class DeviceSubDisConnect implements CB_fSubDisConnect {
        @Override
        public void invoke(int dwFlag, boolean bOnline, long lOperateHandle, long lLoginID) {
            System.out.println("Device SubConnect DisConnect");
        }
    }
}
