/*
 * Screen that runs a local Wi-Fi server for sending books to the device and shows upload progress.
 * A connectivity receiver switches between the running and stopped views; the running view shows
 * the device address and starts the server on a background thread. The server reports through
 * deliveryListener, whose methods post list changes to the main thread. On completion the file
 * named bookName plus .iydCache is renamed to bookName, and only then is the bookshelf told to add
 * it. The WIFI_SEND_BOOK preference marks the server as running and gates both stop calls.
 */
package com.belderix.iydwifideliverybook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belderix.iydcore.event.shelf.AddBookEvent;
import com.belderix.iydcore.event.shelf.DeleteBookEvent;
import com.belderix.iydcore.event.shelf.RefreshBookshelfEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class WifiDeliveryBookActivity extends IydBaseActivity {
	
	private LinearLayout wifiOnLayout, wifiOffLayout;

	private ImageView backButton,wifiOnImage;

	private TextView addressView,titleView;

	private Button settingButton;

	private ListView bookListView;

	private WifiManager wifiManager;
	
	private BroadcastReceiver networkReceiver;
	
	private ArrayList<BookProgress> bookList;

	private BookListAdapter bookAdapter;
	
	private WifiServer wifiServer;
	private boolean clientConnected = false;
	NetworkInfo networkInfo;
	
	/**
	 * Suffix a book file carries while it is being received; onUploadComplete renames it away and
	 * onUploadFailed deletes it.
	 */
	private final String cacheSuffix = ".iydCache";
	
	/**
	 * Changes to bookList and the views are posted to the main looper, while file and event work
	 * runs on the thread that calls the method.
	 */
	private  ServerCallback deliveryListener = new ServerCallback() {
		
		@Override
		public void start() {
			// Marks the server as running, which showServiceStopped and releaseResources check
			// before they stop it.
			PrefUtils.putBoolean(SPKey.WIFI_SEND_BOOK, true);
		}
		
		@Override
		public void stop() {
		}
		
		@Override
		public void refreshBookList() {
			clientConnected = true;
		}
		
		@Override
		public void onUploadFailed(final String bookName) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					if (bookListView.isShown()) {
						// Searches from the end, where new entries are appended, and removes only
						// the last matching entry, and only while the list is shown.
						for (int i = bookList.size()-1; i>=0; i--) {
				    		if (bookList.get(i).getBookName().equals(bookName)) {
								bookList.remove(i);
								break;
							}
						}
						bookAdapter.setBooks(bookList);
					}
					// An empty list returns the screen to the waiting view, which also calls
					// startServer again.
					if (bookList.size() == 0) {
						showServiceRunning();
					}
				}
			});
			
			final String filePath = PathUtils.getWifiBookDir() + bookName;
			// A name that resolves outside the book directory, for example one containing ../,
			// leaves all files untouched.
			if (!isInBookDir(filePath)) {
				return;
			}
			File delFile = new File(filePath + cacheSuffix);
			if (delFile.exists()) {
				org.apache.commons.io.FileUtils.deleteQuietly(delFile);
			}
		}
		
		@Override
		public void onUploadComplete(final String bookName) {
			boolean renamed = false;
			String filePath = PathUtils.getWifiBookDir() + bookName;
			if (!isInBookDir(filePath)) {
				return;
			}
			File cacheFile = new File(filePath);
			File renameFile = new File(filePath + cacheSuffix);
			
			// Nothing is announced unless the cache file exists and the rename succeeds; for
			// example book.txt.iydCache becomes book.txt.
			if (renameFile.isFile()) {
				renamed = renameFile.renameTo(cacheFile);
			} else {
				return;
			}
			if (!renamed) {
				return;
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					// Only the last entry is marked complete, and only if it is this book; setting
					// both lengths to 100 shows it as full.
					if (!bookList.isEmpty() && bookList.get(bookList.size()-1).getBookName().equals(bookName)) {
						bookList.get(bookList.size()-1).setContentLength(100L);
						bookList.get(bookList.size()-1).setDownloaded(100L);
						bookAdapter.setBooks(bookList);
					}
				}
			});
			// Announced with the final path after the rename, so the bookshelf gets the book name
			// without the cache suffix.
			mEvent.post(new AddBookEvent(filePath));
			EventUtils.trackBookshelfEvent(WifiDeliveryBookActivity.class, "wifi.import", FileUtils.getFileName(filePath), 1);
		}
		
		
		@Override
		public void onDownloadStart(final BookProgress book) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					// The first download switches to the list view; each book is appended, so the
					// last entry is the one in progress.
					showDelivering();
					bookList.add(book);
					bookAdapter.setBooks(bookList);
				}
			});
			
		}
		
		
		@Override
		public void onDownloadProgress(final BookProgress book) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Progress replaces only the last entry, and only while the list is
						// visible; an empty list throws IndexOutOfBoundsException, which is
						// ignored.
						if (bookListView.isShown() && bookList.get(bookList.size()-1).getBookName().equals(book.getBookName())) {
							bookList.set(bookList.size()-1, book);
							bookAdapter.setBooks(bookList);
						}
					} catch (IndexOutOfBoundsException e) {}
				}
			});
		}
		
		@Override
		public void deleteBook(final String bookName) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					// Removes the first entry with this name; the bookshelf notice below runs on
					// the calling thread, not in this runnable.
					for (int i = 0; i < bookList.size(); i++) {
			    		if (bookList.get(i).getBookName().equals(bookName)) {
							bookList.remove(i);
							bookAdapter.setBooks(bookList);
							break;
						}
					}
					if (bookList.size() == 0) {
						showServiceRunning();
					}
				}
			});
			notifyBookRemoved(bookName);
			
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wifi_delivery_layout);
		initView();
		registerNetworkReceiver();
		setupClickListeners();
	}
	private void initView() {
		backButton = (ImageView)findViewById(R.id.wifi_delivery_back);
		titleView = (TextView)findViewById(R.id.wifi_delivery_title);
		wifiOnImage = (ImageView)findViewById(R.id.wifi_on_image);
		wifiOnLayout = (LinearLayout)findViewById(R.id.wifi_on_linearlayout);
		wifiOffLayout = (LinearLayout)findViewById(R.id.wifi_off_linearlayout);
		bookListView = (ListView)findViewById(R.id.wifi_delivery_list);
		settingButton = (Button)findViewById(R.id.wifi_setting_button);
		addressView = (TextView)findViewById(R.id.wifi_send_address);
		bookList = new ArrayList<BookProgress>();
		bookAdapter = new BookListAdapter(IydBaseApplication.instance, bookList);
		bookListView.setAdapter(bookAdapter);
		// Created here; startServer also creates one if this field is null.
		wifiServer = new WifiServer(this);

        putItemTag("wifiDeliveryBook", R.id.wifi_delivery_back, "wifi_delivery_back");
        putItemTag("wifiDeliveryBook", R.id.wifi_setting_button, "wifi_setting_button");

	}
	
	private void setupClickListeners() {
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                EventUtils.trackActivityClick(WifiDeliveryBookActivity.this, getItemTag("wifiDeliveryBook", R.id.wifi_delivery_back));
				finish();
			}
		});
		settingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                EventUtils.trackActivityClick(WifiDeliveryBookActivity.this, getItemTag("wifiDeliveryBook", R.id.wifi_setting_button));
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}
	
	private void showServiceRunning() {
		// Reads the current Wi-Fi address for display and then calls startServer, so each switch
		// to this view starts runServer on a new thread.
		wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
	    int ipAddr = wifiinfo.getIpAddress();
		wifiOnLayout.setVisibility(View.VISIBLE);
		wifiOffLayout.setVisibility(View.GONE);
		titleView.setText(getString(R.string.str_wifi_service_on));
		wifiOnImage.setVisibility(View.VISIBLE);
		bookListView.setVisibility(View.GONE);
		String ipString = formatIpAddress(ipAddr);
		addressView.setText("http://"+ ipString +":23456");	
		startServer();

	}
	
	private void showServiceStopped() {
		// Stops the server only if the preference says it was started, and clears the flag first,
		// so a second call does nothing.
		if (PrefUtils.getBoolean(SPKey.WIFI_SEND_BOOK, false)) {
			PrefUtils.putBoolean(SPKey.WIFI_SEND_BOOK, false);
			if (wifiServer != null) {
				wifiServer.stop();
			}
		}
		titleView.setText(getString(R.string.str_wifi_service_off));
		wifiOnLayout.setVisibility(View.GONE);
		wifiOffLayout.setVisibility(View.VISIBLE);
	}
	
	private void showDelivering() {
		// Same address display as showServiceRunning, but it shows the book list and does not
		// start the server.
		wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	    WifiInfo wifiinfo = wifiManager.getConnectionInfo();
	    int ipAddr = wifiinfo.getIpAddress();
		wifiOnLayout.setVisibility(View.VISIBLE);
		wifiOffLayout.setVisibility(View.GONE);
		titleView.setText(getString(R.string.str_wifi_deliverring));
		wifiOnImage.setVisibility(View.GONE);
		bookListView.setVisibility(View.VISIBLE);
		String ipString = formatIpAddress(ipAddr);
		addressView.setText("http://"+ ipString +":23456");
	}
	
	
	private void releaseResources() {
		
		// The receiver is registered in onCreate, so it is unregistered here before the server is
		// stopped.
		if (networkReceiver!=null) {
			unregisterReceiver(networkReceiver);
		}
		if (PrefUtils.getBoolean(SPKey.WIFI_SEND_BOOK, false)) {
			PrefUtils.putBoolean(SPKey.WIFI_SEND_BOOK, false);
			if (wifiServer!=null) {
				wifiServer.stop();
			}
		}
	}
	
	private void registerNetworkReceiver() {
		networkReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				 // Only the Wi-Fi network's state decides between the running and stopped views,
				 // whatever network change triggered the broadcast.
				 if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			            
			            if(networkInfo.isConnected()){
			            	new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									showServiceRunning();
								}
							});
			            	
			            }else{
			            	new Handler(Looper.getMainLooper()).post(new Runnable() {
								
								@Override
								public void run() {
									showServiceStopped();
								}
							});
			            	
			            }
			        }
				
			}
		};
		
		IntentFilter connFilter = new IntentFilter();  
		connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
        registerReceiver(networkReceiver, connFilter);  
	}
	
	public void startServer() {
		// The flag is set before the thread starts, so a stop that arrives meanwhile still finds
		// it set.
		PrefUtils.putBoolean(SPKey.WIFI_SEND_BOOK, true);
		
        new Thread() {
            public void run() {
        		// runServer runs on this new thread, so it can block without stalling the screen.
        		if (wifiServer==null ) {
        			wifiServer = new WifiServer(WifiDeliveryBookActivity.this);
        		}
        		wifiServer.runServer(deliveryListener);
            }
        }.start();
    }
	
	public static String formatIpAddress(int ipAdress) {
		// WifiInfo gives the address with the first octet in the lowest byte; for example
		// 0x0101A8C0 yields 192.168.1.1.
		return (ipAdress & 0xFF) + "." + ((ipAdress >> 8) & 0xFF) + "."
                + ((ipAdress >> 16) & 0xFF) + "." + (ipAdress >> 24 & 0xFF);
	}

	/**
	 * 通知书架删除书
	 * @param bookName
	 */
	public void notifyBookRemoved(String bookName){
		// Posts a delete for the file and then a bookshelf refresh; names resolving outside the
		// directory are skipped.
		final String filePath=PathUtils.getWifiBookDir()+bookName;
		if (!isInBookDir(filePath)) {
			return;
		}
		mEvent.post(new DeleteBookEvent(filePath,true,getClass()));
		mEvent.post(new RefreshBookshelfEvent());
	}
	
	private static boolean isInBookDir(String filePath) {
		try {
			// Compares canonical paths, so ../ segments and symbolic links are resolved before the
			// prefix check. The trailing separator stops a sibling such as base wifibooks2 from
			// matching base wifibooks, and an IOException counts as outside.
			String basePath = new File(PathUtils.getWifiBookDir()).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return new File(filePath).getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
    protected void onDestroy() {
		releaseResources();
		super.onDestroy();
	}
}
