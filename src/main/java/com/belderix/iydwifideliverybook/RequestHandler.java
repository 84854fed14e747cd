/*
 * Answers one HTTP request on an accepted socket, after setRequest has supplied the already-parsed
 * headers. Targets containing "?action" go to processAction. There, addBook streams one multipart
 * file part from the socket into a cache file and reports start, progress, completion or failure
 * through ServerCallback. getBooksList returns the book directory's regular files as a JSON array.
 * delBook decodes a Base64 name, checks that it is a single file name and passes it to the
 * callback. Any other target is served from the app's assets under "wifi".
 */
package com.belderix.iydwifideliverybook;

import android.content.res.AssetManager;
import android.util.Base64;
import android.util.Log;

import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler {

	ServerCallback callback;
	InputStream input;
	OutputStream output;
	WifiDeliveryBookActivity activity;
	
	HttpRequest request;

	/**
	 * If getting a socket stream throws, callback and activity stay unassigned as well, because
	 * they are set after the streams.
	 */
	public RequestHandler(Socket client,ServerCallback callback,WifiDeliveryBookActivity activity) {
		try {
			output = client.getOutputStream();
			input = client.getInputStream();
			this.callback = callback;
			this.activity=activity;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * request must be set first, and its headers already consumed, so that input is positioned at
	 * the body.
	 */
	public void handleRequest() throws IOException {
		if(request.getUri().contains("?action")){
			processAction(request.getUri());
		}else {
			serveStaticFile();
		}
	}

	public void processAction(String uri) throws IOException {
		
		if(uri.contains("?action=addBook")){
			// The first body line is the multipart delimiter with its "\r\n". It is kept so that
			// receiveBook can recognise the line that ends the file data.
			String contentType=readLine(input);
			// Skips everything up to the next line containing the delimiter text, so the part read
			// below is the one that follows it.
			while(true){
				String line=readLine(input);
				if(line.contains(contentType)){
					break;
				}
			}
			String ContentDisposition=readLine(input);
			HashMap<String, String> params=parseParams(ContentDisposition);
			String bookname=params.get("filename");
			// Content-Length covers the whole multipart body, delimiters and part headers
			// included. It serves here as the expected total.
			long contentLength=request.getContentLength();
			// These two reads drop the two lines after the Content-Disposition line, such as a
			// part Content-Type and the blank separator. That leaves input at the first byte of
			// the file.
			readLine(input);
			readLine(input);
			String cacheDir=PathUtils.getWifiBookDir();
			FileUtils.makeDirs(cacheDir);
			// The cache file path is the book directory path with the book name and ".iydCache"
			// appended.
			String cachePath=cacheDir+bookname+".iydCache";
			callback.onDownloadStart(new BookProgress(bookname, 0, contentLength));
			receiveBook(bookname,contentLength,contentType,cachePath);
			
		}else if(request.getUri().contains("?action=getBooksList")){
			String booksDir=PathUtils.getWifiBookDir();
			FileUtils.makeDirs(booksDir);
			callback.refreshBookList();
			List<File> bookList=listBookFiles(booksDir);
			JSONArray array=new JSONArray();
			if(bookList!=null){
				for(int i=0;i<bookList.size();i++){
					File file=bookList.get(i);
					
					JSONObject json=new JSONObject();
					try {
						// The id is the position in this listing, and File.listFiles returns
						// entries in no guaranteed order.
						json.put("id",  i);
						json.put("size", file.length());
						json.put("name", file.getName());
						array.put(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			writeResponse(output, 200, array.toString());
			
		}
		else if (request.getUri().contains("?action=delBook")) {
			// Only parameters preceded by '&' are captured. For "/?action=delBook&name=abc" the
			// map gets name=abc.
			HashMap<String, String> params=parseParams(uri);
			String bookname=params.get("name");
			try {
				 // Decoding runs only on API levels that have android.util.Base64. If decode
				 // throws, the name keeps its sent value. The decoded bytes are read with the
				 // platform default charset.
				 if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.FROYO){
				    bookname=new String(Base64.decode(bookname, Base64.DEFAULT));
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONObject json=new JSONObject();
			// Only a single path component passes. Empty names, ".", "..", and names containing a
			// slash, backslash or NUL get flag 0.
			if (isBookFileName(bookname)) {
				callback.deleteBook(bookname);
				try {
					json.put("flag", 1);
					json.put("message", "删除成功");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					json.put("flag", 0);
					json.put("message", "删除失败");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			writeResponse(output, 200, json.toString());
		}
		
		
		
	}

	/**
	 * A null name from a missing parameter simply fails this check.
	 */
	private boolean isBookFileName(String name) {
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& name.indexOf('\0') < 0;
	}

	/**
	 * Never returns null. Only regular files directly inside the directory are listed, and a
	 * missing directory or failed listing gives an empty list.
	 */
	private List<File> listBookFiles(String booksDir) {
		List<File> bookList=new ArrayList<File>();
		File file=new File(booksDir);
		if(file.isDirectory()){
			File[] files=file.listFiles();
			if(files!=null){
				for(int i=0;i<files.length;i++){
					File f=files[i];
					if(f.isFile()){
						bookList.add(f);
					}
				}
			}
		}
		return bookList;
	}

	/**
	 * Copies the body to path line by line until a line matches the delimiter, writing every line
	 * that does not match. If the stream ends first, it reports failure and returns without
	 * writing a response.
	 */
	private void receiveBook(String bookname,long contentlength,String contentType,String path) throws IOException {
		FileOutputStream fileOutput = new FileOutputStream(path, false);
		
		boolean isLastFileBlock = false;
		int length = 1024 * 256;
		byte[] bytes = new byte[length];// 缓存区
		boolean success = false;
		long readCount = 0;
		byte[] contentTypeBytes=contentType.getBytes("UTF-8");
		int contentTypeLength=contentTypeBytes.length;
		// carry is the number of bytes kept at the buffer front from the previous pass. The next
		// read appends after them.
		int carry = 0;
		while (!success) {
			int len = input.read(bytes, carry, length - carry);// 每次读取缓存区的字节数
			if (len < 0) {
				callback.onUploadFailed(bookname);
				break;
			}
			// Only freshly read bytes are counted, so carried bytes are not counted twice.
			readCount += len;
			len += carry;
			carry = 0;
			int off = 0;
			int lens = 0;
			int r = 0;
			// Each '\n' closes a line running from off to i, so delimiter comparisons always start
			// at a line start.
			for (int i = 0; i < len; i++) {
				if (bytes[i] == '\n') {

					lens = i + 1 - off;
					r = i + 1;
					
					// With a 5-byte delimiter, only lines of 5 or 6 bytes are compared, byte by
					// byte from the start. Matching all delimiter bytes marks the end of the file.
					if(lens>=contentTypeLength && lens<=contentTypeLength+1){//判断一行是不是文件最后一行
						isLastFileBlock=true;
						for(int t=off,z=0;t<r;t++,z++){
							if(bytes[t]!=contentTypeBytes[z]){
								isLastFileBlock=false;
								break;
							}
							if(z==contentTypeBytes.length-1){//进入此处说明是文件结尾
								success = true;
								break;
							}
						}
					}
					
					if (!isLastFileBlock) {// 不是最后一行
						fileOutput.write(bytes, off, lens);
					}

					off = r;
				}

				if (success)
					break;
			}
			// Bytes after the last newline form an unfinished line. If it is at most the delimiter
			// length plus one, it may be a delimiter split across reads, so it moves to the front
			// for the next pass. A longer tail cannot be the delimiter and is written at once.
			if (!isLastFileBlock) {// 没有匹配到：boundary，还往里面写。
				if (r < len) {
					if (len - off <= contentTypeLength + 1) {// 可能是被拆开的边界行，留到下次读取后再判断
						System.arraycopy(bytes, off, bytes, 0, len - off);
						carry = len - off;
					} else {
						fileOutput.write(bytes, off, len - off);
					}
				}
			}
			// The cast to int is needed because the BookProgress constructor takes an int count.
			callback.onDownloadProgress(new BookProgress(bookname, (int)readCount, contentlength));
		}

		if (success) {// 边界行前的\r\n属于边界，不是书的内容
			// Math.max keeps the new size at zero or above when fewer than two bytes were written.
			fileOutput.getChannel().truncate(Math.max(0, fileOutput.getChannel().position() - 2));
		}
		fileOutput.flush();
		fileOutput.close();

		if (success) {

			String info = "传输成功";
		
			// The reply goes out before onUploadComplete runs on this same thread.
			writeResponse(output, 200, info);
			callback.onUploadComplete(bookname);
		}
	}
	
	/** 解析表单头或请求串中的参数 */
	private HashMap<String, String> parseParams(String line) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		if(line.contains("Content-Disposition:")){
			
			// The greedy groups take the name="..." that precedes filename="...". The filename
			// group runs to the last quote on the line. If nothing matches, both values stay
			// empty.
			Pattern pattern=Pattern.compile(".+name=\"(.+)\".+filename=\"(.+)\"");
			Matcher matcher=pattern.matcher(line);
			String name="";
			String filename="";
			while(matcher.find()){
				name=matcher.group(1);
				filename=matcher.group(2);
			}
			
			params.put("Content-Disposition", "form-data");
			params.put("name", name);
			// A full client path is cut after the last backslash, then after the last slash. For
			// example, "C:\books\a.txt" becomes "a.txt".
			int index=filename.lastIndexOf("\\");
			if(index!=-1){
				filename=filename.substring(index+1);
			}
			index=filename.lastIndexOf("/");
			if(index!=-1){
				filename=filename.substring(index+1);
			}
			params.put("filename", filename);
			
		}else{
			Pattern pattern = Pattern.compile("&(\\w+)=([^&]+)",
					Pattern.DOTALL);
			Matcher matcher = pattern.matcher(line);
			while (matcher.find()) {
				params.put(matcher.group(1), matcher.group(2));
			}
			
			params.put("/?action", "delBook");
		}
		IydLog.e("WIFIBook", "line :" + line);
		IydLog.e("WIFIBook", "Params :" + params);
		return params;
	}

	private void writeResponse(OutputStream output, int status, String text) {
		if (text == null)
			text = "";
		// The text serves as both the reason phrase and the body. Content-Length and the written
		// bytes both use the default charset, so the two agree.
		String serverInfo = "HTTP/1.1 " + status + " " + text + "\r\n"
				+ "Content-Type: text/html\r\n" + "Content-Length: "
				+ text.getBytes().length + "\r\n" + "\r\n" + text;
		try {
			output.write(serverInfo.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void serveStaticFile() throws IOException {
		final String URL_ROOT = "wifi";
		final int len = 1024 * 256;
		final byte buffer[] = new byte[len];
		
		InputStream input = null;
		
		String strs = request.getUri();
		String newuri;
		// Drops a query that starts after the first character. "/upload.html?v=2" becomes
		// "/upload.html", opened from assets as "wifi/upload.html".
		if (strs.indexOf("?") > 0) {
			newuri = strs.substring(0, strs.indexOf("?"));
		} else {
			newuri = strs;
		}

			try {
				AssetManager am = IydBaseApplication.instance.getAssets();
				
				input = am.open(URL_ROOT + newuri);
				Log.e("--PCPAGER", URL_ROOT + newuri);
				String mime = getMimeType(strs);
				String response = "HTTP/1.1 " + 200 + " OK\r\n"
						+ "Content-Type: " + mime + "\r\n" + "Content-Length: "
						+ input.available() + "\r\n" + "Connection: close" + "\r\n" + "\r\n";

				output.write(response.getBytes());

				int readCount = input.read(buffer, 0, len);
				while (readCount != -1) {
					output.write(buffer, 0, readCount);
					readCount = input.read(buffer, 0, len);
				}
			} catch (FileNotFoundException e) {
				String err = "File Not Found";
				writeResponse(output, 404, err);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					input.close();
				}
			}

	}

	/**
	 * Tests run in order and the first match wins. "logo.png" gives image/png, and an unlisted
	 * ending gives an empty string.
	 */
	private String getMimeType(String strs) {
		String mime="";
        if(strs.contains("?action=")){
        	mime="application/json";
		}else if(strs.contains("?action=swf")){
			mime="application/x-shockwave-flash";
		}else if(strs.endsWith("png")){    
			mime="image/png";			
		}else if(strs.endsWith("jpg")){ 
			mime="image/jpg";			
		}else if(strs.endsWith("js")){
			mime="text/javascript"; 
		}else if(strs.endsWith("html")){
			mime="text/html"; 
		}else if(strs.endsWith("css")){ 
			mime="text/css"; 	
		}
        System.out.println("type"+mime);
		return mime;
	}
	
	public void setRequest(HttpRequest request){
		this.request=request;
	}

	/**
	 * Reads one byte at a time, so the upload bytes after a line stay unread. The line keeps its
	 * "\r\n", which the delimiter match in receiveBook relies on.
	 */
	private String readLine(InputStream stream) throws IOException {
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
		String str = new String(bts, "UTF-8");
		list.clear();
		return str;
	}
}
