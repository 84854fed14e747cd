/*
 * Receives server events: start and stop, upload start, progress, completion and failure, book
 * list refresh, and deletion requests by name.
 */
package com.belderix.iydwifideliverybook;

/**
 * 传书服务器的事件回调
 */
public interface ServerCallback {

	void onDownloadStart(BookProgress bookProgress);
	
	void onDownloadProgress(BookProgress bookProgress);

	void onUploadComplete(String bookname);
	

	void refreshBookList();
	
	void onUploadFailed(String bookname);

	void deleteBook(String bookPath);
	
	void start();
	
	void stop();
	
}
