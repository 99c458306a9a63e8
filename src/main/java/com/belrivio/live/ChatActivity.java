/*
 * Runs one remote-assistance chat over an IdmsServer, in either a debugger mode that owns mDevice
 * or a helper mode that drives it from afar. Incoming traffic follows one path: a broadcast or
 * onStart asks mServer.getMessage, the answer lands in ServiceMsgHandler as MSG_GETREQ, and each
 * IdmsMessage is dispatched by its type. Command messages are comma-separated strings parsed by
 * doCommand. Write requests need a user confirmation, then a device write, then a "change" reply.
 * The helper side runs timed retries for device info and a timeout for parameter sync on the same
 * handler. Lifecycle order matters: onStart fetches mServer and mDevice, onResume registers the
 * receiver, and onPause unregisters it and clears every pending handler message.
 */
package com.belrivio.live;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends FragmentActivity {
	private static final String TAG = "ChatActivity";	
	private static final int MSG_SENDRESULT = 1;
	
	private Button btnRunRec, btnParamSet, btnSyncParam;      
	private ProgressDialog mpDialog;  
	
	/**
	 * Sender of the most recent command message; every write outcome ("change", "change failed",
	 * "change refused", "change invalid") is addressed here.
	 */
	private String mWRFromUser;
	
	/**
	 * Both stay null until the first onStart runs onServCon, so button and handler code relies on
	 * that call having happened.
	 */
	SwordDevice mDevice;	
	IdmsServer mServer;
	IdmsApp mApp = IdmsApp.getInstance();
	
	/**
	 * Codes for mHandler: MSG_GETREQ and MSG_WRREQ carry an IdmsResponse in obj, while
	 * MSG_REQPARAMFILE and MSG_REQDEVINFO are empty delayed messages used as timeout and retry
	 * ticks.
	 */
	private final int MSG_GETREQ = 1;
	private final int MSG_WRREQ = 2;
	private final int MSG_REQPARAMFILE = 3;
	private final int MSG_REQDEVINFO = 4;
	
	/**
	 * Write request read by the MSG_WRREQ branch to find the parameter it reports back.
	 */
	private WriteReqParams mWRParams;	
	
	private String localCameraPath = "";
	
	private boolean mGotParamFile = false;
	/**
	 * mGotDevInfo gates the helper's param-set and run-record buttons; mGotDevInfoCnt counts
	 * device-info requests already sent.
	 */
	private boolean mGotDevInfo = false;
	private int mGotDevInfoCnt = 0;
	
	/**
	 * Shows an accept/deny dialog for a remote write. Each dialog writes its own request; accepting
	 * it puts that request in mWRParams, which the later MSG_WRREQ reply reads, and the reply goes
	 * to mWRFromUser, the sender of the latest command message.
	 */
	private void confirmParamWriteReq(final WriteReqParams wrParams) {
		// A request for an unknown group and index ends here without any reply to the sender.
		DeviceParam param = mDevice.findParam(wrParams.mGroup, wrParams.mIndex);
		
		if(param == null) {			
			Log.e(TAG,"remote request for non exist params, do nothing!");
			return;
		}
		
		mWRParams = wrParams;
		Log.e(TAG,"====================confirmParamWriteReq, group = "+mWRParams.mGroup+" index = "+mWRParams.mIndex);		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
		// The prompt shows the parameter's function code and the requested raw value formatted by
		// the parameter itself.
		String text = String.format(getResources().getString(R.string.helpchangeparam), param.mFuncode, param.getValString(wrParams.mDVal));	
		builder.setMessage(text);
		builder.setTitle(getResources().getString(R.string.tishi));
							
		builder.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mWRParams = wrParams;
				final Message msg = mHandler.obtainMessage(MSG_WRREQ);
				// The write result comes back through msg, so it reaches the MSG_WRREQ branch of
				// mHandler, which reports to mWRFromUser.
				mDevice.writeParam(mWRParams.mGroup, mWRParams.mIndex, mWRParams.mDLen, mWRParams.mDVal, msg);
			}
		});
		
		builder.setNegativeButton(getResources().getString(R.string.deny), new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();									
				Log.i(TAG, "write param request deny!");					
				// On the other side "change refused" reaches doCommand and only shows a toast.
				IdmsMessage idmsMsg  = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
				idmsMsg.setTo(mWRFromUser);											
				idmsMsg.setContent("change refused");					
				mServer.postMessage(idmsMsg, null);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Clears every run-record selection; the "initrunrec" command calls it before re-applying its
	 * list.
	 */
	private void initRunrecSel() {
		List<RunrecParam> runrecParams = mDevice.getRunrecParams();
		
		for (RunrecParam rp: runrecParams) {
			rp.mSel = false;
		}
	}
	
	/**
	 * Sets mSel on every run-record entry whose function code matches; an unmatched code changes
	 * nothing.
	 */
	private void changeRunrecSel(String fcode, boolean sel) {
		List<RunrecParam> runrecParams = mDevice.getRunrecParams();
		
		for (RunrecParam rp: runrecParams) {
			if(rp.mParam.mFuncode.equals(fcode))
				rp.mSel = sel;
		}
	}
	
	private void doCommand(String strCmd) {
		// Branches are tested with contains and in this order, so the three specific "change ..."
		// texts must stay before the generic "change" check, which would otherwise swallow them.
		// Expected write form is "write,<funcode>,<value>", for example "write,X,50" gives
		// findParam("X") and mDVal 50.
		if(strCmd.contains("write")){
			WriteReqParams wrParams = new WriteReqParams();
			String[] ss = strCmd.split(",");
			
			DeviceParam dp = (ss.length >= 3) ? mDevice.findParam(ss[1]) : null;
			if(dp == null) {
				Log.e(TAG,"write request, parameter not found! command is " + strCmd);
				IdmsMessage idmsMsg  = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
				idmsMsg.setTo(mWRFromUser);											
				idmsMsg.setContent("change invalid");					
				mServer.postMessage(idmsMsg, null);
				return;
			}
				
			wrParams.mGroup = dp.mGroup;
			wrParams.mIndex = dp.mIndex;
			// The write length comes from the parameter definition, not from the command.
			wrParams.mDLen = dp.mValLen;						
				
			try {
				wrParams.mDVal = Long.parseLong(ss[2]);
			} catch (NumberFormatException e) {
				Log.e(TAG,"write request, parameter value not valid! command is " + strCmd);
				IdmsMessage idmsMsg  = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
				idmsMsg.setTo(mWRFromUser);											
				idmsMsg.setContent("change invalid");					
				mServer.postMessage(idmsMsg, null);
				return;
			}			
			
			Log.i(TAG, "write param request for group " + wrParams.mGroup + " index " + wrParams.mIndex + " value " + wrParams.mDVal);	
			confirmParamWriteReq(wrParams);
		} else if(strCmd.contains("change failed")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.parachangefailed), Toast.LENGTH_SHORT).show();
		} else if(strCmd.contains("change invalid")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.parachangeinvalid), Toast.LENGTH_SHORT).show();
		} else if(strCmd.contains("change refused")) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.parachangerefused), Toast.LENGTH_SHORT).show();
		} else if(strCmd.contains("change")) {
			String[] ss = strCmd.split(",");						
			
			// Expects "change,<funcode>,<load>,<set>", the exact form built by the MSG_WRREQ
			// branch; fewer than four fields is ignored.
			DeviceParam dp = (ss.length >= 4) ? mDevice.findParam(ss[1]) : null;
			if(dp == null) {
				Log.e(TAG,"change notify, parameter not found! command is " + strCmd);
				return;
			}		
				
			try {
				dp.mValLoad = Long.parseLong(ss[2]);
			} catch (NumberFormatException e) {
				Log.e(TAG,"change notify, parameter load value not valid! command is " + strCmd);
				return;
			}
	
			// If only the set value is malformed, mValLoad has already been stored, but
			// setModified and the toast are skipped.
			try {
				dp.mValSet = Long.parseLong(ss[3]);
			} catch (NumberFormatException e) {
				Log.e(TAG,"change notify, parameter set value not valid! command is " + strCmd);
				return;
			}
			
			dp.setModified();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.parachanged) + dp.mFuncode, Toast.LENGTH_SHORT).show();								
		} else if (strCmd.contains("runrecord")) {
			String[] ss = strCmd.split(",");							
			// Needs exactly three fields; any third value other than "on", in any case, deselects,
			// so "runrecord,X,off" clears X.
			if(ss.length != 3)
				return;
			if(ss[2].equalsIgnoreCase("on")) {
				changeRunrecSel(ss[1], true);
			} else {
				changeRunrecSel(ss[1], false);
			}					
		} else if (strCmd.startsWith("initrunrec")) {
			initRunrecSel();
			String[] ss = strCmd.split(",");
			for (int i = 1; i < ss.length; i++) {
				changeRunrecSel(ss[i], true);
			}
		}
	}
	
	/**
	 * Called after mGotDevInfo is set, so enableButtons can unlock the helper's buttons.
	 */
	private void devInfoUpdate(String devInfo) {
		mDevice.setDevInfo(devInfo);
		enableButtons();
	}
	
	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity,
	 * and all branches run there with UI access.
	 */
	class ServiceMsgHandler extends Handler {
		public ServiceMsgHandler() {
			
		}
		@Override
		public void handleMessage(Message msg) {
			// Each message is checked against every type test in turn rather than an else-if
			// chain, and the response and device-info branches also depend on the app mode.
			if(msg.what == MSG_GETREQ) {				
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if(resp.retVal == IdmsConstants.SUCCESS) {
					List<IdmsMessage> msglist = (ArrayList<IdmsMessage>)resp.result;
					for(IdmsMessage idmsMsg : msglist) {
						Log.i(TAG, "================got message from " + idmsMsg.getFrom() + " type: " + idmsMsg.getType());	
						
						if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_PARAMFILE_REQ) {  //param file request
							Log.i(TAG, "=========Param file request message!");
							// Only the debugger side answers; the request object itself is reused
							// as the response and sent back to its sender.
							if(mApp.getMode() == IdmsConstants.IDMS_SMODE_DEBUGGER) {
								idmsMsg.setContent(mDevice.saveParamsForUpload());
								if(idmsMsg.getContent() != null){
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.syncreq), Toast.LENGTH_SHORT).show();
									//response it
									Log.e(TAG,"================param file wrote, post param file ready " + idmsMsg.getContent());
									
									idmsMsg.setType(IdmsConstants.IDMS_MSGTYPE_PARAMFILE_RESP);
									idmsMsg.setTo(idmsMsg.getFrom());
									mServer.postMessage(idmsMsg, null);
								} else {
									Log.e(TAG,"==============failed save params for upload!");
								}						
							} 
						}						
						if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_CMD) {  //command
							Log.i(TAG, "=================command message: " + idmsMsg.getContent());
							// Set before doCommand so any reply made while handling this command
							// goes to its sender.
							mWRFromUser = idmsMsg.getFrom();
							doCommand(idmsMsg.getContent());
						}						
						if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_PARAMFILE_RESP && (mApp.getMode() == IdmsConstants.IDMS_SMODE_HELPER)) {  //param file response
							Log.i(TAG, "=========Param file response message!");
							mGotParamFile = true;
							// Cancelling the pending timeout keeps the "cannot sync" toast from
							// appearing after a successful sync.
							removeMessages(MSG_REQPARAMFILE);
							mpDialog.dismiss();
							mDevice.loadParamsFromDownload(idmsMsg.getContent());							
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.syncdone), Toast.LENGTH_SHORT).show();
						}
						
						if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_DEVINFO_REQ  && (mApp.getMode() == IdmsConstants.IDMS_SMODE_DEBUGGER)) {  //device information request
							idmsMsg.setType(IdmsConstants.IDMS_MSGTYPE_DEVINFO_RESP);
							idmsMsg.setContent(mDevice.getDevInfo());
							// The response goes to the current chat partner rather than to
							// getFrom.
							idmsMsg.setTo(mServer.getChatWith());
							mServer.postMessage(idmsMsg, null);
							//init RunRec Sel
							IdmsMessage newMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
							List<RunrecParam> runrecParams = mDevice.getRunrecParams();
							// Sends the debugger's current run-record selection so the helper
							// mirrors it; with A and C selected the content is "initrunrec,A,C".
							StringBuilder sb = new StringBuilder("initrunrec");
							
							for (RunrecParam rp: runrecParams) {
								if(rp.mSel) {
									sb.append(",");
									sb.append(rp.mParam.mFuncode);
								}
							}
							newMsg.setContent(sb.toString());																	
							newMsg.setTo(mServer.getChatWith());
							mServer.postMessage(newMsg, null);
						}
						if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_DEVINFO_RESP && (mApp.getMode() == IdmsConstants.IDMS_SMODE_HELPER)) {  //device information response
							mGotDevInfo = true;
							// Stops the retry chain started in onServCon.
							removeMessages(MSG_REQDEVINFO);
							devInfoUpdate(idmsMsg.getContent());
						}
					}
					return;					
				}
			} else if(msg.what == MSG_WRREQ) {
				// Reply to an accepted write: on success it reports the parameter's current load
				// and set values, for example "change,X,50,50"; if the parameter is no longer
				// found no reply is sent.
				IdmsResponse resp = (IdmsResponse) msg.obj;
				IdmsMessage idmsMsg  = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
				idmsMsg.setTo(mWRFromUser);						
				
				if(resp.retVal == IdmsConstants.SUCCESS) {
					DeviceParam dp = mDevice.findParam(mWRParams.mGroup, mWRParams.mIndex);
					if(dp == null)
						return;
					idmsMsg.setContent("change,"+dp.mFuncode+","+Long.toString(dp.mValLoad)+","+Long.toString(dp.mValSet));
				} else {
					idmsMsg.setContent("change failed");
				}
				mServer.postMessage(idmsMsg, null);				
			} else if(msg.what == MSG_REQPARAMFILE){
				// Reached only if no parameter-file response arrived within 15 seconds of
				// doParamSync.
				mpDialog.dismiss();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cantsync), Toast.LENGTH_SHORT).show();
			} else if(msg.what == MSG_REQDEVINFO){
				// Retry trace: onServCon sends the first tick with the count at 0, requests go out
				// at 0, 30 and 60 seconds with the count rising to 3, and the tick at 90 seconds
				// shows the failure toast.
				if(mGotDevInfo)
					return;
				
				if(mGotDevInfoCnt < 3) {
					Log.e(TAG,"====device information not got, try again");
					IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_DEVINFO_REQ);
					idmsMsg.setContent("request device information");	
					idmsMsg.setTo(mServer.getChatWith());
					mServer.postMessage(idmsMsg, null);
					sendEmptyMessageDelayed(MSG_REQDEVINFO, 30000);
					mGotDevInfoCnt++;
				} else {					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.cantgetdevinfo), Toast.LENGTH_SHORT).show();
				}
			}
		}		
	}
	
	private final ServiceMsgHandler mHandler = new ServiceMsgHandler();
	
	/**
	 * Both actions start a fetch whose answer arrives as MSG_GETREQ; "msgavail" starts a second
	 * one, and "paramloaded" also shows a toast.
	 */
	private BroadcastReceiver mIdmsMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = mHandler.obtainMessage(MSG_GETREQ);	
			mServer.getMessage(msg);
			Log.e("xxx", msg.toString());
			if(intent.getAction().equals("com.selvatia.idms.action.msgavail")){
				Log.i(TAG, "==================remote request message available, get it");
				msg = mHandler.obtainMessage(MSG_GETREQ);	
				mServer.getMessage(msg);
			} else if(intent.getAction().equals("com.selvatia.idms.action.paramloaded")){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.allparamload), Toast.LENGTH_SHORT).show();
			}
		}
    };
    
    /**
     * Registered in onResume and unregistered in onPause; the pairing matters because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private void registIdmsMsgReceiver() {
    	IntentFilter filter = new IntentFilter();    	
    	filter.addAction("com.selvatia.idms.action.msgavail");
        filter.addAction("com.selvatia.idms.action.paramloaded");  
    	registerReceiver(mIdmsMsgReceiver, filter);
    }
    
	private void onServCon(){
    	mServer = mApp.getServer();
    	mDevice = mApp.getSwordDevice();
    	
    	// Runs from onStart, before onResume turns idle mode into helper, so an idle app also
    	// starts the device-info retries here.
    	if((mApp.getMode() != IdmsConstants.IDMS_SMODE_DEBUGGER) && !mGotDevInfo) {
    		mGotDevInfoCnt = 0;
    		mHandler.sendEmptyMessage(MSG_REQDEVINFO);
    	}   	
    	
    	// Pulls messages that queued up while the activity was not started.
    	Message msg = mHandler.obtainMessage(MSG_GETREQ);	
    	mServer.getMessage(msg);
          
        // The first onStart adds the message list; later ones keep the fragment shown.
        if(getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
        	MessageFragment fragment = new MessageFragment();
        	getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    
    /**
     * Sends the request, arms a 15-second timeout and shows the spinner; the matching response in
     * MSG_GETREQ removes the timeout and dismisses the spinner.
     */
    private void doParamSync() {
    	IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_PARAMFILE_REQ);
		idmsMsg.setTo(mServer.getChatWith());
		mServer.postMessage(idmsMsg, null);		
		mHandler.sendEmptyMessageDelayed(MSG_REQPARAMFILE, 15000);
		mpDialog.show();
    }
    
    /**
     * The controller's side (mode 1) records; the helper's side chooses what is recorded. Back
     * returns to the message list.
     */
    private void doRunRec() {
    	Fragment fragment = (mApp.getMode() == IdmsConstants.IDMS_SMODE_DEBUGGER) ? new RunrecFragment() : new RunrecHelpFragment();
    	getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
    			.addToBackStack(null).commit();
    }
    
    /**
     * Opens an image picker with request code 2, which onActivityResult matches; below KitKat it
     * asks for any image content, otherwise it picks from external media images.
     */
    private void doParamSet() {
    	Intent intent = null;    	
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
    		intent = new Intent(Intent.ACTION_GET_CONTENT);
    		intent.setType("image/*");
    		} else {
    			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
    			}  
    	startActivityForResult(intent, 2);
    }
        
    /**
     * Asks before deleting; confirming deletes all rows under IdmsMessage.CONTENT_URI, since null
     * selection matches every row, and cancel only closes the dialog.
     */
    private void delMsgs(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
    	builder.setMessage(getResources().getString(R.string.promptDelmsg));
		builder.setTitle(getResources().getString(R.string.lbwarning));
		
		builder.setPositiveButton(getResources().getString(R.string.lbdelok), new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChatActivity.this.getContentResolver().delete(IdmsMessage.CONTENT_URI, null, null);
			}
		});
		
		builder.setNegativeButton(getResources().getString(R.string.lbdelcel), new DialogInterface.OnClickListener() {					
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.create().show();    	
    }
        
	/**
	 * Wires the buttons and builds the sync spinner; when launched from a notification with
	 * "doNotify", the chat partner is set to the given jid before mApp.chatStart.
	 */
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatview_activity);
        mApp.addActivity(this);   
        
        btnRunRec = (Button) findViewById(R.id.btnRunRec);
		btnRunRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				doRunRec();
			}
		});
		
		btnParamSet = (Button) findViewById(R.id.btnParaSet);
		btnParamSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				doParamSet();
			}
		});
		
		btnSyncParam = (Button) findViewById(R.id.btnParaSync);
        btnSyncParam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				doParamSync();
			}
		});
         
        Button btn = (Button)findViewById(R.id.btnDelMsg);
		btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				delMsgs();				
			}
		});
        
		mpDialog = new ProgressDialog(this);
        					
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setTitle(getResources().getString(R.string.paramsyncing));
		mpDialog.setMessage(getResources().getString(R.string.waitlogin));					
		
		Intent intent = getIntent();
		if(intent.getBooleanExtra("doNotify", false)){
			String jid = intent.getStringExtra("jid");							
			
			mApp.getServer().setChatWith(jid);
			Log.e(TAG,"=================start from notify!, jid is " + jid);
		} 
		
		mApp.chatStart();		
    }

    /**
     * Ends the chat session opened by chatStart in onCreate.
     */
    @Override
    protected void onDestroy() {       
        super.onDestroy();
        
        mApp.chatEnd();
    }
	
    @Override
    protected void onStart() {
        super.onStart();      
        
        onServCon();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    } 
    
    /**
     * Removing every handler message cancels the sync timeout and the device-info retries; a later
     * resume without a new onStart does not restart them.
     */
    @Override
    protected void onPause() {
    	super.onPause(); 
    	unregisterReceiver(mIdmsMsgReceiver);
        mHandler.removeCallbacksAndMessages(null);
    }
  
    /**
     * Idle mode changes nothing; debugger mode only shows the sync button; helper mode keeps sync
     * enabled and unlocks param set and run record once device info has arrived.
     */
    private void enableButtons() {    	
    	switch(mApp.getMode()) {
    	case IdmsConstants.IDMS_SMODE_IDLE:  // idle
    		break;
    	case IdmsConstants.IDMS_SMODE_DEBUGGER:  // device
    		btnSyncParam.setVisibility(View.VISIBLE);
    		break;
    	case IdmsConstants.IDMS_SMODE_HELPER:  // helper
    		btnSyncParam.setVisibility(View.VISIBLE);
    		
    		if(mGotDevInfo) {
    			btnSyncParam.setEnabled(true);
    			btnParamSet.setEnabled(true);
    			btnRunRec.setEnabled(true); 
    		} else { /* disable param set and run record until device information acquired */
    			btnSyncParam.setEnabled(true);
    			btnParamSet.setEnabled(false);
    			btnRunRec.setEnabled(false); 
    		}
    		break;
    	}
    }
    
    /**
     * Switches an idle app to helper mode and reports "doHelper" to the server before the buttons
     * are evaluated, then starts listening and clears the helper notification.
     */
    @Override
    protected void onResume() {
    	super.onResume();  
    	
		if(mApp.getMode() == IdmsConstants.IDMS_SMODE_IDLE) {
			Log.i(TAG,"===================App mode is Idle, change it to Helper!");
			mApp.setMode(IdmsConstants.IDMS_SMODE_HELPER);
			mApp.getServer().updateStatus("doHelper", null);
		}  
    	
    	enableButtons();      
    	
    	registIdmsMsgReceiver();  
    	
    	NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(IdmsConstants.IDMS_HELPER_NOTIFICATION);
    }
    
	//复制文件  
	public void copyFile(String oldPath, String newPath) {  
	    try {  
	        int bytesum = 0;  
	        int byteread = 0;  
	        InputStream inStream = new FileInputStream(oldPath); //读入原文件  
	        FileOutputStream fs = new FileOutputStream(newPath);  
	        byte[] buffer = new byte[1444];  
	        while ( (byteread = inStream.read(buffer)) != -1) {  
	            bytesum += byteread; //字节数 文件大小  
	            System.out.println(bytesum);  
	            fs.write(buffer, 0, byteread);  
	        }  
	        inStream.close();  
	        fs.close();  
	        
	    }   
	    catch (Exception e) {  
	        System.out.println("复制单个文件操作出错");  
	        e.printStackTrace();  
	
	    }  
	  
	}  	
	//截取文件名  
	public String getFileName(String pathandname){
				// Returns the text after the last slash, for example "a/b/c.png" gives "c.png"; a
				// path without a slash gives null and one ending in a slash gives an empty string.
				int start=pathandname.lastIndexOf("/");
				int end=pathandname.length();
				if(start!=-1 && end!=-1){
					return pathandname.substring(start+1,end);
				}else{
					return null;
				}
			}
	/**
	 * Handles only RESULT_OK with request code 2 from doParamSet; the picked image's path is read
	 * from the "_data" column of the returned URI.
	 */
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        super.onActivityResult(requestCode, resultCode, data);   
        
        if (resultCode != RESULT_OK)   //此处的 RESULT_OK 是系统自定义得一个常量
        {
            return;   
        } 
               
        
        
        // 处理返回的各种数据
        switch (requestCode)    
        {    
	        case 2: 
	        	if(data != null){
		            String localSelectPath = null;                   
		            // 获得图片的uri
		            Uri selectedImage = data.getData();
		            if(selectedImage != null)
		            {
		            	Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null); 
		            	cursor.moveToFirst();                                                             
		                int columnIndex = cursor.getColumnIndex("_data");                                   
		                localSelectPath = cursor.getString(columnIndex);                                                          
		                Log.e("xxx", "picked image " + localSelectPath);	
		                // 打印出获取到的图片路径
		                System.out.println(localSelectPath);
		                // A missing path, or the literal text "null", shows a toast and stops
		                // before anything is sent.
		                if(localSelectPath == null
		                ||localSelectPath.equals("null"))
		                {              
		                	Toast.makeText(getApplicationContext(), "找不到您想要的图片" , Toast.LENGTH_SHORT).show();
		                	cursor.close();
		                	return;
		                }
		                // The picture is stored under the sync upload directory with its original
		                // file name, for example ".../a.jpg" becomes "<upload dir>/a.jpg", and the
		                // result of savePicForUpload is sent to the chat partner as a
		                // parameter-file response.
		                File file = new File(IdmsUtils.getSyncUlParamDir(this),"");
		                String path = file.getAbsolutePath();
		                IdmsMessage entity = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_PARAMFILE_RESP);
						entity.setContent(mDevice.savePicForUpload(localSelectPath, path+"/"+getFileName(localSelectPath)));
						entity.setType(IdmsConstants.IDMS_MSGTYPE_PARAMFILE_RESP);
						entity.setTo(mServer.getChatWith());
						mServer.postMessage(entity, null);																								
		                cursor.close();
		            } 	            
	        	}
	        	break;
        }   
	}   	
}
