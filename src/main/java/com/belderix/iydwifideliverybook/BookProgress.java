/*
 * Holds one upload's file name, bytes received so far and total expected length. The adapter
 * divides the two counts for its percentage, and the request handler builds a fresh instance for
 * each progress report.
 */
package com.belderix.iydwifideliverybook;

public class BookProgress {

	private String bookname;
	private long downloaded;
	private long totalLength;
	
	public BookProgress(String bookname, int downloaded,long totalLength) {
		super();
		this.bookname = bookname;
		this.downloaded = downloaded;
		this.totalLength = totalLength;
	}
	
	public String getBookName() {
		return bookname;
	}
	
	public long getDownloaded() {
		return downloaded;
	}
	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}
	public long getContentLength() {
		return totalLength;
	}
	public void setContentLength(long totalLength) {
		this.totalLength = totalLength;
	}
}
