/*
 * Reads the request line and headers of one HTTP request from a socket stream, one line at a time,
 * up to the blank line that ends the headers. This leaves the stream at the first byte of the
 * body. Along the way it keeps the target from the line containing "HTTP/" and the value of any
 * Content-Length header, and it maps the root path to the upload page. parseRequest must run
 * before getUri or getContentLength return anything useful.
 */
package com.belderix.iydwifideliverybook;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 用来解析请求信息
 */
public class HttpRequest {
	private String uri;
	private InputStream input;
	private long contentLength = 0;

	private static String encoding = "UTF-8";
	
	public HttpRequest(InputStream input) {
		this.input = input;
	}
	
	public String getUri() {
		return uri;
	}
	public void parseRequest() {
		String line = null;
		// Reset so that parsing again with the same object does not keep an earlier length.
		contentLength = 0;
		// Each line keeps its terminator, so the empty line that ends the headers arrives as
		// exactly "\r\n".
		do {
			try {
				line = this.readLine(input);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (OutOfMemoryError e) {

			}

			if (line != null) {

				if (line.contains("Content-Length")) {
					// "Content-Length: 1024\r\n" splits into " 1024\r\n", and trim strips the
					// spaces and line ending, leaving 1024.
					contentLength = Long.parseLong(line.split(":")[1].trim());
				} else if (line.contains("HTTP/")) {
					uri = parseUri(line);
				}
			}
		} while (!line.equals("\r\n"));
		if (uri != null && uri.equals("/")) {
			uri = "/upload.html";
		}
	}

	private String parseUri(String line) {
		// For "GET /upload.html HTTP/1.1" the target is the text between the first and second
		// spaces, "/upload.html". A line with fewer than two spaces yields null.
		int firstSpaceIndex = line.indexOf(' ');
		if (firstSpaceIndex == -1)
			return null;
		int secondSpaceIndex = line.indexOf(' ', firstSpaceIndex + 1);
		if (secondSpaceIndex > firstSpaceIndex) {
			return line.substring(firstSpaceIndex + 1, secondSpaceIndex);
		}
		return null;

	}
	
	/**
	 * Reads one byte at a time so nothing past the newline is consumed. The returned line includes
	 * its line ending, and end of stream before a newline throws EOFException.
	 */
	public String readLine(InputStream stream) throws IOException {
		byte b;
		ArrayList<Byte> list = new ArrayList();
		do {
			int c = stream.read();
			if (c == -1) throw new java.io.EOFException();
			b = (byte) c;
			list.add(b);
		} while (b != '\n');

		byte[] bts = new byte[list.size()];
		for (int i = 0; i < list.size(); i++) {
			bts[i] = list.get(i);
		}
		String str = new String(bts, encoding);
		return str;
	}

	public long getContentLength() {
		return contentLength;
	}
}
