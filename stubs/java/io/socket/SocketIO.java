/*
 * Stand-in for the old socket.io client API that CoreService is written against: a thin adapter
 * that hands on to io.socket:socket.io-client. Incoming event payloads reach the callback as JSON
 * text; a disconnect asked for here is reported to the callback at once, as the old API did.
 */
package io.socket;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.MalformedURLException;

public class SocketIO {
	private final Socket socket;
	private IOCallback callback;

	public SocketIO(String url) throws MalformedURLException {
		IO.Options options = new IO.Options();
		// CoreService reconnects by itself, on its reconnect broadcast.
		options.reconnection = false;
		try {
			socket = IO.socket(url, options);
		} catch (Exception e) {
			throw new MalformedURLException(url + " : " + e.getMessage());
		}
	}

	public void connect(final IOCallback callback) {
		this.callback = callback;
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onConnect();
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onDisconnect();
			}
		});
		socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				callback.onError(new SocketIOException(args.length > 0 ? String.valueOf(args[0]) : "connect error"));
			}
		});
		socket.onAnyIncoming(new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				Object[] texts = new Object[args.length - 1];
				for (int i = 1; i < args.length; i++) {
					texts[i - 1] = args[i] instanceof String ? args[i] : String.valueOf(args[i]);
				}
				callback.on(String.valueOf(args[0]), null, texts);
			}
		});
		socket.connect();
	}

	public void emit(String event, Object... args) {
		socket.emit(event, args);
	}

	public void disconnect() {
		// Listeners are removed first, so the library's own disconnect event cannot reach
		// onDisconnect a second time.
		socket.off();
		socket.offAnyIncoming();
		socket.disconnect();
		if (callback != null) {
			IOCallback disconnected = callback;
			callback = null;
			disconnected.onDisconnect();
		}
	}

	public boolean isConnected() {
		return socket.connected();
	}
}
