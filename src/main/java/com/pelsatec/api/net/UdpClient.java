/*
 * Sends text messages over one UDP socket and hands every received datagram to the value callback,
 * tagged with a kind chosen by the sender's port. Messages can go to a relay address on port
 * 18567, to the configured host and port, or to a broadcast address. Each send starts its own
 * thread, and all of them pass through the synchronized sendPacket, which only sends while
 * autoRecover is set. open() creates the socket and starts a receiver thread that blocks on it.
 * close() stops that loop by closing the socket.
 */
package com.pelsatec.api.net;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import com.pelsatec.api.callback.ReaderCallback;
import com.pelsatec.api.callback.ValueCallback;

public class UdpClient extends MessageReader
{

	/**
	 * Shared by the sender threads and the receiver thread; it is null after close() until the
	 * next open().
	 */
	private DatagramSocket socket;
	/**
	 * Read from the casaunbe_sdk.BroadcastIP system property when the instance is created, falling
	 * back to the limited broadcast address.
	 */
	private final String broadcastHost = System.getProperty("casaunbe_sdk.BroadcastIP", "255.255.255.255");

	private final int broadcastPort = 0x4203;

	/**
	 * Loop flag for the receiver thread; open() sets it only after the socket exists.
	 */
	private boolean running = true;

	public UdpClient(ReaderCallback readerCallback, ValueCallback valueCallback, String relayHost)
	{
		super(readerCallback, valueCallback, relayHost);
		// open() already creates the socket, so connect() only acts when open() failed and left
		// socket null, which gives one more try.
		open();
		connect();
	}

	private DatagramPacket buildPacket(byte[] buffer)
	{
		InetAddress address = null;
		try
		{
			// Uses the fixed host name when useDefaultServer is set or relayHost is null, and otherwise treats
			// relayHost as the host. Port 18567 is the port the receiver maps to kind 0.
			address = useDefaultServer || relayHost == null ? InetAddress.getByName("www.home-server.example") : InetAddress.getByName(relayHost);
		}
		catch (UnknownHostException e)
		{
			// If the lookup fails, address stays null and the packet is still built with that null
			// address.
			e.printStackTrace();
		}
		return new DatagramPacket(buffer, buffer.length, address, 18567);
	}

	/**
	 * Synchronized so that concurrent sender threads cannot reconnect at the same time. Nothing is
	 * sent while autoRecover is false. A socket closed by close() is recreated here on the next
	 * send.
	 */
	private synchronized void sendPacket(DatagramPacket packet, String content)
	{
		try
		{
			if (autoRecover)
			{
				if (socket == null)
					open();
				socket.send(packet);
				if (debug)
					Log.i("SUDP", packet.getAddress() + ":" + packet.getPort() + ">" + content + ">" + socket + ":" + socket.getLocalPort());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private DatagramPacket buildServerPacket(byte[] buffer)
	{
		InetAddress address = null;
		try
		{
			// host and port are inherited fields, so the target is whatever the base class last
			// set.
			address = InetAddress.getByName(host);
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		return new DatagramPacket(buffer, buffer.length, address, port);
	}

	private DatagramPacket buildBroadcastPacket(byte[] buffer)
	{
		InetAddress address = null;
		try
		{
			address = InetAddress.getByName(broadcastHost);
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		return new DatagramPacket(buffer, buffer.length, address, broadcastPort);
	}

	/**
	 * Each call starts a new thread. The thread reads every datagram into a fresh buffer of
	 * bufferSize bytes, decodes it with charset and dispatches it by source port.
	 */
	private void startReceiver()
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					while (running)
					{
						byte[] buffer = new byte[bufferSize];
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						// Blocks until data arrives. Closing the socket in close() makes this
						// throw, which ends the loop.
						socket.receive(packet);
						String data = new String(packet.getData(), packet.getOffset(), packet.getLength(), charset);
						if (MessageReader.debug)
							Log.i("RUDP", packet.getAddress() + ":" + packet.getPort() + "<" + data);

						if (packet.getPort() == 18567)
							dataListener.onValue(0, data);
						else if (packet.getPort() == port)
							dataListener.onValue(1, data);
						else
						{
							StringBuilder sb = new StringBuilder(data).append("|").append(packet.getAddress().getHostAddress()).append("|").append(packet.getPort());
							dataListener.onValue(4, sb);
						}
					}
				}
				catch (IOException e)
				{
					// Any receive error, including the one caused by close(), ends this thread;
					// only a later open() starts a new receiver.
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void close(Object message)
	{
		// Cleared before the socket is closed, so the receiver loop does not go on once the socket
		// is gone.
		running = false;
		super.close(message);
		if (socket != null)
			socket.close();
		socket = null;
	}

	@Override
	public synchronized int sendViaRelay(final Object message)
	{
		// Returns -1 without sending when autoRecover is off. A return of 0 only means a sender
		// thread was started, not that the datagram went out.
		if (!autoRecover)
		{
			return -1;
		}
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// The delimiter is appended to each outgoing message before it is encoded with
				// charset.
				String msg = message.toString() + delimiter;
				try
				{
					byte[] data = msg.getBytes(charset);
					DatagramPacket packet = buildPacket(data);
					sendPacket(packet, msg);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
		return 0;
	}

	@Override
	public synchronized int sendDirect(final Object message)
	{
		// Same contract as sendViaRelay, except the packet goes to host and port.
		if (!autoRecover)
		{
			return -1;
		}
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				String msg = message.toString() + delimiter;
				try
				{
					byte[] data = msg.getBytes(charset);
					DatagramPacket packet = buildServerPacket(data);
					sendPacket(packet, msg);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
		return 0;
	}

	@Override
	public synchronized int send(Object message)
	{
		// When directLink is set, sends to host and port; otherwise sends through buildPacket to port 18567.
		return directLink ? sendDirect(message) : sendViaRelay(message);
	}

	public void sendBroadcast(final Object message)
	{
		if (!autoRecover)
		{
			return;
		}
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				String msg = message.toString() + delimiter;
				// Encodes with the platform default charset, unlike the relay and direct senders,
				// which use charset.
				byte[] data = msg.getBytes();
				DatagramPacket packet = buildBroadcastPacket(data);
				sendPacket(packet, msg);
			}
		}).start();
	}

	@Override
	protected void open()
	{
		try
		{
			// setOption(1, 1) follows a successful socket creation, and setOption(1, 0) follows a
			// SocketException, which leaves no receiver running.
			running = false;
			socket = new DatagramSocket();
			setOption(1, 1);
			running = true;
			startReceiver();
		}
		catch (SocketException e)
		{
			e.printStackTrace();
			setOption(1, 0);
		}
	}

	@Override
	protected void configure()
	{
	}

	@Override
	protected void connect()
	{
		if (socket == null)
			open();
	}
}
