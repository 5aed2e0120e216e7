// Stand-in for the EZVIZ open SDK: sign-in (the login page signs in at the cloud stand-in and
// sends the OAuth-success broadcast), the account's camera list, players, PTZ and push messages.
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZPushAlarmMessage;
import com.videogo.openapi.bean.EZPushBaseMessage;
import com.videogo.openapi.bean.EZPushTransferMessage;
import com.videogo.util.LocalInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ezviz.EzvizCloud;

public class EZOpenSDK {
    private static EZOpenSDK instance;
    private final Application application;
    private volatile EZAccessToken accessToken;

    private EZOpenSDK(Application application) {
        this.application = application;
    }

    public static void initLib(Application application, String appKey, String loginId) {
        instance = new EZOpenSDK(application);
    }

    /** null before initLib. */
    public static EZOpenSDK getInstance() {
        return instance;
    }

    Application getApplication() {
        return application;
    }

    public EZPlayer createPlayer(Context context, String cameraId) {
        return new EZPlayer(context, cameraId);
    }

    public void releasePlayer(EZPlayer player) {
        if (player != null) {
            player.stopVoiceTalk();
            player.stopRealPlay();
        }
    }

    /** The user signs in on the login page; the page then announces it to the app. */
    public void openLoginPage() {
        String token = EzvizCloud.signIn();
        LocalInfo.getInstance().setAccessToken(token);
        accessToken = new EZAccessToken(EzvizCloud.getExpire());
        Intent intent = new Intent("com.videogo.action.OAUTH_SUCCESS_ACTION");
        intent.setPackage(application.getPackageName());
        application.sendBroadcast(intent);
    }

    public void logout() {
        EzvizCloud.signOut();
        LocalInfo.getInstance().setAccessToken(null);
        accessToken = null;
        EzvizAPI.getInstance().clearVtduTokens();
    }

    public EZAccessToken getEZAccessToken() {
        return accessToken;
    }

    /** One page of the account's cameras; 110001 when the user is not signed in. */
    public List<EZCameraInfo> getCameraList(int pageIndex, int pageSize) throws BaseException {
        List<EzvizCloud.Camera> cameras = EzvizCloud.getCameras(LocalInfo.getInstance().getAccessToken());
        if (cameras == null) {
            throw new BaseException("getCameraList: not signed in", 110001);
        }
        List<EZCameraInfo> page = new ArrayList<>();
        for (int i = pageIndex * pageSize; i < cameras.size() && i < (pageIndex + 1) * pageSize; i++) {
            page.add(new EZCameraInfo(cameras.get(i).deviceSerial, cameras.get(i).name));
        }
        return page;
    }

    /** Moves the camera; false when not signed in or the camera is unknown or offline. */
    public boolean controlPTZ(String cameraId, EZConstants.EZPTZCommand command, EZConstants.EZPTZAction action,
            int speed) {
        EzvizCloud.Camera camera = EzvizCloud.getCamera(cameraId);
        if (!EzvizCloud.isSignedIn(LocalInfo.getInstance().getAccessToken()) || camera == null || !camera.online) {
            return false;
        }
        camera.ptzCommand = command.name();
        camera.ptzMoving = action == EZConstants.EZPTZAction.EZPTZActionSTART;
        return true;
    }

    /** The push client's JSON text ({"type":1,"deviceSerial":...,"time":...}); null when it is not one. */
    public EZPushBaseMessage parsePushMessage(String message) {
        if (message == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(message);
            int type = json.getInt("type");
            String device = json.optString("deviceSerial");
            long time = json.optLong("time");
            if (type == 1) {
                return new EZPushAlarmMessage(type, device, time);
            } else if (type == 99) {
                return new EZPushTransferMessage(type, device, time);
            }
            return new EZPushBaseMessage(type, device, time);
        } catch (JSONException e) {
            return null;
        }
    }
}
