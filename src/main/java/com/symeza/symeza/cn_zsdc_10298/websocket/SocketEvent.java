package com.symeza.symeza.cn_zsdc_10298.websocket;

public class SocketEvent {
	/**
	 * Sequence number of the taxi location reports sent over the socket ("UULT").
	 */
	public static int updatelocationtaxi_seq = 1000;
}
