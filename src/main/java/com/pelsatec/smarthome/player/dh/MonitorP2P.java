/*
 * Sets up a P2P path to one monitor through DHProxyClient. It initialises the client with the
 * monitor's server and key and polls until the status is 3. It then queries the device's uuid
 * until the answer is 1, maps a port to device port 37777 and polls that port's status. Every step
 * blocks with sleeps, up to about a minute in the worst case, so callers should run it off the UI
 * thread. The returned handle is later passed to clearUp.
 */
package com.pelsatec.smarthome.player.dh;

import com.pelsatec.smarthome.sqlite.MonitorInfo;
import com.mm.android.dhproxy.client.DHProxyClient;

public class MonitorP2P {
    private final String  SERVER_IP       = "relay.example";    //P2P服务器IP
    private final int     SERVER_PORT     = 8800;               //P2P服务器Port
    private final String  PASSWORD        = "P2P_ACCESS_KEY_PLACEHOLDER"; //P2P接入密钥
    /**
     * Device-side port that addPort maps.
     */
    private int           devicePort      = 37777;              //设备端口
    private DHProxyClient p2pClient       = null;
    private MonitorInfo.Monitor mMonitor;

    public MonitorP2P(MonitorInfo.Monitor mMonitor){
        this.p2pClient = new DHProxyClient();
        this.mMonitor=mMonitor;
    }
    //停止使用并退出P2P
    public void clearUp(int portHandle){
        // Removes the port mapping before shutting the client down.
        p2pClient.delPort(portHandle);
        p2pClient.exit();
    }
   // 连接设备的P2P端口，返回端口句柄；初始化、状态查询或设备查询失败返回-1
    public int getIPInfo(){
        int portHandle = -1;
        // A null or empty uuid returns -1 before the client is initialised.
        if(mMonitor.getUuid()==null || "".equals(mMonitor.getUuid())){
            return -1;
        }else if(p2pClient.init(mMonitor.getServerIp(), mMonitor.getServerPort(), mMonitor.getKey())) {

            /*
             *  循环查询连接，直到服务器状态达到3
             */
            int repeatNum = 3;
            int p2pStatus;
            // Reads status at most 3 times with 1 s sleeps between. For example, statuses 1, 2, 2
            // return -1 after about 2 s, with no sleep after the last try.
            do{
                p2pStatus=p2pClient.status();
                if (3 == p2pStatus){
                    break;
                }
                repeatNum--;
                if(repeatNum==0){
                    System.out.println("status ");
                    return -1;
                }
                try {
                    Thread.sleep(1000);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }while(true);
        }else
            return -1;

        int repeatnum = 5;
        int connectFlag;
        // Same pattern: up to 5 queries, 1 s apart, and -1 if none answers 1.
        do{
            connectFlag = p2pClient.query(mMonitor.getUuid());
            if (1 == connectFlag){
                break;
            }
            if(--repeatnum==0){
                System.out.println("query "+mMonitor.getUuid());
                return -1;
            }
            try {
                Thread.sleep(1000);
            }catch(Exception e){
                e.printStackTrace();
            }

        }while(true);

        /*
         *   循环连接设备
         */
        boolean connsucflag = false;
        int connectTimes = 3;
        do{
            if(connsucflag){
                break;
            }
            // The third argument passes the previous handle, which is -1 on the first round.
            portHandle = p2pClient.addPort(mMonitor.getUuid(), devicePort, portHandle) ;
            if (portHandle>0){
                // 轮询端口状态，最多7次
                int conncounts = 7;
                // Polls every 3 s: status 1 means connected, status 2 ends this round so addPort
                // is tried again.
                do{
                    try {
                        Thread.sleep(3000);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    int status = p2pClient.portStatus(portHandle);
                    if (1 == status){
                        connsucflag = true;
                        break;
                    }else if(2==status){
                        break;
                    }
                    else if( --conncounts == 0){
                        System.out.println("portStatus ");
                        return portHandle;
                    }
                } while (true);
            }
            if (connsucflag){
                break;
            }

            // After 3 rounds the last handle is returned, which may be non-positive, or positive
            // from a round that ended in status 2.
            if(--connectTimes == 0){
                System.out.println("addPort ");
                break;
            }
        } while (true);
        return portHandle;
    }
}
