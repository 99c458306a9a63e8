/*
 * Runs a motor self-learning sequence on the device from a screen where the user picks the motor
 * type and whether learning runs with no load or with load. Each device read or write is
 * asynchronous: it is given a Message of the inner handler, and on reply the handler starts the
 * next step. The message codes therefore form a chain: set the motor type, optionally write b.028
 * and b.029, start learning, poll until it ends, load the results, and restore those two times. A
 * separate one-second poll reads the run state, dpJX and fault parameters to decide whether the
 * start button is enabled. The flags mAsyncMotor, mNoloadTune and doingLearn are shared between
 * the UI callbacks and that chain.
 */
package com.belrivio.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class MotorLearnActivity extends Activity{
    private final String TAG = "MotorLearnActivity";
    private IdmsApp mApp = IdmsApp.getInstance();
    private IdmsServer mServer = mApp.getServer();
    private SwordDevice mDevice;
    private DeviceParam dpMotorCtrl;/**电机控制1、电机类型0x01时异步机 0x11是同步*/
    DeviceParam dpTune;             /**自学习**/
    DeviceParam dpKbAccTime;        /**启动加速时间*/
    DeviceParam dpKbDecTime;        /**启动减速时间*/
    private DeviceParam dpFault1;
    private DeviceParam dpFault2;
    private DeviceParam dpFault3;
    private DeviceParam dpFault4;
    private DeviceParam dpRunState; /**电梯状态**/
    private DeviceParam dpJX;       /**检修**/
    private RadioGroup rgMotorType; /**电机类型**/
    private RadioGroup rgLearnMode; /**自学习方式**/
    private RadioButton rbAsync;    /**异步机**/
    private RadioButton rbSync;     /**同步机**/
    private RadioButton rbNoload;   /**空载自学习**/
    private RadioButton rbWithload; /**负载自学习**/
    private Button btnStartLearn;   /**开始学习**/
    private LearnResultListAdapter mListAdapter;
    /**
     * Message codes for the handler: each read or write passes on the code that decides its next
     * step, with 0 to 8 used by the learning chain and 10 and 11 by the run-state poll.
     */
    private final int MSG_SETMOTORCTRL = 0;
    private final int MSG_SETKBACC = 1;
    private final int MSG_SETKBDEC = 2;
    private final int MSG_SETLEARN = 3;
    private final int MSG_UPDATERESULT = 4;
    private final int MSG_GETLEARN = 5;
    private final int MSG_LOADRESULT = 6;
    private final int MSG_RESETKBACC = 7;
    private final int MSG_RESETKBDEC = 8;
    private final int MSG_RUNSTATEUPDATED = 10;
    private final int MSG_UPDATERUNSTATE = 11;
    /**
     * Counts polls of b.021 that found learning still running; reset to 0 when learning is
     * accepted.
     */
    private int loopcnt;
    /**
     * True from startMotorLearn until finishLearn; while it is set, showRunStatus keeps the start
     * button disabled.
     */
    private boolean doingLearn = false;

    /**
     * Called at each end point of the learning chain, on success or failure: it unlocks the type
     * and mode choices and lets showRunStatus decide the start button again.
     */
    private void finishLearn(){
        rbAsync.setEnabled(true);
        rbSync.setEnabled(true);
        rbNoload.setEnabled(true);
        rbWithload.setEnabled(true);
        doingLearn = false;
        showRunStatus();
    }
    
    /**
     * Reads six parameters in one request: run state, dpJX and four fault parameters. The arrays
     * have ten slots, but only the first num are filled and sent. The reply comes back as
     * MSG_RUNSTATEUPDATED, which refreshes the status and schedules the next poll.
     */
    private void updateRunStatus(){
        int []group = new int[10];
        int []idx = new int[10];
        int num = 6;
        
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
        
        Message msg = mHandler.obtainMessage(MSG_RUNSTATEUPDATED);
        mDevice.readParams(num, group , idx,msg);
    }
    
    /**
     * Reads back the learning results for the chosen motor type: six parameters (b.008 to b.013)
     * for an asynchronous motor, two (b.018 and C.003) for a synchronous one. num is capped at 10
     * because the index arrays have ten slots, so entries past the tenth would not be read. The
     * adapter is refreshed when MSG_LOADRESULT arrives.
     */
    private void loadLearnResult(){
        int []group = new int[10];
        int []idx = new int[10];
        int num;
        int i;
        
        if (mAsyncMotor) {
            num = dpAsyncResultList.size();
            if (num > 10)
                num = 10;
            for (i = 0; i < num; ++i) {
                DeviceParam dp = dpAsyncResultList.get(i);
                group[i] = dp.mGroup;
                idx[i] = dp.mIndex;
            }
        } else {
            num = dpSyncResultList.size();
            if (num > 10)
                num = 10;
            for (i = 0; i < num; ++i) {
                DeviceParam dp = dpSyncResultList.get(i);
                group[i] = dp.mGroup;
                idx[i] = dp.mIndex;
            }
        }
        
        Message newmsg = mHandler.obtainMessage(MSG_LOADRESULT);
        mDevice.readParams(num, group , idx, newmsg);
    }
    
    /**
     * Shows the state held in dpJX and decides the start button, which is enabled only when no
     * learning runs and dpJX holds 1. For example, doingLearn false with dpJX 1 shows lbinchk and
     * enables the button; dpJX 0 shows lbnotinchk and disables it whatever doingLearn is.
     */
    private void showRunStatus(){
        boolean enLearn = false;
        if(!doingLearn)
            enLearn = true;
        TextView tv = (TextView)findViewById(R.id.tvLiftState);
        if(dpJX.mValLoad == 1){
            tv.setText(R.string.lbinchk);
        }else{
            tv.setText(R.string.lbnotinchk);
            enLearn = false;
        }

        btnStartLearn.setEnabled(enLearn);
    }
    
    /**
     * Locks the four radio buttons first, so mAsyncMotor and mNoloadTune, which the handler reads
     * at later steps, stay fixed for the whole chain. It then writes b.001, and the reply enters
     * the chain as MSG_SETMOTORCTRL.
     */
    private void startMotorLearn(){
        btnStartLearn.setEnabled(false);
        rbAsync.setEnabled(false);
        rbSync.setEnabled(false);
        rbNoload.setEnabled(false);
        rbWithload.setEnabled(false);
        Message newmsg = mHandler.obtainMessage(MSG_SETMOTORCTRL);
        if (mAsyncMotor) {
            Log.i(TAG, "==============set MotorCtrl to 0x01================");
            mDevice.writeParam(dpMotorCtrl.mGroup, dpMotorCtrl.mIndex, dpMotorCtrl.mValLen, 1, newmsg);
        } else {
            Log.i(TAG, "==============set MotorCtrl to 0x11================");
            mDevice.writeParam(dpMotorCtrl.mGroup, dpMotorCtrl.mIndex, dpMotorCtrl.mValLen, 0x11, newmsg);
        }
        doingLearn = true;
        // Clears the previous run's text before the handler writes progress into it.
        tvResult.setText("");
    }
    
    /**
     * Without a valid user on the server, it shows the noright toast and stops; otherwise it asks
     * for confirmation and starts learning only on OK.
     */
    private void confirmLearn(){
        if(!mServer.isUserValid()){
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.noright),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String text = getResources().getString(R.string.motorLearnPrompt);
        builder.setMessage(text);
        builder.setTitle(android.R.string.dialog_alert_title);
        builder.setPositiveButton(android.R.string.ok, 
                new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startMotorLearn();
            }});
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        AlertDialog alert = builder.create();
        alert.show();        
    }
    
    /**
     * Resolves by code every parameter this screen uses from the current device. onCreate runs it
     * before building the views, so both result lists already hold their entries when the adapter
     * first receives one.
     */
    private void initParams(){
        mDevice = mApp.getSwordDevice();
        dpMotorCtrl = mDevice.findParam("b.001");
        dpTune = mDevice.findParam("b.021");
        dpKbAccTime = mDevice.findParam("b.028");
        dpKbDecTime = mDevice.findParam("b.029");
        dpFault1 = mDevice.findParam("n.001");
        dpFault2 = mDevice.findParam("n.002");
        dpFault3 = mDevice.findParam("n.003");
        dpFault4 = mDevice.findParam("n.004");
        dpRunState = mDevice.findParam("x.014");
        dpJX = mDevice.findParam("x.003");

        // Result parameters shown after learning an asynchronous motor, in list order.
        DeviceParam dp = mDevice.findParam("b.008");
        dpAsyncResultList.add(dp);
        
        dp = mDevice.findParam("b.009");
        dpAsyncResultList.add(dp);
        
        dp = mDevice.findParam("b.010");
        dpAsyncResultList.add(dp);
        
        dp = mDevice.findParam("b.011");
        dpAsyncResultList.add(dp);
        
        dp = mDevice.findParam("b.012");
        dpAsyncResultList.add(dp);
        
        dp = mDevice.findParam("b.013");
        dpAsyncResultList.add(dp);

        // Result parameters shown for a synchronous motor.
        dp = mDevice.findParam("b.018");
        dpSyncResultList.add(dp);
        
        dp = mDevice.findParam("C.003");
        dpSyncResultList.add(dp);
    }
    
    /**
     * Points the adapter at the result list of the chosen motor type and redraws it; called from
     * the type radio listener and from onResume.
     */
    private void changeMotorType(){
        if(mAsyncMotor)
            mListAdapter.setResultList(dpAsyncResultList);
        else
            mListAdapter.setResultList(dpSyncResultList);
        mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Set in onPause and cleared in onResume; the run-state poll stops rescheduling when a reply
     * arrives while it is set.
     */
    private boolean viewPaused;
    /**
     * Chosen motor type and learning mode, written by the radio listeners and read by
     * startMotorLearn and the handler.
     */
    boolean mAsyncMotor, mNoloadTune;
    TextView tvResult;
    List<DeviceParam> dpAsyncResultList = new ArrayList<>();
    List<DeviceParam> dpSyncResultList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        setContentView(R.layout.motor_learn);
        
        rgMotorType = (RadioGroup)findViewById(R.id.rgMotorType);
        rgMotorType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Uses the group's checked id rather than checkedId; any id other than rbAsynMotor
                // counts as synchronous.
                int id = group.getCheckedRadioButtonId();
                if (id == R.id.rbAsynMotor)
                    mAsyncMotor = true;
                else
                    mAsyncMotor = false;
                changeMotorType();
            }
        });
        // Default value; the later rbAsync.setChecked fires this listener and sets the same value.
        mAsyncMotor = true;
        rgLearnMode = (RadioGroup)findViewById(R.id.rgLearnMode);
        rgLearnMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                if(id == R.id.rbNoLoadLearn)
                    mNoloadTune = true;
                else
                    mNoloadTune = false;
            }
        });
        // Default mode; rbNoload.setChecked below fires the mode listener with the same result.
        mNoloadTune = true;
        btnStartLearn = (Button)findViewById(R.id.btnStartMotorLearn);
        btnStartLearn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                confirmLearn();
            }});
        ListView list = (ListView)findViewById(R.id.lvLearnResult);
        mListAdapter = new LearnResultListAdapter(this);
        mListAdapter.setResultList(dpAsyncResultList);
        list.setAdapter(mListAdapter);
        tvResult = (TextView)findViewById(R.id.tvLearnResult);
        
        // Must come after mListAdapter is created, because checking a button in rgMotorType fires
        // its listener, which calls changeMotorType and uses the adapter.
        rbAsync = (RadioButton)findViewById(R.id.rbAsynMotor);
        rbAsync.setChecked(true);
        rbSync = (RadioButton)findViewById(R.id.rbSyncMotor);
        rbNoload = (RadioButton)findViewById(R.id.rbNoLoadLearn);
        rbNoload.setChecked(true);
        rbWithload = (RadioButton)findViewById(R.id.rbWithLoadLearn);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewPaused = false;
        
        showRunStatus();
        
        // Picks the type radio from the value last held by b.001, where a high nibble of 1 means
        // synchronous. For example, 0x11 & 0xf0 = 0x10 selects rbSyncMotor, while 0x01 & 0xf0 = 0
        // selects rbAsynMotor. check also fires the type listener.
        if((dpMotorCtrl.mValLoad & 0xf0) == 0x10){
            rgMotorType.check(R.id.rbSyncMotor);
        }else{
            rgMotorType.check(R.id.rbAsynMotor);
        }
        changeMotorType();
        // Starts the run-state poll one second after the screen resumes.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATERUNSTATE, 1000);
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * activity, so its messages run there and can touch the views. Device replies handled here
     * carry an IdmsResponse in obj, and retVal 0 counts as success.
     */
    class ServiceMsgHandler extends Handler {
        public ServiceMsgHandler(){
        }
        
        public void handleMessage(Message msg){
            // Motor type written. With no-load learning, b.028 is set to 0x32 and the chain
            // continues through b.029; with load learning, b.021 is written with 2 straight away.
            if(msg.what == MSG_SETMOTORCTRL)
            {
                IdmsResponse resp = (IdmsResponse)msg.obj;
                if (resp.retVal == 0) {
                    if (mNoloadTune) {
                        Message newmsg = obtainMessage(MSG_SETKBACC);
                        mDevice.writeParam(dpKbAccTime.mGroup, dpKbAccTime.mIndex, dpKbAccTime.mValLen, 0x32, newmsg);
                    } else {
                        Message newmsg = obtainMessage(MSG_SETLEARN);
                        mDevice.writeParam(dpTune.mGroup, dpTune.mIndex, dpTune.mValLen, 2, newmsg);
                    }
                } else {
                    tvResult.setText(R.string.lbfailedsetmotortype);
                    finishLearn();
                }
            }else if(msg.what == MSG_SETKBACC){
                IdmsResponse resp = (IdmsResponse)msg.obj;
                if (resp.retVal == 0) {
                    Message newmsg = obtainMessage(MSG_SETKBDEC);
                    mDevice.writeParam(dpKbDecTime.mGroup, dpKbDecTime.mIndex, dpKbDecTime.mValLen, 0x32, newmsg);
                } else {
                    tvResult.setText(R.string.lbfailedsetb028);
                    finishLearn();
                }
            }else if(msg.what == MSG_SETKBDEC){
                IdmsResponse resp = (IdmsResponse)msg.obj;
                if (resp.retVal == 0) {
                    Message newmsg = obtainMessage(MSG_SETLEARN);
                    mDevice.writeParam(dpTune.mGroup, dpTune.mIndex, dpTune.mValLen, 1, newmsg);
                } else {
                    tvResult.setText(R.string.lbfailedsetb029);
                    finishLearn();
                }
            }else if(msg.what == MSG_SETLEARN){
                IdmsResponse resp = (IdmsResponse)msg.obj;
                if (resp.retVal == 0) {
                    tvResult.setText(R.string.lbmotorlearnstarted);
                    sendEmptyMessageDelayed(MSG_UPDATERESULT, 500);
                    loopcnt = 0;
                } else {
                    tvResult.setText(R.string.lbfailedstartmotorlearn);
                    finishLearn();
                }
            }else if(msg.what == MSG_GETLEARN){
                IdmsResponse resp = (IdmsResponse)msg.obj;
                if (resp.retVal == 0 ) {
                    if(dpTune.mValLoad == 0){
                        tvResult.setText(R.string.lbmotorlearnend);
                        loadLearnResult();
                    }else{
                        String strlb = getResources().getString(R.string.lbinmotorlearning);
                        tvResult.setText(strlb + dpTune.mValLoad);
                        sendEmptyMessageDelayed(MSG_UPDATERESULT, 500);
                        ++loopcnt;
                    }
                } else {
                    tvResult.setText(R.string.lbfailedgetlearnstate);
                    finishLearn();
                }                
            }else if(msg.what == MSG_UPDATERESULT){
                Message newmsg = obtainMessage(MSG_GETLEARN);
                mDevice.readParam(dpTune.mGroup, dpTune.mIndex, newmsg);
            }else if(msg.what == MSG_LOADRESULT){
                IdmsResponse resp = (IdmsResponse)msg.obj;
                if (resp.retVal == 0 ) {
                    mListAdapter.notifyDataSetChanged();
                    if (mNoloadTune) {
                        Log.i(TAG, "============restore KB Acc time==============");
                        Message newmsg = obtainMessage(MSG_RESETKBACC);
                        mDevice.writeParam(dpKbAccTime.mGroup, dpKbAccTime.mIndex, dpKbAccTime.mValLen, 1, newmsg);
                    } else {
                        finishLearn();
                    }
                } else {
                    tvResult.setText(R.string.lbfailedloadlearnresult);
                    finishLearn();
                }                
            } else if (msg.what == MSG_RESETKBACC) {
                Log.i(TAG, "============restore KB Dec time==============");
                Message newmsg = obtainMessage(MSG_RESETKBDEC);
                mDevice.writeParam(dpKbDecTime.mGroup, dpKbDecTime.mIndex, dpKbDecTime.mValLen, 1, newmsg);
            } else if (msg.what == MSG_RESETKBDEC){
                finishLearn();
            } else if (msg.what == MSG_RUNSTATEUPDATED){
                IdmsResponse resp = (IdmsResponse)msg.obj;
                if (resp.retVal == 0 ) {
                    showRunStatus();
                }
                if(!viewPaused)
                    sendEmptyMessageDelayed(MSG_UPDATERUNSTATE, 1000);
            } else if(msg.what == MSG_UPDATERUNSTATE) {
                updateRunStatus();
            }
        }
        
    }
    private final ServiceMsgHandler mHandler = new ServiceMsgHandler();

}
