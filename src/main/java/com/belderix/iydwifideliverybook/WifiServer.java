/*
 * Listens on port 23456 and gives each accepted connection a new thread running
 * WifiConnectionHandler, looping until the server socket closes. runServer blocks its calling
 * thread for the life of the server. stop closes the listening socket, which makes accept throw
 * and ends the loop. It then closes the most recently accepted client socket and reports stop
 * through the callback.
 */
package com.belderix.iydwifideliverybook;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * WIFI传书服务器主程序
 */
public class WifiServer {
	private ServerSocket serverSocket = null;

	/**
	 * Only the latest accepted socket is kept here. Earlier connections belong to their handler
	 * threads.
	 */
	private Socket clientSocket;
	private ServerCallback callback;
	private WifiDeliveryBookActivity activity;
	

	public WifiServer(WifiDeliveryBookActivity activity) {
		this.activity=activity;
	}

	public void runServer(ServerCallback callback) {
		this.callback = callback;
		try {
			// iyd.wifi.host names the one address to listen on (tests: 127.0.0.1); unset, all of them.
			String host = System.getProperty("iyd.wifi.host");
			serverSocket = new ServerSocket(23456, 50, host == null ? null : InetAddress.getByName(host));
			serverSocket.setReuseAddress(true);

			callback.start();
			while (!serverSocket.isClosed()) {
				try {
					clientSocket = serverSocket.accept();
					new Thread(new WifiConnectionHandler(clientSocket, callback,activity)).start();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			

			if(clientSocket!=null){
				clientSocket.close();
			}
			// callback is null if runServer never ran. The resulting NullPointerException is
			// caught and printed below.
			callback.stop();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
