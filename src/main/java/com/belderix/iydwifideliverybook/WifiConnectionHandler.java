/*
 * Serves one accepted socket: it parses a single HTTP request from the socket's input stream,
 * passes it to a RequestHandler together with the callback and activity, and closes the socket
 * when done.
 */
package com.belderix.iydwifideliverybook;

import java.io.InputStream;
import java.net.Socket;

public class WifiConnectionHandler implements Runnable {
	Socket socket;
	ServerCallback listener;
	WifiDeliveryBookActivity activity;

	public WifiConnectionHandler(Socket sock,
			ServerCallback callback, WifiDeliveryBookActivity activity) {
		this.socket = sock;
		this.listener = callback;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			if (socket == null || !socket.isConnected())
				return;
			// Get the input stream.
			InputStream inputStream = socket.getInputStream();

			HttpRequest request = new HttpRequest(inputStream);

			// Parse the request string into separate parts.
			request.parseRequest();
			RequestHandler rh = new RequestHandler(
					socket, listener, activity);
			rh.setRequest(request);
			rh.handleRequest();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
