package com.pelsatec.api.net;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import com.pelsatec.api.callback.ReaderCallback;
import com.pelsatec.api.callback.ValueCallback;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class RemoteConnection extends MessageReader {

	protected IoSession session;
	protected IoConnector connector;
	private Integer syncLock = 1;
	private final int connectTimeoutMs = 2000;

	public RemoteConnection(ReaderCallback callback, ValueCallback dataListener, String relayHost) {
		super(callback, dataListener, relayHost);
		open();
		connect();
		directLink = false;
	}

	// Reconnects when the server address changes.
	@Override
	protected void setRelayHost(String h) {
		super.setRelayHost(h);
		if (session != null && h != null) {
			try {
				String addr = session.getServiceAddress().toString();
				int head = addr.indexOf("/");
				int tail = addr.indexOf(":");
				addr = addr.substring(head + 1, tail).trim();
				if (!addr.equals(h)) {
					reset();
					connect();
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void setAddress(String host, int port) {
		super.setAddress(host, port);
		directLink = true;
	}

	@Override
	public int send(Object msg) {
		if (autoRecover) {
			if (session != null && isActive()) {
				session.write(msg);
				return 0;
			} else {
				connect();
				return -1;
			}
		} else {
			return 0;
		}
	}

	@Override
	protected void reset() {
		super.reset();
		synchronized (syncLock) {
			// let go of the session before it closes: TcpHandler then takes its close for a stale one
			IoSession closing = session;
			session = null;
			try {
				if (closing != null) {
					closing.close(true);
				}
				if (connector != null) {
					if (closing != null) {
						closing.getCloseFuture().awaitUninterruptibly();
					}
					connector.dispose();
				}
			} catch (Exception e) {
			}
			connector = null;
		}
	}

	@Override
	protected void open() {
		connector = new NioSocketConnector();
		connector.setHandler(new TcpHandler(dataListener, this));
		configure();
	}

	@Override
	protected void configure() {
		try {
			connector.setConnectTimeoutMillis(connectTimeoutMs);
			DefaultIoFilterChainBuilder chain = connector.getFilterChain();
			TextLineCodecFactory factory = new TextLineCodecFactory(Charset.forName(charset),
					delimiter, delimiter);
			ProtocolCodecFilter codec = new ProtocolCodecFilter(factory);
			factory.setDecoderMaxLineLength(bufferSize);
			chain.addLast("codec", codec);
		} catch (Exception e) {
		}
	}

	// Connects on a background thread; after two failures on the announced host it falls back to the default server.
	@Override
	protected void connect() {
		if (!autoRecover) {
			return;
		}
		synchronized (syncLock) {
			if (connector == null) {
				open();
			}
			final boolean direct = directLink;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						setOption(2, 1);
						ConnectFuture connFuture = null;
						if (direct) {
							connFuture = connector.connect(new InetSocketAddress(host, port));
						} else {
							if (!useDefaultServer && relayHost != null) {
								connFuture = connector.connect(new InetSocketAddress(relayHost,
										18567));
							} else {
								connFuture = connector.connect(new InetSocketAddress(
										"www.relay-hub.example", 18567));
							}
						}
						connFuture.awaitUninterruptibly();
						// a connect begun before switchServer chose another server is dropped
						if (direct != directLink) {
							if (connFuture.isConnected())
								connFuture.getSession().close(true);
							return;
						}
						session = connFuture.getSession();
						if (session != null) {
							setOption(1, 1);
						} else {
							setOption(1, 0);
						}
					} catch (Exception e) {
						System.err.println(e.getMessage() + ":connect error");
						setOption(1, 0);
						if (!directLink && !useDefaultServer && relayHost != null) {
							count++;
							if (count >= maxRetries) {
								count = 0;
								useDefaultServer = true;
							}
						}
					}
				}
			}).start();
		}
	}

	public void notifyOnline() {
		setOption(4, 1);
	}

	public void notifyOffline() {
		setOption(4, 0);
	}
}
