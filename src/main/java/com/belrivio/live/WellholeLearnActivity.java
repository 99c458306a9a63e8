/*
 * Runs a shaft-learning procedure on the connected device through parameter reads and writes, and
 * shows its progress and results. While the screen is resumed it reads the run state, x.003 and
 * four fault codes once a second, and enables the start button only when they allow a run.
 * Pressing start checks the typed length and the user's rights, asks for confirmation, then writes
 * E.001, b.028, b.029 and d.021 in turn, each write started by the reply to the one before in
 * ServiceMsgHandler. It then polls U.033 until it reports success, and reads the result parameters
 * ten at a time into the list. The doingLearn flag is shared by these steps and keeps the button
 * disabled while a run is under way.
 */
package com.belrivio.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WellholeLearnActivity extends Activity {
	private final String TAG = "WellholeLearnActivity";	
	/**
	 * Parameter E.001: its loaded value fills the length field, the typed value is written back to
	 * it to start a run, and it is also the first entry of the result list.
	 */
	private DeviceParam dpLSLen;
	private DeviceParam dpFault;
	private DeviceParam dpFault1;
	private DeviceParam dpFault2;
	private DeviceParam dpFault3;
	private DeviceParam dpFault4;
	/**
	 * Parameter x.014; only its low byte is tested, against 3 in showRunStatus and against 0 when
	 * U.033 reports 2.
	 */
	private DeviceParam dpRunState;
	/**
	 * Parameter x.003; the start button can be enabled only while its loaded value equals 1.
	 */
	private DeviceParam dpJX;
	private DeviceParam dpKbAccTime;
	private DeviceParam dpKbDecTime;
	private DeviceParam dpLearnResult;
	private DeviceParam dpWellLearn;
	private EditText etLightScreenLen;
	private Button btnStartLearn;
	private KeyboardView keyboardView;
	private SwordDevice mDevice;

	boolean mShowKb=false;

	TextView tvResult;
	private LearnResultListAdapter mListAdapter;

	/**
	 * Index into dpResultList of the next parameter to read; loadLearnResult advances it and the
	 * MSG_LOADRESULT branch compares it with the list size.
	 */
	private int mCurLoadPos;
	private IdmsApp mApp = IdmsApp.getInstance();
	private IdmsServer mServer = mApp.getServer();
	/**
	 * Message codes: each device reply, and each delayed poll step, comes back to mHandler under
	 * one of these values.
	 */
	private final int MSG_SETLSLEN = 0;
	private final int MSG_SETKBACC = 1;
	private final int MSG_SETKBDEC = 2;
	private final int MSG_SETLEARN = 3;
	private final int MSG_GETLEARN = 4;
	private final int MSG_UPDATERESULT = 5;
	private final int MSG_LOADRESULT = 6;
	private final int MSG_RUNSTATEUPDATED = 10;
	private final int MSG_UPDATERUNSTATE = 11;
	/**
	 * Set in onPause; while true the MSG_RUNSTATEUPDATED branch stops scheduling the next
	 * run-state read.
	 */
	private boolean viewPaused;
	
	/**
	 * True from the moment the first write is sent until a step fails, U.033 reports a failure, or
	 * all results are loaded; showRunStatus keeps the button disabled while it is set.
	 */
	private boolean doingLearn = false;
	
	/**
	 * Filled by initParams in a fixed order and handed to the list adapter in onCreate;
	 * loadLearnResult reads it in chunks after a successful run.
	 */
	List<DeviceParam> dpResultList = new ArrayList<DeviceParam>();

	private final ServiceMsgHandler mHandler = new ServiceMsgHandler();
	
	/**
	 * The button ends up enabled only if no run is active here, the x.014 low byte is not 3, x.003
	 * equals 1, and each of n.001 to n.004 is 0, 0x44, 0x45 or 0x31. For example, with x.014 low
	 * byte 0, x.003 = 1, n.001 = 0x44 and the other three 0, both labels show the ready texts and
	 * the button is enabled.
	 */
	private void showRunStatus()
	{
		boolean enLearn = true;
		
		if ( doingLearn )
			enLearn = false;
		
		// The branches are tested in order, so a low byte of 3 shows the learning text and
		// disables the button even when x.003 is 1.
		TextView tv = (TextView)findViewById(R.id.tvLiftState);
		// get x014 
		if ( (dpRunState.mValLoad & 0xFF) == 3 )
		{
			tv.setText(R.string.lbinwellholelearning);
			enLearn = false;
		}
		else if ( dpJX.mValLoad == 1 )
			tv.setText(R.string.lbinchk);
		else
		{
			tv.setText(R.string.lbnowellholelearnforchk);
			enLearn = false;
		}
		
		tv = (TextView)findViewById(R.id.tvFaultInfo);
		// The full fault values are compared here, with no mask; any value outside the four
		// allowed ones in any slot disables the button.
		if ( (dpFault1.mValLoad == 0 || dpFault1.mValLoad == 0x44 || dpFault1.mValLoad == 0x45 || dpFault1.mValLoad == 0x31) 
				&& (dpFault2.mValLoad == 0 || dpFault2.mValLoad == 0x44 || dpFault2.mValLoad == 0x45 || dpFault2.mValLoad == 0x31)
				&& (dpFault3.mValLoad == 0 || dpFault3.mValLoad == 0x44 || dpFault3.mValLoad == 0x45 || dpFault3.mValLoad == 0x31)
				&& (dpFault4.mValLoad == 0 || dpFault4.mValLoad == 0x44 || dpFault4.mValLoad == 0x45 || dpFault4.mValLoad == 0x31)
			)
		{
			tv.setText(R.string.lbliftnofault);
		}
		else
		{
			tv.setText( R.string.lbnowellholelearnforfault );
			enLearn = false;
		}
		btnStartLearn.setEnabled(enLearn);
	}

	private void showLearnResult()
	{
		mListAdapter.notifyDataSetChanged();	
	}
	
	/**
	 * Builds one batched read of six parameters; the arrays have room for ten, but only slots 0 to
	 * 5 are filled and the count passed is 6. The reply arrives as MSG_RUNSTATEUPDATED, where
	 * showRunStatus reads the mValLoad fields of these same parameters.
	 */
	private void updateRunStatus()
	{
		int group[] = new int[10];
		int idx[] = new int[10];

		group[0] = dpRunState.mGroup;
		idx[0] = dpRunState.mIndex;
		group[1] = dpJX.mGroup;
		idx[1] = dpJX.mIndex;
		
		group[2] = dpFault1.mGroup;
		idx[2] = dpFault1.mIndex;
		
		group[3] = dpFault2.mGroup;
		idx[3] = dpFault2.mIndex;
		
		group[4] = dpFault3.mGroup;
		idx[4] = dpFault3.mIndex;
		
		group[5] = dpFault4.mGroup;
		idx[5] = dpFault4.mIndex;
		
		Message msg = mHandler.obtainMessage( MSG_RUNSTATEUPDATED );
		mDevice.readParams(6, group, idx, msg);
	}
	
	/**
	 * Reads at most ten result parameters, starting at mCurLoadPos. With 19 entries, the first
	 * call reads 10 (19 > 10) and sets the position to 10; the second finds 19 > 20 false, reads 9
	 * and sets it to 19. The reply then sees 19 >= 19 and shows the list.
	 */
	private void loadLearnResult()
	{
		int group[] = new int[10];
		int idx[] = new int[10];
		int num = 0;
		
		if ( dpResultList.size() > (mCurLoadPos+10) )
		{
			num = 10;
		}
		else
			num = dpResultList.size() - mCurLoadPos;
		
		for ( int i = 0; i < num; i++ )
		{
			DeviceParam dp = dpResultList.get(mCurLoadPos+i);
			group[i] = dp.mGroup;
			idx[i] = dp.mIndex;
		}
		
		Message newmsg = mHandler.obtainMessage(MSG_LOADRESULT);
		mDevice.readParams(num, group, idx, newmsg);
		// The position moves on before the reply arrives, so the MSG_LOADRESULT branch can tell
		// from it alone whether another chunk is needed.
		mCurLoadPos += num;
	}
	
	/**
	 * Looks up every parameter this screen uses by its code and rebuilds the result list: E.001,
	 * six fixed E entries, then one entry per unit of d.002 from E.038 upward. The count comes
	 * from the d.002 value loaded when onCreate runs, and the list is not rebuilt if that value
	 * changes later.
	 */
	private void initParams()
	{
		mDevice = mApp.getSwordDevice();
		dpLSLen = mDevice.findParam("E.001");
		dpFault = mDevice.findParam("x.011");
		dpFault1 = mDevice.findParam("n.001");
		dpFault2 = mDevice.findParam("n.002");
		dpFault3 = mDevice.findParam("n.003");
		dpFault4 = mDevice.findParam("n.004");
		dpRunState = mDevice.findParam("x.014");
		dpJX = mDevice.findParam("x.003");
		dpKbAccTime = mDevice.findParam("b.028"); 
		dpKbDecTime = mDevice.findParam("b.029");
		dpLearnResult = mDevice.findParam("U.033");
		dpWellLearn = mDevice.findParam("d.021");
		// Result list: E.001, E.014 ~ E.022, then one entry per floor from E.038 on (d.002 floors)
		dpResultList.clear();
		
		dpResultList.add(dpLSLen);
		DeviceParam dp;
		dp = mDevice.findParam("E.014"); dpResultList.add(dp);//1#槽轨位置
		dp = mDevice.findParam("E.015"); dpResultList.add(dp);//2#槽轨位置
		dp = mDevice.findParam("E.016"); dpResultList.add(dp);//3#槽轨位置
		dp = mDevice.findParam("E.020"); dpResultList.add(dp);//4#槽轨位置
		dp = mDevice.findParam("E.021"); dpResultList.add(dp);//5#槽轨位置
		dp = mDevice.findParam("E.022"); dpResultList.add(dp);//6#槽轨位置
		// Example: d.002 = 3 adds E.038, E.039 and E.040, giving a list of 10. A value of 0 or
		// less adds none.
		int layers = (int) mDevice.findParam("d.002").mValLoad;
		
		// Each block below adds the next consecutive code and counts down; the first block that
		// finds the count at zero returns, so the entries always stay in order with no gaps.
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.038");

			dpResultList.add(dp);
			layers--;
		}
		else
			return;
		
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.039"); 
			dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.040"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.041"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.042"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.043"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.044"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.045"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.046"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.047"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.048"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.049"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.050"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.051"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.052"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.053"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.054"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.055"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.056"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.057"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.058"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.059"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.060"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.061"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.062"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.063"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.064"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.065"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.066"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.067"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.068"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.069"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.070"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.071"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.072"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.073"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.074"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.075"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.076"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.077"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.078"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.079"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.080"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.081"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.082"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.083"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.084"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.085"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.086"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.087"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.088"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.089"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.090"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.091"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.092"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.093"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.094"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.095"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.096"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.097"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.098"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			dp = mDevice.findParam("E.099"); dpResultList.add(dp);
			layers--;
		}
		else
			return;
		if ( layers > 0 )
		{
			// E.100 is the last code, so at most 63 per-floor entries are added; any larger d.002
			// value gives the same list.
			dp = mDevice.findParam("E.100");dpResultList.add(dp);
			layers--;
		}
		else
			return;
	}

	/**
	 * Shows the on-screen keyboard; it is called from the field's touch listener and hidden again
	 * by the keyboard's cancel key.
	 */
	private void showKeyboard(){
		int visibility = keyboardView.getVisibility();
		if(visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
			mShowKb = true;
		}
	}

	private void hideKeyboard(){
		int visibility = keyboardView.getVisibility();
		if(visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
			mShowKb = false;
		}
	}

	/**
	 * Stops the system input method from opening when the field gains focus, so the custom
	 * keyboard is the only way to type. From API 11 it calls setShowSoftInputOnFocus(false) by
	 * reflection, which keeps the cursor visible; older versions set the input type to TYPE_NULL.
	 * If the reflective call fails, the error is only printed and the field keeps its normal
	 * behaviour.
	 */
	private void showCaret(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try {
				Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(false);
				setShowSoftInputOnFocus.invoke(etLightScreenLen, false);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		} else {
			etLightScreenLen.setInputType( InputType.TYPE_NULL);
		}
	}

	/**
	 * Converts the typed text with getLongVal and sends the first write of the chain. doingLearn
	 * is set and the result text cleared right away, before any reply, so a poll arriving in the
	 * meantime keeps the button disabled.
	 */
	private void startWellholeLearn(){
		String strLSLen = etLightScreenLen.getText().toString().trim();

		long val = dpLSLen.getLongVal(strLSLen);
		Message newmsg = mHandler.obtainMessage( MSG_SETLSLEN );
		mDevice.writeParam(dpLSLen.mGroup, dpLSLen.mIndex,
				dpLSLen.mValLen, val, newmsg);
		doingLearn = true;
		tvResult.setText("");
	}
	
	/**
	 * The length must pass isValidate and the server must report a valid user before the dialog is
	 * shown; each failed check shows a toast and stops there.
	 */
	private void confirmLearn()
	{
		String strLSLen = etLightScreenLen.getText().toString().trim();
		
		if ( !dpLSLen.isValidate(strLSLen) )
		{
			Toast.makeText(getApplicationContext(), getResources().getString( R.string.invltscrnlen ), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if ( !mServer.isUserValid() )
		{
			Toast.makeText(getApplicationContext(), getResources().getString( R.string.noright ), Toast.LENGTH_SHORT).show();
			return;
		}
				// Only the OK button starts the run; Cancel just closes the dialog and leaves
				// nothing changed.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				String text = getResources().getString( R.string.wellLearnPrompt );

				builder.setMessage(text);
				builder.setTitle(android.R.string.dialog_alert_title);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startWellholeLearn();
					}
				});

				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// initParams must run before the field is set up, because dpLSLen is looked up there and
		// supplies the field's first text.
		setContentView(R.layout.wellhole_learn_act);

		initParams();

		doingLearn = false;
		etLightScreenLen = (EditText)findViewById(R.id.etLightScreenLen);
		// The field starts with the value of E.001 as last loaded from the device.
		etLightScreenLen.setText(dpLSLen.getLoadVal());

		btnStartLearn = (Button) findViewById(R.id.btnStartWellholeLearn);
		btnStartLearn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmLearn();
			}
		});
		// Create the Keyboard 
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
		// Create the keyboard from the kbdcontent layout

		Keyboard keyboard = new Keyboard(this,R.layout.kbdcontent);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onText(CharSequence text) {

			}
			@Override
			public void onRelease(int primaryCode) {
			}
			@Override
			public void onPress(int primaryCode) {
			}
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				Editable editable = etLightScreenLen.getText();
				int start = etLightScreenLen.getSelectionStart();
				if(primaryCode == Keyboard.KEYCODE_CANCEL) {
					hideKeyboard();
				} else if(primaryCode == Keyboard.KEYCODE_DELETE) {
					if (editable!=null && editable.length()>0) {
						if(start>0) {
							// Nothing is deleted when the cursor is at position 0.
							editable.delete(start-1,start);
						}
					}
				} else if(primaryCode == 57419) {
					if(start > 0) {etLightScreenLen.setSelection(start - 1);}
				} else if(primaryCode == 57421) {
					if(start < etLightScreenLen.length()) {etLightScreenLen.setSelection(start + 1);}
				} else {
					// The text is inserted at the selection start, so a selected range is kept
					// rather than replaced.
					editable.insert(start, Character.toString((char) primaryCode));
				}
			}
			@Override
			public void swipeUp() {
			}
			@Override
			public void swipeRight() {
			}
			@Override
			public void swipeLeft() {
			}
			@Override
			public void swipeDown() {
			}
		});

		// keep the system soft keyboard away and show the custom one on touch
		showCaret();
		// Returning false lets the EditText still handle the touch, so cursor placement and focus
		// work as usual while the custom keyboard is shown.
		etLightScreenLen.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showKeyboard();
				return false;
			}
		});

		tvResult = (TextView)findViewById(R.id.tvLearnResult);
		ListView list = (ListView) findViewById(R.id.lvLearnResult);
		// The adapter is given dpResultList here; showLearnResult only notifies it, and the list
		// itself is never replaced.
		mListAdapter = new LearnResultListAdapter(this);
		mListAdapter.setResultList(dpResultList);
		list.setAdapter(mListAdapter);
	}
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Only stops the next run-state read from being scheduled; replies already on their way
		// are still handled.
		viewPaused = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		viewPaused = false;
		showRunStatus();
		
		// Starts the one-second run-state loop: MSG_UPDATERUNSTATE sends a read, and its reply
		// schedules the next one while the screen is not paused.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATERUNSTATE, 1000);
	}

	private int loopcnt;

	/**
	 * Created as a field of the activity, so the no-argument Handler binds to that thread's
	 * looper, and every branch can touch views directly. The MSG_SETLSLEN, MSG_SETKBACC,
	 * MSG_SETKBDEC and MSG_SETLEARN branches form a chain in which each success sends the next
	 * write. Any failure shows its own message, clears doingLearn and ends the chain.
	 */
	class ServiceMsgHandler extends Handler {
		// Handler events that received from UI service thread
		@Override
		public void handleMessage(Message msg) 
		{
			if ( msg.what == MSG_SETLSLEN )
			{
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if ( resp.retVal == 0 )
				{
					Message newmsg = obtainMessage( MSG_SETKBACC );
					// After E.001 is accepted, b.028 is written with 1.
					mDevice.writeParam( dpKbAccTime.mGroup, dpKbAccTime.mIndex, dpKbAccTime.mValLen, 1, newmsg );
				}
				else
				{
					tvResult.setText(R.string.lbfailsete001);
					doingLearn = false;
				}
			}
			else if ( msg.what == MSG_SETKBACC )
			{
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if ( resp.retVal == 0 )
				{
					Message newmsg = obtainMessage( MSG_SETKBDEC );
					mDevice.writeParam( dpKbDecTime.mGroup, dpKbDecTime.mIndex, 
							dpKbDecTime.mValLen, 1, newmsg );
				}
				else
				{
					tvResult.setText(R.string.lbfailedsetb028);
					doingLearn = false;
				}
			}
			else if ( msg.what == MSG_SETKBDEC )
			{
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if ( resp.retVal == 0 )
				{
					Message newmsg = obtainMessage( MSG_SETLEARN );
					// After b.029 is accepted, d.021 is written with 1. Its success is what starts
					// the U.033 polling.
					mDevice.writeParam( dpWellLearn.mGroup, dpWellLearn.mIndex, 
							dpWellLearn.mValLen, 1, newmsg );
				}
				else
				{
					tvResult.setText(R.string.lbfailedsetb029);
					doingLearn = false;
				}
			}
			else if ( msg.what == MSG_SETLEARN )
			{
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if ( resp.retVal == 0 )
				{
					tvResult.setText(R.string.lbwellholelearnstarted);
					// The first U.033 poll waits 2 s. Later polls are 500 ms apart.
					sendEmptyMessageDelayed( MSG_UPDATERESULT, 2000 );
					loopcnt = 0;
				}
				else
				{
					tvResult.setText(R.string.lbfailsetd021);
					doingLearn = false;
				}
			}
			else if ( msg.what == MSG_GETLEARN )
			{
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if ( resp.retVal == 0 )
				{
					// U.033 = 1 starts loading results; 2 ends the run only once the x.014 low
					// byte is 0; anything else keeps polling. For example, U.033 = 2 with a low
					// byte of 3 shows the raw U.033 value and polls again after 500 ms.
					if ( dpLearnResult.mValLoad == 1 ) // Succ equals to 1
					{
						tvResult.setText(R.string.lbwellholelearnsuccess);
						
						// Result loading always starts from the first entry, E.001.
						mCurLoadPos = 0;
						loadLearnResult();
					}
					else if ( dpLearnResult.mValLoad == 2 ) // Failure equals to 2
					{
						// x014 == 0
						if ( (dpRunState.mValLoad & 0xFF) == 0 )
						{
							tvResult.setText(R.string.lbwellholelearnfailed);
							doingLearn = false;
						}
						else
						{
							String strlb = getResources().getString(R.string.lbinwellholelearning);
							tvResult.setText( strlb+"U.033="+dpLearnResult.getLoadVal() );
							sendEmptyMessageDelayed(MSG_UPDATERESULT, 500);
							loopcnt++;
						}
					}
					else
					{
						String strlb = getResources().getString(R.string.lbinwellholelearning);
						tvResult.setText( strlb+"U.033="+dpLearnResult.getLoadVal() );
						sendEmptyMessageDelayed(MSG_UPDATERESULT, 500);
						loopcnt++;
					}
				}
				else
				{
					// A failed read is retried after 500 ms without touching loopcnt or
					// doingLearn, so polling goes on until U.033 answers or the screen is left.
					sendEmptyMessageDelayed(MSG_UPDATERESULT, 500);
				}
			}
			else if ( msg.what == MSG_UPDATERESULT )
			{
				// A screen the user has left polls U.033 no more.
				if ( isFinishing() )
					return;
				// This only changes the text; the read below is sent whatever the run state is.
				if ( (dpRunState.mValLoad & 0xFF) != 3 )
					tvResult.setText(R.string.lbnotinwellholelearn);
				
				Message newmsg = obtainMessage( MSG_GETLEARN );
				// The reply is handled in the MSG_GETLEARN branch, which decides whether to poll
				// again.
				mDevice.readParam(dpLearnResult.mGroup, dpLearnResult.mIndex, newmsg);
			}
			else if ( msg.what == MSG_LOADRESULT )
			{
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if ( resp.retVal == 0 )
				{
					// A reply arrives after each chunk; the list is refreshed only after the last
					// chunk, and a failed chunk stops loading, leaving the list without new
					// values.
					if ( mCurLoadPos >= dpResultList.size() )
					{
						showLearnResult();
						doingLearn = false;
					}
					else
						loadLearnResult();
				}
				else
				{
					tvResult.setText(R.string.lbfailedloadwellholelearnresult);
					doingLearn = false;
				}
			}
			else if ( msg.what == MSG_RUNSTATEUPDATED )
			{
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if ( resp.retVal == 0 )
					showRunStatus();
				
				// A failed read still reschedules, so the loop runs until the screen is paused and
				// starts again in onResume.
				if ( !viewPaused )
					sendEmptyMessageDelayed( MSG_UPDATERUNSTATE, 1000);
			}
			else if ( msg.what == MSG_UPDATERUNSTATE )
			{
				updateRunStatus();
			}
		}	
	}
}
