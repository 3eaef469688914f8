/*
 * Stand-in for the old socket.io client API that CoreService is written against: a failed
 * connection, as reported to IOCallback.onError.
 */
package io.socket;

public class SocketIOException extends Exception {

	public SocketIOException(String message) {
		super(message);
	}
}
