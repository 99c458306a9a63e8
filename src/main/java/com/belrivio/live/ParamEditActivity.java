/*
 * Shows and edits one device parameter at a time, and exchanges parameter changes with a remote
 * peer through server messages. onServCon picks one of two roles from the app mode. In debugger
 * mode (mInHelper false) the activity writes to the local device, polls the current value every
 * second, answers remote requests for device info and the parameter file, and asks the user before
 * applying a remote write. In the other role it sends write commands to the chat peer and applies
 * the change notices that come back. Replies from the device and the server all arrive as Message
 * objects on the one ServiceMsgHandler, keyed by the MSG_ constants and carrying an IdmsResponse.
 * Remote commands are comma-separated text such as "write,<funcode>,<value>",
 * "change,<funcode>,<load>,<set>", "runrecord,<funcode>,on" and "initrunrec,<funcode>,...", and
 * doCommand parses them.
 */
package com.belrivio.live;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ParamEditActivity extends FragmentActivity{
	private KeyboardView keyboardView;
	private EditText etParamVal;
	private TextView tvParamName,tvParamDefVal,tvParamValMin,tvParamValMax,tvParamCurVal;
	private TextView tvParamUnit,tvParamFuncode;
	private Button btnSetVal;
	
	/**
	 * Spinner shown while a write started by the user is pending. The MSG_WRREQ or MSG_LWRREQ
	 * reply dismisses it.
	 */
	private ProgressDialog mpDialog;
	private WebView wvParamHelp;
	
	/**
	 * Position in mDevice.mParams of the first parameter to show, taken from the "index" extra (0
	 * when absent). onServCon uses it once, and navigation then follows mParam instead.
	 */
	private int mIndex;
	/**
	 * mWRFromUser is the sender of the latest command message. Every reply to a remote write
	 * ("change ...", "change invalid", "change refused") is addressed to it.
	 */
	private String mFuncode,mWRFromUser;
	/**
	 * Menu item ids added by MenuFragment and switched on in its onOptionsItemSelected. They are
	 * static because the static nested fragment must reach them.
	 */
	static final  int NEXT_ID = 1; 
	static final  int PREV_ID = 2; 
	static final  int NEXTGROUP_ID = 3; 
	static final  int PREVGROUP_ID = 4; 
	  
	IdmsApp mApp; 
	DeviceParam mParam;
	SwordDevice mDevice;
	IdmsServer mServer;
	private WriteReqParams mWRParams;
	/**
	 * True only while the custom keyboard is visible. onKeyDown checks it so that Back hides the
	 * keyboard before it can close the activity.
	 */
	private boolean mShowKb; 
	
	private static final String TAG = "ParamEditActivity";
	
	/**
	 * Values of msg.what for ServiceMsgHandler. MSG_LWRREQ answers a write the user made on this
	 * device. MSG_LWREQR answers a local write made for an accepted remote request. MSG_WRREQ
	 * answers the posting of a remote write command. MSG_RDREQ and MSG_UPDATE drive polling, and
	 * MSG_GETREQ carries fetched server messages.
	 */
	private final int MSG_WRREQ = 1;
	private final int MSG_LWRREQ = 2;
	private final int MSG_UPDATE = 3;
	private final int MSG_RDREQ = 4;
	private final int MSG_GETREQ = 5;
	private final int MSG_LWREQR = 6;
	/**
	 * False in debugger mode and true in any other mode. It stays false from the constructor until
	 * onServCon sets it, and it gates which branches of doCommand and of message handling are
	 * used.
	 */
	private boolean mInHelper;

	private final ServiceMsgHandler mHandler = new ServiceMsgHandler();
	
	/**
	 * Takes the app singleton and its server as soon as the activity object is built. onServCon
	 * fetches the server again and also fetches the device.
	 */
	public ParamEditActivity(){
		mApp = IdmsApp.getInstance();
		mServer = mApp.getServer();
		mShowKb = false;
		mInHelper = false;
	}
	
	/**
	 * Created with the no-argument Handler constructor as a field initializer, so it is bound to
	 * the looper of the thread that constructs the activity. Its branches update views directly.
	 */
	class ServiceMsgHandler extends Handler
	{
		 public ServiceMsgHandler()
		 {  
		 }
		 
		 @Override  
		 public void handleMessage(Message msg)  
		 {  
			 // Result of mServer.getMessage, requested by the broadcast receiver. A nonzero retVal
			 // drops the whole batch silently, and each message in the list is then dispatched by
			 // type.
			 if(msg.what == MSG_GETREQ )
			 {
				 IdmsResponse resp = (IdmsResponse) msg.obj;
				 if(resp.retVal == 0)//no error, handle messages
				 {
					 @SuppressWarnings("unchecked")
					 List<IdmsMessage> msglist = (List<IdmsMessage>) resp.result;
					 for(IdmsMessage idmsMsg : msglist)
					 {
						 Log.i(TAG,"got message from " + idmsMsg.getFrom() + " type: " + idmsMsg.getType());

						 if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_PARAMFILE_RESP)
						 {
							 Log.i(TAG,"=========Param file response message!");
							 // Only the helper side applies a downloaded parameter file. The
							 // debugger side ignores file responses.
							 if(mInHelper)
							 {
								 Log.i(TAG,"==========load params from download file " + idmsMsg.getContent());
								 mDevice.loadParamsFromDownload(idmsMsg.getContent());
								 Toast.makeText(getApplicationContext(), getResources().getString(R.string.syncdone), 
										 Toast.LENGTH_SHORT).show();
							 }
						 }
						 else if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_PARAMFILE_REQ)
						 {
							 // The debugger side reuses the incoming request object as its reply.
							 // It replaces the content with the saved parameters, addresses it
							 // back to the sender and switches the type to a response. Nothing is
							 // posted when saving returns null.
							 if(!mInHelper)
							 {
								 idmsMsg.setContent(mDevice.saveParamsForUpload());
								 if(idmsMsg.getContent() != null)
								 {
									 Toast.makeText(getApplicationContext(), getResources().getString(R.string.syncreq), 
											 Toast.LENGTH_SHORT).show();
									 idmsMsg.setTo(idmsMsg.getFrom());
									 idmsMsg.setType(IdmsConstants.IDMS_MSGTYPE_PARAMFILE_RESP);
									 mServer.postMessage(idmsMsg, null);
								 }
								 else
								 {
									 Log.e(TAG,"==============failed save params for upload!");
								 }
							 }
						 }
						 else if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_CMD)
						 {
								Log.i(TAG,"=================command message: " + idmsMsg.getContent());
								// The sender is recorded before doCommand runs, so any reply built
								// inside the command handling goes back to this peer.
								mWRFromUser = idmsMsg.getFrom();
								doCommand(idmsMsg.getContent());
						 }
						 else if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_DEVINFO_REQ)
						 {
							 // After answering with device info, the debugger side also sends the
							 // current run-record selection as one command. For example, two
							 // selected entries give "initrunrec,F01.02,F03.00", and no selection
							 // gives a bare "initrunrec". This command goes to
							 // mServer.getChatWith(), not to the request's sender.
							 if(!mInHelper)
							 {
								 idmsMsg.setType(IdmsConstants.IDMS_MSGTYPE_DEVINFO_RESP);
								 idmsMsg.setContent(mDevice.getDevInfo());	
								 idmsMsg.setTo(idmsMsg.getFrom());
								 mServer.postMessage(idmsMsg, null);
								 /* Init records select information*/
								 IdmsMessage newMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
								 List<RunrecParam> runrecParams = mDevice.getRunrecParams();
								 StringBuilder sb = new StringBuilder();
								 sb.append("initrunrec");
								 for(RunrecParam rp:runrecParams)
								 {
									 if(rp.mSel)
									 {
										 sb.append(",");
										 sb.append(rp.mParam.mFuncode);
									 }
								 }
								 newMsg.setContent(sb.toString());
								 newMsg.setTo(mServer.getChatWith());
								 mServer.postMessage(newMsg, null);	
							 }
						 }
						 else if(idmsMsg.getType() == IdmsConstants.IDMS_MSGTYPE_DEVINFO_RESP)
						 {
							if(mInHelper)
							{  
								mDevice.setDevInfo(idmsMsg.getContent());
							}
						 }
					 } /* for msglist */
				 }
			 }
			 else if(msg.what == MSG_WRREQ)
			 {
				 // A failure here only means the write command could not be posted. The peer's
				 // real outcome arrives later as a "change ..." command handled in doCommand.
				 mpDialog.dismiss();
				 IdmsResponse resp = (IdmsResponse) msg.obj;
				 if(resp.retVal != 0)
				 {
					 Toast t = Toast.makeText(ParamEditActivity.this, getResources().getString(R.string.sendreqfail),
								   Toast.LENGTH_SHORT);
					 t.setGravity(Gravity.CENTER, 0, 0);
					 t.show();
				 }
			 }
			 else if(msg.what == MSG_LWREQR) /* local write response for a remote write request */
			 {
				 // Reply for a remote write the user accepted in confirmParamWriteReq. mWRParams
				 // identifies which parameter was written, and the result is reported to
				 // mWRFromUser.
				 IdmsResponse resp = (IdmsResponse) msg.obj;
				 IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
				 idmsMsg.setTo(mWRFromUser);
				 
				 if(resp.retVal == 0)
				 {
					 DeviceParam dp = mDevice.findParam(mWRParams.mGroup, mWRParams.mIndex);
					 if(dp == null)
						 return;
					 // Reports both values after the write. For example, load 300 and set 300 for
					 // F01.05 give "change,F01.05,300,300", which the helper side parses in
					 // doCommand.
					 idmsMsg.setContent("change," + dp.mFuncode + "," + Long.toString(dp.mValLoad) + "," + 
							 			Long.toString(dp.mValSet));
					 
					 tvParamCurVal.setText(mParam.getLoadVal());
					 Toast.makeText(ParamEditActivity.this,getResources().getString(R.string.chgparaok),Toast.LENGTH_SHORT).show();
				 }
				 else
				 {
					 idmsMsg.setContent("change failed");
				 }
				 mServer.postMessage(idmsMsg, null);
			 }
			 else if(msg.what == MSG_LWRREQ)
			 {
				 mpDialog.dismiss();
				 IdmsResponse resp = (IdmsResponse) msg.obj;
				 // On success the new value is pushed to the chat peer in the same "change,..."
				 // format, but only while the app is in a chat and has a peer.
				 if(resp.retVal == 0)
				 {
					 if(mApp.isInChat())
					 {
						 String strTo = mServer.getChatWith();
						 if(strTo != null)
						 {
							 IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
							 idmsMsg.setContent("change," + mParam.mFuncode + "," + mParam.mValLoad + "," + mParam.mValSet);
							 idmsMsg.setTo(strTo);
							 mServer.postMessage(idmsMsg, null);
						 }
					 }
					 tvParamCurVal.setText(mParam.getLoadVal());
					 Toast.makeText(ParamEditActivity.this,getResources().getString(R.string.chgparaok),Toast.LENGTH_SHORT).show();
					 // For a non-elevator device, a successful write of F99.00 or F00.00 is
					 // followed by mDevice.uploadParams(null).
					 if((mDevice.getDeviceType() != SwordDevice.DT_ELEVATOR) && 
							 (mParam.mFuncode.equals("F99.00") || mParam.mFuncode.equals("F00.00")))
					 {
						 mDevice.uploadParams(null);
					 }
				 }
				 else
				 {
					 Toast t = Toast.makeText(ParamEditActivity.this, getResources().getString(R.string.chgparafail),
							   				  Toast.LENGTH_SHORT);
					 t.setGravity(Gravity.CENTER, 0, 0);
					 t.show();
				 }
			 }  
			 else if(msg.what == MSG_UPDATE)
			 {
				 // Polls the current parameter once every 1000 ms. It reschedules itself whatever
				 // the read result is, and stops only when onStop removes MSG_UPDATE (onRestart
				 // posts it again).
				 Log.e(TAG,"===========update readonly parameter");
				 // The read reply comes back as MSG_RDREQ on this same handler. The next poll is
				 // scheduled right away instead of waiting for that reply.
				 Message newmsg  = obtainMessage(MSG_RDREQ);
				 mDevice.readParam(mParam.mGroup, mParam.mIndex, newmsg);
				 sendEmptyMessageDelayed(MSG_UPDATE,1000);
			 }
			 else if(msg.what == MSG_RDREQ)
			 {
				 IdmsResponse resp = (IdmsResponse) msg.obj;
				 // A successful read has refreshed mParam's load value. The edit field is
				 // overwritten only for read-only parameters, so an editable value the user is
				 // typing is not replaced every second.
				 if(resp.retVal == 0)
				 {
					 Log.e(TAG,"===========================read paramter success!");
					 String strVal = mParam.getLoadVal();
					 tvParamCurVal.setText(strVal);
					 if(mParam.isReadOnly())
					 {
						 Log.e(TAG,"============================update UI content");
						 etParamVal.setText(strVal);	 
					 }
				 }
			 }
		 }
	}  
	
	/**
	 * Asks the local user whether to apply a write requested by the peer. The message shows the
	 * parameter's function code and the requested value formatted by getValString. Accept writes
	 * through mDevice with an MSG_LWREQR reply, and Deny sends "change refused" to mWRFromUser. A
	 * request for a group and index the device lacks is dropped without any reply.
	 */
	private void confirmParamWriteReq(WriteReqParams wrParams)
	{
		DeviceParam dp = mDevice.findParam(wrParams.mGroup, wrParams.mIndex);
		if(dp == null)
		{
			Log.e(TAG,"remote request for non exist params, do nothing!");
			return;
		}
		// The request is copied into mWRParams because the accept button and the MSG_LWREQR reply
		// both read it later. A second request arriving before the dialog is answered replaces it
		// there, so the accept button puts its own copy back first.
		mWRParams = new WriteReqParams();
		mWRParams.mDLen = wrParams.mDLen;
		mWRParams.mDVal = wrParams.mDVal;
		mWRParams.mGroup = wrParams.mGroup;
		mWRParams.mIndex = wrParams.mIndex;
		final WriteReqParams request = mWRParams;
		
		/*Build requesting dialog */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Resources res = getResources();
		String text = String.format(res.getString(R.string.helpchangeparam),dp.mFuncode,
									dp.getValString(wrParams.mDVal));
		builder.setMessage(text);
		builder.setTitle(res.getString(R.string.tishi));
		builder.setPositiveButton(res.getString(R.string.accept), new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Log.i(TAG,"write param request accept!");
				mWRParams = request;
				Message msg = mHandler.obtainMessage(MSG_LWREQR);
				mDevice.writeParam(mWRParams.mGroup, mWRParams.mIndex, mWRParams.mDLen, mWRParams.mDVal, msg);
			}
		}); 
        builder.setNegativeButton(res.getString(R.string.deny),
                		new android.content.DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            		dialog.dismiss();
            		Log.i(TAG,"write param request deny!");
            		IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
            		idmsMsg.setTo(mWRFromUser);
            		idmsMsg.setContent("change refused");
            		mServer.postMessage(idmsMsg, null);
            	  }
        });
		builder.create().show();
	}

	/**
	 * Sets mSel on every run-record entry whose parameter function code equals fcode. An unknown
	 * code changes nothing.
	 */
	private void  changeRunrecSel(String fcode,boolean sel)
	{
		List<RunrecParam> runrecParams = mDevice.getRunrecParams();
		
		for(RunrecParam rp:runrecParams)
		{
			if(rp.mParam.mFuncode.equals(fcode))
			{
				rp.mSel = sel;
			}
		}
	}
	
	/**
	 * Clears the selection on every run-record entry. initrunrec calls it before applying a new
	 * list.
	 */
	private void initRunrecSel()
	{
		List<RunrecParam> runrecParams = mDevice.getRunrecParams();
		for(RunrecParam rp:runrecParams)
		{
			rp.mSel = false;
		}
	}
	
	/**
	 * Dispatches a remote command by substring tests, so order matters. The "change failed",
	 * "change invalid" and "change refused" checks must stay ahead of the plain "change" check, or
	 * those replies would be parsed as change notices and rejected for having too few fields.
	 * Write requests are handled only in debugger mode, the change replies and initrunrec only in
	 * the other role, and runrecord in both. Any other text is ignored.
	 */
	private void  doCommand(String strCmd)
	{
		if(strCmd.contains("write") && !mInHelper)
		{
			WriteReqParams wrParams = new WriteReqParams();
			// For example, "write,F01.05,300" splits into three fields. The parameter is found by
			// function code, its length comes from the device parameter, and 300 is parsed as the
			// value. Too few fields, an unknown code or a non-numeric value each reply "change
			// invalid".
			String[] ss= strCmd.split(",");
			if(ss.length < 3)
			{
				Log.e(TAG,"write request, command not valid! command is " + strCmd);
				IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
				idmsMsg.setTo(mWRFromUser);
				idmsMsg.setContent("change invalid");
				mServer.postMessage(idmsMsg, null);
				return;
			}
			DeviceParam dp = mDevice.findParam(ss[1]);
			if(dp == null)
			{
				Log.e(TAG,"write request, parameter not found! command is " + strCmd);
    			IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
    			idmsMsg.setTo(mWRFromUser);
    			idmsMsg.setContent("change invalid");
    			mServer.postMessage(idmsMsg, null);
				return;
			}
			wrParams.mGroup = dp.mGroup;
			wrParams.mIndex = dp.mIndex;
			wrParams.mDLen = dp.mValLen;
			try
			{
				wrParams.mDVal = Long.parseLong(ss[2]);
			}
			catch(NumberFormatException e)
			{
				Log.e(TAG,"write request, parameter value not valid! command is " + strCmd);
    			IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
    			idmsMsg.setTo(mWRFromUser);
    			idmsMsg.setContent("change invalid");
    			mServer.postMessage(idmsMsg, null);
				return;
			}
			Log.i(TAG,"write param request for group " + wrParams.mGroup + " index " + wrParams.mIndex
					+ " value " + wrParams.mDVal);
			confirmParamWriteReq(wrParams);
		}
		else if(strCmd.contains("change failed") && mInHelper)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.parachangefailed), 
					  Toast.LENGTH_SHORT).show();
		}
		else if(strCmd.contains("change invalid") && mInHelper)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.parachangeinvalid), 
					  Toast.LENGTH_SHORT).show();
		}
		else if(strCmd.contains("change refused") && mInHelper)
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.parachangerefused), 
					  Toast.LENGTH_SHORT).show();
		}
		else if(strCmd.contains("change") && mInHelper)
		{

			// For example, "change,F01.05,300,250" sets the local copy's load value to 300 and set
			// value to 250 and then marks it modified. Messages with fewer than four fields,
			// unknown codes or bad numbers are only logged.
			String[] ss= strCmd.split(",");
			if(ss.length < 4)
			{
				Log.e(TAG,"change notify, command not valid! command is " + strCmd);
				return;
			}
			DeviceParam dp = mDevice.findParam(ss[1]);
			if(dp == null)
			{
				Log.e(TAG,"change notify, parameter not found! command is " + strCmd);
				return;
			}
			
			try
			{
				dp.mValLoad = Long.parseLong(ss[2]);
			}
			catch(NumberFormatException e)
			{
				Log.e(TAG,"change notify, parameter load value not valid! command is " + strCmd);
				return;
			}
			
			try
			{
				dp.mValSet = Long.parseLong(ss[3]);
			}
			catch(NumberFormatException e)
			{
				Log.e(TAG,"change notify, parameter set value not valid! command is " + strCmd);
				return;
			}
			dp.setModified();
			
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.parachanged) + dp.mFuncode, 
						   Toast.LENGTH_SHORT).show();
		}
		else if(strCmd.contains("runrecord"))
		{
			String[] ss= strCmd.split(",");
			// Needs exactly three fields. A third field of "on" in any case selects the entry, and
			// any other text deselects it.
			if(ss.length == 3)
			{
				if(ss[2].equalsIgnoreCase("on"))
				{
					changeRunrecSel(ss[1],true);
				}
				else
				{
					changeRunrecSel(ss[1],false);
				}
			}
		}
		else if(strCmd.startsWith("initrunrec") && mInHelper)
		{
			// Replaces the whole selection. Every entry is cleared first, and then each listed
			// function code is selected. A bare "initrunrec" leaves nothing selected.
			initRunrecSel();
			String[] ss= strCmd.split(",");
			for(int i = 1;i < ss.length;i++)
			{
				changeRunrecSel(ss[i],true);
			}
		}
	}
	
	/* Called when a new param is selected
	 * mParam should be selected before call this function */
	public void loadViewData()
	{
		String resdir,strUrl,strVal;
		// Elevator help pages live directly under the language folder, and other device types
		// under "escalator/". Loading the page fires onPageFinished, which then injects the
		// parameter's own text through loadHelpContent.
		String lang = IdmsUtils.getLanguage(this);
		/* Get the HTML layout for parameter help */
		if(mDevice.getDeviceType() == SwordDevice.DT_ELEVATOR)
		{
			resdir = "";
		}
		else
		{
			resdir = "escalator/";
		}
		strUrl = "file:///android_asset/" + resdir + lang + "/html/param/param_help.html";
		wvParamHelp.loadUrl(strUrl);

		/* Set parameter details */
		tvParamFuncode.setText(mParam.mFuncode);
		tvParamName.setText(mParam.mName);
		tvParamUnit.setText(mParam.mUnit);
		
		tvParamValMin.setText(mParam.getDownLimit());
		tvParamValMax.setText(mParam.getUpLimit());
		tvParamDefVal.setText(mParam.getDefaultVal());
		
		// For a parameter not yet read from the device, the current value shows "-" and the edit
		// field is prefilled with the default value.
		if(mParam.isLoaded())
		{
			strVal = mParam.getLoadVal();
			tvParamCurVal.setText(strVal);
			etParamVal.setText(strVal);
		}
		else
		{
			strVal = "-";
			tvParamCurVal.setText(strVal);
			etParamVal.setText(mParam.getDefaultVal());
		}
		
		if(mParam.isReadOnly())
		{
			etParamVal.setEnabled(false);
		}
		else
		{
			etParamVal.setEnabled(true);
		}
		// The input mode depends on the parameter type, so it is applied again each time
		// navigation changes mParam.
		showCaret();
	}

	/* Update limits referred by current parameter,
	 * a limit is left unchanged if the referred parameter does not exist */
	public void updateLimit()
	{
		// A limit that refers to another parameter takes that parameter's mValSet. Each caller
		// runs this before loadViewData so that the shown minimum and maximum use fresh values.
		String fcode = mParam.getUpLimitRef();
		if(fcode != null)
		{
			DeviceParam param = mDevice.findParam(fcode);
			if(param != null)
			{
				mParam.setUpLimitRefVal(param.mValSet);
			}
		}
		
		fcode = mParam.getDownLimitRef();
		if(fcode != null)
		{
			DeviceParam param = mDevice.findParam(fcode);
			if(param != null)
			{
				mParam.setDownLimitRefVal(param.mValSet);
			}
		}
	}
	
	/**
	 * Only the action is checked. On the action that signals new messages, it asks the server for
	 * pending messages, and the reply is handled as MSG_GETREQ.
	 */
	private BroadcastReceiver mIdmsMsgReceiver = new BroadcastReceiver(){  
  
        @Override  
        public void onReceive(Context context, Intent intent) {   
            Log.i(TAG, "received braodcast, action is " + intent.getAction()); 
            if(intent.getAction().equals("com.selvatia.idms.action.msgavail"))
            {
            	Log.i(TAG,"remote request message available, get it");
				Message msg = mHandler.obtainMessage(MSG_GETREQ);
				mServer.getMessage(msg);
            }
        }  
    };  
    
    /**
     * Called from onResume and undone in onPause, so server messages are fetched only while the
     * activity is in the foreground.
     */
    private void registIdmsMsgReceiver()
    {  
        IntentFilter filter = new IntentFilter();  
        filter.addAction("com.selvatia.idms.action.msgavail");  
        registerReceiver(mIdmsMsgReceiver, filter);  
    }
 	
	/**
	 * Runs once at the end of onCreate, after the views and mpDialog exist. It needs mIndex to be
	 * a valid position in mDevice.mParams, and it starts the one-second polling only in debugger
	 * mode.
	 */
	private void onServCon()
	{
		
		mDevice = mApp.getSwordDevice();
		mParam = mDevice.mParams[mIndex];
		mServer = mApp.getServer();
		updateLimit();
		loadViewData();
		
		if(mApp.getMode() == IdmsConstants.IDMS_SMODE_DEBUGGER)
		{
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
			mInHelper = false;
		}
		else
		{
			mInHelper = true;
		}
	}

	/**
	 * Returns true only when the asset opens and reports more than zero bytes available. Any
	 * exception opening it returns false.
	 */
	private boolean isAssetExist(String fname)
	{
		InputStream in;
		try
		{
			in = getResources().getAssets().open(fname);
			if(in.available() > 0)
			{
				in.close();
				return true;
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return false;
	}
	@Override  
    protected void onDestroy()   {   
        super.onDestroy();   
        Log.i(TAG, "onDestroy, unbind service===============");
    }  
	
	@Override  
	protected void onStop()
	{
		// Polling stops here; onRestart starts it again.
		super.onStop();
		mHandler.removeMessages(MSG_UPDATE);	
	}
	
	@Override  
	protected void onRestart()
	{
		super.onRestart();
		// Polling resumes only on the debugger side, matching the choice made in onServCon.
		if(!mInHelper)
			mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 1000);
	}
	
    /**
     * Writes val using the current parameter's group, index and value length. The spinner stays up
     * until the MSG_LWRREQ reply dismisses it.
     */
    private void issueLocalWriteReq(long val)
    {
		Message msg = mHandler.obtainMessage(MSG_LWRREQ);
    	mDevice.writeParam(mParam.mGroup, mParam.mIndex, mParam.mValLen, val, msg);
    	mpDialog.show();
    }
    
    /**
     * Sends "write,<funcode>,<val>" to the chat peer, for example "write,F01.05,300". The
     * MSG_WRREQ reply only reports whether posting worked, and the peer later answers with a
     * change command.
     */
    private void issueRemoteWriteReq(long val)
    {
    	IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
    	idmsMsg.setContent("write," + mParam.mFuncode + "," + val);
    	idmsMsg.setTo(mServer.getChatWith());
    	Message msg = mHandler.obtainMessage(MSG_WRREQ);
    	mServer.postMessage(idmsMsg, msg);
    	mpDialog.show();
    }
    
	/**
	 * The visibility and mShowKb always change together here and in hideKeyboard. Calling either
	 * one when the keyboard is already in the wanted state does nothing.
	 */
	private void showKeyboard() 
	{
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE)
		{
			keyboardView.setVisibility(View.VISIBLE);
			mShowKb = true;
		}
	}
	   
	private void hideKeyboard() 
	{
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) 
		{
			keyboardView.setVisibility(View.GONE);
			mShowKb = false;
		}
	}
    /**
     * On API 11 and later, it calls setShowSoftInputOnFocus through reflection so that the system
     * keyboard opens on focus only for PARAM_TYPE_LAYSTR, while the caret stays visible for the
     * other types. Older versions switch the input type instead, and TYPE_NULL stops the system
     * keyboard. Reflection failures are only printed, which leaves the field's existing behaviour.
     */
    private void showCaret()
    {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
            	setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            	setShowSoftInputOnFocus.setAccessible(false);
            	if(mParam.mType == DeviceParam.PARAM_TYPE_LAYSTR)
            	{
            		setShowSoftInputOnFocus.invoke(etParamVal, true);
            	}
            	else
            	{
            		setShowSoftInputOnFocus.invoke(etParamVal, false);
            	}
            } catch (NoSuchMethodException e) {
            	e.printStackTrace();
            } catch (IllegalArgumentException e) {
            	e.printStackTrace();
            } catch (IllegalAccessException e) {
            	e.printStackTrace();
            } catch (InvocationTargetException e) {
            	e.printStackTrace();
            }
    	}
		else 
		{   
			if(mParam.mType == DeviceParam.PARAM_TYPE_LAYSTR)
			{
				etParamVal.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else
			{
				etParamVal.setInputType(InputType.TYPE_NULL);
			}
    	}
    }
    
    private void  loadHelpContent()
    {
		String fname,lang = IdmsUtils.getLanguage(this);
		InputStream in;
		/* Get the help from html file */
		if(mDevice.getDeviceType() == SwordDevice.DT_ELEVATOR)
		{
			// Elevator help files use index minus one and .html, while the other devices use a
			// two-digit index and .txt. Group 3, index 5 gives "<lang>/html/param/fun_3_4.html" or
			// "escalator/<lang>/html/param/fun_3_05.txt".
			fname = lang + "/html/param/fun_"+ 
				mParam.mGroup + "_" + (mParam.mIndex - 1) +".html";
		}
		else
		{
			fname = "escalator/" + lang + "/html/param/fun_"+ 
					String.format("%d_%02d.txt", mParam.mGroup, mParam.mIndex);
		}
		StringBuffer strDesc = new StringBuffer();
		try
		{
			in = getResources().getAssets().open(fname);
			BufferedReader buf = new BufferedReader(new InputStreamReader(in,"utf-8"));  
			String str;
			// The lines are joined without separators. Any failure to open or read the file adds
			// the paranohelp string instead.
			while ((str = buf.readLine()) != null)
			{
				strDesc.append(str);
			}
			in.close();
		}
		catch(Exception e)
		{
			strDesc.append(getResources().getString(R.string.paranohelp));
		}
		/* Call JavaScript setContent in parameter HTML*/
		String strUrl = "javascript:setContent('" + FaultDetailViewActivity.escapeJs(strDesc.toString()) + "')";
		wvParamHelp.loadUrl(strUrl);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle  savedInstanceState)  
	{  
		super.onCreate(savedInstanceState);  
	    setContentView(R.layout.paramedit);
	    getWindow().setLayout( android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				   android.view.ViewGroup.LayoutParams.MATCH_PARENT);	
	    
	    Intent intent = getIntent(); 
	    mIndex = intent.getIntExtra("index", 0);
	    mFuncode = intent.getStringExtra("funcode");
	    Log.i(TAG,"onCreate, index = " + mIndex + " funcode " + mFuncode);
		/* set activity result, so that parent activity will be notified when
		 * this activity is ended; finish delivers the result set before it */
		intent.putExtra("funcode", "return funcode");
		setResult(RESULT_OK, intent);
	 
		wvParamHelp = (WebView) findViewById(R.id.wvparamHelp);  
		WebSettings webSettings = wvParamHelp.getSettings();
		  // 设置WebView属性，能够执行Javascript脚本  
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);  
		// Each loadViewData reloads the help page, so this callback fills in the help text for
		// every newly shown parameter.
		wvParamHelp.setWebViewClient(new WebViewClient(){
			
			public void	onPageFinished(WebView view, String url)
			{
				loadHelpContent();
				super.onPageFinished(view, url);
			}
		});
		
	    etParamVal = (EditText) findViewById(R.id.etparamVal);
        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        Keyboard keyboard = new Keyboard(this,R.layout.kbdcontent);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        // 打开预览Preview
        keyboardView.setPreviewEnabled(true);
        //给keyboardView添加按键监听事件,监听在自定义android.inputmethodservice.Keyboard.xml里面定义的键盘的事件
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() 
        {
    	   //键盘被按下的效果
		   @Override
		   public void onPress(int primaryCode) 
		   {
		   }
		
		   // 键盘被放开的效果
		   @Override
		   public void onRelease(int primaryCode) 
		   {
		   }
		
		   // 触发键盘上按键的点击事件，在这个方法中需要对键盘上各个按键进行定义
		   @Override
		   public void onKey(int primaryCode, int[] keyCodes) 
		   {
			   // Every edit acts at the selection start. Delete removes the character before the
			   // caret and does nothing when the caret is at position 0. The two caret keys move
			   // the caret by one within the text bounds, and any other code is inserted as the
			   // character with that code.
			   Editable editable = etParamVal.getText();
			   int start = etParamVal.getSelectionStart();
			   if (primaryCode == Keyboard.KEYCODE_CANCEL) 
			   { 
				   // Cancel
				   hideKeyboard();
			   } 
			   else if (primaryCode == Keyboard.KEYCODE_DELETE) {  
				   if (editable != null && editable.length() > 0)
				   {// 回退键,删除字符
					   if (start > 0) 
					   {
						   editable.delete(start - 1, start);
					   }
				   }
			   }
			   else if(primaryCode == 57419)
			   {
				   // move caret left
				   if(start > 0)
				   {
					   etParamVal.setSelection(start - 1);  
				   }
			   }
			   else if(primaryCode == 57421)
			   {
				   // move caret right
				   if(start < etParamVal.length())
				   {
					   etParamVal.setSelection(start + 1);	
				   }
			   } 
			   else
			   { 
				   editable.insert(start, Character.toString((char) primaryCode));
			   }
		   }
		
		   @Override
		   public void onText(CharSequence text) 
		   {
		   }
		
		   @Override
		   public void swipeLeft() 
		   {
		   }
		
		   @Override
		   public void swipeRight() {
		   }
		
		   @Override
		   public void swipeDown() {
		   }
		
		   @Override
		   public void swipeUp() {
		   }
        });
                
		tvParamName = (TextView) findViewById(R.id.tvparamname);
		tvParamUnit = (TextView) findViewById(R.id.tvparamUnit);
		tvParamCurVal = (TextView) findViewById(R.id.tvcurval);
		tvParamValMax = (TextView) findViewById(R.id.tvmaxval);
		tvParamValMin = (TextView) findViewById(R.id.tvminval);
		tvParamDefVal = (TextView) findViewById(R.id.tvdefaultval);	
		tvParamFuncode = (TextView) findViewById(R.id.tvfuncode);
		btnSetVal = (Button)findViewById(R.id.btnSetVal);
		
		btnSetVal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Users the server rejects get a toast and nothing is written. For read-only
				 // parameters the click does nothing.
				 if(!mServer.isUserValid())
				 {
					 Toast.makeText(getApplicationContext(), getResources().getString(R.string.noright), 
							 		Toast.LENGTH_SHORT).show();
					 return;
				 }
				
				 if(!mParam.isReadOnly())
				 {
					 String strVal = etParamVal.getText().toString().trim();
					 // The trimmed text must pass mParam.isValidate before getLongVal converts it.
					 // Helper mode sends the value to the peer, and every other mode writes it to
					 // the local device.
					 if(!mParam.isValidate(strVal))
					 {
						 Toast.makeText(v.getContext(), getResources().getString(R.string.invparaval), 
								 Toast.LENGTH_SHORT).show();
						 return;
					 }
					 long val = mParam.getLongVal(strVal);
					 if(mApp.getMode() == IdmsConstants.IDMS_SMODE_HELPER)
					 {
						 issueRemoteWriteReq(val);
					 }
					 else
					 {
						 issueLocalWriteReq(val);
					 }
				 }
			}
		});
		
		mpDialog= new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		/* Attach a fragment for menu of Next buttons */
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment menu = new MenuFragment();
		ft.add(menu, "menu");
		ft.show(menu);
		ft.commit();
		// Must come after the views and mpDialog are set up, because onServCon fills the views at
		// once and may start polling.
		onServCon();
		
		// Returning false lets the EditText still handle the touch, for focus and caret placement.
		// The custom keyboard opens only for parameters that are not PARAM_TYPE_LAYSTR.
		etParamVal.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mParam.mType != DeviceParam.PARAM_TYPE_LAYSTR)
				{
					showKeyboard();
				}
				return false;
			} 
	    });
		/* Set caret invisible */
		showCaret();
	}		

    @Override
    protected void onResume() {
        super.onResume();
        registIdmsMsgReceiver();  
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mIdmsMsgReceiver);  
    }
    
    /**
     * Static, so the system can recreate it with the activity; it acts on the activity it is
     * attached to.
     */
    public static class MenuFragment extends Fragment {
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setHasOptionsMenu(true);
	    }

	    @SuppressLint("InlinedApi")
		@Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        // The items are added in order: previous group, previous parameter, next parameter,
	        // next group. All are always shown as action buttons.
	        MenuItem item = menu.add(Menu.NONE, PREVGROUP_ID, Menu.NONE, 
	                          getResources().getString(R.string.btnPrevGroup));
	        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	 
	        item = menu.add(Menu.NONE, PREV_ID, Menu.NONE, getResources().getString(R.string.btnPrevParam));
	        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        
	        item = menu.add(Menu.NONE, NEXT_ID, Menu.NONE, getResources().getString(R.string.btnNextParam));
	        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	     	
	        item = menu.add(Menu.NONE, NEXTGROUP_ID, Menu.NONE, getResources().getString(R.string.btnNextGroup));
	        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    }
	    

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	    	boolean result = true;
	        // Assumes the hosting activity is a ParamEditActivity and forwards each navigation
	        // item to it.
	        switch (item.getItemId()) 
	        {
		        case NEXT_ID:
		        	((ParamEditActivity) getActivity()).onNextParam();
		            break;
		        case PREV_ID:
		        	((ParamEditActivity) getActivity()).onPrevParam();
		            break;
		        case NEXTGROUP_ID:			
		        	((ParamEditActivity) getActivity()).onNextGroup();
		            break;
		        case PREVGROUP_ID:
		        	((ParamEditActivity) getActivity()).onPrevGroup();
		            break;
		        default:
		            result = super.onOptionsItemSelected(item);
	        }
	        return result;
	    }
	 
	}
	
	/**
	 * Scans the array for the first parameter whose group is exactly one higher. If that group
	 * number has no parameters, for example from group 3 when no group 4 exists, nothing changes.
	 */
	public void  onNextGroup()
	{
		int i,group = mParam.mGroup;
		DeviceParam newParam = null;
		for (i = 0; i < mDevice.mTotalParamNum; i++)
		{
			if (mDevice.mParams[i].mGroup == (group + 1))
			{
				newParam = mDevice.mParams[i];
				break;
			}
		}
		if (newParam != null) 
		{
			mParam = newParam;
			updateLimit();
			loadViewData();
		}
	}
	
	public void  onPrevGroup()
	{
		int i,group = mParam.mGroup;
		DeviceParam newParam = null;
		for (i = 0; i < mDevice.mTotalParamNum; i++)
		{
			// The group > 0 test means group 0 has no previous group, so the scan never matches
			// from there.
			if (mDevice.mParams[i].mGroup == (group - 1) && group > 0)
			{
				newParam = mDevice.mParams[i];
				break;
			}
		}
		if (newParam != null) 
		{	
			mParam = newParam;
			updateLimit();
			loadViewData();
		}
	}
	
	public void onNextParam()
	{
		// mGlobalIndex is used as the position in mDevice.mParams. An entry with a negative group
		// is treated as the end, and the view stays on the current parameter.
		int idx = mParam.mGlobalIndex + 1;
		
		if(idx < mDevice.mTotalParamNum)
		{
			if(mDevice.mParams[idx].mGroup >= 0)
			{
				mParam = mDevice.mParams[idx];
				updateLimit();
				loadViewData();
			}
		}
	}
	
	public void onPrevParam()
	{
		int idx = mParam.mGlobalIndex - 1;
		
		// Stepping back checks only the array bound, not the group of the previous entry.
		if(idx >= 0)
		{
			mParam = mDevice.mParams[idx];
			updateLimit();
			loadViewData();
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean processed = false;
         /*
          * Capture the "Back" key to hide the custom keyboard when it is shown.
          */
         if (keyCode == KeyEvent.KEYCODE_BACK)
         {
        	// With the custom keyboard open, the first Back hides it and is consumed. A Back with
        	// the keyboard closed goes to the default handling.
        	if(mShowKb)
        	{
        		hideKeyboard();
        		processed = true;
        	}
         }
         
         if(!processed)
         {
        	 processed = super.onKeyDown(keyCode, event);
         }
         return processed;
    }
}
