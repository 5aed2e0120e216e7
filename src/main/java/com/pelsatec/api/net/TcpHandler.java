package com.pelsatec.api.net;

import android.util.Log;

import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

import com.pelsatec.api.callback.ValueCallback;

/**
 * Forwards each received TCP message to the value callback with a kind chosen by the sender's
 * port, and resets the connection whenever the session closes.
 */
public class TcpHandler extends IoHandlerAdapter {
    private ValueCallback listener;
    private RemoteConnection connection;

    public TcpHandler(ValueCallback paramDataReceiver, RemoteConnection paramRemoteConnection) 
    {
        this.listener = paramDataReceiver;
        this.connection = paramRemoteConnection;
    }

    @Override
    public void exceptionCaught(IoSession paramIoSession, Throwable paramThrowable) throws Exception 
    {
        super.exceptionCaught(paramIoSession, paramThrowable);
    }

    @Override
    public void messageReceived(IoSession paramIoSession, Object paramObject) throws Exception 
    {
        super.messageReceived(paramIoSession, paramObject);
        // The cast assumes the session's remote address is an InetSocketAddress.
        int port = ((InetSocketAddress)paramIoSession.getRemoteAddress()).getPort();
        if (MessageReader.debug)
            Log.i("RTCP", "TCP:" + paramObject.toString() + ":port:" + port);

        // Port 18567 is reported as kind 2 and any other port as kind 3; UdpClient reports the
        // same port as kind 0.
        this.listener.onValue(port == 18567?2:3, paramObject);
    }

    @Override
    public void messageSent(IoSession paramIoSession, Object paramObject) throws Exception 
    {
        super.messageSent(paramIoSession, paramObject);
        if (MessageReader.debug)
            Log.i("STCP", "TCP 向>" + paramIoSession.getServiceAddress() + "发送：" + paramObject.toString() + "-" + paramIoSession.getLocalAddress());
    }

    @Override
    public void sessionClosed(IoSession paramIoSession) throws Exception 
    {
        super.sessionClosed(paramIoSession);
        // Resets the connection after both local and remote closes of its current session; a session
        // it already let go (a server switch) closes late and must not reset the new connection.
        if (paramIoSession == this.connection.session)
            this.connection.reset();
        if (MessageReader.debug)
        {
	        System.err.println("TCP connect close");
	        Log.i("Robin", "TCP connect close");
        }
    }
}
