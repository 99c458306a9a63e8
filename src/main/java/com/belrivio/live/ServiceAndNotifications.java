/*
 * Background service that polls an HTTP endpoint every two seconds and raises an ongoing,
 * insistent notification whenever the reply carries text. Starting or binding calls init, which
 * launches a single MyThread, and then creates a MyHandler. Each tick, the thread posts a message
 * to that handler, which sends a GET carrying the user name and today's date. MyResponseHandler
 * stores any reply other than "false" in the static tick and passes it to setUpNotification, which
 * builds the Notification that sendNotification decorates and posts. onDestroy interrupts the
 * thread, ending its loop.
 */
package com.belrivio.live;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.selvatia.idmstoolkit.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceAndNotifications  extends Service{
	private static final String TAG = "养老系统";
	public static final String ACTION = "com.belrivio.live.ServiceAndNotifications";
	private Notification mNotification;
	private Context mContext;
	/**
	 * Static notification text. It starts as a fixed label and is overwritten by each accepted
	 * server reply.
	 */
	private static String tick="用药提醒";
	private int count = 0;
	/**
	 * Replaced on every onStart or onBind. The thread reads this field on each tick, so messages
	 * go to the handler created last.
	 */
	private Handler handler;
	private MyThread mThread;

	@Override
	public IBinder onBind(Intent arg0) {// 系统调用该方法获得Binder
		Log.e(TAG, " onBind ");
		init();
		handler = new MyHandler();
		// No binder is returned, but binding still starts the polling.
		return null;
	}

	@Override
	public void onCreate() {//  初始化做的工作
		Log.e(TAG, " onCreate ");
		super.onCreate();				
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, " 1onStart ");
		// init ignores repeat starts, so only the handler is recreated on each start.
		init();
		handler = new MyHandler();
		super.onStart(intent, startId);
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {  
		Log.e(TAG, " onStartCommand ");
	    return super.onStartCommand(intent, flags, startId);  
	}  
	// One polling thread however often the service is started or bound; onDestroy ends it.
	private void init(){
		if (mThread == null) {
			mThread = new MyThread();
			mThread.start();
		}
	}

	@Override
	public void onDestroy() {
		if (mThread != null) {
			// Interrupting wakes the sleep, and run returns on InterruptedException. Clearing the
			// field lets a later init start a fresh thread.
			mThread.interrupt();
			mThread = null;
		}
		super.onDestroy();
	}
	//设置通知
	private void setUpNotification(String tickerText) {//三个参数是：图标，通知内容，通知时间（ms单位）
		// 获取context
		mContext = getBaseContext();
		// A new Notification is built per reply, stamped with the current time and using the reply
		// as ticker text.
		mNotification = new Notification(R.drawable.ic_launcher,tickerText,System.currentTimeMillis());
		sendNotification();
	}
	//具体事件逻辑
	protected void sendNotification()
	{
	    Intent mIntent = new Intent();
	    NotificationManager notificationManager =(NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    mIntent.setClass(mContext, NotificationsForOldPeople.class);
	    
	    // With request code 0, tapping the notification opens NotificationsForOldPeople.
	    PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		// Plain assignment drops earlier flags. INSISTENT is OR-ed in afterwards, so the
		// notification is both ongoing and repeats its sound.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		// Vibration pattern in ms: wait 0, on 100, off 200, on 300.
		mNotification.vibrate = new long[]{0,100,200,300};
		mNotification.ledARGB = Color.GREEN;
		mNotification.ledOnMS = 300;
		mNotification.ledOffMS = 1000;          
		mNotification.flags |= Notification.FLAG_INSISTENT;
		
	    mNotification.setLatestEventInfo(mContext, TAG, tick, mPendingIntent);// 即设置通知内容  
	    // The icon id doubles as the notification id, so each new reminder replaces the previous
	    // one instead of stacking.
	    notificationManager.notify(R.drawable.ic_launcher, mNotification);// 使用NotificationManager发送通知  

	}
		
	class MyThread extends Thread {
		public void run() {
			while (true) {
				try {
					// The sleep comes first, so the first read of handler happens two seconds
					// after start. onStart and onBind assign handler just after init starts the
					// thread.
					Thread.sleep(2000);
					Message msg = handler.obtainMessage();
					count++;
					msg.obj = count;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A new client is created on every tick. Requests are asynchronous, so a slow reply
			// can overlap the next tick.
			AsyncHttpClient  httpClient = new AsyncHttpClient();
			// Only the day is sent, with no time of day.
			SimpleDateFormat sDateFormat    = new SimpleDateFormat("yyyy-MM-dd");
			String date = sDateFormat.format(new Date());
			
			//get 方式
			String strParams;
			try {
				strParams = "userid=" + URLEncoder.encode(String.valueOf(IdmsUtils.getUserName()), "UTF-8")
						+ "&time=" + URLEncoder.encode(date, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported on the platform. If this branch were taken, that tick
				// would send nothing.
				e.printStackTrace();
				return;
			}
            httpClient.get(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/push/new_yongyao.php?" + strParams, new MyResponseHandler());                
			
		}
    }
	
    class MyResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, org.apache.http.Header[] headers,
                byte[] responseBody) {
        	
        	String strData = new String(responseBody);
            // Only an exact "false" body suppresses the reminder. Any other body, even an empty
            // one or "false" with trailing whitespace, becomes the notification text.
            if (strData.equals("false")) {
            	//没有获取到数据，不弹出提醒内容
            } else {
            	tick = new String(responseBody);//跟新提醒内容
            	setUpNotification(tick);
            }

        }

        /**
         * Failures are dropped silently; the next tick tries again two seconds later.
         */
        @Override
        public void onFailure(int statusCode, org.apache.http.Header[] headers,
                byte[] responseBody, Throwable error) {
        }
    }   
}
