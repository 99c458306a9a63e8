/*
 * Keeps an XMPP chat session for the app through Smack and runs its network work on one background
 * Handler thread. Public request methods wrap their arguments in an IdmsRequest and queue it.
 * ServReqHandler then takes requests one at a time, does the login, send, search, account or HTTPS
 * registration work, and answers through the caller's android.os.Message. Incoming chat arrives on
 * Smack's own thread, where the packet listener decodes a JSON body, writes any attached file,
 * stores the message and queues it under mMsgLock until getMessages or a GETMSG request drains it.
 * Lost connections are handled by a custom reconnection thread started from the connection
 * listener or the connectivity receiver, and state changes are announced with broadcasts; the
 * constructor must run before start(), and start() before any request.
 */
package com.belrivio.live;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.selvatia.idmstoolkit.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.Base64;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.json.JSONException;
import org.json.JSONObject;

public class IdmsServer {
	
	/**
	 * Base that downloadFile puts directly in front of the relative path it is given, so it keeps
	 * its trailing slash.
	 */
	private String mServUrl = "http://203.0.113.10:5222/";
	private ContentResolver mResolver = null;
	/**
	 * Filled by the packet listener on Smack's thread and emptied by getMessages or handleGetMsg;
	 * every access in this class goes through mMsgLock.
	 */
	List<IdmsMessage> mPendingMsgList = new ArrayList<IdmsMessage>();
	private Object mMsgLock = new Object();
	/**
	 * Keyed by bare JID as the roster reports it; rebuilt by loadFriends after each login and
	 * updated in place by the presence listener, and the packet listener looks senders up by the
	 * same key.
	 */
	Map<String, IdmsUser> mFriends = new HashMap<String, IdmsUser>();
	private String mChatWith = null;
	private boolean mUserValid = false;
	private static final String TAG = "IdmsServer";
	
	/**
	 * Registered in the constructor and unregistered in terminate; when the network comes back
	 * while the XMPP connection is down, it asks for a reconnection without the usual wait.
	 */
	BroadcastReceiver  mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				Log.e(TAG, "=================network connectivity changed!");
				// Before the first login or account registration no connection object exists, so
				// there is nothing to reconnect.
				if (connection == null){
					Log.e(TAG, "===============current connection is null!");
					return;
				}
				
