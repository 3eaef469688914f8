/*
 * Stand-in for the old socket.io client API that CoreService is written against: the reply handle
 * of a message. Events handed on by SocketIO carry none.
 */
package io.socket;

public interface IOAcknowledge {

	void ack(Object... args);
}
