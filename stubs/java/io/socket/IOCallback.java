/*
 * Stand-in for the old socket.io client API that CoreService is written against; SocketIO hands the
 * work on to io.socket:socket.io-client. Receives a socket's connection events and messages.
 */
package io.socket;

import org.json.JSONObject;

public interface IOCallback {

	void onDisconnect();

	void onConnect();

	void onMessage(String data, IOAcknowledge ack);

	void onMessage(JSONObject json, IOAcknowledge ack);

	void on(String event, IOAcknowledge ack, Object... args);

	void onError(SocketIOException socketIOException);
}