				ConnectivityManager connectivity=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info=connectivity.getActiveNetworkInfo();
				if (info!=null && info.isAvailable()){
					Log.e(TAG, "=============network is available.....");
					if (!connection.isConnected()){
						Log.e(TAG, "=================current not connected, reconnect");
						// The flag makes the next timeDelay return one second and reset the
						// attempt count; if a reconnection thread is already waiting, it cuts that
						// wait short instead, because reconnect itself then returns early.
						reconnectImmediatly = true;
						reconnect();
					}
				} else {
					Log.e (TAG, "================network unavailable!");
				}
			}
		}
	};
	
	private XMPPConnection connection;
	private HandlerThread mReqHandlerThread;
	private Thread reconnectionThread;
	private boolean reconnectionDone = false;
	private boolean reconnectImmediatly=false;
	/**
	 * nextInt(11) yields 0 to 10, so the base is 5 to 15 seconds, drawn once per instance and
	 * reused by every reconnection delay.
	 */
	private int randomBase = new Random().nextInt(11) + 5;
	private ConnectionConfiguration xmppConfig;
	private String xmppHost;
	private int xmppPort;
	private String xmppName;
	/**
	 * Drives the reconnection state: a normal close sets reconnectionDone so isReconnectionAllowed
	 * turns false and any reconnection loop ends, while a close on error clears it so reconnect
	 * can run. Each path ends with the servconchange broadcast.
	 */
	private ConnectionListener xmppConnectionListner = new ConnectionListener(){

		@Override
		public void connectionClosed() {
			reconnectionDone = true;
			Log.e (TAG, "===============================Connection closed!");
			Intent intent = new Intent();
			intent.setAction("com.selvatia.idms.action.servconchange");
			mCtx.sendBroadcast(intent);			
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			reconnectionDone = false;
			Log.e(TAG, "================================connectionClosedOnError");
			
			if (e instanceof XMPPException) {
	            XMPPException xmppEx = (XMPPException) e;
	            StreamError error = xmppEx.getStreamError();
	 
	            if(error != null) {
	                String reason = error.getCode();
	 
	                // A conflict stream error means the server closed this stream because another
	                // one was opened that conflicts with it; only the broadcast is sent, and no
	                // reconnection is started.
	                if("conflict".equals(reason)) {
	                    Log.e(TAG, "=======================connection close due to conflick!");
	        			Intent intent = new Intent();
	        			intent.setAction("com.selvatia.idms.action.servconchange");
	        			mCtx.sendBroadcast(intent);			
	                    return;
	                }
	            }
	        }
	 
			// reconnect repeats this check itself; a live connection or a normal close stops it
			// either way.
			if( isReconnectionAllowed()==true) {
				Log.e (TAG, "==================do reconnect=======");
				reconnect();
			}

			Intent intent = new Intent();
			intent.setAction("com.selvatia.idms.action.servconchange");
			mCtx.sendBroadcast(intent);
		}

		@Override
		public void reconnectingIn(int seconds) {
			Log.e (TAG, "=======================reconnecting In " + seconds+" seconds!");
		}

		@Override
		public void reconnectionFailed(Exception e) {
			Log.e (TAG, "=====================reconnectionFailed");
			e.printStackTrace();
		}

		@Override
		public void reconnectionSuccessful() {
			Log.e (TAG, "======================reconnection Successful!");
		}
	};
	
	/**
	 * Runs on Smack's reader thread for every Message packet. The body is a JSON object with
	 * msgtype, msgcontent, filename, time and length; file types carry the file as Base64 in
	 * msgcontent. Only messages from roster members are kept.
	 */
	private PacketListener xmppMsgListener = new PacketListener(){

		@Override
		public void processPacket(Packet packet) {
			Message msg = (Message)packet;
			
			String userWithRes = msg.getFrom();
			Log.e(TAG, "received msg from " + userWithRes);
			Log.e(TAG, "the message is send to " + msg.getTo());
			Log.e(TAG, "my user id is " + connection.getUser());
			// The resource after the last slash is dropped, so "user@host/phone" becomes
			// "user@host", the form used as key by the roster and mFriends.
			int slash = userWithRes.lastIndexOf("/");
			String user;
			if (msg.getBody() == null) return; // an error or typing notice: nothing to store or show
			Log.e("xxx",msg.getBody());
			if (slash != -1){
				user = userWithRes.substring(0, slash);
			} else {
				user = userWithRes;
			}
			String myJid = connection.getUser();
			String username = user;
			
			// connection.getUser() is this session's full JID; when it starts with the sender's
			// bare JID the message came from this same account and is ignored.
			if (myJid.startsWith(user)){
				Log.e (TAG, "============debounced message from server, the msg to to user " + msg.getTo());
				return;
			}
			
			// A missing roster entry means the sender is not a friend, so the message is dropped
			// unstored; otherwise the roster name, when set, replaces the bare JID as the name
			// shown in the notification.
			RosterEntry re  = xmppRoster.getEntry(user);
			if (re == null){
				Log.e (TAG, "user " + user +" is not my friends, drop the message!");
			} else {
				if (re.getName() != null){
					username = re.getName();
					Log.e (TAG, "set name to rosterEntry name: "+username);
				}

				try {
					JSONObject jsonObj = new JSONObject(msg.getBody());
					int type = jsonObj.getInt("msgtype");
					IdmsMessage idmsMsg = new IdmsMessage(type);

					// For file types the decoded file goes into a folder chosen by type and the
					// stored content becomes just the file name; decodeToFile refuses names that
					// would land outside that folder.
					if (idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_PARAMFILE_RESP){
						File dlpath = IdmsUtils.getSyncDlParamDir(mCtx);
						String name = jsonObj.getString("filename");					
						decodeToFile(dlpath, name, jsonObj.getString("msgcontent"));
						idmsMsg.setContent(name);
					} else if (idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_RUNRECFILE_RESP){
						// Run records go into a folder that also depends on the type of the device
						// IdmsApp currently reports.
						File dlpath = IdmsUtils.getRunrecDir(mCtx, IdmsApp.getInstance().getSwordDevice().getDeviceType());
						String name = jsonObj.getString("filename");
						decodeToFile(dlpath, name, jsonObj.getString("msgcontent"));
						idmsMsg.setContent(name);
					} else if (idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_VOICE){
						File dlpath = IdmsUtils.getVoiceDir(mCtx);
						String name = jsonObj.getString("filename");
						decodeToFile(dlpath, name, jsonObj.getString("msgcontent"));
						idmsMsg.setContent(name);
					}else if (idmsMsg.getType()==IdmsConstants.IDMS_MSGTYPE_PIC){
							String name=jsonObj.getString("filename");
							Log.e("xxx",name);
							Log.e("xxx",jsonObj.getString("msgcontent"));
						try{
							File file=new File(name);
							if (file.exists() !=true){
								Log.e("xxx","文件可以编码");
								}
							Log.e("xxx",name);
							Log.e("xxx","------"+jsonObj.getString("msgcontent"));
						}catch (Exception e){
							Log.e("xxx","exception");
						}
						// The sender names the picture by its path there: it is kept here by its
						// last part, in the folder where pictures sent as files arrive.
						name = new File(name).getName();
						decodeToFile(IdmsUtils.getSyncDlParamDir(mCtx), name, jsonObj.getString("msgcontent"));
						idmsMsg.setContent(name);

					} else {
						// Any other type is text: msgcontent is stored as is and filename is not
						// read.
						idmsMsg.setContent(jsonObj.getString("msgcontent"));
					}
					idmsMsg.setFrom(user);
					idmsMsg.setTo(msg.getTo());
					// time is in seconds, as handlePostMsg sets it; a missing time or length key
					// throws JSONException and the message is neither stored nor queued.
					idmsMsg.setTime(jsonObj.getLong("time"));
					idmsMsg.setLength(jsonObj.getInt("length"));
					idmsMsg.setIncome(true);
					// Order matters: the row is in the database and the message is in the queue
					// before msgavail goes out, so a receiver that reacts by calling getMessages
					// finds it.
					addMsgToDb(idmsMsg);
					synchronized(mMsgLock){
						mPendingMsgList.add(idmsMsg);
					}
					Intent intent = new Intent();
					intent.setAction("com.selvatia.idms.action.msgavail");
					mCtx.sendBroadcast(intent);

					// A notification is raised only when no chat screen is open and the sender is
					// a known friend whose last status message starts with "doDebug"; that status
					// comes from presenceChanged, and handleUpdateStatus is how a client sets its
					// own.
					if (!IdmsApp.getInstance().isInChat()){
						IdmsUser idmsUser = mFriends.get(user);
						if (idmsUser != null ){
							if (idmsUser.getStatusMsg() != null && idmsUser.getStatusMsg().startsWith("doDebug")){
								NotificationManager nm = (NotificationManager)(mCtx.getSystemService(Context.NOTIFICATION_SERVICE));
								Intent notifyIntent = new Intent (mCtx, ChatActivity.class);
								Log.e(TAG, "=====================notify message from " + user);
								notifyIntent.putExtra("jid", user);
								notifyIntent.putExtra("doNotify", true);
								// Request code 0 with FLAG_UPDATE_CURRENT and one fixed
								// notification id mean a later message replaces the earlier
								// notification and its intent, so tapping it opens the chat with
								// the most recent sender.
								PendingIntent appIntent = PendingIntent.getActivity(mCtx, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								
								Resources res = mCtx.getResources();
								Notification myNoti = new Notification(R.drawable.helpnotify,
										res.getString(R.string.askhelp),
										System.currentTimeMillis());
								myNoti.flags = Notification.FLAG_AUTO_CANCEL;
								myNoti.defaults =  Notification.DEFAULT_SOUND;
								myNoti.setLatestEventInfo(mCtx, res.getString(R.string.askhelp_2),
										res.getString(R.string.helpfrom)+username, appIntent);
								nm.notify(IdmsConstants.IDMS_HELPER_NOTIFICATION, myNoti);
							}
						}
					}

				} catch (JSONException e) {
					// A body that is not JSON or lacks a key ends here: the error is logged and
					// the message is dropped, though a file decoded before the failing key stays
					// on disk.
					Log.e(TAG, e.toString());
				}
			}
		}		
	};	
	
	/**
	 * Only presence changes are acted on; roster additions and removals leave mFriends unchanged
	 * until loadFriends runs at the next login.
	 */
	private RosterListener xmppRosterListener = new RosterListener(){

		@Override
		public void entriesAdded(Collection<String> addresses) {
		}

		@Override
		public void entriesDeleted(Collection<String> addresses) {
		}

		@Override
		public void entriesUpdated(Collection<String> addresses) {
		}

		@Override
		public void presenceChanged(Presence presence) {
			Log.e(TAG, "presenceChanged from " + presence.getFrom());
			Log.e(TAG, "presenceStatus is " + presence.getStatus());
			Log.e(TAG, "presenceType is " + presence.getType().toString());
			Log.e(TAG, "presence from address: " + StringUtils.parseBareAddress(presence.getFrom()));
			
			// The full sender JID is reduced to its bare form to match the mFriends keys, so
			// presence from any resource of a friend updates the same entry.
			IdmsUser user = mFriends.get(StringUtils.parseBareAddress(presence.getFrom()));
			if (user != null){
				user.setStatusMsg(presence.getStatus());
				// Only the type named "available" counts as online; unavailable and every other
				// type map to not available, and the status text is stored either way.
				if (presence.getType().name().equals("available")){
					user.setPresenceType(IdmsConstants.IDMS_USERSTATUS_AVAILABLE);
				} else {
					user.setPresenceType(IdmsConstants.IDMS_USERSTATUS_NOTAVIALABLE);
				}
			} else {
				Log.e(TAG, "User "+ StringUtils.parseBareAddress(presence.getFrom()) + " not my friends!");
			}

			// Sent even for senders that are not friends, so listeners refresh on every presence
			// packet.
			Intent intent = new Intent();
			intent.setAction("com.selvatia.idms.action.friendschange");
			mCtx.sendBroadcast(intent);

		}
		
	};

	private Roster xmppRoster = null;
	private ServReqHandler mReqHandler;
	private Context mCtx;
	private SharedPreferences mPrefs;
	
	/**
	 * Apache SSLSocketFactory whose sockets come from its own TLS context, not from the truststore
	 * given to the constructor; that context checks server chains with the platform's default
	 * trust manager and offers no client certificate.
	 */
	class SSLSocketFactoryEx extends SSLSocketFactory {
		  
	    SSLContext sslContext = SSLContext.getInstance("TLS");
	 
	    public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	        super(truststore);
	        // Server certificates are checked as the system checks them, against its trusted CAs.
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        // A null KeyStore initialises the factory with the platform's default trusted CAs.
	        tmf.init((KeyStore) null);
	        final X509TrustManager systemTm = (X509TrustManager) tmf.getTrustManagers()[0];
	 
	        TrustManager tm = new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateEncodingException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					// Delegating means a chain the platform rejects throws CertificateException
					// and the TLS handshake fails.
					systemTm.checkServerTrusted(chain, authType);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return systemTm.getAcceptedIssuers();
				}  
	        };
	 
	        // Null key managers mean no client certificate is offered, and a null SecureRandom
	        // leaves the random source to the platform default.
	        sslContext.init(null, new TrustManager[] { tm }, null);
	    }
	 
	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
	        // Layers TLS over an already connected plain socket; autoClose decides whether closing
	        // the TLS socket also closes the one beneath.
	        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    }
	 
	    @Override
	    public Socket createSocket() throws IOException {
	        return sslContext.getSocketFactory().createSocket();
	    }
	}  	
		
	/**
	 * SmackAndroid.init runs before any XMPPConnection is built, which happens later in
	 * initXmppConnection; the connectivity receiver registered here is removed only by terminate.
	 */
	public IdmsServer(IdmsApp app){
		mCtx = app.getCtx();
		mResolver = mCtx.getContentResolver();
		
		Log.e(TAG, "==========init Smack Android=========");
		SmackAndroid.init(mCtx);
		mPrefs = app.getPrefs();
		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mCtx.registerReceiver(mReceiver, filter);
	}
		
	/**
	 * Joins folder and name with a slash, reads the whole file into memory and returns it as one
	 * Base64 string, or null after logging an IO error; handlePostMsg puts the result into
	 * msgcontent.
	 */
	private String encodeFromFile(File path, String name){
		String filename = path.getAbsolutePath() + "/" + name;
		Log.e(TAG, "encode from file "+filename);
		// Not Base64.encodeFromFile: its buffer is 1.4 times the file, too small for the encoding
		// of a file of a few dozen bytes (a short run record), which then fails.
		try {
			InputStream in = new FileInputStream(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return Base64.encodeBytes(bytes.toByteArray());
		} catch (IOException e) {
			Log.e(TAG, "failed to read " + filename + ": " + e.toString());
			return null;
		}
	}
	
	/**
	 * Writes the Base64 content to the folder joined with the name only when the resolved target
	 * stays inside that folder; otherwise it logs and writes nothing, and the caller still stores
	 * the message with that name.
	 */
	private void decodeToFile(File path, String name, String content){
		String filename = path.getAbsolutePath() + "/" + name;
		Log.e(TAG, "decode to file "+filename);
		if (!isInsideDir(path, new File(filename))){
			Log.e(TAG, "file "+filename+" is outside of "+path.getAbsolutePath());
			return;
		}
		Base64.decodeToFile(content, filename);
	}
	
	/**
	 * Canonical paths resolve ".", ".." and symbolic links before comparing, and the added
	 * separator keeps siblings apart: with base "/data/voice", "/data/voice2/a.amr" fails the
	 * "/data/voice/" prefix, and "/data/voice/../x" resolves to "/data/x" and fails too. An empty
	 * name resolves to the folder itself and is refused; a path that cannot be resolved counts as
	 * outside.
	 */
	private boolean isInsideDir(File dir, File file){
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)){
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			Log.e(TAG, "failed to resolve path " + e.toString());
			return false;
		}
	}
	/**
	 * Encodes the file at the path held in name, which handlePostMsg also sends as filename.
	 */
	private String encodeFromFilePic(File path,String name){
		String filename=name;
		Log.e(TAG,"encode from file "+filename);
		return Base64.encodeFromFile(filename);
	}
	private void decodeToFilePic(File path,String name,String content){
		String filename=name;
		Log.e(TAG,"decode to file "+filename);
		Base64.decodeToFile(content,filename);
	}
	/**
	 * Needs connection to be non-null; true only while the connection is down and no normal close
	 * has set reconnectionDone.
	 */
	private boolean isReconnectionAllowed() {
	    return !reconnectionDone && !connection.isConnected();
	}

	/**
	 * Synchronized so the connectivity receiver on the main thread and the connection listener on
	 * Smack's thread cannot both start a thread; a call while one is alive returns at once, and
	 * any immediate flag it set steers the running thread.
	 */
	protected synchronized void reconnect() {
	   	Log.e(TAG, "================doing reconnection");
	   	if (!isReconnectionAllowed()){
	   		Log.e(TAG, "================reconnection is not allowed!");
	   		return;
	   	}
		if (reconnectionThread != null && reconnectionThread.isAlive()) {
			Log.e(TAG, "======================reconnection thread is alive");
			return;
		}

		Log.e(TAG, "===========create reconnectionThread");
		reconnectionThread = new Thread() {
			private int attempts = 0;
			
			// Returns the number of seconds to wait before the next reconnection attempt,
			// growing with the number of attempts made so far.
			private int timeDelay() {
				int ret = 0;
				if (reconnectImmediatly){
					attempts = 0;
					reconnectImmediatly = false;
					return 1;
				}
				
				// With randomBase 8, attempts 1 to 7 wait 8 seconds, attempts 8 to 13 wait 48, and
				// every later one waits 240, until an immediate request resets the count to zero.
				attempts++;
				if (attempts > 13) {
					ret = randomBase * 6 * 5; // between 150 and 450 seconds
				} else if (attempts > 7) {
					ret = randomBase * 6; // between 30 and 90 seconds
				} else {
					ret = randomBase; // between 5 and 15 seconds
				}
				
				return ret;
			}

			public void run() {
				// Loops until a connect succeeds or connectionClosed sets reconnectionDone; either
				// makes isReconnectionAllowed false at the next check.
				while (isReconnectionAllowed()) {
					// Find how much time we should wait until the
					// next reconnection
					int remainingSeconds = timeDelay();
					// Sleep until we're ready for the next reconnection attempt,
					// stopping early when an immediate reconnect is requested.
					while (isReconnectionAllowed() && remainingSeconds > 0) {
						try {
							// Sleeping one second at a time lets a restored connection or the
							// immediate flag take effect within a second instead of after the
							// whole delay; an interrupt only skips that second's decrement.
							Thread.sleep(1000);
							remainingSeconds--;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Tested after the decrement, so a request arriving mid-wait leads to a
						// connect attempt within about a second, while the attempt count keeps its
						// value.
						if (reconnectImmediatly){
							reconnectImmediatly = false;
							break;
						}
					}
					try {
						if (isReconnectionAllowed()) {
							Log.e(TAG, "===================try to connect");
							 // Presence is sent only when connect returns without an exception and
							 // the socket is up; a thrown XMPPException skips the broadcast and
							 // the loop waits again.
							 connection.connect();
							 if (connection.isConnected()){
								 Presence presence = new Presence(Presence.Type.available);
								 connection.sendPacket(presence);
							 }

				     		// Announced after every connect call that returned, so listeners can
				     		// re-read isLogin.
				     		Intent intent = new Intent();
				    		intent.setAction("com.selvatia.idms.action.servconchange");
				    		mCtx.sendBroadcast(intent);
						}
					} catch (XMPPException xe) {
						Log.e(TAG, "==========reconnection failed!");
						xe.printStackTrace();
					}
					catch (Exception ex){
						ex.printStackTrace();
					}
				}
			}
		};
		reconnectionThread.setName("IdmsServer Reconnection Manager");
		// Daemon, so this thread never keeps the process alive by itself.
		reconnectionThread.setDaemon(true);
		reconnectionThread.start();
	}
	
	/**
	 * Listeners are removed before connecting and added again only after login and roster load, so
	 * repeated logins never register them twice and no message arrives before xmppRoster, which
	 * the packet listener reads, is set. Returns GENERIC_ERROR when connect or login fails;
	 * failures after login are only printed and the result stays SUCCESS.
	 */
	private int connectToXMPPServer(String username, String password) throws Exception{
		int ret = IdmsConstants.SUCCESS;

		try {
			if (connection == null){
				initXmppConnection();
			}
			connection.removeConnectionListener(xmppConnectionListner);
			connection.removePacketListener(xmppMsgListener);
			
			if (!connection.isConnected()){
				connection.connect();
			}
		} catch (XMPPException xe) {
			Log.e(TAG, "Could not connect to server:" + xe.getLocalizedMessage());
			return IdmsConstants.GENERIC_ERROR;
		}
	
		try {
			// mUserValid records whether the last login attempt succeeded; presence is sent right
			// after so friends see this user as available.
			connection.login(username, password);
			Log.e(TAG, username);
			Presence pre = new Presence(Presence.Type.available);
			connection.sendPacket(pre);
			mUserValid = true;
		} catch (XMPPException xe) {
			Log.e(TAG, "Could not login to server: " + xe.getLocalizedMessage());
			mUserValid = false;
			return IdmsConstants.GENERIC_ERROR;
		}
		
		try {
			xmppRoster = connection.getRoster();
			Log.e(TAG, "load friend lists!");
			loadFriends();
			Log.e (TAG, "==============add roster listerner");
			// Removing before adding keeps exactly one registration across logins, since the same
			// listener object is reused.
			xmppRoster.removeRosterListener(xmppRosterListener);
			xmppRoster.addRosterListener(xmppRosterListener);
			Log.e (TAG, "delete offline messages:");
			// Deleting the server's stored offline messages is best effort: a failure is logged
			// and login goes on.
			OfflineMessageManager omm = new OfflineMessageManager(connection);
			try {
				omm.deleteMessages();
			} catch (XMPPException e) {
				Log.e(TAG, "Could not delete offline messages.");
			}
			
			// The type filter passes only Message packets, which the listener's cast to Message
			// relies on.
			connection.addPacketListener(xmppMsgListener, new PacketTypeFilter(Message.class));
			connection.addConnectionListener(xmppConnectionListner);
			Intent intent = new Intent();
			intent.setAction("com.selvatia.idms.action.servconchange");
			mCtx.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return ret;
	}
	
	private void initXmppConnection(){
		// Host, port and domain come from preferences with defaults; a port that is not a number,
		// such as "52a2", falls back to 5222, and the domain defaults to the host.
		xmppHost = mPrefs.getString("xmpphost", "203.0.113.10");
		String port = mPrefs.getString("xmppport", "5222");
		try {
			xmppPort=Integer.parseInt(port);
		} catch (Exception e) {
			Log.e(TAG, "============port not a interger "+port);
			xmppPort = 5222;
		}
		xmppName = mPrefs.getString("xmppdomain", xmppHost);
		Log.e(TAG, "=====================init server connection, host " + xmppHost + " port " + xmppPort);
        xmppConfig = new AndroidConnectionConfiguration(xmppHost, xmppPort, xmppName);
        xmppConfig.setSASLAuthenticationEnabled(false);
        // Smack's own reconnection is off, so the thread started by reconnect is the only way back
        // after a drop. Security mode enabled uses TLS when the server offers it, with chain and
        // root CA checks on, and SASL off selects the older non-SASL login.
        xmppConfig.setReconnectionAllowed(false);
        xmppConfig.setVerifyChainEnabled(true);
        xmppConfig.setVerifyRootCAEnabled(true);
        xmppConfig.setSASLAuthenticationEnabled(false);
        xmppConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        xmppConfig.setReconnectionAllowed(false);
        xmppConfig.setSendPresence(true);
        connection = new XMPPConnection(xmppConfig);
	}
	
	/**
	 * Rebuilds mFriends from the current roster, keyed by each entry's bare JID.
	 * Roster.getPresence gives an unavailable presence when nothing is known, so such entries
	 * start as not available until a presence arrives.
	 */
	private void loadFriends() {
		mFriends.clear();
		Collection<RosterEntry> rosters = xmppRoster.getEntries();
		for (RosterEntry roster:rosters){
			IdmsUser user = new IdmsUser();
			user.setUsername(StringUtils.parseName(roster.getUser()));
			user.setNickname(roster.getName());
			user.setJid(roster.getUser());
			Presence pre = xmppRoster.getPresence(roster.getUser());
			if (pre.getType().name().equals("available")){
				user.setPresenceType(IdmsConstants.IDMS_USERSTATUS_AVAILABLE);
			} else {
				user.setPresenceType(IdmsConstants.IDMS_USERSTATUS_NOTAVIALABLE);
			}
			user.setStatusMsg(pre.getStatus());
			mFriends.put(user.getJid(), user);
		}
	}
	
	/**
	 * Returns a new list, so callers may change it without touching mFriends; the order follows
	 * the HashMap and is not stable.
	 */
	public List<IdmsUser> getFriends(){
		Collection<IdmsUser> friends = mFriends.values();
    	List<IdmsUser> list = new ArrayList<IdmsUser>();
    	for (IdmsUser user:friends){
    		list.add(user);
    	}
    	return list;
	}
	
	/**
	 * Asks the user search service at "search." plus the server's service name; Username set to
	 * true makes the text in search match user names. Each result row must hold Username, jid,
	 * Email and Name, and the first value of each is copied. A search error returns an empty list.
	 * Runs on the caller's thread and waits for the server.
	 */
	public List<IdmsUser> searchUser(String username) {
    	List<IdmsUser> res = new ArrayList<IdmsUser>();
    	
    	try{
			UserSearchManager usm = new UserSearchManager(connection);
	    	Form searchForm = usm.getSearchForm("search."+connection.getServiceName());
	    	Form answerForm = searchForm.createAnswerForm();
	    	answerForm.setAnswer("Username", true);
	    	answerForm.setAnswer("search", username);
	    	ReportedData resData = usm.getSearchResults(answerForm, "search."+connection.getServiceName());
	    	Iterator<ReportedData.Row> it = resData.getRows();
	    	while (it.hasNext()){
	    		IdmsUser user = new IdmsUser();
	    		ReportedData.Row row = it.next();
	    		user.setUsername(row.getValues("Username").next().toString());
	    		user.setJid(row.getValues("jid").next().toString());
	    		user.setEmail(row.getValues("Email").next().toString());
	    		user.setName(row.getValues("Name").next().toString());
	    		res.add(user);
	    	}    	
    	}catch (XMPPException xe){
    		Log.e(TAG, "failed search user!");
    		xe.printStackTrace();
    	}
    	
    	return res; 	
	}
	
	/**
	 * Adds only the first search hit, with the given nickname and no group; a name that finds
	 * nothing, or whose first hit is already in the roster, changes nothing. Errors are logged,
	 * not thrown.
	 */
	public void addFriend(String friendname, String friendnick) {
    	try{
    		xmppRoster = connection.getRoster();
			List<IdmsUser> users = searchUser(friendname);
			if (users.isEmpty()){
				Log.e(TAG, "user "+friendname+" not found!");
			} else  if (xmppRoster.contains(users.get(0).getJid())){
				Log.e(TAG, "user "+friendname+" is already in roster");
			} else {
				xmppRoster.createEntry(users.get(0).getJid(), friendnick, null);
			}
    	}catch (XMPPException xe){
    		Log.e(TAG, "failed add friend!");
    		xe.printStackTrace();
    	}	
	}
	
	/**
	 * Blocking counterpart of the queued registerAccount: connects if needed, then creates the
	 * account with email and name attributes; failures are only logged and the method returns
	 * normally.
	 */
	public void registerAccount(String username, String password, String name, String email) throws Exception {
		try {
			if (connection == null){
				initXmppConnection();
			}
			if (!connection.isConnected()) {
				Log.e(TAG, "try connect to server");
				connection.connect();
			}
		} catch (XMPPException xe) {
			Log.e(TAG, "Could not connect to server:" + xe.getLocalizedMessage());
			return;
		}
		
		AccountManager am = connection.getAccountManager();
		try{
			Map<String, String> attrs = new HashMap<String, String>();
			attrs.put("email", email);
			attrs.put("name", name);
			am.createAccount(username, password, attrs);
		} catch(XMPPException xe) {
			Log.e(TAG, "failed to create account!");
			xe.printStackTrace();
		}
	}
		
	/**
	 * One row per message, sent or received, goes to the message provider; t_income is 1 for
	 * received and 0 for sent.
	 */
	private void addMsgToDb(IdmsMessage idmsMsg){
        ContentValues values = new ContentValues();
        values.put("t_date", idmsMsg.getTimeLong());
        values.put("t_devid", idmsMsg.getDevId());
        values.put("t_from", idmsMsg.getFrom());
        values.put("t_to", idmsMsg.getTo());
        values.put("t_content", idmsMsg.getContent());
        values.put("t_income", idmsMsg.isIncome()?1:0);
        values.put("t_type", idmsMsg.getType());
        values.put("t_length", idmsMsg.getLength());
        
        mResolver.insert(IdmsMessage.CONTENT_URI, values);
	}
	
	/**
	 * Undoes the constructor's receiver registration and asks the handler thread to disconnect and
	 * stop; start must have run first, since mReqHandler is set there.
	 */
	public void terminate(){
		mCtx.unregisterReceiver(mReceiver);
		mReqHandler.terminate();
	
	}
	
	/**
	 * False before any connection exists; otherwise reports whether the current connection is
	 * authenticated.
	 */
	public boolean isLogin(){
		if (connection != null){
			return connection.isAuthenticated();
		} else {
			return false;
		}
	}
	
	/**
	 * Reflects the last login or logout request, not the live connection: it stays true after the
	 * connection drops.
	 */
	public boolean isUserValid(){
		return mUserValid;
	}
	
	/**
	 * One thread serves every request in arrival order, so a slow login delays later sends; this
	 * must run before any public request method.
	 */
	public void start(){
		mReqHandlerThread = new HandlerThread("SwordServerHandler");
        mReqHandlerThread.start();
        mReqHandler = new ServReqHandler(mReqHandlerThread.getLooper());
	}
	
	/**
	 * All request handling runs on the looper thread given here; each handler answers by filling
	 * ir.mResult through IdmsResponse.forMessage and sending it to its target, when a result was
	 * supplied.
	 */
	class ServReqHandler extends Handler implements Runnable {
		public ServReqHandler(Looper looper){
			super (looper);
		}
		
		@Override
		public void run(){
			
		}
		
		/**
		 * Plain HTTP client with 20 second connect and 10 second read timeouts; its credentials
		 * are bound to the host from the httphost preference on any port and realm. downloadFile
		 * uses it when no client is given.
		 */
		private HttpClient myDefaultHttpClient(){
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, IdmsServer.HTTP_TO_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, IdmsServer.HTTP_TO_SOCKET);
			
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			DefaultHttpClient dhc = new DefaultHttpClient(httpParameters);
			
			String username = "idmsclient";
			String password = "HTTP_PASSWORD_PLACEHOLDER";
			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(username, password);
			String strHost = mPrefs.getString("httphost", "api.server.example");
			AuthScope as = new AuthScope(strHost, AuthScope.ANY_PORT, AuthScope.ANY_REALM);
			BasicCredentialsProvider bcp = new BasicCredentialsProvider();
			bcp.setCredentials(as, upc);
			dhc.setCredentialsProvider(bcp);
			return dhc;			
		}
		
		/**
		 * Posts a JSON body with devid, userId and soft to the softreg path on the configured host
		 * through the HTTPS client. Returns 0 for a 200 reply and 6 for any other status, for a
		 * body that cannot be built and for any exception; the reply body is only logged.
		 */
		public int registSoft(String account, String uuid){
			HttpClient client = getNewHttpClient();
			String host = mPrefs.getString("httphost", "api.server.example");
			String url = "https://" + host + "/index.php/api/softreg";
			HttpPost req = new HttpPost(url);
			int ret = 0;
			StringEntity se;

			try {
				JSONObject param = new JSONObject();
				param.put("devid", uuid);
				param.put("userId", account);
				param.put("soft", "idmstoolkits");
				se = new StringEntity(param.toString());
			} catch (JSONException jsonEx){
				Log.e(TAG, "===========json exception " + jsonEx.toString());
				jsonEx.printStackTrace();
				return 6;
			} catch (UnsupportedEncodingException encodingEx) {
				Log.e(TAG, "========unsupport encoding " + encodingEx.toString());
				encodingEx.printStackTrace();
				return 6;
			}
    		
			try {
				req.setEntity(se);
				HttpResponse resp = client.execute(req);
				String strResp = EntityUtils.toString(resp.getEntity(), "utf-8");
				if (resp.getStatusLine().getStatusCode() == 200) {
					Log.e(TAG, "============registSoft success, response is " + strResp);
					try{
						// A 200 reply counts as success even when its body is not JSON.
						new JSONObject(strResp);
					}catch (JSONException jsonEx) {}
				} else {
					Log.e(TAG, "=================registSoft failed, response is " + strResp);
					ret = 6;
				}
			} catch (ClientProtocolException protocolEx) {
				Log.e(TAG, "==========Protocol Exception " + protocolEx.toString());
				protocolEx.printStackTrace();
				ret = 6;
			} catch (IOException e) {
				Log.e(TAG, "==========IOException " + e.toString());
				e.printStackTrace();
				ret = 6;
			} catch(Exception ex){
				Log.e(TAG, "============Other exception " + ex.toString());
				ex.printStackTrace();
				ret = 6;
			}
			
			return ret;
		}
		
		public String uploadFile(File dir, String filename, String urlServer){
			return "";
		}
		
		/**
		 * The saved name is the last URL segment: "files/rec/r01.dat" gives "r01.dat", and
		 * "files/rec/" gives "rec" because split drops trailing empty parts. An existing file of
		 * that name is deleted before the request. The URL is appended to mServUrl, and the name
		 * is returned, or null on any failure or an empty response entity.
		 */
		private String downloadFile(HttpClient client, String url, File path){
			String [] ss = url.split("/");
			int len = ss.length;
			String name = ss[len-1];
			File file = new File(path, name);
							
			if (file.exists()) file.delete();
				
			HttpResponse response = null;
			if (client == null){
				try {
					response = myDefaultHttpClient().execute(new HttpGet(mServUrl + url));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e){
					e.printStackTrace();
					return null;
				} 				
			} else {
				try {
					response = client.execute(new HttpGet(mServUrl + url));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} catch (Exception e){
					e.printStackTrace();
					return null;
				} 				
			}
				
			try {
				Log.e(TAG, "==========download file " + url + " from " + mServUrl);					
				HttpEntity entity = response.getEntity();
				if (entity != null){
					InputStream is = entity.getContent();
					byte[] bs = new byte[1024];
					int rlen;
					OutputStream os = new FileOutputStream(file.getAbsolutePath());
					while ((rlen = is.read(bs))!= -1){
						os.write(bs, 0, rlen);
					}
					os.close();
					is.close();
				} else {
					return null;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e){
				e.printStackTrace();
				return null;
			}
				
			return name ;
		}
		
		private void handleSoftReg(IdmsRequest ir){
			int ret;
			SoftRegParams params = (SoftRegParams)ir.mParams;
			// The code from registSoft, 0 or 6, goes back unchanged as the response result.
			ret = registSoft(params.mAccount, params.mUuid);
			
			if (ir.mResult != null){
				IdmsResponse.forMessage(ir.mResult, null, ret);
				ir.mResult.sendToTarget();
			}			
		}
		
		/**
		 * Passes the result code of connectToXMPPServer back; an exception it throws reaches
		 * handleMessage, where it is printed and no answer is sent.
		 */
		private void handleLogin(IdmsRequest ir) throws Exception {
			LoginParams params = (LoginParams)ir.mParams;
			int ret = connectToXMPPServer(params.mUsername, params.mPassword);
			if (ir.mResult != null){
				IdmsResponse.forMessage(ir.mResult, null, ret);
				ir.mResult.sendToTarget();
			}
		}
		
		/**
		 * Disconnects when a connection exists, clears mUserValid and always reports SUCCESS; the
		 * connection object is kept and reused by the next login.
		 */
		private void handleLogout(IdmsRequest ir){
			if (connection != null){
				connection.disconnect();
			}
			mUserValid = false;
			if (ir.mResult != null){
				IdmsResponse.forMessage(ir.mResult, null, IdmsConstants.SUCCESS);
				ir.mResult.sendToTarget();
			}							
		}
		
		private void handlePostMsg(IdmsRequest ir){
			IdmsMessage msg = (IdmsMessage)ir.mParams;
	
			// Without a live connection the request fails at once with GENERIC_ERROR and nothing
			// is stored.
			if (connection == null || !connection.isConnected()){
				Log.e(TAG, "============send message without connection");
				if (ir.mResult != null){
					IdmsResponse.forMessage(ir.mResult, null, IdmsConstants.GENERIC_ERROR);
					ir.mResult.sendToTarget();
				}
				return;
			}
			
		    try {
		    	JSONObject param = new JSONObject();
		    	param.put("msgtype", msg.getType());
		    	// File types are read from a folder chosen by type and sent as Base64 along with
		    	// the name; other types send the content itself as text.
		    	if (msg.getType() == IdmsConstants.IDMS_MSGTYPE_PARAMFILE_RESP){
			    	String res = encodeFromFile(IdmsUtils.getSyncUlParamDir(mCtx), msg.getContent());
					param.put("msgcontent", res);
					param.put("filename", msg.getContent());
		    	} else if (msg.getType() == IdmsConstants.IDMS_MSGTYPE_RUNRECFILE_RESP){
		    		String res = encodeFromFile(IdmsUtils.getRunrecDir(mCtx, IdmsApp.getInstance().getSwordDevice().getDeviceType()), msg.getContent());
					param.put("msgcontent", res);
					param.put("filename", msg.getContent());
		    	} else if (msg.getType() == IdmsConstants.IDMS_MSGTYPE_VOICE){
		    		String res = encodeFromFile(IdmsUtils.getVoiceDir(mCtx), msg.getContent());
		    		param.put("msgcontent", res);
		    		param.put("filename", msg.getContent());
		    	}else if (msg.getType() == IdmsConstants.IDMS_MSGTYPE_PIC){
		    		String res= encodeFromFilePic(IdmsUtils.getSyncUlParamDir(mCtx),msg.getContent());
		    		param.put("msgcontent",res);
		    		param.put("filename",msg.getContent());
				 }else {
		    		param.put("msgcontent", msg.getContent());
		    		param.put("filename", "");
		    	}
		    	// Time is stored in seconds, so 12345678 ms becomes 12345; the receiving side
		    	// reads it as the message time.
		    	msg.setTime(System.currentTimeMillis()/1000);
		    	param.put("time", msg.getTimeLong());
		    	param.put("length", msg.getLength());
				Log.i(TAG, "==================postXmppMsg, params string is " + param.toString());
				// Sent as a chat message to msg.getTo(); the saved copy then gets this session's
				// full JID, resource included, as sender, whereas received messages are saved with
				// the bare sender JID.
				Message newMsg = new Message (msg.getTo(), Message.Type.chat);
				newMsg.setBody(param.toString());				
				connection.sendPacket(newMsg);
				msg.setIncome(false);
				msg.setFrom(connection.getUser());
				addMsgToDb(msg);
				if (ir.mResult != null){
					IdmsResponse.forMessage(ir.mResult, null, IdmsConstants.SUCCESS);
					ir.mResult.sendToTarget();
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				// Failures after the connection check are reported through ir.onError rather than
				// mResult.
				ir.onError(IdmsConstants.GENERIC_ERROR, null);
			}catch (Exception ex){
				ex.printStackTrace();
				Log.e(TAG,ex.toString());
				ir.onError(IdmsConstants.GENERIC_ERROR, null);
			}
		}
		
		/**
		 * The status text travels in an available presence, and friends store it as statusMsg in
		 * presenceChanged. SUCCESS is reported even when nothing was sent because the session is
		 * not authenticated.
		 */
		private void handleUpdateStatus(IdmsRequest ir){
			String status = (String)ir.mParams;
			if (connection != null && connection.isAuthenticated()){
				Presence pre = new Presence(Presence.Type.available);
				pre.setStatus(status);
				connection.sendPacket(pre);			
			}
			if (ir.mResult != null){
				IdmsResponse.forMessage(ir.mResult, null, IdmsConstants.SUCCESS);
				ir.mResult.sendToTarget();
			}			
		}
		
		/**
		 * Same drain as getMessages, answered through the response; holding mMsgLock across copy
		 * and clear means a message the packet listener adds meanwhile is kept for the next drain.
		 */
		private void handleGetMsg(IdmsRequest ir){
	    	synchronized(mMsgLock){
	    		List<IdmsMessage> msglist = new ArrayList<IdmsMessage>();
	    		for (IdmsMessage msg:mPendingMsgList){
	    			msglist.add(msg);
	    		}
	    		mPendingMsgList.clear();
	    		
				if (ir.mResult != null){
					IdmsResponse.forMessage(ir.mResult, msglist, IdmsConstants.SUCCESS);
					ir.mResult.sendToTarget();
				}	
	    	}
	    	
		}
		
		/**
		 * Same search as searchUser, answered through the response; a failed search still reports
		 * SUCCESS with an empty list.
		 */
		private void handleSearchUser(IdmsRequest ir){
			String username = (String)ir.mParams;
			int ret = IdmsConstants.SUCCESS;
			List<IdmsUser> res = new ArrayList<IdmsUser>();
			
			try{
				UserSearchManager usm = new UserSearchManager(connection);
		    	Form searchForm = usm.getSearchForm("search."+connection.getServiceName());
		    	Form answerForm = searchForm.createAnswerForm();
		    	answerForm.setAnswer("Username", true);
		    	answerForm.setAnswer("search", username);
		    	ReportedData resData = usm.getSearchResults(answerForm, "search."+connection.getServiceName());
		    	Iterator<ReportedData.Row> it = resData.getRows();
		    	while (it.hasNext()){
		    		IdmsUser user = new IdmsUser();
		    		ReportedData.Row row = it.next();
		    		user.setUsername(row.getValues("Username").next().toString());
		    		user.setJid(row.getValues("jid").next().toString());
		    		user.setEmail(row.getValues("Email").next().toString());
		    		user.setName(row.getValues("Name").next().toString());
		    		res.add(user);
		    	}
	    	}catch (XMPPException xe){
	    		Log.e(TAG, "failed search user!");
	    		xe.printStackTrace();
	    	}
			
			if (ir.mResult != null){
				IdmsResponse.forMessage(ir.mResult, res, ret);
				ir.mResult.sendToTarget();
			}	
		}
		
		/**
		 * Connects if needed, then creates the account; email and name go into the attributes only
		 * when not null. A connection or creation failure answers GENERIC_ERROR.
		 */
		private void handleNewAccount(IdmsRequest ir) throws Exception{
			NewAccountParams params = (NewAccountParams)ir.mParams;
			try {
				if (connection == null){
					initXmppConnection();
				}
				if (!connection.isConnected()) {
					Log.e(TAG, "try connect to server");
					connection.connect();
				}
			} catch (XMPPException xe) {
				Log.e(TAG, "Could not connect to server:" + xe.getLocalizedMessage());
				if (ir.mResult != null){
					IdmsResponse.forMessage(ir.mResult, null, IdmsConstants.GENERIC_ERROR);
					ir.mResult.sendToTarget();
				}			
				return;
			}
			
			AccountManager am = connection.getAccountManager();
			try{
				Map<String, String> attrs = new HashMap<String, String>();
				if (params.mEmail != null) attrs.put("email", params.mEmail);
				if (params.mName != null) attrs.put("name", params.mName);
				am.createAccount(params.mUsername, params.mPassword, attrs);
				if (ir.mResult != null){
					IdmsResponse.forMessage(ir.mResult, null, IdmsConstants.SUCCESS);
					ir.mResult.sendToTarget();
				}			
			} catch(XMPPException xe) {
				Log.e(TAG, "failed to create account!");
				xe.printStackTrace();
				if (ir.mResult != null){
					IdmsResponse.forMessage(ir.mResult, null, IdmsConstants.GENERIC_ERROR);
					ir.mResult.sendToTarget();
				}			
			}			
		}
		
		/**
		 * Adds the given JID directly without a search, unlike the blocking addFriend; the roster
		 * is fetched here only when no login has set it.
		 */
		private void handleAddFriend(IdmsRequest ir){
			AddFriendParams params = (AddFriendParams)ir.mParams;
			int ret = IdmsConstants.SUCCESS;
	    	try{
	    		if (xmppRoster == null){
	    			xmppRoster = connection.getRoster();
	    		}
	    		xmppRoster.createEntry(params.mJid, params.mNickname, null);
	    	}catch (XMPPException xe){
	    		Log.e(TAG, "failed add friend!");
	    		xe.printStackTrace();
	    		ret = IdmsConstants.GENERIC_ERROR;
	    	}
	    	
			if (ir.mResult != null){
				IdmsResponse.forMessage(ir.mResult, null, ret);
				ir.mResult.sendToTarget();
			}
		}
				
		/**
		 * EVENT_QUIT disconnects and quits the looper, so no later message is handled. Each
		 * request is released after its handler returns, unknown codes included, which are
		 * ignored; code 205 is the software registration queued by registSoft.
		 */
		@Override
		public void handleMessage(android.os.Message msg){
			if (msg.what == EVENT_QUIT){
				Log.e(TAG, "==============Quit Event got, terminate");
				if (connection != null){
					connection.disconnect();
				}
				getLooper().quit();
			}
			
			if (msg.what == EVENT_SERVICEREQ){
				IdmsRequest ir = (IdmsRequest)msg.obj;
				if (ir == null) return;
				switch (ir.mRequest){
				case IdmsConstants.IDMS_REQ_LOGIN:
					try {
						handleLogin (ir);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case IdmsConstants.IDMS_REQ_LOGOUT:
					handleLogout (ir);
					break;
				case IdmsConstants.IDMS_REQ_POSTMSG:
					handlePostMsg (ir);
					break;									
				case IdmsConstants.IDMS_REQ_GETMSG:
					handleGetMsg(ir);
					break;
				case IdmsConstants.IDMS_REQ_SEARCHUSER:
					handleSearchUser(ir);
					break;
				case IdmsConstants.IDMS_REQ_ADDFRIEND:
					handleAddFriend(ir);
					break;
				case IdmsConstants.IDMS_REQ_NEWACCOUNT:
					try {
						handleNewAccount(ir);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case IdmsConstants.IDMS_REQ_UPDATESTATUS:
					handleUpdateStatus(ir);
					break;	
				case 205:
					handleSoftReg(ir);
					break;
				default:
					break;
				}
				ir.release();
			}			
		}
		
		/**
		 * Pending requests are removed first, so they get no answer and the quit runs next.
		 */
		public void terminate(){
			removeCallbacksAndMessages(null);
			sendEmptyMessage(EVENT_QUIT);
		}
		
		public void requestService (IdmsRequest ir){
			// The request rides in obj with what set to EVENT_SERVICEREQ, the code handleMessage
			// dispatches on.
			android.os.Message msg = this.obtainMessage(EVENT_SERVICEREQ, ir);
			this.sendMessage(msg);
		}
	}

    /**
     * Builds the HTTPS client registSoft uses. The freshly loaded empty KeyStore only satisfies
     * the Apache constructor; trust comes from SSLSocketFactoryEx. Only https is registered, on
     * the port from the httpport preference or 1403 when missing or not a number, which serves
     * https URLs that name no port. If any step throws, a default client is used instead, with the
     * same credentials.
     */
    public HttpClient getNewHttpClient() {
        DefaultHttpClient dhc;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
            // Host names are matched in the browser-compatible way, which accepts wildcard
            // certificate names.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, HTTP_TO_CONNECTION);
			HttpConnectionParams.setSoTimeout(params, HTTP_TO_SOCKET);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            String strPort = mPrefs.getString("httpport", "1403");
            int port;
            try {
            	port = Integer.parseInt(strPort);
            } catch (Exception e ){
            	port = 1403;
            	Log.e(TAG, "============can't convert to integer: "+strPort);
            }
            Log.e(TAG, "==============https port is "+port);
            registry.register(new Scheme("https", sf, port));
            
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            dhc =  new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
        	Log.e(TAG, "==================failed create https client "+e.toString());
        	e.printStackTrace();
            dhc = new DefaultHttpClient();
        }

		String username = "idmsclient";
		String password = "HTTPS_PASSWORD_PLACEHOLDER";
		UsernamePasswordCredentials upc = new UsernamePasswordCredentials(username, password);
		String strHost = mPrefs.getString("httphost", "api.server.example");
		AuthScope as = new AuthScope(strHost, AuthScope.ANY_PORT, AuthScope.ANY_REALM);
		BasicCredentialsProvider bcp = new BasicCredentialsProvider();
		bcp.setCredentials(as, upc);
		dhc.setCredentialsProvider(bcp);
		return dhc;
    }	
	
	private static final int EVENT_SERVICEREQ = 0;
	private static final int EVENT_QUIT = 3;
	/**
	 * Timeouts in milliseconds: 20 seconds to connect and 10 seconds of silence on the socket.
	 */
	private static final int HTTP_TO_CONNECTION = 20000;
	private static final int HTTP_TO_SOCKET = 10000;
	private HttpClient httpClient;
	
	/**
	 * Needs start to have run; before that mReqHandler is null.
	 */
	private void deliverRequest(IdmsRequest ir){
		mReqHandler.requestService(ir);
	}
	
	/**
	 * Each public request method packs its arguments into an IdmsRequest and queues it; the result
	 * Message, if given, goes back to its target once the handler thread finishes.
	 */
	public void postMessage(IdmsMessage msg, android.os.Message result){
		IdmsRequest ir = IdmsRequest.obtain(IdmsConstants.IDMS_REQ_POSTMSG, msg, result);
		deliverRequest(ir);
	}
	
	public void getMessage(android.os.Message result){
		IdmsRequest ir = IdmsRequest.obtain(IdmsConstants.IDMS_REQ_GETMSG, null, result);
		deliverRequest(ir);
	}
	
	public void login(String usrName, String pwd, android.os.Message result){
		LoginParams params = new LoginParams();
		params.mUsername = usrName;
		params.mPassword = pwd;
		IdmsRequest ir = IdmsRequest.obtain(IdmsConstants.IDMS_REQ_LOGIN, params, result);
		deliverRequest(ir);
	}
	
	public void logout(android.os.Message result){
		IdmsRequest ir = IdmsRequest.obtain(IdmsConstants.IDMS_REQ_LOGOUT, null, result);
		deliverRequest(ir);
	}
	
	public void updateStatus(String status, android.os.Message result){
		IdmsRequest ir = IdmsRequest.obtain(IdmsConstants.IDMS_REQ_UPDATESTATUS, status, result);
		deliverRequest(ir);
	}
	
	public void searchUser(String username, android.os.Message result) {
		IdmsRequest ir = IdmsRequest.obtain(IdmsConstants.IDMS_REQ_SEARCHUSER, username, result);
		deliverRequest(ir);
	}
	
	/**
	 * A null email or name is left out of the account attributes by handleNewAccount.
	 */
	public void registerAccount(String username, String password, String name, String email, android.os.Message result) {
		NewAccountParams params = new NewAccountParams();
		params.mEmail = email;
		params.mName = name;
		params.mUsername= username;
		params.mPassword = password;
		IdmsRequest ir = IdmsRequest.obtain(IdmsConstants.IDMS_REQ_NEWACCOUNT, params, result);
		deliverRequest(ir);
	}
	
	/**
	 * The given JID goes into the roster as is; unlike the blocking addFriend there is no search
	 * first.
	 */
	public void addFriend(String friendJid, String friendnick, android.os.Message result) {
		AddFriendParams params = new AddFriendParams();
		params.mJid = friendJid;
		params.mNickname = friendnick;
		IdmsRequest ir = IdmsRequest.obtain(IdmsConstants.IDMS_REQ_ADDFRIEND, params, result);
		deliverRequest(ir);		
	}	
	
	/**
	 * Returns and removes everything queued so far; this and a GETMSG request share the queue, so
	 * each message reaches whichever drains first.
	 */
	public List<IdmsMessage> getMessages(){
    	synchronized(mMsgLock){
    		List<IdmsMessage> msglist = new ArrayList<IdmsMessage>();
    		for (IdmsMessage msg:mPendingMsgList){
    			msglist.add(msg);
    		}
    		mPendingMsgList.clear();
    		
    		return msglist;
    	}	
	}
	
	public void setChatWith(String jid){
		mChatWith = jid;
	}
	
	public String getChatWith(){
		return mChatWith;
	}
	
	/**
	 * Uses request code 205, the value handleMessage routes to handleSoftReg.
	 */
	public void registSoft(String account, String uuid, android.os.Message result) {
		SoftRegParams params = new SoftRegParams();
		params.mAccount=account;
		params.mUuid = uuid;
		IdmsRequest ir = IdmsRequest.obtain(205, params, result);
		deliverRequest(ir);		
	}
}
