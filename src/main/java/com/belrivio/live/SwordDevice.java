/*
 * Keeps the parameter table and live state of one lift or escalator controller, and runs every
 * exchange with it through a DeviceConnection. Public calls wrap each operation in an IdmsRequest
 * and queue it on one HandlerThread, so DeviceRequestHandler runs the exchanges one at a time.
 * Each exchange builds a DeviceFrame, sends it through sendAndWaitResponse and reads the reply
 * from the shared mRxFrame, then answers the caller's Message. Parameter definitions come from a
 * bundled XML profile plus a names file, and fill mParams, mParamMap, the groups and the
 * monitor-variable tables. A connect must come first: it recognizes the device and then starts the
 * batched upload of all values. Loading, reloading, sampling and recording each read up to ten
 * parameters per frame, re-post their own message until done, and report progress through
 * broadcast Intents.
 */
package com.belrivio.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SwordDevice {
    private static final String TAG = "SwordDevice";

    public static final int MAX_GROUPS = 30;
    /**
     * Size of mParams; loadParams stops storing profile entries once mTotalParamNum reaches this,
     * so at most 1200 definitions are kept.
     */
    public static final int MAX_PARAMS = 1200;

    /**
     * Capacities of the analog and digital monitor-variable tables; initMonitVars silently skips
     * any monitored variable beyond these counts.
     */
    private static final int MAX_ANALOG_VARS = 64;
    private static final int MAX_DIGIT_VARS = 1024;

    /**
     * Sampling can use 4 analog plus 16 digital channels, so mChanValIndex holds 20 entries; the
     * selection arrays are one slot larger because resetChanValIndex reads slots 1..N.
     */
    private static final int MAX_ANALOG_CHANS = 4;
    private static final int MAX_DIGIT_CHANS = 16;

    /**
     * Type 0, the value before setDeviceType or setDevInfo runs, falls into the non-elevator
     * branches of loadNames, loadParamsFromXmlNew and doRecognize, so it is treated as an
     * escalator there.
     */
    public static final int DT_ELEVATOR = 1;
    public static final int DT_ESCALATOR = 2;

    /**
     * Message what-codes for the request handler; handleMessage has a branch for 0, 1, 2, 5, 6, 7
     * and 26 only, so a message with MSG_POLLDEV or MSG_UPDATERUNSTATE would do nothing.
     */
    private static final int MSG_SERVICEREQ = 0;
    private static final int MSG_LOADPARAM = 1; //upload parameters
    private static final int MSG_READSAMPLE = 2;
    private static final int MSG_POLLDEV = 3;
    private static final int MSG_RELOADPARAM = 5;
    private static final int MSG_RECORDSAMPLE = 6;
    private static final int MSG_LOADPARAMDEF = 7;
    private static final int MSG_UPDATERUNSTATE = 8;
    private static final int MSG_QUIT = 26;

    private Context mCtx;
    private SharedPreferences mPrefs;

    //send frame is common for socket connection. we use framecollectors to deal with receive
    Socket mSocket = null;
    public String mDevIpAddr = "192.168.43.234";
    public int mDevIpPort = 8080;
    /**
     * True only while handleDownloadParam runs its download and verify passes; exposed through
     * isDownloading.
     */
    private boolean mDownloading = false;
    /**
     * Set after the first successful connect and cleared by handleReset; when false,
     * sendAndWaitResponse fails at once on a dropped link instead of trying to reconnect.
     */
    private boolean mAutoReconnect = false;

    /**
     * Connection state broadcast by setState: 0 after reset, 1 while connecting, 2 once the link
     * is up, 4 after recognition or a restored link, 5 on failure (see mFaultReason), 6 after
     * values were loaded from a download file.
     */
    private int mState;
    private DeviceConnection connection;
    /**
     * Two-level map from an enum value-name key to a map of value string to display name, filled
     * from "enum." lines by addEnumValName.
     */
    public Map<String, Map<String, String>> mEnumValNames;
    public Map<String, String> mParamNames;
    public Map<String, String> mGroupNames;
    public Map<String, String> mUnitNames;
    public Map<String, String> mBitValNames;

    /**
     * mDeviceParams keeps profile order; mParams is the same objects by global index, with only
     * the first mTotalParamNum slots filled.
     */
    public List<ParamGroup> mParamGroups;
    public List<DigitVar> mDigitVars;
    public List<AnalogVar> mAnalogVars;
    public List<DeviceParam> mDeviceParams;
    public int mTotalParamNum;
    public DeviceParam[] mParams;

    /**
     * Each slot holds an index into the analog (or digital) variable tables, or -1 for an empty
     * channel; initMonitVars resets all slots to -1.
     */
    public int[] mAnalogChanSelVar;
    public int[] mDigitChanSelVar;
    /**
     * Distinct global parameter indices that one sampling pass reads, built by resetChanValIndex
     * and padded with -1.
     */
    private int[] mChanValIndex;
    /**
     * Number of filled entries in the analog and digital variable tables built by initMonitVars.
     */
    public int mAnalogValCnt;
    public int mDigitValCnt;
    /**
     * Parallel arrays: for analog variable i, mAnalogVarIndex[i] is the global index in mParams
     * and mAnalogVarName[i] its display name.
     */
    public int[] mAnalogVarIndex;
    public String[] mAnalogVarName;
    /**
     * Parallel arrays for digital variables: global parameter index, display name and the bit
     * offset tested by getDigitSampleVar.
     */
    public int[] mDigitValIndex;
    public String[] mDigitValName;
    public int[] mDigitValOffset;

    /**
     * One entry per monitored parameter, added by initMonitVars; only entries whose mSel is set
     * are read and stored by handleRecordSample.
     */
    private List<RunrecParam> mRunrecParams;
    /**
     * Parameters named in the header of the last parsed run-record file, in the order their
     * columns are read.
     */
    private List<RunrecParam> mParamsInRunrecFile;
    private List<ViewSelParam> mViewSelParams;
    /**
     * Millisecond offsets from mRecStartTime, one per recorded row; each selected parameter's
     * mRecVals gets one value per entry.
     */
    private List<Long> mRecTimes;
    /**
     * Round-robin cursor into mRunrecParams where the next recording batch begins.
     */
    private int mCurRecPos;
    /**
     * Starts true so the first handleRecordStart can begin; set true again on stop, timeout or
     * failure.
     */
    private boolean mStopRecord = true;

    /**
     * Starts at 0 in the constructor and is replaced by the id from the recognition reply; every
     * request frame carries it, and saveParamsForUpload names its file after it.
     */
    private long mDevId = -1;
    /**
     * Once true, handleMessage quits the looper and the self-rescheduling loops stop posting
     * further work.
     */
    private boolean mTerm = true;
    private int mDevType = 0;
    /**
     * 0 when the link could not be made or restored, 1 when recognition failed; read through
     * getFaultReason.
     */
    private int mFaultReason;
    /**
     * Comma-separated key=value description of the device, built by setDeviceType or recognition
     * and parsed back by setDevInfo.
     */
    private String mDevInfo;

    /**
     * Funcode lookup filled by loadParams; if two definitions share a funcode, the later one wins
     * here.
     */
    public Map<String, DeviceParam> mParamMap = new HashMap<>();

    /**
     * True from setDeviceType's request until handleLoadParamDef finishes; isConnectPending
     * reports true during that time.
     */
    private boolean mLoadingParamDef = false;

    HandlerThread mDeviceReqHandlerThread;
    public DeviceRequestHandler mRequestHandler;

    /**
     * Cursors for the batched loops: upload, download/verify, sampling and reload each scan
     * mParams from their own position.
     */
    public int mCurUploadParamIdx;
    private int mCurDownloadParamIdx;
    private int mCurRefreshParamIdx;
    private int mCurReloadParamIdx;
    public int mCurSampleChan;
    /**
     * Recording times in milliseconds; mRecStartTime is 0 until the first sample is stored, and
     * mPrevRecTime spaces rows at least 10 ms apart.
     */
    private long mRecStartTime;
    private long mRecStopTime;
    private long mPrevRecTime;
    private long mRecTimeLen;
    /**
     * Set by stopSample from any caller and checked by handleReadSample between batches.
     */
    private boolean mStopSample;

    /**
     * Reply from the last sendAndWaitResponse, or null after a timeout; callers read it only when
     * that call returned 0, before the next send overwrites it.
     */
    DeviceFrame mRxFrame;

    /**
     * Receives frames from the connection that no request is waiting for, such as device-initiated
     * fault and trigger notices.
     */
    private FrameListener frameListener = new FrameListener() {
        @Override
        public void processFrame(DeviceFrame frame) {
            handleUnsolicitedFrame(frame);
        }
    };

    /**
     * After a timeout, the next send waits until mLockTillTime (at most 100 ms) so the device can
     * settle before another frame.
     */
    private boolean mLockSend = false;
    private long mLockTillTime = 0;

    /**
     * Why recording or sampling last stopped: 0 time limit, 2 no response, 3 no free frame, 4
     * nothing selected, 5 error entry in a reply.
     */
    private int mRecordStopReason = 0;
    private int mSampleStopReason = 0;
    /**
     * Last known main version; recognition compares the device's reported version with it to
     * decide whether to reload definitions.
     */
    private String mVerMain = "3.06";
    private String mVerDsp = "";
    private String mVerCar = "";
    private String mVerInstr = "";
    private String mCustCode = "";

    /**
     * Cleared by handleReset and read through autoConnectEnabled.
     */
    private boolean mEnableAutoConnect = true;
    /**
     * True from connect() until handleConnect finishes, either way.
     */
    private boolean mConnectPending = false;

    public class AnalogVar {
        int mIndex;
        public String mName;
        public String mFuncode;
    };

    public class DigitVar {
        int mIndex;
        int mOffset;
        public String mName;
        public String mFuncode;
    }

    /**
     * Runs on mDeviceReqHandlerThread's looper, so every queued request and loop step executes one
     * at a time and never overlaps another exchange.
     */
    class DeviceRequestHandler extends Handler implements Runnable {
        public DeviceRequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void run() {};

        /**
         * Drops every queued message first so no pending work runs, then queues MSG_QUIT; since
         * SwordDevice.terminate sets mTerm before calling this, the quit arrives through the mTerm
         * branch of handleMessage.
         */
        public void terminate() {
            Log.e(TAG, "================deviceRequestHandler terminate");
            removeCallbacksAndMessages(null);
            this.sendEmptyMessage(MSG_QUIT);
        }

        /**
         * Queues a service request; the switch in handleMessage picks the handler from
         * ir.mRequest.
         */
        public void requestService(IdmsRequest ir) {
            Message msg = this.obtainMessage(MSG_SERVICEREQ, ir);
            this.sendMessage(msg);
        }

        public void handleMessage(Message msg) {
            // Any message that arrives after termination empties the queue and stops the looper,
            // whatever its code.
            if(mTerm) {
                Log.e(TAG, "=====================handleMessage, device terminate!");
                this.removeCallbacksAndMessages(null);
                this.getLooper().quit();
            }
            else {
                if(msg.what == MSG_LOADPARAMDEF) {
                    handleLoadParamDef();
                }
                else if(msg.what == MSG_QUIT) {
                    Log.e(TAG, "=====================handle Quit Message, device terminate!");
                    this.getLooper().quit();
                }
                else if(msg.what == MSG_RECORDSAMPLE) {
                    handleRecordSample();
                }
                else if(msg.what == MSG_RELOADPARAM) {
                    handleReloadParam();
                }
                else if(msg.what == MSG_READSAMPLE) {
                    handleReadSample();
                }
                else if(msg.what == MSG_LOADPARAM) {
                    handleLoadParam();
                }
                else if(msg.what == MSG_SERVICEREQ) {
                    // Each service handler either replies through reply(), which releases the
                    // request, or ends without a reply.
                    IdmsRequest ir = (IdmsRequest)msg.obj;
                    if(ir == null) {
                        Log.e(TAG, "=================IdmsRequest is NULL");
                    } else {
                        switch (ir.mRequest) {
                            case 16: // connect
                                handleConnect(ir);
                                break;
                            case 17: // reset
                                handleReset(ir);
                                break;
                            case 0: // upload
                                handleUploadParam(ir);
                                break;
                            case 1: // download
                                handleDownloadParam(ir);
                                break;
                            case 4: // read
                                handleReadParams(ir);
                                break;
                            case 6: // continuous read
                                handleCReadParams(ir);
                                break;
                            case 5: // write
                                handleWriteParam(ir);
                                break;
                            case 2: // sample start
                                handleSampleStart(ir);
                                break;
                            case 7: // heartbeat
                                handleHeartbeat(ir);
                                break;
                            case 8: // fault report
                                handleFaultReport(ir);
                                break;
                            case 9: // alarm trigger
                                handleAlarmTrig(ir);
                                break;
                            case 10: // by trigger
                                handleByTrig(ir);
                                break;
                            case 14: // record start
                                handleRecordStart(ir);
                                break;
                            case 15: // record stop
                                handleRecordStop(ir);
                                break;
                            default:
                                // An unknown request code is still answered, with no object and
                                // result 0, and the request is released.
                                if (ir.mResult != null) {
                                    IdmsResponse.forMessage(ir.mResult, null, 0);
                                    ir.mResult.sendToTarget();
                                }
                                ir.release();
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds empty name maps and fixed-size tables, registers for unsolicited frames, then starts
     * the request thread; mParamGroups and the parameter lists stay null until definitions are
     * loaded.
     */
    SwordDevice(IdmsApp app) {
        mState = 0;
        mEnumValNames = new HashMap<>();
        mParamNames = new HashMap<>();
        mGroupNames = new HashMap<>();
        mUnitNames = new HashMap<>();
        mBitValNames = new HashMap<>();
        mParamGroups = null;
        mDigitVars = null;
        mAnalogVars = null;
        mDeviceParams = null;
        mParams = new DeviceParam[MAX_PARAMS];

        mAnalogChanSelVar = new int[MAX_ANALOG_CHANS+1];
        mDigitChanSelVar = new int[MAX_DIGIT_CHANS+1];
        mChanValIndex = new int[MAX_ANALOG_CHANS+MAX_DIGIT_CHANS];
        mAnalogVarIndex = new int[MAX_ANALOG_VARS];
        mAnalogVarName = new String[MAX_ANALOG_VARS];
        mDigitValIndex = new int[MAX_DIGIT_VARS];
        mDigitValName = new String[MAX_DIGIT_VARS];
        mDigitValOffset = new int[MAX_DIGIT_VARS];

        mRunrecParams = new ArrayList<>();
        mParamsInRunrecFile = new ArrayList<>();
        mViewSelParams = new ArrayList<>();
        mRecTimes = new ArrayList<>();

        // Cleared before the handler exists so its first message is not treated as a terminated
        // device.
        mTerm = false;
        mCtx = app.getCtx();
        mPrefs = app.getPrefs();
        connection = new DeviceConnection(app);
        connection.addFrameListener(frameListener, null);

        // The thread must be started before getLooper, which returns the looper only once the
        // thread is running.
        mDeviceReqHandlerThread = new HandlerThread("SwordDeviceRequestHandler");
        mDeviceReqHandlerThread.start();
        mRequestHandler = new DeviceRequestHandler(mDeviceReqHandlerThread.getLooper());

        mRxFrame = DeviceFrame.obtain();

        // Replaces the -1 field initializer; recognition later adopts the id the device reports.
        mDevId = 0;
    }

    public int getState() {return mState;}

    /**
     * Sets placeholder version and info strings for the type; definitions are reloaded on the
     * request thread only when the type actually changes.
     */
    public void setDeviceType(int type) {
        int oldtype = mDevType;
        mDevType = type;

        if(mDevType == DT_ESCALATOR) {
            mVerMain = "1.03";
            mDevInfo = "type=escalator,id=0,serialNo=6907,verMain=1.03,custCode=0,verMonBoard=0.00,verFaultBoard=0.00";
        } else {
            mVerMain = "3.07";
            mDevInfo = "type=elevator,id=0,verMain=3.07,verDsp=1.00,custCode=2,verBoxBoard=1.0,verInstrBoard=1.0";
        }

        // Setting the flag here, before the message runs, lets isConnectPending report loading
        // immediately.
        if(oldtype != type) {
            mLoadingParamDef = true;
            mRequestHandler.sendEmptyMessage(MSG_LOADPARAMDEF);
        }
    }

    public int getDeviceType() {
        return mDevType;
    }
    public List<RunrecParam> getRunrecParams() {
        return mRunrecParams;
    }
    public List<RunrecParam> getParamsInRunrecFile() {return mParamsInRunrecFile;}
    public DeviceParam findParam(String fcode) {return mParamMap.get(fcode);}
    public List<ViewSelParam> getViewSelParams() {return mViewSelParams;}

    /**
     * Returns 0 for any unparsable text, including null, so malformed record fields are read as 0
     * rather than aborting the parse.
     */
    private long toLong(String strval) {
        long lval = 0;
        try {
            lval = Long.parseLong(strval);
        } catch(NumberFormatException ex) {}
        return lval;
    }

    /**
     * Flattens mParamsInRunrecFile into view rows: a digital parameter gives a parent row followed
     * by one child row per bit field, each child pointing at that parent; an analog one gives a
     * single row. A digital parameter with three bits yields four rows, all with mPos equal to its
     * file position.
     */
    private void updateViewSelParams() {
        mViewSelParams.clear();
        for(int i = 0; i < mParamsInRunrecFile.size(); i++) {
            RunrecParam rParam = mParamsInRunrecFile.get(i);
            if (rParam.mParam.isDigit()) {
                ViewSelParam vsParent = new ViewSelParam();
                vsParent.mParam = rParam.mParam;
                vsParent.mSel = false;
                vsParent.mBit = null;
                vsParent.mPos = i;
                vsParent.mIsDigit = true;
                mViewSelParams.add(vsParent);

                List<ParamBitField> bits = rParam.mParam.getBitFields();
                if(bits != null) {
                    for(int j = 0; j < bits.size(); j++) {
                        ViewSelParam vsParam = new ViewSelParam();
                        vsParam.mParam = rParam.mParam;
                        vsParam.mSel = false;
                        vsParam.mBit = bits.get(j);
                        vsParam.mPos = i;
                        vsParam.mIsDigit = true;
                        vsParam.mParent = vsParent;
                        mViewSelParams.add(vsParam);
                    }
                }
            } else {
                ViewSelParam vsParam = new ViewSelParam();
                vsParam.mParam = rParam.mParam;
                vsParam.mSel = false;
                vsParam.mBit = null;
                vsParam.mPos = i;
                vsParam.mIsDigit = false;
                mViewSelParams.add(vsParam);
            }
        }
    }

    /**
     * Writes the current recording as UTF-8 comma-separated text in the run-record directory for
     * the device type; returns false on any exception.
     */
    public boolean saveRunrecToFile(String filename) {
        try {
            File dir = IdmsUtils.getRunrecDir(mCtx, mDevType);
            File saveFile = new File(dir, filename);
            Log.e(TAG, "open run record file " + saveFile.getAbsolutePath());
            FileOutputStream fout = new FileOutputStream(saveFile);

            StringBuffer strLine = new StringBuffer();

            // Header row: start time, duration (stop minus start) and the funcode of every
            // selected parameter, in mRunrecParams order.
            strLine.append(Long.toString(mRecStartTime));
            strLine.append(",");
            strLine.append(Long.toString(mRecStopTime-mRecStartTime));

            for(int i = 0; i < mRunrecParams.size(); i++) {
                RunrecParam rParam = mRunrecParams.get(i);
                if(rParam != null && rParam.mSel) {
                    strLine.append(",");
                    strLine.append(rParam.mParam.mFuncode);
                }
            }
            strLine.append("\n");
            fout.write(strLine.toString().getBytes("utf-8"));

            // One row per recorded time: the time offset followed by each selected parameter's
            // value at that row.
            for(int i = 0; i < mRecTimes.size(); i++) {
                strLine.delete(0, strLine.length());
                strLine.append(mRecTimes.get(i).toString());

                for(int j = 0; j < mRunrecParams.size(); j++) {
                    RunrecParam rParam = mRunrecParams.get(j);
                    if(rParam != null && rParam.mSel) {
                        strLine.append(",");
                        // A parameter with fewer stored values than there are time entries gets 0
                        // in the missing cells so every row keeps the same column count.
                        if (rParam.mRecVals.size() <= i) {
                            Log.e(TAG, " param " + rParam.mParam.mFuncode + " sample count " + rParam.mRecVals.size() + " less then time count " + mRecTimes.size());
                            strLine.append("0");
                        } else {
                            strLine.append(rParam.mRecVals.get(i).toString());
                        }
                    }
                }
                strLine.append("\n");
                fout.write(strLine.toString().getBytes("utf-8"));
            }
            fout.close();
            return true;
        } catch(Exception ex) {
            Log.e(TAG, " write record file exception ");
            ex.printStackTrace();
            return false;
        }
    }

    public long getRecTimeLength() {
        return mRecTimeLen;
    }
    public List<Long> getRecTimes() {return mRecTimes;}

    /**
     * Reads a file written by saveRunrecToFile back into mParamsInRunrecFile and mRecTimes and
     * then rebuilds the view rows; returns false for an empty file, a header with no known
     * funcode, or any read error.
     */
    public boolean parseRunrecFile(String filename) {
        int i;
        try {
            // Previous results are discarded first, so a failed parse leaves empty lists rather
            // than stale data.
            for(i = 0; i < mParamsInRunrecFile.size(); i++) {
                RunrecParam rParam = mParamsInRunrecFile.get(i);
                rParam.mRecVals.clear();
            }
            mParamsInRunrecFile.clear();
            mRecTimes.clear();

            File dir = IdmsUtils.getRunrecDir(mCtx, mDevType);
            File recFile = new File(dir, filename);

            FileInputStream in = new FileInputStream(recFile);
            if(in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                String str = reader.readLine();
                if(str == null) {
                    in.close();
                    return false;
                }

                // The header gives the start time, the duration (0 when missing) and then funcodes
                // from field 2 on; funcodes not in mParamMap are logged and left out.
                String[] ss = str.split(",");
                mRecStartTime = toLong(ss[0]);
                mRecTimeLen = 0;
                if(ss.length > 1)
                    mRecTimeLen = toLong(ss[1]);

                for(i = 2; i < ss.length; i++) {
                    DeviceParam param = findParam(ss[i]);
                    if(param != null) {
                        RunrecParam rrParam = new RunrecParam();
                        rrParam.mParam = param;
                        mParamsInRunrecFile.add(rrParam);
                    }  else {
                        Log.e(TAG,"can't found param " + ss[i] );
                    }
                }

                if(mParamsInRunrecFile.size() <= 0) {
                    in.close();
                    return false;
                }

                // Lines with no value after the time field are skipped; other rows add one time
                // entry.
                while((str = reader.readLine()) != null) {
                    ss = str.split(",");
                    if(ss.length <= 1)
                        continue;

                    long lval = toLong(ss[0]);
                    mRecTimes.add(lval);

                    // Value column i is stored into entry i-1 of mParamsInRunrecFile; while mMax
                    // or mMin holds 0 it takes the next value, otherwise it widens to larger or
                    // smaller values. For values 5, 8, 2 the range becomes 2..8.
                    for(i = 1; i < ss.length; i++) {
                        lval = toLong(ss[i]);
                        RunrecParam rParam = mParamsInRunrecFile.get(i - 1);
                        if(rParam != null) {
                            if(rParam.mMax == 0)
                                rParam.mMax = lval;
                            if(lval > rParam.mMax)
                                rParam.mMax = lval;
                            if(rParam.mMin == 0)
                                rParam.mMin = lval;
                            if(lval < rParam.mMin)
                                rParam.mMin = lval;
                            rParam.mRecVals.add(lval);
                        }
                    }
                }
                in.close();
                // View rows depend on the newly loaded parameter list, so they are rebuilt only
                // after every row is read.
                updateViewSelParams();
                return true;
            }
        } catch(Throwable t) {
            Log.e(TAG, "read file error");
            t.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Linear search over the loaded table. A negative group acts as a wildcard matching the low 16
     * bits of mIndex: findParam(-1, 5) returns the first parameter whose mIndex & 0xffff equals 5,
     * such as one with mIndex 0x10005.
     */
    public DeviceParam findParam(int group, int index) {
        for(int i = 0; i < mTotalParamNum; i++) {
            if(mParams[i].mGroup == group && mParams[i].mIndex == index) {
                return mParams[i];
            } else if(group < 0 && index == (mParams[i].mIndex&0xffff)) {
                return mParams[i];
            }
        }
        return null;
    }

    /**
     * Zero-pads the id to ten digits, so 42 becomes "0000000042".
     */
    public String getDevIdStr() {
        return String.format("%010d", mDevId);
    }

    public long getDevId() {
        return mDevId;
    }

    public boolean isDownloading() {return mDownloading;}

    /**
     * Maps an analog variable to its parameter and returns its loaded value as a double; an
     * out-of-range variable or parameter index yields 0.
     */
    public double getAnalogSampleVar(int varIdx) {
        if(varIdx < 0 || varIdx >= MAX_ANALOG_VARS)
            return 0;
        int paramIdx = mAnalogVarIndex[varIdx];
        if(paramIdx < 0 || paramIdx >= mTotalParamNum)
            return 0;
        return mParams[paramIdx].getLoadValDouble();
    }

    /**
     * Tests one bit of the parameter's loaded value: with mValLoad 0b1010, offset 3 gives mask 8
     * and returns 1, offset 2 returns 0. Out-of-range indices return 0.
     */
    public int getDigitSampleVar(int varIdx, int offset) {
        if(varIdx < 0 || varIdx >= MAX_DIGIT_VARS)
            return 0;
        int paramIdx = mDigitValIndex[varIdx];
        if(paramIdx < 0 || paramIdx >= mTotalParamNum)
            return 0;
        long var = mParams[paramIdx].mValLoad;
        long mask = (1L<<offset);
        return ((var&mask) != 0)?1:0;
    }

    /**
     * Builds the record list and the monitor-variable tables from every parameter flagged mon,
     * then clears all channel selections. It appends to mRunrecParams, so clearParams must empty
     * that list before this runs again.
     */
    public void initMonitVars() {
        mAnalogValCnt = 0;
        mDigitValCnt = 0;
        Log.e(TAG, "==========initMonitVars==============");
        for(int i = 0; i < mTotalParamNum; i++) {
            if(!mParams[i].isMon())
                continue;

            RunrecParam rp = new RunrecParam();
            rp.mParam = mParams[i];
            rp.mSel = false;
            mRunrecParams.add(rp);

            // A digital bit-field parameter gives one variable per bit named "param:bit"; any
            // other digital parameter, or a bit-field one with no bits defined, gives a single
            // variable at offset 0.
            if(mParams[i].isDigit()) {
                if(mParams[i].mType == DeviceParam.PARAM_TYPE_BITFIELDS) {
                    List<ParamBitField> bits = mParams[i].getBitFields();
                    if(bits != null) {
                        for (ParamBitField bit : bits) {
                            if (mDigitValCnt < MAX_DIGIT_VARS) {
                                mDigitValName[mDigitValCnt] = mParams[i].mName + ":" + bit.mName;
                                mDigitValIndex[mDigitValCnt] = i;
                                mDigitValOffset[mDigitValCnt] = bit.mOffset;
                                mDigitValCnt++;
                            }
                        }
                    } else {
                        if (mDigitValCnt < MAX_DIGIT_VARS) {
                            mDigitValName[mDigitValCnt] = mParams[i].mName;
                            mDigitValIndex[mDigitValCnt] = i;
                            mDigitValOffset[mDigitValCnt] = 0;
                            mDigitValCnt++;
                        }
                    }
                } else {
                    if (mDigitValCnt < MAX_DIGIT_VARS) {
                        mDigitValName[mDigitValCnt] = mParams[i].mName;
                        mDigitValIndex[mDigitValCnt] = i;
                        mDigitValOffset[mDigitValCnt] = 0;
                        mDigitValCnt++;
                    }
                }
            } else {
                if(mAnalogValCnt < MAX_ANALOG_VARS) {
                    mAnalogVarName[mAnalogValCnt] = mParams[i].mName;
                    mAnalogVarIndex[mAnalogValCnt] = i;
                    mAnalogValCnt++;
                }
            }
        }

        // Old channel selections would point into the previous tables, so all are reset to -1 (no
        // channel).
        for (int i = 0; i < MAX_ANALOG_CHANS+1; i++) {
            mAnalogChanSelVar[i] = -1;
        }

        for (int i = 0; i < MAX_DIGIT_CHANS+1; i++) {
            mDigitChanSelVar[i] = -1;
        }
    }

    /**
     * Re-copies display names into the variable tables after the names change, matching each
     * digital entry to its bit by stored offset; a bit-field entry whose offset no longer matches
     * keeps its old name.
     */
    public void resetMonVarNames() {
        for(int i = 0; i < mDigitValCnt; i++) {
            int varIdx = mDigitValIndex[i];
            if(mParams[varIdx].mType == DeviceParam.PARAM_TYPE_BITFIELDS) {
                List<ParamBitField> bits = mParams[varIdx].getBitFields();
                if (bits != null) {
                    for (ParamBitField bit : bits) {
                        if (bit.mOffset == mDigitValOffset[i]) {
                            mDigitValName[i] = mParams[varIdx].mName + ":" + bit.mName;
                            break;
                        }
                    }
                } else {
                    mDigitValName[i] = mParams[varIdx].mName;
                }
            } else {
                mDigitValName[i] = mParams[varIdx].mName;
            }
        }
        for(int i = 0; i < mAnalogValCnt; i++) {
            int varIdx = mAnalogVarIndex[i];
            mAnalogVarName[i] = mParams[varIdx].mName;
        }
    }

    /* Checks if external storage is available for read */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Empties the name maps before a reload so lines from another language or device type do not
     * linger.
     */
    private void clearNames() {
        if(mParamNames != null)
            mParamNames.clear();
        if(mGroupNames != null)
            mGroupNames.clear();
        if(mBitValNames != null)
            mBitValNames.clear();
        if(mUnitNames != null)
            mUnitNames.clear();
        if(mEnumValNames != null)
            mEnumValNames.clear();
    }

    /**
     * Splits a key such as "dir.1" into map key and value: "enum.dir.1=Up" stores
     * mEnumValNames["dir"]["1"] = "Up". Keys without exactly one dot are rejected; a duplicate
     * keeps the first name.
     */
    private void addEnumValName(String key, String name) {
        if(mEnumValNames == null) {
            mEnumValNames = new HashMap<>();
        }

        Map<String, String> enummap;

        String[] ss = key.split("\\.");
        if (ss.length != 2) {
            Log.e(TAG, "invalid enum val name: " + key + "=" + name);
            Log.e(TAG, "===========ss length = " + ss.length);
            return;
        }

        enummap = mEnumValNames.get(ss[0]);
        if(enummap == null) {
            enummap = new HashMap<>();
            mEnumValNames.put(ss[0], enummap);
        }

        if (enummap.containsKey(ss[1])) {
            Log.e(TAG, "duplicate enum val: " + key + "=" + name);
        } else {
            enummap.put(ss[1], name);
        }
    }

    /**
     * Stores a display name by funcode, or by "funcode.bit.offset" for a bit; the first definition
     * of a key wins and later ones are only logged.
     */
    private void addParamName(String key, String name) {
        if(mParamNames == null) {
            mParamNames = new HashMap<>();
        }

        if(mParamNames.containsKey(key)) {
            Log.e(TAG, "duplicate param name " + key + "=" + name);
        } else {
            mParamNames.put(key, name);
        }
    }

    /**
     * Group names are keyed by the group index as a decimal string, the form initNames looks up;
     * the first definition wins.
     */
    private void addGroupName(String key, String name) {
        if(mGroupNames == null) {
            mGroupNames  = new HashMap<>();
        }

        if(mGroupNames.containsKey(key)) {
            Log.e(TAG, "duplicate group name " + key + "=" + name);
        } else {
            mGroupNames.put(key, name);
        }
    }

    private void addBitValName(String key, String name) {
        if(mBitValNames == null) {
            mBitValNames = new HashMap<>();
        }

        if(mBitValNames.containsKey(key)) {
            Log.e(TAG, "duplicate bit val name " + key + "=" + name);
        } else {
            mBitValNames.put(key, name);
        }
    }

    /**
     * Unit display names keyed by the unit key from the profile; initNames resolves each
     * parameter's mUnitKey through this map.
     */
    private void addUnitName(String key, String name) {
        if(mUnitNames == null) {
            mUnitNames = new HashMap<>();
        }

        if(mUnitNames.containsKey(key)) {
            Log.e(TAG, "duplicate unit name " + key + "=" + name);
        } else {
            mUnitNames.put(key, name);
        }
    }

    /**
     * Reads the names file for the current language from the assets (under "escalator/" for
     * non-elevator types) and routes each line by key prefix; errors are logged and whatever was
     * read so far stays in the maps.
     */
    private void loadNames() {
        try {
            String lang = IdmsUtils.getLanguage(mCtx);
            String fname;
            if (mDevType == DT_ELEVATOR) {
                fname = lang + "/names.txt";
            } else {
                fname = "escalator/" + lang + "/names.txt";
            }
            InputStream in = mCtx.getAssets().open(fname);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            while (true) {
                String str = reader.readLine();
                if (str == null) break;

                // A line must split into exactly two parts, so a display name that itself contains
                // '=' causes the whole line to be rejected.
                String[] ss = str.split("=");
                if(ss.length != 2) {
                    Log.e(TAG, "invalid lines: " + str);
                    continue;
                }

                String key = ss[0].trim();
                String name = ss[1].trim();

                // The prefix is stripped before storing: "param.F01.02=Speed" stores "F01.02" ->
                // "Speed" in mParamNames.
                if(key.startsWith("enum.")) {
                    addEnumValName(key.substring(5), name);
                } else if(key.startsWith("param.")) {
                    addParamName(key.substring(6), name);
                } else if(key.startsWith("group.")) {
                    addGroupName(key.substring(6), name);
                } else if(key.startsWith("bit.")) {
                    addBitValName(key.substring(4), name);
                }  else if(key.startsWith("unit.")) {
                    addUnitName(key.substring(5), name);
                } else {
                    Log.e(TAG, "invalid key in line: " + str);
                }
            }
            in.close();
        } catch(Throwable t) {
            Log.e(TAG, "failed load names!");
            t.printStackTrace();
        }
    }

    /**
     * Examples: "500" sets mUpLimitVal 500 with the value flag; "F01.02" fails Long.parseLong and
     * becomes a reference funcode; "max(100, F01.02)" gives value 100, reference "F01.02" and the
     * max-ref flag.
     */
    private void parseUplimitDef(DeviceParam dp, String lmtdef) {
        /* uplimit and downlimit formats:
        constant value:               <uplimit>m</uplimit>
        related parameter:            <uplimit><![CDATA[Fxx.xx]]></uplimit>
        min of constant and param:    <uplimit><![CDATA[min(n,Fxx.xx)]]></uplimit>
        max of constant and param:    <uplimit><![CDATA[max(n,Fxx.xx)]]></uplimit>

        define of limit flag:
        mLimitFlag |= 1;    //downlimit value
        mLimitFlag |= 2;    //uplimit value
        mLimitFlag |= 4;    //donwlimit ref constant
        mLimitFlag |= 8;    //uplimit ref constant
        mLimitFlag |= 0x10; //donwlimit ref constant is min
        mLimitFlag |= 0x20; //uplimit ref constant is min
        mLimitFlag |= 0x40; //donwlimit ref constant is max
        mLimitFlag |= 0x80; //uplimit ref constant is max
        */

        if(lmtdef.contains("max")) {
            // Any text containing "max" takes this branch, and it is tested before "min". Only the
            // reference part is trimmed, so "max( 100,F01.02)" fails to parse the number and falls
            // back to the value flag alone, leaving mUpLimitVal as it was.
            try {
                String[] ss = lmtdef.substring(lmtdef.indexOf("(") + 1, lmtdef.indexOf(")")).split(",");
                if(ss.length == 2) {
                    try {
                        dp.mUpLimitVal = Long.parseLong(ss[0]);
                        dp.mUpLimitRefFuncode = ss[1].trim();
                        dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_MAXREFVAL;
                    } catch(NumberFormatException ex){
                        dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_VAL;
                        Log.e(TAG, "====== parse val error: value string is  " + ss[0]);
                    }
                } else {
                    Log.e(TAG, "========substring not 2");
                    //assume it is value!
                    dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_VAL;
                }
            } catch (Exception e) {
                Log.e(TAG, "====== parse max exeception " + e.toString());
                dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_VAL;
            }
        } else if(lmtdef.contains("min")) {
            try {
                String[] ss = lmtdef.substring(lmtdef.indexOf("(") + 1, lmtdef.indexOf(")")).split(",");
                if(ss.length == 2) {
                    try {
                        dp.mUpLimitVal = Long.parseLong(ss[0]);
                        dp.mUpLimitRefFuncode = ss[1].trim();
                        dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_MINREFVAL;
                    } catch(NumberFormatException ex) {
                        dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_VAL;
                        Log.e(TAG, "====== parse val error: value string is  " + ss[0]);
                    }
                } else {
                    dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_VAL;
                    Log.e(TAG, "====== substring not 2, is " + ss.length);
                }
            } catch (Exception e) {
                Log.e(TAG, "====== parse min exeception " + e.toString());
                dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_VAL;
            }
        } else {
            // Neither function form: a number is a constant limit, and anything else is taken as
            // the funcode of the parameter whose value is the limit.
            try {
                dp.mUpLimitVal = Long.parseLong(lmtdef);
                dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_VAL;
            } catch(NumberFormatException ex) {
                dp.mUpLimitRefFuncode = lmtdef;
                dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_REF;
            }
        }
    }

    /**
     * Same rules as parseUplimitDef, applied to the lower limit fields and flags.
     */
    private void parseDownlimitDef(DeviceParam dp, String lmtdef) {
        if(lmtdef.contains("max")) {
            try {
                String[] ss = lmtdef.substring(lmtdef.indexOf("(") + 1, lmtdef.indexOf(")")).split(",");
                if(ss.length == 2) {
                    try {
                        dp.mDownLimitVal = Long.parseLong(ss[0]);
                        dp.mDownLimitRefFuncode = ss[1].trim();
                        dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_MAXREFVAL;
                    } catch(NumberFormatException ex){
                        dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_VAL;
                        Log.e(TAG, "====== parse val error: value string is  " + ss[0]);
                    }
                } else {
                    Log.e(TAG, "========substring not 2");
                    //assume it is value!
                    dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_VAL;
                }
            } catch (Exception e) {
                Log.e(TAG, "====== parse max exeception " + e.toString());
                dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_VAL;
            }
        }   else if(lmtdef.contains("min")) {
            try {
                String[] ss = lmtdef.substring(lmtdef.indexOf("(") + 1, lmtdef.indexOf(")")).split(",");
                if(ss.length == 2) {
                    try {
                        dp.mDownLimitVal = Long.parseLong(ss[0]);
                        dp.mDownLimitRefFuncode = ss[1].trim();
                        dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_MINREFVAL;
                    } catch(NumberFormatException ex) {
                        dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_VAL;
                        Log.e(TAG, "====== parse val error: value string is  " + ss[0]);
                    }
                } else {
                    dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_VAL;
                    Log.e(TAG, "====== substring not 2, is " + ss.length);
                }
            } catch (Exception e) {
                Log.e(TAG, "====== parse min exeception " + e.toString());
                dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_VAL;
            }
        } else {
            try {
                dp.mDownLimitVal = Long.parseLong(lmtdef);
                dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_VAL;
            } catch(NumberFormatException ex) {
                dp.mDownLimitRefFuncode = lmtdef;
                dp.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_REF;
            }
        }
    }

    /**
     * Flag names must match exactly; there is no trimming, so " mon" with a leading space is
     * logged as unknown and sets nothing.
     */
    private void parseFlags(DeviceParam dp, String strdef) {
        String ss[] = strdef.split(",");
        for(int i = 0; i < ss.length; i++) {
            if(ss[i].equals("nodownload")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_NODOWNLOAD;
            } else if(ss[i].equals("nomodify")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_NOMODINRUN;
            } else if(ss[i].equals("readonly")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_READONLY;
            } else if(ss[i].equals("hex")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_HEX;
            } else if(ss[i].equals("scaled")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_SCALED;
            } else if(ss[i].equals("menumt")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_MENUMT;
            } else if(ss[i].equals("menudb")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_MENUDB;
            } else if(ss[i].equals("reserved")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_RESERVED;
            } else if(ss[i].equals("ctrlcmd")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_CMDCTL;
            } else if(ss[i].equals("autorefresh")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_AUTOREFRESH;
            } else if(ss[i].equals("mon")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_MON;
            } else if(ss[i].equals("digit")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_DIGIT;
            } else if(ss[i].equals("hide")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_HIDE;
            }  else if(ss[i].equals("runstate")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_RUNSTATE;
            } else if(ss[i].equals("mem")) {
                dp.mFlags |= DeviceParam.PARAM_FLAG_MEM;
            }else {
                Log.e(TAG, " Unknow flag: " + ss[i]);
            }
        }
    }

    /**
     * Interprets the typedef text by parameter type: an enum keeps it as its value-name key, bit
     * fields and part types parse comma-separated entries, and int and layer-string types ignore
     * it. A non-numeric offset throws NumberFormatException out to the profile loader.
     */
    private void parseValDef(DeviceParam dp, String strdef) {
        if (dp.mType == DeviceParam.PARAM_TYPE_INT) {
            Log.e(TAG, "int type no need for define: " + strdef);
        } else if (dp.mType == DeviceParam.PARAM_TYPE_LAYSTR) {
            Log.e(TAG, "layer string type no need for define: " + strdef);
        } else if (dp.mType == DeviceParam.PARAM_TYPE_ENUM) {
            dp.mValnameKey = strdef.trim();
        } else if (dp.mType == DeviceParam.PARAM_TYPE_BITFIELDS) {
            // "0:run,3:door" gives bits at offsets 0 and 3 with value-name keys "run" and "door";
            // a bare "5" gives a bit with no key. Any earlier list is replaced.
            dp.mBits = new ArrayList<>();
            String bitdef[] = strdef.split(",");
            for (int i = 0; i < bitdef.length; i++) {
                String[] ss = bitdef[i].split(":");
                ParamBitField bit = new ParamBitField();
                bit.mOffset = Integer.parseInt(ss[0]);
                if (ss.length > 1)
                    bit.mValnameKey = ss[1].trim();
                dp.mBits.add(bit);
            }
            if (dp.mBits.size() < 1) {
                Log.e("SworDevice", "=====no bit defined for bitfields: " + strdef);
            }
        } else if (dp.mType == DeviceParam.PARAM_TYPE_HEXPARTS) {
            // Each entry is "start-end" or a single position: "0-3:mode,4" gives a part spanning
            // 0..3 with key "mode" and a part starting and ending at 4.
            dp.mParts = new ArrayList<>();
            String partdef[] = strdef.split(",");
            for (int i = 0; i < partdef.length; i++) {
                ParamPart part = new ParamPart();
                String[] ss = partdef[i].split(":");
                if (ss[0].contains("-")) {
                    String[] pos = ss[0].split("-");
                    part.mStart = Integer.parseInt(pos[0]);
                    part.mEnd = Integer.parseInt(pos[1]);
                } else {
                    part.mStart = Integer.parseInt(ss[0]);
                    part.mEnd = part.mStart;
                }
                if (ss.length > 1)
                    part.mValnameKey = ss[1].trim();
                dp.mParts.add(part);
            }
            if (dp.mParts.size() < 1) {
                Log.e("SworDevice", "=====no part defined for hexparts: " + strdef);
            }
        } else if (dp.mType == DeviceParam.PARAM_TYPE_DECPARTS) {
            dp.mParts = new ArrayList<>();
            String partdef[] = strdef.split(",");
            for (int i = 0; i < partdef.length; i++) {
                ParamPart part = new ParamPart();
                String[] ss = partdef[i].split(":");
                if (ss[0].contains("-")) {
                    String[] pos = ss[0].split("-");
                    part.mStart = Integer.parseInt(pos[0]);
                    part.mEnd = Integer.parseInt(pos[1]);
                } else {
                    part.mStart = Integer.parseInt(ss[0]);
                    part.mEnd = part.mStart;
                }
                if (ss.length > 1)
                    part.mValnameKey = ss[1].trim();
                dp.mParts.add(part);
            }
            if (dp.mParts.size() < 1) {
                Log.e("SworDevice", "=====no part defined for hexparts: " + strdef);
            }
        }
    }

    /**
     * Streams the bundled profile for the device type and builds mDeviceParams and mParamGroups.
     * Tags such as group and index appear both inside params and inside groups, so the inParams
     * and inGroups flags decide which object the text goes to.
     */
    private void loadParamsFromXmlNew() throws Exception {
        InputStream in;
        if(mDevType == DT_ELEVATOR)
            in = mCtx.getAssets().open("e9profile.xml");
        else
            in = mCtx.getAssets().open("escalator/e7profile.xml");
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(in, "UTF-8");
        int event = pullParser.getEventType();
        boolean inParams = false;
        boolean inGroups = false;
        DeviceParam curParam = null;
        ParamGroup curParamGroup = null;
        mTotalParamNum = 0;

        // nextText leaves the parser on the element's end tag, and the following next() steps past
        // it, so end tags of elements read with nextText never reach the END_TAG case.
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    Log.e(TAG, "start documents!");
                    break;
                case XmlPullParser.START_TAG:
                    if ("params".equals(pullParser.getName())) {
                        inParams = true;
                        mDeviceParams = new ArrayList<>();
                    } else if ("groups".equals(pullParser.getName())) {
                        inGroups = true;
                        mParamGroups = new ArrayList<>();
                    } else if ("param".equals(pullParser.getName())) {
                        curParam = new DeviceParam();
                        curParam.mScale = 1;
                        curParam.mFlags |= DeviceParam.PARAM_FLAG_NODEFAULT;
                    } else if ("funcode".equals(pullParser.getName())) {
                        curParam.mFuncode = pullParser.nextText();
                    } else if ("group".equals(pullParser.getName())) {
                        if (inParams)
                            curParam.mGroup = Integer.valueOf(pullParser.nextText());
                        if (inGroups) {
                            curParamGroup = new ParamGroup();
                            curParamGroup.mStartIndex = -1;
                        }
                    } else if ("index".equals(pullParser.getName())) {
                        if (inParams)
                            curParam.mIndex = Integer.valueOf(pullParser.nextText());
                        if (inGroups)
                            curParamGroup.mIndex = Integer.valueOf(pullParser.nextText());
                    } else if ("type".equals(pullParser.getName())) {
                        if (inParams) {
                            String strType = pullParser.nextText();
                            if ("int".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_INT;
                            else if ("enum".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_ENUM;
                            else if ("decparts".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_DECPARTS;
                            else if ("hexparts".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_HEXPARTS;
                            else if ("layerstr".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_LAYSTR;
                            else if ("bits".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_BITFIELDS;
                            else {
                                Log.e(TAG, "=======unknown parameter type " + strType + " assume int");
                                curParam.mType = DeviceParam.PARAM_TYPE_INT;
                            }
                        }
                    } else if ("len".equals(pullParser.getName())) {
                        if (inParams)
                            curParam.mValLen = Integer.valueOf(pullParser.nextText());
                    } else if ("downlimit".equals(pullParser.getName())) {
                        String strlmtdef = pullParser.nextText();
                        parseDownlimitDef(curParam, strlmtdef);
                    } else if ("uplimit".equals(pullParser.getName())) {
                        String strlmtdef = pullParser.nextText();
                        parseUplimitDef(curParam, strlmtdef);
                    } else if ("default".equals(pullParser.getName())) {
                        curParam.mDefault = Long.valueOf(pullParser.nextText());
                        curParam.mFlags &= ~DeviceParam.PARAM_FLAG_NODEFAULT;
                    } else if ("scale".equals(pullParser.getName())) {
                        curParam.mScale = Integer.valueOf(pullParser.nextText());
                        curParam.mFlags |= DeviceParam.PARAM_FLAG_SCALED;
                    } else if ("offset".equals(pullParser.getName())) {
                        curParam.mOffset = Long.valueOf(pullParser.nextText());
                    } else if ("unit".equals(pullParser.getName())) {
                        curParam.mUnitKey = pullParser.nextText();
                    } else if ("resetby".equals(pullParser.getName())) {
                        curParam.mResetByFuncode = pullParser.nextText();
                    } else if ("flags".equals(pullParser.getName())) {
                        String flagdef = pullParser.nextText();
                        parseFlags(curParam, flagdef);
                    } else if ("typedef".equals(pullParser.getName())) {
                        String strDef = pullParser.nextText();
                        parseValDef(curParam, strDef);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("params".equals(pullParser.getName())) {
                        inParams = false;
                    } else if ("groups".equals(pullParser.getName())) {
                        inGroups = false;
                    } else if ("param".equals(pullParser.getName())) {
                        mDeviceParams.add(curParam);
                    } else if ("group".equals(pullParser.getName())) {
                        if (inGroups) {
                            mParamGroups.add(curParamGroup);
                        }
                    } else if ("uplimit".equals(pullParser.getName())) {

                    } else if ("downlimit".equals(pullParser.getName())) {

                    } else if ("flags".equals(pullParser.getName())) {

                    }
                    break;
                default:
                    break;
            }
            event = pullParser.next();
        }
    }

    /**
     * Reads the older profile layout, where limits are nested val/ref/type elements, flags are
     * separate flag elements and bits are nested bit elements; it fills the same lists as
     * loadParamsFromXmlNew.
     */
    private void loadParamsFromXml() throws Exception {
        InputStream in = mCtx.getAssets().open("deviceprofile.xml");
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(in, "UTF-8");
        int event = pullParser.getEventType();
        boolean inParams = false;
        boolean inGroups = false;
        boolean inDownLimit = false;
        boolean inUpLimit = false;
        boolean inBits = false;
        ParamBitField curBit = null;
        DeviceParam curParam = null;
        ParamGroup curParamGroup = null;
        mTotalParamNum = 0;

        while(event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    Log.e(TAG, "start documents!");
                    break;
                case XmlPullParser.START_TAG:
                    if("params".equals(pullParser.getName())){
                        inParams = true;
                        mDeviceParams = new ArrayList<>();
                    } else if("bits".equals(pullParser.getName())) {
                        inBits = true;
                        curParam.mBits = new ArrayList<>();
                    } else if("groups".equals(pullParser.getName())) {
                        inGroups = true;
                        mParamGroups = new ArrayList<>();
                    } else if("param".equals(pullParser.getName())) {
                        curParam = new DeviceParam();
                        curParam.mFlags |= DeviceParam.PARAM_FLAG_NODEFAULT;
                        curParam.mScale = 1;
                    } else if("funcode".equals(pullParser.getName())) {
                        curParam.mFuncode = pullParser.nextText();
                    } else if("vnamekey".equals(pullParser.getName())) {
                        if(inBits) {
                            if (curBit != null)
                                curBit.mValnameKey = pullParser.nextText();
                        } else {
                            curParam.mValnameKey = pullParser.nextText();
                        }
                    } else if("group".equals(pullParser.getName())) {
                        if(inParams)
                            curParam.mGroup = Integer.valueOf(pullParser.nextText());
                        if(inGroups) {
                            curParamGroup = new ParamGroup();
                            curParamGroup.mStartIndex = -1;
                        }
                    } else if("bit".equals(pullParser.getName())) {
                        curBit = new ParamBitField();
                    } else if("index".equals(pullParser.getName())) {
                        if(inParams)
                            curParam.mIndex = Integer.valueOf(pullParser.nextText());
                        if(inGroups)
                            curParamGroup.mIndex = Integer.valueOf(pullParser.nextText());
                    } else if("type".equals(pullParser.getName())) {
                        if (inParams) {
                            String strType = pullParser.nextText();
                            if ("int".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_INT;
                            else if ("enum".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_ENUM;
                            else if ("decparts".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_DECPARTS;
                            else if ("laystr".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_LAYSTR;
                            else if ("bitfields".equals(strType))
                                curParam.mType = DeviceParam.PARAM_TYPE_BITFIELDS;
                            else if ("val".equals(strType)) {
                                if(inDownLimit) curParam.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_VAL;
                                if(inUpLimit) curParam.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_VAL;
                            } else if ("ref".equals(strType)) {
                                if (inDownLimit) curParam.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_REF;
                                if (inUpLimit) curParam.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_REF;
                            } else if ("min".equals(strType)) {
                                if (inDownLimit) curParam.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_MINREFVAL;
                                if (inUpLimit) curParam.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_MINREFVAL;
                            } else if ("max".equals(strType)) {
                                if (inDownLimit) curParam.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_DOWN_MAXREFVAL;
                                if (inUpLimit) curParam.mLimitFlag |= DeviceParam.PARAM_LMTFLAG_UP_MAXREFVAL;
                            }
                        }
                    } else if("len".equals(pullParser.getName())) {
                        if(inParams)
                            curParam.mValLen = Integer.valueOf(pullParser.nextText());
                    } else if("downlimit".equals(pullParser.getName())) {
                        inDownLimit = true;
                    } else if("uplimit".equals(pullParser.getName())){
                        inUpLimit = true;
                    } else if("val".equals(pullParser.getName())) {
                        if(inDownLimit) curParam.mDownLimitVal = Long.valueOf(pullParser.nextText());
                        if(inUpLimit) curParam.mUpLimitVal = Long.valueOf(pullParser.nextText());
                    } else if("ref".equals(pullParser.getName())) {
                        if(inDownLimit) curParam.mDownLimitRefFuncode = pullParser.nextText();
                        if(inUpLimit) curParam.mUpLimitRefFuncode = pullParser.nextText();
                    } else if("default".equals(pullParser.getName())) {
                        curParam.mDefault = Long.valueOf(pullParser.nextText());
                        curParam.mFlags &= ~DeviceParam.PARAM_FLAG_NODEFAULT;
                    } else if("scale".equals(pullParser.getName())) {
                        curParam.mScale = Integer.valueOf(pullParser.nextText());
                        curParam.mFlags |= DeviceParam.PARAM_FLAG_SCALED;
                    } else if("offset".equals(pullParser.getName())) {
                        if(inBits) {
                            if(curBit != null)
                                curBit.mOffset = Integer.valueOf(pullParser.nextText());
                        } else {
                            curParam.mOffset = Long.valueOf(pullParser.nextText());
                        }
                    } else if("unit".equals(pullParser.getName())) {
                        curParam.mUnitKey = pullParser.nextText();
                    }  else if("resetby".equals(pullParser.getName())) {
                        curParam.mResetByFuncode = pullParser.nextText();
                    } else if("flags".equals(pullParser.getName())) {

                    } else if("flag".equals(pullParser.getName())) {
                        String strFlag = pullParser.nextText();
                        if("resetcmd".equals(strFlag)) {
                            curParam.mFlags |= DeviceParam.PARAM_FLAG_CMDCTL;
                        } else if("hex".equals(strFlag)) {
                            curParam.mFlags |= DeviceParam.PARAM_FLAG_HEX;
                        } else if("nodownload".equals(strFlag))  {
                            curParam.mFlags |= DeviceParam.PARAM_FLAG_NODOWNLOAD;
                        } else if("readonly".equals(strFlag))  {
                            curParam.mFlags |= DeviceParam.PARAM_FLAG_READONLY;
                        } else if("reserved".equals(strFlag))  {
                            curParam.mFlags |= DeviceParam.PARAM_FLAG_RESERVED;
                        } else if("mon".equals(strFlag)) {
                            curParam.mFlags |= DeviceParam.PARAM_FLAG_MON;
                        } else if("digit".equals(strFlag)) {
                            curParam.mFlags |= DeviceParam.PARAM_FLAG_DIGIT;
                        } else if("runstate".equals(strFlag)) {
                            curParam.mFlags |= DeviceParam.PARAM_FLAG_RUNSTATE;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if("params".equals(pullParser.getName())){
                        inParams = false;
                    } else if("groups".equals(pullParser.getName())) {
                        inGroups = false;
                    } else if("param".equals(pullParser.getName())) {
                        mDeviceParams.add(curParam);
                    } else if("group".equals(pullParser.getName())) {
                        if(inGroups) {
                            mParamGroups.add(curParamGroup);
                        }
                    } else if("uplimit".equals(pullParser.getName())) {
                        inUpLimit = false;
                    } else if("downlimit".equals(pullParser.getName())) {
                        inDownLimit = false;
                    } else if("flags".equals(pullParser.getName())) {

                    } else if("bits".equals(pullParser.getName())) {
                        inBits = false;
                    } else if("bit".equals(pullParser.getName())) {
                        if(inBits) {
                            if (curParam.mBits != null)
                                curParam.mBits.add(curBit);
                        }
                        curBit = null;
                    }
                    break;
                default:
                    break;
            }
            event = pullParser.next();
        }
    }

    /**
     * Inverse of parseFlags, writing names in a fixed order. When none is set it returns "noflag",
     * which parseFlags reads back as an unknown name and so sets nothing.
     */
    private String genFlagDef(DeviceParam dp) {
        StringBuilder sb = new StringBuilder("");
        boolean haveflag = false;

        if((dp.mFlags&DeviceParam.PARAM_FLAG_NODOWNLOAD) != 0) {
            if(haveflag) sb.append(",");
            sb.append("nodownload");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_NOMODINRUN) != 0) {
            if(haveflag) sb.append(",");
            sb.append("nomodify");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_READONLY) != 0) {
            if(haveflag) sb.append(",");
            sb.append("readonly");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_HEX) != 0) {
            if(haveflag) sb.append(",");
            sb.append("hex");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_MENUMT) != 0) {
            if(haveflag) sb.append(",");
            sb.append("menumt");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_MENUDB) != 0) {
            if(haveflag) sb.append(",");
            sb.append("menudb");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_RESERVED) != 0) {
            if(haveflag) sb.append(",");
            sb.append("reserved");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_CMDCTL) != 0) {
            if(haveflag) sb.append(",");
            sb.append("ctrlcmd");
            haveflag = true;
        }


        if((dp.mFlags&DeviceParam.PARAM_FLAG_AUTOREFRESH) != 0) {
            if(haveflag) sb.append(",");
            sb.append("autorefresh");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_MON) != 0) {
            if(haveflag) sb.append(",");
            sb.append("mon");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_DIGIT) != 0) {
            if(haveflag) sb.append(",");
            sb.append("digit");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_HIDE) != 0) {
            if(haveflag) sb.append(",");
            sb.append("hide");
            haveflag = true;
        }

        if((dp.mFlags&DeviceParam.PARAM_FLAG_RUNSTATE) != 0) {
            if(haveflag) sb.append(",");
            sb.append("runstate");
            haveflag = true;
        }


        if((dp.mFlags&DeviceParam.PARAM_FLAG_MEM) != 0) {
            if(haveflag) sb.append(",");
            sb.append("mem");
            haveflag = true;
        }

        if(!haveflag) sb.append("noflag");

        return sb.toString();
    }

    /**
     * Inverse of parseValDef for saving: the enum key, "offset:key" bits, or "start-end:key"
     * parts; null for int and layer-string types or a missing list.
     */
    private String genValDef(DeviceParam dp) {
        StringBuilder sb = new StringBuilder("");

        if (dp.mType == DeviceParam.PARAM_TYPE_INT) {
        } else if (dp.mType == DeviceParam.PARAM_TYPE_LAYSTR) {
        } else if (dp.mType == DeviceParam.PARAM_TYPE_ENUM) {
            return dp.mValnameKey;
        } else if (dp.mType == DeviceParam.PARAM_TYPE_BITFIELDS) {
            List<ParamBitField> bits = dp.getBitFields();
            if(bits != null) {
                boolean first = true;
                for(ParamBitField bit : bits) {
                    if(first) first = false;
                    else sb.append(",");
                    sb.append(bit.mOffset);
                    if(bit.mValnameKey != null) {
                        sb.append(":");
                        sb.append(bit.mValnameKey);
                    }
                }
                return sb.toString();
            }
        } else if (dp.mType == DeviceParam.PARAM_TYPE_HEXPARTS || dp.mType == DeviceParam.PARAM_TYPE_DECPARTS) {
            List<ParamPart> parts = dp.mParts;
            if(parts != null) {
                boolean first = true;
                for(ParamPart part : parts) {
                    if(first) first = false;
                    else sb.append(",");
                    sb.append(part.mStart);
                    sb.append("-");
                    sb.append(part.mEnd);
                    if(part.mValnameKey != null) {
                        sb.append(":");
                        sb.append(part.mValnameKey);
                    }
                }
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * Writes the loaded table to a file in the app's external files directory in the layout
     * loadParamsFromXmlNew reads, so the output can serve as a profile.
     */
    private void saveParamsToXml() throws Exception {
        String ln = "\n";
        File xmlFile = new File(mCtx.getExternalFilesDir(null), "e9deviceprofile.xml");
        FileOutputStream out = new FileOutputStream(xmlFile);
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8", true);
        // The serializer buffers its output, so it is flushed before each raw newline; otherwise
        // the newline bytes would land ahead of the tags they follow.
        serializer.flush();
        out.write(ln.getBytes("utf-8"));
        serializer.startTag(null, "profile");
        serializer.flush();
        out.write(ln.getBytes("utf-8"));
        serializer.startTag(null, "params");
        serializer.flush();
        out.write(ln.getBytes("utf-8"));
        for (int i = 0; i < mTotalParamNum; i++) {
            serializer.startTag(null, "param");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
            serializer.startTag(null, "funcode");
            serializer.text(mParams[i].mFuncode);
            serializer.endTag(null, "funcode");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
            serializer.startTag(null, "group");
            serializer.text(Integer.toString(mParams[i].mGroup));
            serializer.endTag(null, "group");
            serializer.startTag(null, "index");
            serializer.text(Integer.toString(mParams[i].mIndex));
            serializer.endTag(null, "index");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
            serializer.startTag(null, "type");
            if(mParams[i].mType == DeviceParam.PARAM_TYPE_INT) {
                serializer.text("int");
            } else if (mParams[i].mType == DeviceParam.PARAM_TYPE_ENUM) {
                serializer.text("enum");
            } else if (mParams[i].mType == DeviceParam.PARAM_TYPE_DECPARTS) {
                serializer.text("decparts");
            } else if(mParams[i].mType == DeviceParam.PARAM_TYPE_HEXPARTS) {
                serializer.text("hexparts");
            } else if(mParams[i].mType == DeviceParam.PARAM_TYPE_BITFIELDS) {
                serializer.text("bits");
            } else if(mParams[i].mType == DeviceParam.PARAM_TYPE_LAYSTR) {
                serializer.text("layerstr");
            } else {
                serializer.text("int");
            }
            serializer.endTag(null, "type");
            serializer.startTag(null, "len");
            serializer.text(Integer.toString(mParams[i].mValLen));
            serializer.endTag(null, "len");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
            String strdef = genValDef(mParams[i]);
            if(strdef != null) {
                serializer.startTag(null, "typedef");
                serializer.text(strdef);
                serializer.endTag(null, "typedef");
                serializer.flush();
                out.write(ln.getBytes("utf-8"));
            }
            // A limit is written in the first form whose flag is set, checked as value, reference,
            // min, then max; with no flag the plain number is written.
            serializer.startTag(null, "downlimit");
            if ((mParams[i].mLimitFlag&DeviceParam.PARAM_LMTFLAG_DOWN_VAL) != 0) {
                serializer.text(String.format("%d", mParams[i].mDownLimitVal));
            } else if ((mParams[i].mLimitFlag&DeviceParam.PARAM_LMTFLAG_DOWN_REF) != 0) {
                serializer.text(mParams[i].mDownLimitRefFuncode);
            } else if ((mParams[i].mLimitFlag&DeviceParam.PARAM_LMTFLAG_DOWN_MINREFVAL) != 0) {
                serializer.text(String.format("min(%d,%s)",mParams[i].mDownLimitVal, mParams[i].mDownLimitRefFuncode));
            } else if ((mParams[i].mLimitFlag&DeviceParam.PARAM_LMTFLAG_DOWN_MAXREFVAL) != 0) {
                serializer.text(String.format("max(%d,%s)",mParams[i].mDownLimitVal, mParams[i].mDownLimitRefFuncode));
            } else {
                serializer.text(String.format("%d", mParams[i].mDownLimitVal));
            }
            serializer.endTag(null, "downlimit");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
            serializer.startTag(null, "uplimit");
            if ((mParams[i].mLimitFlag&DeviceParam.PARAM_LMTFLAG_UP_VAL) != 0) {
                serializer.text(String.format("%d", mParams[i].mUpLimitVal));
            } else if ((mParams[i].mLimitFlag&DeviceParam.PARAM_LMTFLAG_UP_REF) != 0) {
                serializer.text(mParams[i].mUpLimitRefFuncode);
            } else if ((mParams[i].mLimitFlag&DeviceParam.PARAM_LMTFLAG_UP_MINREFVAL) != 0) {
                serializer.text(String.format("min(%d,%s)",mParams[i].mUpLimitVal, mParams[i].mUpLimitRefFuncode));
            } else if ((mParams[i].mLimitFlag&DeviceParam.PARAM_LMTFLAG_UP_MAXREFVAL) != 0) {
                serializer.text(String.format("max(%d,%s)",mParams[i].mUpLimitVal, mParams[i].mUpLimitRefFuncode));
            } else {
                serializer.text(String.format("%d", mParams[i].mUpLimitVal));
            }
            serializer.endTag(null, "uplimit");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
            // Default is written only when a default was set, and scale only when scaled, matching
            // how the loader sets those flags.
            if ((mParams[i].mFlags&DeviceParam.PARAM_FLAG_NODEFAULT) == 0) {
                serializer.startTag(null, "default");
                serializer.text(Long.toString(mParams[i].mDefault));
                serializer.endTag(null, "default");
                serializer.flush();
                out.write(ln.getBytes("utf-8"));
            }
            if ((mParams[i].mFlags&DeviceParam.PARAM_FLAG_SCALED) != 0) {
                serializer.startTag(null, "scale");
                serializer.text(Integer.toString(mParams[i].mScale));
                serializer.endTag(null, "scale");
                serializer.flush();
                out.write(ln.getBytes("utf-8"));
            }
            serializer.startTag(null, "offset");
            serializer.text(Long.toString(mParams[i].mOffset));
            serializer.endTag(null, "offset");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
            if((mParams[i].mResetByFuncode != null)) {
                serializer.startTag(null, "resetby");
                serializer.text(mParams[i].mResetByFuncode);
                serializer.endTag(null, "resetby");
                serializer.flush();
                out.write(ln.getBytes("utf-8"));
            }
            if((mParams[i].mUnitKey != null)) {
                serializer.startTag(null, "unit");
                serializer.text(mParams[i].mUnitKey);
                serializer.endTag(null, "unit");
                serializer.flush();
                out.write(ln.getBytes("utf-8"));
            }
            serializer.startTag(null, "flags");
            strdef = genFlagDef(mParams[i]);
            serializer.text(strdef);
            serializer.endTag(null, "flags");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
            serializer.endTag(null, "param");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
        }
        serializer.endTag(null, "params");
        serializer.flush();
        out.write(ln.getBytes("utf-8"));
        serializer.startTag(null, "groups");
        serializer.flush();
        out.write(ln.getBytes("utf-8"));
        // Only group indices are saved; names come from the names file when loading.
        for (ParamGroup group : mParamGroups) {
            serializer.startTag(null, "group");
            serializer.startTag(null, "index");
            serializer.text(Integer.toString(group.mIndex));
            serializer.endTag(null, "index");
            serializer.endTag(null, "group");
            serializer.flush();
            out.write(ln.getBytes("utf-8"));
        }
        serializer.endTag(null, "groups");
        serializer.flush();
        out.write(ln.getBytes("utf-8"));
        serializer.endTag(null, "profile");
        serializer.flush();
        out.write(ln.getBytes("utf-8"));
        serializer.endDocument();
        out.flush();
        out.close();
    }

    public DeviceParam[] getParams() {return mParams;}

    /**
     * Reloads display names for the current language and applies them to parameters, bits, enum
     * value maps, units and groups, then refreshes the monitor-variable names. Missing names are
     * logged and the old value is kept.
     */
    public void initNames() {

        clearNames();
        loadNames();

        // Also stops at the first empty slot in mParams, so it is safe to call on a partly filled
        // table.
        for(int i = 0; i < mTotalParamNum && mParams[i] != null; i++) {
            String name = mParamNames.get(mParams[i].mFuncode);
            if(name != null) mParams[i].mName = name;
            else Log.e(TAG, "not found name for param " + mParams[i].mFuncode);

            if (mParams[i].mType == DeviceParam.PARAM_TYPE_BITFIELDS) {
                List<ParamBitField> bits = mParams[i].getBitFields();
                if(bits == null) {
                    Log.e(TAG, "bits not defined for param " + mParams[i].mFuncode);
                } else {
                    for (ParamBitField bit : bits) {
                        // Bit names share mParamNames under keys like "F01.02.bit.3" for offset 3.
                        String key = mParams[i].mFuncode + ".bit." + Integer.toString(bit.mOffset);
                        String name1 = mParamNames.get(key);
                        if (name1 != null)
                            bit.mName = name1;
                        else
                            Log.e(TAG, "name not found for " + mParams[i].mFuncode + " bit " + bit.mOffset);
                    }
                }
            }  else if (mParams[i].mType == DeviceParam.PARAM_TYPE_ENUM) {
                // An enum parameter gets the shared value map for its key, not a copy, so all
                // parameters using the same key see the same names.
                if (mParams[i].mValnameKey != null) {
                    mParams[i].mValNames = mEnumValNames.get(mParams[i].mValnameKey);
                    if (mParams[i].mValNames == null)
                        Log.e(TAG, "enum val map not found for enum param " + mParams[i].mFuncode);
                } else
                    Log.e(TAG, "valname key not defined for enum param " + mParams[i].mFuncode);
            }


            if(mParams[i].mUnitKey != null) {
                mParams[i].mUnit = mUnitNames.get(mParams[i].mUnitKey);
                if(mParams[i].mUnit == null)
                    Log.e(TAG, "unit name not found for param " + mParams[i].mFuncode + " key " + mParams[i].mUnitKey);
            }
        }

        if(mParamGroups != null) {
            for (ParamGroup group : mParamGroups) {
                try {
                    group.mName = mGroupNames.get(Integer.toString(group.mIndex));
                    if (group.mName == null)
                        Log.e(TAG, "not found name for group " + group.mIndex);
                } catch(Exception ex) {
                    Log.e(TAG, "===========exception for group " + Integer.toString(group.mIndex));
                }
            }
        }

        resetMonVarNames();
    }

    /**
     * Empties every definition-derived table before a reload; the record list is cleared because
     * initMonitVars appends to it.
     */
    private void clearParams() {
        for(int i = 0; i < MAX_PARAMS; i++)
            mParams[i] = null;
        if(mDeviceParams != null)
            mDeviceParams.clear();
        mTotalParamNum = 0;
        if(mParamGroups != null)
            mParamGroups.clear();
        if(mParamMap != null)
            mParamMap.clear();
        if(mRunrecParams != null)
            mRunrecParams.clear();
        mAnalogValCnt = 0;
        mDigitValCnt = 0;
    }

    /**
     * Loads the profile, gives each parameter its global index and funcode mapping, counts
     * parameters per group, applies names and builds the monitor tables. A profile exception is
     * only logged and processing continues with whatever was parsed.
     */
    private void loadParams() {
        try {
            loadParamsFromXmlNew();
        } catch(Exception ex) {
            Log.e(TAG, "============failed load params from asserts!");
            ex.printStackTrace();
        }

        mTotalParamNum = 0;
        for(DeviceParam param : mDeviceParams) {
            mParamMap.put(param.mFuncode, param);

            param.mGlobalIndex = mTotalParamNum;
            mParams[mTotalParamNum] = param;

            // A group's mStartIndex is the global index of its first parameter and mParamNum
            // counts all of them: a group whose members sit at 10, 11 and 12 gets start 10 and
            // count 3.
            int grp = param.mGroup;
            boolean found = false;
            for (ParamGroup group : mParamGroups) {
                if (grp == group.mIndex) {
                    if (group.mStartIndex < 0)
                        group.mStartIndex = mTotalParamNum;
                    group.mParamNum++;
                    found = true;
                    break;
                }
            }
            if (!found) {
                Log.e(TAG, "=======paramter " + param.mFuncode + " not in any group, it's group id is " + param.mGroup);
            }

            mTotalParamNum++;
            // The check follows the increment, so the loop stops once MAX_PARAMS slots are filled.
            if (mTotalParamNum >= MAX_PARAMS) {
                Log.e(TAG, "too much params " + mDeviceParams.size());
                break;
            }
        }

        initNames();

        for(ParamGroup group : mParamGroups) {
            if(group.mName == null)
                Log.e(TAG, "Group " + group.mIndex + " has no name!");
            if(group.mStartIndex < 0)
                Log.e(TAG, "Group " + group.mIndex + " has invalid start parameter index " + group.mStartIndex);
            if(group.mParamNum <= 0)
                Log.e(TAG, "Group " + group.mIndex + " has no paramters!");
        }

        // Runs after initNames because the variable tables copy each parameter's mName at build
        // time.
        initMonitVars();
    }

    /**
     * Runs once: later calls see mTerm already set and do nothing. The request thread stops at its
     * next message, and the link is closed.
     */
    public void terminate() {
        Log.e(TAG, "=============device terminate start");
        if(!mTerm) {
            mTerm = true;
            Log.e(TAG, "===============terminate request handler!");
            mRequestHandler.terminate();
            Log.e(TAG, "===============terminate receiver!");
            connection.disconnect();
            Log.e(TAG, "=============device terminate end");
        }
    }

    /**
     * Broadcasts the new and previous state only on a real change; mState is updated before the
     * broadcast so receivers that query getState see the new value.
     */
    private void setState(int state) {
        if(mState != state) {
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.devstatechange");
            intent.putExtra("state", state);
            intent.putExtra("prestate", mState);
            mState = state;
            mCtx.sendBroadcast(intent);
        }
    }

    /**
     * Only the connected states 2, 3 and 4 ask the connection; every other state reports not
     * connected regardless of the socket.
     */
    public boolean isConnected() {
        switch (mState) {
            case 2:
            case 3:
            case 4:
                return connection.isConnected();
        }
        return false;
    }

    public int getFaultReason() {return mFaultReason;}

    /**
     * Opens the link and reports whether it is up afterwards; the argument is not used here.
     */
    public boolean doConnect(int to) {
        connection.connect();
        return connection.isConnected();
    }

    /**
     * Broadcasts one fault record, then marks a fixed block of consecutive parameters, starting at
     * a known funcode, for re-reading.
     */
    private void reportFault(FaultReportParams param) {
        Intent intent = new Intent();
        intent.setAction("com.selvatia.idms.action.faultreport");

        intent.putExtra("LEVEL", param.mLevel);
        intent.putExtra("CODE", param.mCode);
        intent.putExtra("SUBCODE", param.mSubcode);
        intent.putExtra("VOLT", param.mVolt);
        intent.putExtra("CURRENT", param.mCurrent);
        intent.putExtra("FREQ", param.mFreq);
        intent.putExtra("STATE", param.mState);
        intent.putExtra("IOSTATE", param.mIOState);
        intent.putExtra("YEAR", param.mYear);
        // Date and time come packed as two decimal digits each: mMonDay 1225 gives month 12, day
        // 25, and mHourMin 930 gives hour 9, minute 30.
        intent.putExtra("MON", param.mMonDay/100);
        intent.putExtra("DAY", param.mMonDay%100);
        intent.putExtra("HOUR", param.mHourMin/100);
        intent.putExtra("MIN", param.mHourMin%100);
        mCtx.sendBroadcast(intent);

        DeviceParam dp;
        int loadnum;
        if(mDevType == DT_ELEVATOR) {
            dp = findParam("n.001");
            loadnum = 48;
        } else {
            dp = findParam("F90.00");
            loadnum = 41;
        }
        // The reload cursor only moves back, so the block starting at dp.mGlobalIndex is reached
        // even if a reload pass is already further on.
        if(dp != null) {
            for(int i = 0; i < loadnum; i++) {
                int idx = dp.mGlobalIndex+i;
                mParams[idx].mFlags |= DeviceParam.PARAM_FLAG_RELOAD;
            }
            if(mCurReloadParamIdx > dp.mGlobalIndex)
                mCurReloadParamIdx = dp.mGlobalIndex;
            mRequestHandler.sendEmptyMessage(MSG_RELOADPARAM);
        }
    }

    /**
     * Turns device-initiated fault and trigger frames into broadcasts; other command codes are
     * ignored.
     */
    private void handleUnsolicitedFrame(DeviceFrame fr) {
        switch(fr.mCmd) {
            case 9:
                reportFault((FaultReportParams)fr.mParam);
                break;
            case 18: {
                Intent intent = new Intent();
                intent.putExtra("TRIG", ((TrigParams)fr.mParam).mTrig);
                intent.setAction("com.selvatia.idms.action.alarmtrig");
                mCtx.sendBroadcast(intent);
                break;
            }
            case 21: {
                Intent intent = new Intent();
                intent.setAction("com.selvatia.idms.action.bytrig");
                intent.putExtra("TRIG", ((TrigParams)fr.mParam).mTrig);
                mCtx.sendBroadcast(intent);
                break;
            }
        }
    }

    /**
     * Sends one frame and waits for the matching reply. It returns 0 with the reply in mRxFrame, 1
     * when the device is reset or the link cannot be restored, or 2 when no reply arrives.
     */
    public int sendAndWaitResponse(DeviceFrame fr) {
        int trycnt = 3;
        long sleepTime;

        if(mState == 0) {
            Log.e(TAG, "=======sendAndWaitResponse, device is in initialized state!");
            return 1;
        }

        if(!connection.isConnected() && !mAutoReconnect)
            return 1;

        // Up to three connect attempts with a shutdown between failures; success sets state 4, and
        // three failures set fault reason 0 and state 5.
        while (!connection.isConnected()) {
            Log.e(TAG, "==============link down, do reconnect==========");
            connection.connect();
            if (connection.isConnected()) {
                Log.e(TAG, "==============link restore ==========");
                setState(4);
                break;
            }

            trycnt--;
            if (trycnt <= 0) {
                mFaultReason = 0;
                setState(5);
                Log.e(TAG, "=======sendAndWaitResponse, restore link failed");
                return 1;
            }
            connection.shutdown();
        }

        // Waits 5 ms before every send. After a timeout the wait runs until mLockTillTime, kept
        // between 5 and 100 ms: a timeout at T sets T+100, so a send at T+30 sleeps 70 ms.
        try {
            //default 5ms sleep must
            sleepTime = 5;
            if(mLockSend) {
                mLockSend = false;
                sleepTime = mLockTillTime - System.currentTimeMillis();
                if(sleepTime < 0) sleepTime = 5;
                if(sleepTime > 100) sleepTime = 100;
                Log.e(TAG, "==================lockSend, sleepTime = " + sleepTime);
            }
            Thread.sleep(sleepTime);
        } catch (InterruptedException ex) {}

        // The collector filters on this frame's command code and is created before sending so it
        // already exists when the reply arrives.
        FrameCollector collector = connection.createFrameCollector(new FrameCmdCodeFilter(fr.mCmd));
        connection.sendFrame(fr);
        try {
            mRxFrame = collector.nextResult(500);
        } catch(Exception tte) {
            mRxFrame = null;
        }
        collector.cancel();
        // A timeout leaves mRxFrame null and holds off the next send for about 100 ms.
        if (mRxFrame == null) {
            Log.e(TAG, "============no frame received!");
            mLockSend = true;
            mLockTillTime = System.currentTimeMillis() + 100;
            return 2;
        }

        return 0;
    }

    /**
     * Fills and sends the caller's Message when one was supplied; the request is released in every
     * case, so it must not be used after this call.
     */
    private void reply(IdmsRequest ir, Object retObj, int retVal) {
        if(ir.mResult != null) {
            IdmsResponse.forMessage(ir.mResult, retObj, retVal);
            ir.mResult.sendToTarget();
        }
        ir.release();
    }

    public int getRecordStopReason() {
        return mRecordStopReason;
    }

    /**
     * One recording step: reads up to ten selected parameters, stores a row of values, and
     * re-posts itself until stopped, failed or two minutes past the first row. A stop request
     * takes effect here, where the recordstop broadcast is sent.
     */
    private void handleRecordSample() {
        long timeDiff;

        if(mStopRecord) {
            Log.i(TAG, "record stop!");
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.recordstop");
            mCtx.sendBroadcast(intent);
            mRecStopTime = System.currentTimeMillis();
            return;
        }

        long startTime = System.currentTimeMillis();
        DeviceFrame fr = DeviceFrame.obtain();
        if (fr == null) {
            Log.e(TAG, "handleRecordSample, can't get frame, stop record!");
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.recordstop");
            mStopRecord = true;
            mRecStopTime = System.currentTimeMillis();
            mCtx.sendBroadcast(intent);
            mRecordStopReason = 3;
            return;
        }

        int idx;
        ReadReqParams params = new ReadReqParams();
        params.mGroup = new int[10];
        params.mIndex = new int[10];

        // Round-robin from mCurRecPos, wrapping to 0 at the end, until ten are taken or the start
        // is reached again. With 15 params all selected: the first round reads 0..9 (cursor 10),
        // the next reads 10..14 then wraps to 0..4 (cursor 5). An empty list gives cnt 0.
        int cnt = 0;
        idx = mCurRecPos;
        if(idx < 0) idx = 0;
        // walk the selected params round-robin, starting where the previous round stopped
        while(idx < mRunrecParams.size() || (idx = 0) != mCurRecPos) {
            RunrecParam rParam = mRunrecParams.get(idx);
            if (rParam == null || !rParam.mSel) {
                idx++;
                if(idx != mCurRecPos)
                    continue;
                else break;
            }
            params.mGroup[cnt] = rParam.mParam.mGroup;
            params.mIndex[cnt] = rParam.mParam.mIndex;
            cnt++;
            idx++;
            if(cnt >= 10 || idx == mCurRecPos)
                break;
        }
        mCurRecPos = idx;

        params.mNum = cnt;
        params.mSample = 0;
        // Nothing selected ends recording with reason 4.
        if (cnt <= 0) {
            Log.e(TAG, "==============handleRecordSample, no param select!");
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.recordstop");
            mCtx.sendBroadcast(intent);
            mStopRecord = true;
            mRecStopTime = System.currentTimeMillis();
            mRecordStopReason = 4;
            return;
        }

        fr.mCmd = 4;
        fr.mParam = params;
        fr.mDevId = mDevId;
        DeviceFrame.buildFrame(fr);

        int ret = sendAndWaitResponse(fr);
        fr.release();
        // A failed exchange sets reason 2, and an error entry in the reply sets ret 5 and reason
        // 5; either way ret is non-zero and recording stops below.
        if (ret != 0) {
            Log.e(TAG, "handleRecordSample, get response failed, redo!");
            mRecordStopReason = 2;
        } else {
            ReadRespParams resp = (ReadRespParams) mRxFrame.mParam;
            if (resp.mNum != params.mNum) {
                Log.e(TAG, "handlRecordSample, request " + params.mNum + " response " + resp.mNum);
            }

            for (idx = 0; idx < resp.mNum; idx++) {
                if (resp.mError[idx] != 0) {
                    DeviceParam dp = findParam(params.mGroup[idx], params.mIndex[idx]);
                    if (dp != null) {
                        dp.mError = resp.mError[idx];
                    }
                    ret = 5;
                    mRecordStopReason = 5;
                } else {
                    int grp = resp.mGroup[idx];
                    int index = resp.mIndex[idx];
                    DeviceParam dp = findParam(grp, index);
                    if (dp != null) {
                        dp.mValLoad = resp.mDVal[idx];
                        dp.mFlags |= DeviceParam.PARAM_FLAG_LOADED;
                        dp.mValSet = dp.mValLoad;
                    }
                }
            }
        }
        long curTime = System.currentTimeMillis();
        if (ret != 0) {
            mStopRecord = true;
        } else {
            // The two-minute limit (120000 ms) counts from the first stored row; the row at the
            // limit is still stored because the stop flag only takes effect afterwards.
            if(mRecStartTime > 0 && curTime-mRecStartTime >= 2*60*1000) {
                Log.i(TAG, "record more the 2mins, stop record!");
                mStopRecord = true;
                mRecordStopReason = 0;
            }
            // Rows are at least 10 ms apart. Each row stores every selected parameter's current
            // mValLoad, so with more than ten selected some values come from an earlier round.
            if (curTime - mPrevRecTime > 10) {
                if (mRecStartTime <= 0) {
                    mRecStartTime = curTime;
                }
                timeDiff = curTime - mRecStartTime;
                mRecTimes.add(timeDiff);
                for (int i = 0; i < mRunrecParams.size(); i++) {
                    RunrecParam rParam = mRunrecParams.get(i);
                    if (rParam != null && rParam.mSel) {
                        rParam.mRecVals.add(rParam.mParam.mValLoad);
                    }
                }
                mPrevRecTime = curTime;
            }
        }

        if (mStopRecord) {
            Log.i(TAG, "record stopped!");
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.recordstop");
            mCtx.sendBroadcast(intent);
            mRecStopTime = System.currentTimeMillis();
        } else if(mTerm) {
            Log.i(TAG, "Device terminate, stop record and return!");
            return;
        } else {
            // A round slower than 50 ms is followed after 5 ms, a faster one after 50 ms.
            if(curTime-startTime > 50)
                mRequestHandler.sendEmptyMessageDelayed(MSG_RECORDSAMPLE,5);
            else
                mRequestHandler.sendEmptyMessageDelayed(MSG_RECORDSAMPLE,50);
        }
    }

    public int getSampleStopReason() {return mSampleStopReason;}

    /**
     * Reads the next up to ten sample channels, starting at mCurSampleChan, in one frame, storing
     * their values in the parameters. It returns 0 on success or when nothing is left, 6 with no
     * free frame, the send code on failure, or 5 when any entry carries an error.
     */
    private int doReadSample() {
        int idx;
        int cnt;
        int grp;
        int index;
        int ret = 0;

        DeviceFrame fr = DeviceFrame.obtain();
        if (fr == null) {
            Log.e(TAG, "doReadSample, can't get frame, stop sample!");
            mSampleStopReason = 3;
            return 6;
        }

        ReadReqParams params = new ReadReqParams();
        params.mGroup = new int[10];
        params.mIndex = new int[10];

        cnt = 0;
        for(idx = mCurSampleChan; idx < (MAX_ANALOG_CHANS+MAX_DIGIT_CHANS); idx++) {
            int paramIdx = mChanValIndex[idx];
            if(paramIdx < 0 || paramIdx >= mTotalParamNum)
                continue;

            params.mGroup[cnt] = mParams[paramIdx].mGroup;
            params.mIndex[cnt] = mParams[paramIdx].mIndex;
            cnt++;

            // The cursor is moved past the tenth channel before leaving so the next call starts at
            // the following one; a full scan leaves it at 20.
            if(cnt >= 10) {
                idx++;
                break;
            }
        }
        mCurSampleChan = idx;

        params.mNum = cnt;
        params.mSample = 0;
        // No channel found returns 0, and the cursor is at 20, so handleReadSample ends this pass
        // normally.
        if (cnt <= 0) {
            Log.e(TAG, "doReadSample, no channel select!");
            mSampleStopReason = 4;
            fr.release();
            return ret;
        }

        fr.mCmd = 4;
        fr.mParam = params;
        fr.mDevId = mDevId;
        DeviceFrame.buildFrame(fr);

        ret = sendAndWaitResponse(fr);
        fr.release();
        if (ret != 0) {
            Log.e(TAG, "doReadSample, get response failed, redo!");
            mSampleStopReason = 2;
        } else {
            ReadRespParams resp = (ReadRespParams) mRxFrame.mParam;
            if (resp.mNum != params.mNum) {
                Log.e(TAG, "doReadSample, request " + params.mNum + " response " + resp.mNum);
            }

            for (idx = 0; idx < resp.mNum; idx++) {
                if (resp.mError[idx] != 0) {
                    DeviceParam dp = findParam(params.mGroup[idx], params.mIndex[idx]);
                    if (dp != null) {
                        dp.mError = resp.mError[idx];
                    }
                    ret = 5;
                    mSampleStopReason = 5;
                } else {
                    grp = resp.mGroup[idx];
                    index = resp.mIndex[idx];
                    DeviceParam dp = findParam(grp, index);
                    if (dp != null) {
                        dp.mValLoad = resp.mDVal[idx];
                        dp.mFlags |= DeviceParam.PARAM_FLAG_LOADED;
                        dp.mValSet = dp.mValLoad;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * One sampling pass reads all selected channels in batches. If it completes without stop,
     * failure or termination, it broadcasts valchanged and queues the next pass, so sampling
     * continues until stopSample or an error.
     */
    private void handleReadSample() {
        int ret;
        boolean bstop = false;
        int maxSampleChan = (MAX_ANALOG_CHANS+MAX_DIGIT_CHANS);

        mCurSampleChan = 0;
        while (mCurSampleChan < maxSampleChan) {
            ret = doReadSample();
            if (ret != 0) {
                bstop = true;
                break;
            }

            if (mTerm) {
                bstop = true;
                break;
            }

            if (mStopSample) {
                bstop = true;
                break;
            }
        }

        if(!mTerm) {
            if (bstop) {
                Log.e(TAG, "=============stop read sample");
                Intent intent = new Intent();
                intent.setAction("com.selvatia.idms.action.samplestop");
                mCtx.sendBroadcast(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("com.selvatia.idms.action.valchanged");
                mCtx.sendBroadcast(intent);

                mRequestHandler.sendEmptyMessage(MSG_READSAMPLE);
            }
        }
    }

    /**
     * Reads parameters flagged for reload in batches of ten from mCurReloadParamIdx and re-posts
     * itself after every batch, even a failed one. When none remain it resets the cursor and
     * broadcasts paramreloaddone.
     */
    private void handleReloadParam() {
        int idx;
        int cnt;
        int grp;
        int index;
        int ret = 0;

        if(mTerm) {
            return;
        }

        DeviceFrame fr = DeviceFrame.obtain();
        if (fr == null) {
            Log.e(TAG, "handleReloadParam, can't get frame, stop reload at param !" + mCurReloadParamIdx);
            mCurReloadParamIdx = 0;
            return;
        }

        ReadReqParams params = new ReadReqParams();
        params.mGroup = new int[10];
        params.mIndex = new int[10];

        cnt = 0;
        while (mCurReloadParamIdx < mTotalParamNum) {
            if ((mParams[mCurReloadParamIdx].mFlags & DeviceParam.PARAM_FLAG_RELOAD) == 0) {
                mCurReloadParamIdx++;
                continue;
            }

            params.mGroup[cnt] = mParams[mCurReloadParamIdx].mGroup;
            params.mIndex[cnt] = mParams[mCurReloadParamIdx].mIndex;
            cnt++;
            mCurReloadParamIdx++;
            if (cnt >= 10)
                break;
        }

        if (cnt <= 0) {
            Log.e(TAG, "no more param need to reload!");
            mCurReloadParamIdx = 0;
            fr.release();
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.paramreloaddone");
            mCtx.sendBroadcast(intent);
            return;
        }

        params.mNum = cnt;
        params.mSample = 0;

        fr.mCmd = 4;
        fr.mParam = params;
        fr.mDevId = mDevId;
        DeviceFrame.buildFrame(fr);

        ret = sendAndWaitResponse(fr);
        fr.release();
        // A failed batch keeps its reload flags, but the cursor has already moved past it, so
        // those parameters are read again only by a later pass starting from 0.
        if (ret != 0) {
            Log.e(TAG, "handleReloadParam, get response failed, redo!");
        } else {
            ReadRespParams resp = (ReadRespParams) mRxFrame.mParam;
            for (idx = 0; idx < resp.mNum; idx++) {
                if (resp.mError[idx] != 0) {
                    DeviceParam dp = findParam(params.mGroup[idx], params.mIndex[idx]);
                    if (dp != null) {
                        dp.mError = resp.mError[idx];
                    }
                } else {
                    grp = resp.mGroup[idx];
                    index = resp.mIndex[idx];
                    DeviceParam dp = findParam(grp, index);
                    if (dp != null) {
                        dp.mValLoad = resp.mDVal[idx];
                        dp.mFlags |= DeviceParam.PARAM_FLAG_LOADED;
                        dp.mValSet = dp.mValLoad;
                        dp.mFlags &= ~DeviceParam.PARAM_FLAG_RELOAD;
                    }
                }
            }
        }

        mRequestHandler.sendEmptyMessage(MSG_RELOADPARAM);
    }

    /**
     * One upload step: reads up to ten parameters that are not yet loaded and have a non-negative
     * group, then queues the next step. It broadcasts paramloaded when all are loaded, when
     * nothing is left, or after a failed exchange, which stops the upload.
     */
    private void handleLoadParam() {
        int idx;
        int cnt;
        int dlen;
        int grp;
        int index;
        int ret = 0;

        if(mTerm) {
            return;
        }

        if (mCurUploadParamIdx >= mTotalParamNum) {
            Log.e(TAG, "handleLoadParam, already load all params!");
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.paramloaded");
            mCtx.sendBroadcast(intent);
            return;
        }

        DeviceFrame fr = DeviceFrame.obtain();
        if (fr == null) {
            Log.e(TAG, "handleLoadParam, can't get frame, stop load at param !" + mCurUploadParamIdx);
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.paramloaded");
            mCtx.sendBroadcast(intent);
            return;
        }

        ReadReqParams params = new ReadReqParams();
        params.mGroup = new int[10];
        params.mIndex = new int[10];

        cnt = 0;
        for (idx = mCurUploadParamIdx; idx < mTotalParamNum; idx++) {
            if ((mParams[idx].mFlags & DeviceParam.PARAM_FLAG_LOADED) != 0 || mParams[idx].mGroup < 0) {
                continue;
            }

            params.mGroup[cnt] = mParams[idx].mGroup;
            params.mIndex[cnt] = mParams[idx].mIndex;
            cnt++;
            if (cnt >= 10)
                break;
        }

        if (cnt <= 0) {
            Log.e(TAG, "no more param need load");
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.paramloaded");
            mCtx.sendBroadcast(intent);
            fr.release();
            return;
        }

        // The cursor first advances only by the count requested; the loop below then skips every
        // loaded entry. With 0..2 already loaded and 3..12 requested, the cursor goes to 10 and
        // then on to 13.
        mCurUploadParamIdx += cnt;
        params.mNum = cnt;
        params.mSample = 0;

        fr.mDevId = mDevId;
        fr.mCmd = 4;
        fr.mParam = params;
        DeviceFrame.buildFrame(fr);

        ret = sendAndWaitResponse(fr);
        fr.release();
        if (ret != 0) {
            Log.e(TAG, "handleLoadParam, get response failed, redo!");
        } else {
            ReadRespParams resp = (ReadRespParams) mRxFrame.mParam;
            if (resp.mNum != params.mNum) {
                Log.e(TAG, "handleLoadParam, request " + params.mNum + " response " + resp.mNum);
            }

            for (idx = 0; idx < resp.mNum; idx++) {
                if (resp.mError[idx] != 0) {
                    Log.e(TAG, "===============load parameter error: " + String.format("group %d, index %d", params.mGroup[idx], params.mIndex[idx]));
                    DeviceParam dp = findParam(params.mGroup[idx], params.mIndex[idx]);
                    if (dp != null) {
                        dp.mError = resp.mError[idx];
                    }
                } else {
                    grp = resp.mGroup[idx];
                    index = resp.mIndex[idx];
                    dlen = resp.mDLen[idx];
                    DeviceParam dp = findParam(grp, index);
                    if (dp != null) {
                        dp.mValLoad = resp.mDVal[idx];
                        dp.mFlags |= DeviceParam.PARAM_FLAG_LOADED;
                        dp.mValSet = dp.mValLoad;
                        dp.mError = 0;
                        // A length mismatch is only logged; the value is kept.
                        if(dp.mValLen != dlen) {
                            Log.e(TAG, "========== handleLoadParam, param" + dp.mFuncode + " len " + dp.mValLen+" not equal to response len " + dlen);
                        }
                    }
                }
            }
        }

        while(mCurUploadParamIdx < mTotalParamNum && (mParams[mCurUploadParamIdx].mFlags & DeviceParam.PARAM_FLAG_LOADED) != 0) {
            mCurUploadParamIdx ++;
        }

        Log.e(TAG, "handlLoadParam, current load index is " + mCurUploadParamIdx);

        if (ret == 0 && mCurUploadParamIdx < mTotalParamNum) {
            Message msg = mRequestHandler.obtainMessage(MSG_LOADPARAM);
            mRequestHandler.sendMessage(msg);
            return;
        }

        if (ret == 0) {
            Log.e(TAG, "handleLoadParam, already load all params!");
        }

        Intent intent = new Intent();
        intent.setAction("com.selvatia.idms.action.paramloaded");
        mCtx.sendBroadcast(intent);
    }

    /**
     * Answers the caller immediately, then restarts the batched upload from the first parameter on
     * the request thread.
     */
    public void handleUploadParam(IdmsRequest ir) {
        reply(ir, null, 0);
        Log.e(TAG, "===========handleUPloadParam===================");
        Log.e(TAG, "===================not in param loading=================, issue loadparam message");
        mCurUploadParamIdx = 0;
        mRequestHandler.sendEmptyMessage(MSG_LOADPARAM);
    }

    /**
     * Writes the next downloadable parameter's mValFile1 to the device, one parameter per frame.
     * It returns 0 on success or when none is left (cursor set to the end), 6 with no frame or on
     * a device-rejected entry, otherwise the send code.
     */
    private int doDownloadParam() {
        int len, idx;
        DeviceParam dp;

        DeviceFrame fr = DeviceFrame.obtain();
        if (fr == null) {
            Log.e(TAG, "doDownloadParam, can't get frame, stop download!");
            return 6;
        }

        DownloadReqParams params = new DownloadReqParams();
        params.mGroup = new int[10];
        params.mIndex = new int[10];
        params.mDLen = new int[10];
        params.mDVal = new long[10];

        // search for the first to download param
        len = 0;
        // No-download, control-command, read-only and reserved parameters are skipped; after
        // taking one, the cursor moves past it and the loop ends.
        while (mCurDownloadParamIdx < mTotalParamNum) {
            if ((mParams[mCurDownloadParamIdx].mFlags & DeviceParam.PARAM_FLAG_NODOWNLOAD) != 0) {
                Log.e(TAG, "============no need to download " + mParams[mCurDownloadParamIdx].mFuncode);
            } else if ((mParams[mCurDownloadParamIdx].mFlags & DeviceParam.PARAM_FLAG_CMDCTL) != 0) {
                Log.e(TAG, "============ctl param, no need to download " + mParams[mCurDownloadParamIdx].mFuncode);
            } else if ((mParams[mCurDownloadParamIdx].mFlags & DeviceParam.PARAM_FLAG_READONLY) != 0) {
                Log.e(TAG, "============readonly param, no need to download " + mParams[mCurDownloadParamIdx].mFuncode);
            } else if ((mParams[mCurDownloadParamIdx].mFlags & DeviceParam.PARAM_FLAG_RESERVED) != 0) {
                Log.e(TAG, "============reserved param, no need to download " + mParams[mCurDownloadParamIdx].mFuncode);
            } else {
                params.mGroup[len] = mParams[mCurDownloadParamIdx].mGroup;
                params.mIndex[len] = mParams[mCurDownloadParamIdx].mIndex;
                params.mDLen[len] = mParams[mCurDownloadParamIdx].mValLen;
                params.mDVal[len] = mParams[mCurDownloadParamIdx].mValFile1;
                len++;
                if (len >= 1) {
                    mCurDownloadParamIdx++;
                    break;
                }
            }
            mCurDownloadParamIdx++;
        }

        if (len <= 0) {
            Log.e(TAG, "no more param need download, end");
            mCurDownloadParamIdx = mTotalParamNum;
            fr.release();
            return 0;
        }

        params.mNum = len;

        fr.mCmd = 6;
        fr.mParam = params;
        fr.mDevId = mDevId;
        DeviceFrame.buildFrame(fr);

        int ret = sendAndWaitResponse(fr);
        fr.release();

        if (ret != 0) {
            Log.e(TAG, "doDownloadParam, get response failed, abort!");
            return ret;
        }

        DownloadRespParams resp = (DownloadRespParams) mRxFrame.mParam;
        boolean hasError = false;
        // Reply flag 1 means accepted, and only then does mValSet take the file value; a reply for
        // an unknown parameter is only logged.
        for (idx = 0; idx < resp.mNum; idx++) {
            int grp = resp.mGroup[idx];
            int index = resp.mIndex[idx];
            dp = findParam(grp, index);
            if (dp == null) {
                Log.e(TAG, "====================doDownloadParam, device report parameter not exist, group = " + grp + " index " + index);
            } else if (resp.mFlag[idx] != 1) {
                Log.e(TAG, "================doDownloadParam, device report error " + resp.mFlag[idx] + " for param " + dp.mFuncode);
                hasError = true;
            } else {
                dp.mValSet = dp.mValFile1;
            }
        }

        if (hasError) {
            Log.e(TAG, "===========doDownloadParam, error frame is " + DeviceFrame.toHexString(mRxFrame));
            return 6;
        }

        return 0;
    }

    /**
     * Asks the device to confirm one stored parameter, giving the same position as both start and
     * end. A parameter with a negative group ends the pass: the cursor moves past it and the call
     * returns 0 with nothing sent.
     */
    private int doVerifyDownload() {
        int len, idx;
        DeviceParam dp;

        DeviceFrame fr = DeviceFrame.obtain();
        if (fr == null) {
            Log.e(TAG, "doVerifyDownload, can't get frame, stop download!");
            return 6;
        }

        DownloadCheckReqParams params = new DownloadCheckReqParams();

        len = 0;
        while (mCurDownloadParamIdx < mTotalParamNum){
            if(mParams[mCurDownloadParamIdx].mGroup < 0) {
                Log.e(TAG, "=================doVerifyDownload, current group less then 0, no more params: " + mCurDownloadParamIdx);
                mCurDownloadParamIdx++;
                break;
            }

            if(len == 0) {
                params.mStartGroup = mParams[mCurDownloadParamIdx].mGroup;
                params.mStartIndex = mParams[mCurDownloadParamIdx].mIndex;
            }

            if(len > 0 && mParams[mCurDownloadParamIdx].mGroup != params.mStartGroup) {
                break;
            }
            params.mEndGroup = mParams[mCurDownloadParamIdx].mGroup;
            params.mEndIndex = mParams[mCurDownloadParamIdx].mIndex;
            len++;
            if(len >= 1) {
                mCurDownloadParamIdx++;
                break;
            }

            mCurDownloadParamIdx++;
        }

        if (len <= 0) {
            Log.e(TAG, "no more param need to check, end");
            mCurDownloadParamIdx = mTotalParamNum;
            fr.release();
            return 0;
        }

        params.mNum = len;

        fr.mCmd = 11;
        fr.mParam = params;
        fr.mDevId = mDevId;
        DeviceFrame.buildFrame(fr);
        int ret = sendAndWaitResponse(fr);
        fr.release();

        if (ret != 0) {
            Log.e(TAG, "doVerifyDownload, get response failed, abort!");
            return ret;
        }

        DownloadCheckRespParams resp = (DownloadCheckRespParams) mRxFrame.mParam;
        boolean hasError = false;
        // The reply must echo the requested start and count; any mismatch fails the check with 6.
        if(resp.mStartGroup != params.mStartGroup || resp.mStartIndex != params.mStartIndex || resp.mNum != params.mNum) {
            Log.e(TAG, "===============downloadcheck, response mismatch with request, request group " + params.mStartGroup + " request index " + params.mStartIndex+ " request num " + params.mNum);
            Log.e(TAG, "===============downloadcheck, response group " + resp.mStartGroup + " response index " + resp.mStartIndex + " response num " + resp.mNum);
            Log.e(TAG, "===============doVerifyDownload, error frame is " + DeviceFrame.toHexString(mRxFrame));
            Log.e(TAG, "===============request frame is " + DeviceFrame.toHexString(fr));
            return 6;
        }
        // Reply flags map to consecutive global indices from the start parameter, one flag per
        // checked entry.
        dp = findParam(resp.mStartGroup, resp.mStartIndex);
        int startidx = dp.mGlobalIndex;
        for (idx = 0; idx < resp.mNum; idx++) {
            dp = mParams[startidx+idx];
            if (resp.mFlag[idx] != 1) {
                Log.e(TAG, "====================doVerifyDownload, device report error " + resp.mFlag[idx] + " for param " + dp.mFuncode);
                hasError = true;
            }
        }

        if (hasError) {
            Log.e(TAG, "============doVerifyDownload, error frame is " + DeviceFrame.toHexString(mRxFrame));
            Log.e(TAG, "=============request frame is " + DeviceFrame.toHexString(fr));
            return 6;
        }
        return 0;
    }

    /**
     * Downloads every eligible parameter, then verifies all of them, reporting 1 in the
     * paramdownloaded broadcast only when both passes succeed. The first failure in either pass
     * stops it with result 0.
     */
    public void handleDownloadParam(IdmsRequest ir) {
        int ret = 0;

        mCurDownloadParamIdx = 0;

        mDownloading = true;
        while (mCurDownloadParamIdx < mTotalParamNum) {
            ret = doDownloadParam();
            if (ret != 0) {
                break;
            }
        }

        if (ret == 0) {
            mCurDownloadParamIdx = 0;
            while(mCurDownloadParamIdx < mTotalParamNum) {
                ret = doVerifyDownload();
                if(ret != 0)
                    break;
            }

            if(ret != 0) {
                mDownloading = false;
                reply(ir, null, ret);

                Intent intent = new Intent();
                intent.putExtra("result", 0);
                intent.setAction("com.selvatia.idms.action.paramdownloaded");
                mCtx.sendBroadcast(intent);
                return;
            }

            if(ret == 0) {
                // After success, mValLoad takes the file value and the parameter is marked
                // modified, except for no-download, read-only and reserved ones; control-command
                // parameters are not excluded here.
                for (int idx = 0; idx < mTotalParamNum; idx++) {
                    if ((mParams[idx].mFlags & DeviceParam.PARAM_FLAG_NODOWNLOAD) != 0 ||
                            (mParams[idx].mFlags & DeviceParam.PARAM_FLAG_READONLY) != 0 ||
                            (mParams[idx].mFlags & DeviceParam.PARAM_FLAG_RESERVED) != 0)
                        continue;
                    mParams[idx].mValLoad = mParams[idx].mValFile1;
                    mParams[idx].mFlags |= DeviceParam.PARAM_FLAG_MODIFIED;
                }
            }

            mDownloading = false;
            reply(ir, null, ret);

            Intent intent = new Intent();
            intent.putExtra("result", 1);
            intent.setAction("com.selvatia.idms.action.paramdownloaded");
            mCtx.sendBroadcast(intent);
            return;
        }

        mDownloading = false;
        reply(ir, null, ret);

        Intent intent = new Intent();
        intent.putExtra("result", 0);
        intent.setAction("com.selvatia.idms.action.paramdownloaded");
        mCtx.sendBroadcast(intent);
    }

    /**
     * Builds the list of distinct parameters to sample from the selected analog channels, then the
     * digital ones, and returns its length. If digital channels 1 and 2 pick bits 0 and 3 of the
     * same parameter, it is read once.
     */
    private int resetChanValIndex() {
        int cnt = 0;
        int idx, varIdx, paramIdx;
        for(idx = 0; idx < MAX_ANALOG_CHANS+MAX_DIGIT_CHANS; idx++) {
            mChanValIndex[idx] = -1;
        }

        //analog channel
        for(idx = 1; idx < MAX_ANALOG_CHANS+1; idx++) {
            varIdx = mAnalogChanSelVar[idx];
            if(varIdx < 0)
                continue;

            paramIdx = mAnalogVarIndex[varIdx];
            if(paramIdx >= mTotalParamNum)
                continue;

            mChanValIndex[cnt] = paramIdx;
            cnt++;
        }

        //digit channel, several bits may share one param, add each param only once
        for(idx = 1; idx < MAX_DIGIT_CHANS+1; idx++) {
            varIdx = mDigitChanSelVar[idx];
            if(varIdx < 0)
                continue;

            paramIdx = mDigitValIndex[varIdx];
            if(paramIdx >= mTotalParamNum)
                continue;

            // Compares against every entry so far, analog ones included, so a parameter already
            // listed is not added twice.
            int i = 0;
            for(; i < cnt; i++) {
                if (mChanValIndex[i] == paramIdx)
                    break;
            }

            if(i >= cnt) {
                mChanValIndex[cnt] = paramIdx;
                cnt++;
            }
        }

        Log.e(TAG, "=============Total sample channel is " + cnt);
        return cnt;
    }

    /**
     * Rebuilds the channel list and starts sampling on the request thread; with no channel
     * selected it answers 6 and broadcasts samplestop.
     */
    public void handleSampleStart(IdmsRequest ir) {
        int cnt;
        mStopSample = false;
        mCurSampleChan = 0;
        cnt = resetChanValIndex();
        if(cnt <= 0) {
            Log.e(TAG, "handleSampleStart, no channle select!");
            reply(ir, null, 6);

            mStopSample = true;
            Intent intent = new Intent();
            intent.setAction("com.selvatia.idms.action.samplestop");
            mCtx.sendBroadcast(intent);
        } else {
            reply(ir, null, 0);
            mRequestHandler.sendEmptyMessage(MSG_READSAMPLE);
        }
    }

    /**
     * Clears the stored values and times of the selected parameters and starts recording, but only
     * when no recording is running; either way the caller gets 0.
     */
    public void handleRecordStart(IdmsRequest ir) {
        reply(ir, null, 0);
        if(mStopRecord) {
            mStopRecord = false;
            mCurRecPos = 0;
            for(int i = 0; i < mRunrecParams.size(); i++) {
                RunrecParam rp = mRunrecParams.get(i);
                if(rp != null && rp.mSel)
                    rp.mRecVals.clear();
            }
            mRecTimes.clear();
            mRecStartTime = 0;
            mPrevRecTime = 0;
            mRequestHandler.sendEmptyMessage(MSG_RECORDSAMPLE);
        } else {
            Log.e(TAG, "=========handleRecordStart, record is on going");
        }
    }

    /**
     * Only sets the flag; the next recording step sees it and sends the recordstop broadcast.
     */
    public void handleRecordStop(IdmsRequest ir) {
        reply(ir, null, 0);
        mStopRecord = true;
    }

    /**
     * Reads the requested parameters and returns the raw response to the caller. On failure each
     * requested parameter gets error 3 (no frame) or 2 (no reply); an error entry in the reply
     * makes the result 5. Unlike the batched loads it updates mValLoad but not mValSet.
     */
    public void handleReadParams(IdmsRequest ir) {
        int ret;
        int grp;
        int index;

        DeviceFrame fr = DeviceFrame.obtain();
        ReadReqParams params = (ReadReqParams)ir.mParams;
        if(fr == null) {
            for(int idx = 0; idx < params.mNum; idx++) {
                DeviceParam dp = findParam(params.mGroup[idx], params.mIndex[idx]);
                if(dp != null) {
                    dp.mError = 3;
                }
            }
            reply(ir, null, 6);
            return;
        }

        fr.mCmd = 4;
        fr.mParam = ir.mParams;
        fr.mDevId = mDevId;
        DeviceFrame.buildFrame(fr);

        ret = sendAndWaitResponse(fr);
        fr.release();
        if(ret != 0) {
            for(int idx = 0; idx < params.mNum; idx++) {
                DeviceParam dp = findParam(params.mGroup[idx], params.mIndex[idx]);
                if(dp != null) {
                    dp.mError = 2;
                }
            }
            reply(ir, null, ret);
            return;
        }

        ReadRespParams resp = (ReadRespParams)mRxFrame.mParam;
        for(int idx = 0; idx < resp.mNum; idx++) {
            if(resp.mError[idx] != 0) {
                DeviceParam dp = findParam(params.mGroup[idx], params.mIndex[idx]);
                if(dp != null) {
                    dp.mError = resp.mError[idx];
                }
                ret = 5;
            } else {
                grp = resp.mGroup[idx];
                index = resp.mIndex[idx];
                DeviceParam dp = findParam(grp, index);
                if(dp != null) {
                    dp.mValLoad = resp.mDVal[idx];
                    dp.mFlags |= DeviceParam.PARAM_FLAG_LOADED;
                }
            }
        }

        reply(ir, mRxFrame.mParam, ret);
    }

    /**
     * Marks every parameter whose reset-by funcode names dp for reload and restarts the reload
     * pass from index 0.
     */
    private void checkAndStartReload(DeviceParam dp) {
        int reloadcnt = 0;
        for(int i = 0; i < mTotalParamNum; i++) {
            if(mParams[i].mResetByFuncode != null && mParams[i].mResetByFuncode.equals(dp.mFuncode)) {
                mParams[i].mFlags |= DeviceParam.PARAM_FLAG_RELOAD;
                reloadcnt++;
            }
        }
        if(reloadcnt > 0) {
            Log.i(TAG, "Param " + dp.mFuncode + " cause " + reloadcnt + " params to reload!");
            mCurReloadParamIdx = 0;
            mRequestHandler.sendEmptyMessage(MSG_RELOADPARAM);
        }
    }

    /**
     * Sends one write and checks the device's flag, where 0 or 1 means accepted; any failure
     * returns 6.
     */
    private int doWriteParam(WriteReqParams req) {
        int ret;

        DeviceFrame fr = DeviceFrame.obtain();
        if(fr == null) {
            Log.i(TAG, "=================no memory avaiblable!");
            return 6;
        }

        fr.mCmd = 5;
        fr.mParam = req;
        fr.mDevId = mDevId;
        DeviceFrame.buildFrame(fr);

        ret = sendAndWaitResponse(fr);
        fr.release();
        if(ret != 0) {
            Log.e(TAG, "handleWriteParam, failed got response!");
            return 6;
        }

        WriteRespParams resp = (WriteRespParams)mRxFrame.mParam;
        Log.e(TAG, "handleWriteParam, got response,  group " + resp.mGroup + " index " + resp.mIndex + " flag " + resp.mFlag);

        // A rejected write to a control-command parameter resets its set value to 0.
        if(resp.mFlag != 1 && resp.mFlag != 0) {
            DeviceParam dpReq = findParam(req.mGroup, req.mIndex);
            if(dpReq != null) {
                if ((dpReq.mFlags & DeviceParam.PARAM_FLAG_CMDCTL) != 0) {
                    dpReq.mValSet = 0;
                }
            }
            return 6;
        } else {
            DeviceParam dpResp = findParam(resp.mGroup, resp.mIndex);
            DeviceParam dpReq = findParam(req.mGroup, req.mIndex);
            if(dpResp != null && dpReq != null) {
                Log.e(TAG, "param found for group " + resp.mGroup + " index " + resp.mIndex + " is " + dpResp.mFuncode);
                if(dpReq != dpResp) {
                    Log.e(TAG, "request param " + dpReq.mFuncode + " is not the same as response param " + dpResp.mFuncode);
                }
                // An ordinary parameter takes the written value as both set and loaded and is
                // marked modified; a control command keeps its loaded value and triggers reload of
                // the parameters it resets.
                if((dpReq.mFlags&DeviceParam.PARAM_FLAG_CMDCTL) == 0) {
                    dpReq.mValSet = req.mDVal;
                    dpReq.mValLoad = req.mDVal;
                    dpReq.mFlags |= DeviceParam.PARAM_FLAG_MODIFIED;
                } else {
                    dpReq.mValSet = dpReq.mValLoad;
                    dpReq.mFlags &= ~DeviceParam.PARAM_FLAG_MODIFIED;
                    checkAndStartReload(dpReq);
                }
            }
        }
        return 0;
    }

    /**
     * Tries the write up to three times and replies with the result of the last attempt.
     */
    public void handleWriteParam(IdmsRequest ir) {
        WriteReqParams req = (WriteReqParams)ir.mParams;
        int ret = 0;

        int cnt = 3;
        while(cnt > 0) {
            ret = doWriteParam(req);
            if(ret == 0) {
                break;
            }
            cnt--;
        }

        reply(ir, null, ret);
    }

    /**
     * The continuous read uses the parameters built by creadParams and returns the raw response
     * object; no reply is sent when no frame is free.
     */
    public void handleCReadParams(IdmsRequest ir) {
        int ret;

        DeviceFrame fr = DeviceFrame.obtain();
        if(fr != null) {
            fr.mCmd = 3;
            fr.mParam = ir.mParams;
            fr.mDevId = mDevId;
            DeviceFrame.buildFrame(fr);

            ret = sendAndWaitResponse(fr);
            fr.release();
            if(ret != 0) {
                reply(ir, null, ret);
            } else {
                reply(ir, mRxFrame.mParam, ret);
            }
        }
    }

    /**
     * Heartbeat, fault query and both trigger queries share this shape: one frame with no
     * parameters, then the raw reply object or the error code.
     */
    public void handleHeartbeat(IdmsRequest ir) {
        int ret;

        DeviceFrame fr = DeviceFrame.obtain();
        if(fr != null) {
            fr.mCmd = 10;
            fr.mDevId = mDevId;
            DeviceFrame.buildFrame(fr);

            ret = sendAndWaitResponse(fr);
            fr.release();
            if(ret != 0) {
                reply(ir, null, ret);
            } else {
                reply(ir, mRxFrame.mParam, ret);
            }
        }
    }

    /**
     * A successful fault query is also broadcast and triggers the same parameter reload as an
     * unsolicited fault frame.
     */
    public void handleFaultReport(IdmsRequest ir) {
        int ret;

        DeviceFrame fr = DeviceFrame.obtain();
        if(fr != null) {
            fr.mCmd = 9;
            fr.mDevId = mDevId;
            DeviceFrame.buildFrame(fr);

            ret = sendAndWaitResponse(fr);
            fr.release();
            if(ret != 0) {
                reply(ir, null, ret);
            } else {
                reply(ir, mRxFrame.mParam, ret);
                reportFault((FaultReportParams)mRxFrame.mParam);
            }
        }
    }

    public void handleAlarmTrig(IdmsRequest ir) {
        int ret;
        DeviceFrame fr = DeviceFrame.obtain();
        if(fr != null) {
            fr.mCmd = 18;
            fr.mDevId = mDevId;
            DeviceFrame.buildFrame(fr);

            ret = sendAndWaitResponse(fr);
            fr.release();
            if(ret != 0) {
                reply(ir, null, ret);
            } else {
                reply(ir, mRxFrame.mParam, ret);
            }
        }
    }

    public void handleByTrig(IdmsRequest ir) {
        int ret;
        DeviceFrame fr = DeviceFrame.obtain();
        if(fr != null) {
            fr.mCmd = 21;
            fr.mDevId = mDevId;
            DeviceFrame.buildFrame(fr);

            ret = sendAndWaitResponse(fr);
            fr.release();
            if(ret != 0) {
                reply(ir, null, ret);
            } else {
                reply(ir, mRxFrame.mParam, ret);
            }
        }
    }

    /**
     * Reads the versions and customer code with the standard protocol, and if that fails switches
     * to the alternate protocol and rebuilds the same frame once. It returns false only when both
     * fail, and stores the results in the version fields and mDevInfo.
     */
    private boolean doElevatorRecognize() {
        String strVerMain;
        String strVerDsp;
        String strVerCar;
        String strVerInstr;
        String strCustCode;
        boolean reloaddef = false;

        ComProtocol prot = ComProtocol.getCurrentProtocol();
        prot.StandardProtocol();

        DeviceFrame fr = DeviceFrame.obtain();
        if (fr == null) {
            Log.e(TAG, "===========doRecognize failed obtain device frame");
            return false;
        }

        ReadReqParams params = new ReadReqParams();
        params.mGroup = new int[10];
        params.mIndex = new int[10];

        int cnt = 5;
        params.mNum = cnt;
        params.mSample = 0;
        params.mGroup[0] = 0;
        params.mIndex[0] = 17; //main version info
        params.mGroup[1] = 0;
        params.mIndex[1] = 18; //dsp version info
        params.mGroup[2] = 0;
        params.mIndex[2] = 19; //box control board version info
        params.mGroup[3] = 0;
        params.mIndex[3] = 20; //instrument version info
        params.mGroup[4] = 0;
        params.mIndex[4] = 22; //customer code

        fr.mDevId = mDevId;
        fr.mCmd = 4;
        fr.mParam = params;
        DeviceFrame.buildFrame(fr);

        int ret = sendAndWaitResponse(fr);
        if (ret != 0) {
            Log.e(TAG, "================doRecognize, failed get response for Standard protocol!");
            //try to use meilun protocol
            prot.MeiLunProtocol();
            //create meilun format
            DeviceFrame.buildFrame(fr);
            ret = sendAndWaitResponse(fr);
            fr.release();
            if(ret != 0) {
                return false;
            }
        } else {
            fr.release();
        }

        //get returned values
        ReadRespParams resp = (ReadRespParams)mRxFrame.mParam;
        // Versions come as hundredths: a raw 306 becomes "3.06".
        strVerMain = String.format("%.2f", resp.mDVal[0]/100.0f);
        strVerDsp = String.format("%.2f", resp.mDVal[1]/100.0f);
        strVerCar = String.format("%.2f", resp.mDVal[2]/100.0f);
        strVerInstr = String.format("%.2f", resp.mDVal[3]/100.0f);
        strCustCode = String.format("%d", resp.mDVal[4]);

        // A main version different from the cached one reloads all definitions here,
        // synchronously; the placeholder "3.07" set by setDeviceType means a device reporting 3.07
        // needs no reload.
        if(!strVerMain.equals(mVerMain)) reloaddef = true;
        mVerMain = strVerMain;
        mVerDsp = strVerDsp;
        mVerCar = strVerCar;
        mVerInstr = strVerInstr;
        mCustCode = strCustCode;
        mDevInfo = String.format("type=elevator,id=%d,verMain=%s,verDsp=%s,custCode=%s,verBoxBoard=%s,verInstrBoard=%s",
                mRxFrame.mDevId, strVerMain, strVerDsp, strCustCode, strVerCar, strVerInstr);

        if(reloaddef) {
            Log.e(TAG, "===============need reload param definetions");
            handleLoadParamDef();
        }

        //we got it, set dev id correctly
        if(mRxFrame.mDevId != mDevId) {
            mDevId = mRxFrame.mDevId;
            Log.e(TAG, "================probed device id is " + mDevId);
            // A different device id means cached values belong to another unit, so every loaded
            // flag is cleared; a reload already produced a fresh table, so this is skipped then.
            if(!reloaddef) {
                for(int i = 0; i < mTotalParamNum; i++) {
                    mParams[i].mFlags &= ~DeviceParam.PARAM_FLAG_LOADED;
                }
            }
        }
        return true;
    }

    /**
     * Same flow as the elevator version but reading from group 91. The serial number goes into
     * mVerDsp and the monitor and fault board versions into mVerCar and mVerInstr, the same fields
     * setDevInfo fills from those keys.
     */
    private boolean doEscalatorRecognize() {
        String strVerMain;
        String strVerCar;
        String strVerInstr;
        String strCustCode;
        String strSerialNo;
        boolean reloaddef = false;

        Log.e(TAG, "==============do Escalator recognize!");
        ComProtocol prot = ComProtocol.getCurrentProtocol();
        prot.EscalatorStandardProtocol();

        DeviceFrame fr = DeviceFrame.obtain();
        if (fr == null) {
            Log.e(TAG, "===========doEscalatorRecognize failed obtain device frame");
            return false;
        }

        ReadReqParams params = new ReadReqParams();
        params.mGroup = new int[10];
        params.mIndex = new int[10];

        int cnt = 5;
        params.mNum = cnt;
        params.mSample = 0;
        params.mGroup[0] = 91;
        params.mIndex[0] = 0; //Serial number
        params.mGroup[1] = 91;
        params.mIndex[1] = 1; //main version info
        params.mGroup[2] = 91;
        params.mIndex[2] = 2; //customer code
        params.mGroup[3] = 91;
        params.mIndex[3] = 6; //monitor board version info
        params.mGroup[4] = 91;
        params.mIndex[4] = 7; //fault board version info

        fr.mDevId = mDevId;
        fr.mCmd = 4;
        fr.mParam = params;
        DeviceFrame.buildFrame(fr);

        int ret = sendAndWaitResponse(fr);
        if (ret != 0) {
            Log.e(TAG, "================doRecognize, failed get response for Standard protocol!");
            //try to use meilun protocol
            prot.EscalatorMeiLunProtocol();
            //create meilun format
            DeviceFrame.buildFrame(fr);
            ret = sendAndWaitResponse(fr);
            fr.release();
            if(ret != 0) {
                return false;
            }
        } else {
            fr.release();
        }

        //get returned values
        ReadRespParams resp = (ReadRespParams)mRxFrame.mParam;
        strSerialNo = String.format("%d", resp.mDVal[0]);
        strVerMain = String.format("%.2f", resp.mDVal[1]/100.0f);
        strCustCode = String.format("%d", (int)resp.mDVal[2]);
        strVerCar = String.format("%.2f", resp.mDVal[3]/100.0f);
        strVerInstr = String.format("%.2f", resp.mDVal[4]/100.0f);

        if(!strVerMain.equals(mVerMain)) {
            Log.e(TAG, "===========version changed from " + mVerMain + " to " + strVerMain);
            reloaddef = true;
        }
        mVerMain = strVerMain;
        mVerDsp = strSerialNo;
        mVerCar = strVerCar;
        mVerInstr = strVerInstr;
        mCustCode = strCustCode;
        mDevInfo = String.format("type=escalator,id=%d,serialNo=%s,verMain=%s,custCode=%s,verMonBoard=%s,verFaultBoard=%s",
                mRxFrame.mDevId, strSerialNo, strVerMain, strCustCode, strVerCar, strVerInstr);

        if(reloaddef) {
            Log.e(TAG, "===============need reload param definetions");
            handleLoadParamDef();
        }

        //we got it, set dev id correctly
        if(mRxFrame.mDevId != mDevId) {
            mDevId = mRxFrame.mDevId;
            Log.e(TAG, "================probed device id is " + mDevId);
            if(!reloaddef) {
                for(int i = 0; i < mTotalParamNum; i++) {
                    mParams[i].mFlags &= ~DeviceParam.PARAM_FLAG_LOADED;
                }
            }
        }
        return true;
    }

    private boolean doRecognize() {
        if(mDevType == DT_ELEVATOR) return doElevatorRecognize();
        else return doEscalatorRecognize();
    }

    /**
     * Moves through states 1, 2 and 4 while connecting and recognizing, ending in 5 with fault
     * reason 0 or 1 on failure. On success it starts the full upload before replying 0.
     */
    public void handleConnect(IdmsRequest ir) {

        Log.e(TAG, "===================connecting");
        setState(1);
        if (!doConnect(1000)) {
            Log.e(TAG, "===============connect failed");
            reply(ir, null, 6);
            mFaultReason = 0;
            setState(5);
            mConnectPending = false;
        } else {
            // From here on, sendAndWaitResponse may reconnect a dropped link on its own.
            mAutoReconnect = true;
            Log.e(TAG, "===============CONNECTED");
            setState(2);

            Log.e(TAG, "==================recognizing");
            if (!doRecognize()) {
                reply(ir, null, 6);
                mFaultReason = 1;
                setState(5);
                Log.e(TAG, "=================recognize failed!");
                mConnectPending = false;
            } else {
                mConnectPending = false;
                Log.e(TAG, "====================device recognized");
                setState(4);
                mCurUploadParamIdx = 0;
                mRequestHandler.sendEmptyMessage(MSG_LOADPARAM);
                reply(ir, null, 0);
            }
        }
    }

    /**
     * Returns to state 0, where sendAndWaitResponse refuses to send, closes the link and turns off
     * both automatic reconnect and auto-connect.
     */
    public void handleReset(IdmsRequest ir) {
        Log.e(TAG, "===================Device re initialized!");
        setState(0);
        connection.disconnect();
        mAutoReconnect = false;
        mEnableAutoConnect = false;
        reply(ir, null, 0);
    }

    public boolean autoConnectEnabled() {return mEnableAutoConnect;}

    /**
     * Rebuilds all definitions, names and monitor tables and then broadcasts paramdefineloaded. It
     * runs on the request thread via MSG_LOADPARAMDEF, but recognition and setDevInfo call it
     * directly.
     */
    private void handleLoadParamDef() {
        boolean dump = false;

        Log.i(TAG, "=================call init DeviceParams");
        mLoadingParamDef = true;
        clearParams();
        loadParams();
        Log.i("SwordDevice:", "=============done initDeviceParams");

        // dump is a local false, so the profile write is reached only if that value is changed.
        if(dump && isExternalStorageWriteable()) {
            try {
                saveParamsToXml();
            } catch(Exception ex) {
                Log.e(TAG, "============failed write params to external storage!");
                ex.printStackTrace();
            }
        } else {
            Log.e(TAG, "==============external storage is writeable!");
        }
        mLoadingParamDef = false;

        Intent intent = new Intent();
        intent.setAction("com.selvatia.idms.action.paramdefineloaded");
        mCtx.sendBroadcast(intent);
    }

    /**
     * Marks num consecutive table entries for reload, starting at the exact group/index match and
     * clamped to the end of the table. A match at global 40 with num 5 marks 40..44; no match does
     * nothing.
     */
    public void reloadParams(int group, int index, int num) {
        int i;
        for(i = 0; i < mTotalParamNum; i++) {
            if(mParams[i].mGroup == group && mParams[i].mIndex == index)
                break;
        }
        if(i >= mTotalParamNum) {
            return;
        }
        int i1 = i + num;
        if(i1 > mTotalParamNum)
            i1 = mTotalParamNum;
        for(;i < i1; i++) {
            mParams[i].mFlags |= DeviceParam.PARAM_FLAG_RELOAD;
        }

        mCurReloadParamIdx = 0;
        mRequestHandler.sendEmptyMessage(MSG_RELOADPARAM);
    }

    /**
     * The public request methods build an IdmsRequest with the code that the handleMessage switch
     * maps to their handler and queue it; replies come back through the given Message.
     */
    public void uploadParams(Message result) {
        Log.e(TAG, "======================uploadParams==================");

        IdmsRequest ir = IdmsRequest.obtain(0, null, result);
        mRequestHandler.requestService(ir);
    }

    public void downloadParams(Message result) {
        IdmsRequest ir = IdmsRequest.obtain(1, null, result);
        mRequestHandler.requestService(ir);
    }

    public void startRecord(Message result) {
        IdmsRequest ir = IdmsRequest.obtain(14, null, result);
        mRequestHandler.requestService(ir);
    }

    public void stopRecord(Message result) {
        IdmsRequest ir = IdmsRequest.obtain(15, null, result);
        mRequestHandler.requestService(ir);
    }

    public void startSample(Message result) {
        IdmsRequest ir = IdmsRequest.obtain(2, null, result);
        mRequestHandler.requestService(ir);
    }

    public void stopSample() {
        mStopSample = true;
    }

    public void readParam(int group, int idx, Message result) {
        ReadReqParams params = new ReadReqParams();
        params.mNum = 1;
        params.mGroup = new int[1];
        params.mIndex = new int[1];

        params.mGroup[0] = group;
        params.mIndex[0] = idx;
        IdmsRequest ir = IdmsRequest.obtain(4, params, result);
        mRequestHandler.requestService(ir);
    }

    public void writeParam(int group, int idx, int len, long val, Message result) {
        Log.e("SworDevice", "===============writeParam===============, group = " + group);
        WriteReqParams params = new WriteReqParams();
        params.mGroup = group;
        params.mIndex = idx;
        params.mDVal = val;
        params.mDLen = len;

        IdmsRequest ir = IdmsRequest.obtain(5, params, result);
        mRequestHandler.requestService(ir);
    }

    public void readParams(int num, int group[], int idx[], Message result) {
        ReadReqParams params = new ReadReqParams();
        params.mGroup = group;
        params.mIndex = idx;
        params.mNum = num;

        IdmsRequest ir = IdmsRequest.obtain(4, params, result);
        mRequestHandler.requestService(ir);
    }

    /**
     * Needs the group's total parameter count from mParamGroups; an unknown group is answered with
     * 6 at once and nothing is queued.
     */
    public void creadParams(int num, int group, int idx, Message result) {
        CReadReqParams params = new CReadReqParams();
        int total = -1;
        params.mNum = num;
        for(ParamGroup pg : mParamGroups) {
            if(pg.mIndex == group) {
                total = pg.mParamNum;
                break;
            }
        }
        if(total < 0) {
            if(result != null) {
                IdmsResponse.forMessage(result, null, 6);
                result.sendToTarget();
            }
            return;
        }
        params.mGroup = group;
        params.mIndex = idx;
        params.mTotal = total;

        IdmsRequest ir = IdmsRequest.obtain(6, params, result);
        mRequestHandler.requestService(ir);
    }

    public void heartBeat(Message result) {
        IdmsRequest ir = IdmsRequest.obtain(7, null, result);
        mRequestHandler.requestService(ir);
    }

    public void faultReport(Message result) {
        IdmsRequest ir = IdmsRequest.obtain(8, null, result);
        mRequestHandler.requestService(ir);
    }

    public void byTrig(Message result) {
        IdmsRequest ir = IdmsRequest.obtain(10, null, result);
        mRequestHandler.requestService(ir);
    }

    public void alarmTrig(Message result) {
        IdmsRequest ir = IdmsRequest.obtain(9, null, result);
        mRequestHandler.requestService(ir);
    }

    public boolean isLoadingParamDef() {return mLoadingParamDef;}

    /**
     * Reports pending while definitions are loading, even when no connect request is outstanding.
     */
    public boolean isConnectPending() {
        Log.e(TAG, "============================got connect pending status");
        if(mLoadingParamDef) return true;
        return mConnectPending;
    }

    /**
     * Allowed only in state 0 or 6 (values loaded from a download file); otherwise answers 6
     * without queuing.
     */
    public void connect(Message result) {
        if(mState != 0 && mState != 6) {
            Log.e(TAG, "===================connect request not in initialized state!");
            if(result != null) {
                IdmsResponse.forMessage(result, null, 6);
                result.sendToTarget();
            }
            return;
        }

        mConnectPending = true;
        IdmsRequest ir = IdmsRequest.obtain(16, null, result);
        mRequestHandler.requestService(ir);
    }

    /**
     * Removing every queued message also cancels the self-rescheduling loads, reloads and sampling
     * or recording steps before the reset request is queued. In state 0 it answers 0 at once.
     */
    public void reset(Message result) {
        Log.e(TAG, "=======================reset , set connect pending to false!");
        mRequestHandler.removeCallbacksAndMessages(null);
        mConnectPending = false;
        if(mState == 0) {
            Log.e(TAG, "================reset request in initialized state!");
            if(result != null) {
                IdmsResponse.forMessage(result, null, 0);
                result.sendToTarget();
            }
            return;
        }

        IdmsRequest ir = IdmsRequest.obtain(17, null, result);
        mRequestHandler.requestService(ir);
    }

    /**
     * Writes one line per parameter, such as "F01.02,100,100,loaded", to "<devId>.txt" in the
     * upload directory; returns the file name, or null if writing fails.
     */
    public String saveParamsForUpload() {
        String filename = Long.toString(mDevId) + ".txt";

        try {
            File dir = IdmsUtils.getSyncUlParamDir(mCtx);
            File saveFile = new File(dir, filename);
            FileOutputStream fout = new FileOutputStream(saveFile);
            for (int i = 0; i < mTotalParamNum; i++) {
                String strVal = mParams[i].mFuncode + "," +
                        mParams[i].mValLoad + "," +
                        mParams[i].mValSet +
                        (mParams[i].isModified() ? ",modified" : "") +
                        (mParams[i].isLoaded() ? ",loaded" : "") +
                        "\n";
                Log.d(TAG, "write line " + strVal);
                fout.write(strVal.getBytes("utf-8"));

            }
            fout.close();
        } catch(Exception ex) {
            filename = null;
        }
        return filename;
    }

    /**
     * Returns the text after the last '/', so "/a/b/c.jpg" gives "c.jpg"; a path without '/' gives
     * null.
     */
    public String getFileName(String pathandname){
        int start=pathandname.lastIndexOf("/");
        int end=pathandname.length();
        if(start!=-1&&end!=-1){
            return pathandname.substring(start+1, end);
        }else{
            return null;
        }
    }

    /**
     * Copies the file in 1444-byte chunks; errors are only printed, and the name part of oldPath
     * is returned even if the copy failed.
     */
    public String savePicForUpload(String oldPath, String newPath) {
        Log.e("xxx", "sdffssfd" + oldPath + "---------" + newPath);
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
        return getFileName( oldPath);//只获取文件名
    }


    /**
     * Adopts a device description in the mDevInfo key=value format, filling the version fields
     * from its keys. Definitions are reloaded on the caller's thread when the type or main version
     * changes; an identical string returns at once.
     */
    public void setDevInfo(String devInfo) {
        boolean reloaddef = false;
        String strVerMain = mVerMain;
        if(devInfo.equals(mDevInfo)) return;

        mDevInfo = devInfo;

        String ss[] = mDevInfo.split(",");
        int devtype;
        // Any text containing "type=escalator" counts as an escalator; everything else is an
        // elevator.
        if(devInfo.contains("type=escalator")) {
            devtype = SwordDevice.DT_ESCALATOR;
        } else {
            devtype = SwordDevice.DT_ELEVATOR;
        }
        for(int i = 0; i < ss.length; i++) {
            String keyval[] = ss[i].split("=");
            if(keyval[0].trim().equals("verMain"))
                strVerMain = keyval[1].trim();
            if(keyval[0].trim().equals("verDsp"))
                mVerDsp = keyval[1].trim();
            if(keyval[0].trim().equals("custCode"))
                mCustCode = keyval[1].trim();
            if(keyval[0].trim().equals("verBoxBoard"))
                mVerCar = keyval[1].trim();
            if(keyval[0].trim().equals("verInstrBoard"))
                mVerInstr = keyval[1].trim();
            if(keyval[0].trim().equals("serialNo"))
                mVerDsp = keyval[1].trim();
            if(keyval[0].trim().equals("verMonBoard"))
                mVerCar = keyval[1].trim();
            if(keyval[0].trim().equals("verFaultBoard"))
                mVerInstr = keyval[1].trim();
        }

        if(devtype != mDevType) {
            reloaddef = true;
        }
        if(!mVerMain.equals(strVerMain)) {
            reloaddef = true;
        }
        mDevType = devtype;
        mVerMain = strVerMain;
        if(reloaddef) {
            handleLoadParamDef();
        }
    }

    public String getDevInfo() {
        return mDevInfo;
    }

    /**
     * Loads values from a file in the saveParamsForUpload format, clearing each matched
     * parameter's modified and loaded flags and setting them again from the optional tokens.
     * Success moves to state 6, which connect() accepts; a read failure sets state 0.
     */
    public void loadParamsFromDownload(String filename) {
        try {
            File dir = IdmsUtils.getSyncDlParamDir(mCtx);
            File saveFile = new File(dir, filename);
            FileInputStream in = new FileInputStream(saveFile);

            if(in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                while (true) {
                    String str = reader.readLine();
                    if (str == null) break;

                    String[] ss = str.split(",");
                    DeviceParam dp = findParam(ss[0]);
                    if (dp != null) {
                        // A bad number skips the rest of that line; a load value parsed before the
                        // error is kept.
                        try {
                            dp.mValLoad = Long.parseLong(ss[1]);
                            if (ss.length >= 3) {
                                dp.mValSet = Long.parseLong(ss[2]);
                            }
                            dp.clearModified();
                            dp.mFlags &= ~DeviceParam.PARAM_FLAG_LOADED;
                            for (int i = 3; i < ss.length; i++) {
                                if (ss[i].equals("modified"))
                                    dp.setModified();
                                if (ss[i].equals("loaded"))
                                    dp.mFlags |= DeviceParam.PARAM_FLAG_LOADED;
                            }
                        } catch (NumberFormatException ex) {
                        }
                    }
                }
                in.close();
            }
        } catch(Throwable tr) {
            Log.e(TAG, "=======================failed load param from file " + filename);
            setState(0);
            return;
        }

        setState(6);
    }
}
