package com.pelsatec.smarthome.player;

import com.pelsatec.smarthome.sqlite.MonitorInfo;

/**
 * The three constants are consecutive: 0x500 for login failure, 0x501 for login success and 0x502
 * for starting the stream.
 */
public interface BaseMonitor {
	
	/**登录失败*/
    int login_fail = 0x500;
    
	/**登录成功*/
    int login_success = 0x501;
    
	/**开始取流*/
    int start_video = 0x502;
    
    /**断开连接,释放资源*/
    public void distroyMonitor();

    /**获取设备连接*/
    long login(MonitorInfo.Monitor monitorInfo);

    /**取流播放*/
    public void startMonitor();

    /**停止取流*/
    public void stopMonitor();

    /**停止对讲*/
    public void stopTalk();

    /**开始对讲*/
    public void startTalk();

    /**初始化资源*/
    public void init();

    public void changeChannel(MonitorInfo.Monitor monitorInfo);

    /**关闭声音播放*/
    public void closeAudio();

    /**打开声音播放*/
    public void openAudio();

    /**获取报警设置等信息*/
    public void getAlarmSettingParams();

    /**用户登出*/
    public void logout();

    /**
     * This interface does not fix the direction values. Each implementation interprets
     * angleDirection and the stop flag itself.
     */
    public void controlAngle(int angleDirection, boolean stop);

    /**设置移动侦测、视频丢失、PIR……等信息*/
    public void setAlarmSettingParams(int alarmTypeId, int params);

    /**
     * 更新用户名，密码等信息
     */
    public void updateUser(String username, String psw, String ipAddress, String port, String defenceCode, String defenceArea);

    /**
     * 设置云台的模式
     */
    public void setSetOrRun(int whichModel);

    /**
     * 设置WIFI
     * @param userEssid  wifi用户名
     * @param userPsw  wifi密码
     */
    public void setWifi(String userEssid, String userPsw);

    /**
     * 使用静态IP配置网络
     * @param connectFlag 需要配置的标识
     * @param userEssid 需要配置的WIFI用户名
     * @param userPsw 需要配置的WIFI密码
     * @param userIP 需要配置的WIFI的IP地址
     * @param userNetMark 需要配置的WIFI的 子网掩码
     * @param userGateway 需要配置的WIFI的 网关
     * @param mainDNS 需要配置的WIFI的 主DNS
     * @param deputyDNS 需要配置的WIFI的 副DNS
     */
    public void setWifi(int connectFlag, String userEssid, String userPsw, String userIP, String userNetMark, String userGateway, String mainDNS, String deputyDNS);
}
