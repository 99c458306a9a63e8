/*
 * Encodes and decodes the byte frames exchanged with a device, and recycles frame objects through
 * a small shared pool. A caller takes a frame from obtain, sets mCmd, mDevId and mParam, and calls
 * buildFrame to lay out a header, a command-specific payload and a 16-bit checksum in mBuf. On
 * receipt, parse or decodeRequest read the header at fixed offsets and hand the buffer to a
 * per-command routine, which fills a new parameter object into mParam. Payloads start at byte 10,
 * after two header bytes, a length/version pair, a two-byte command and a four-byte device id.
 * release clears a frame and returns it to the pool.
 */
package com.belrivio.live;

import android.util.Log;

import java.util.Date;

/**
 * One frame object serves both directions: mBuf holds the wire bytes, and mParam holds the decoded
 * or to-be-encoded parameters, whose concrete class depends on mCmd.
 */
public class DeviceFrame {
    /**
     * Command code that selects the payload layout in both buildFrame and parse; it travels
     * big-endian in bytes 4 and 5.
     */
    public int mCmd;        // command
    /**
     * Protocol version, taken by parse from the upper six bits of byte 2; parseFaultReport chooses
     * its layout from it.
     */
    public int mVer;
    /**
     * Travels as four big-endian bytes at offsets 6 to 9, so only the low 32 bits are sent.
     */
    public long mDevId;     //device id
    /**
     * Must be of the class that matches mCmd, because the payload builders cast it (ReadReqParams
     * for command 4, for example); the parse routines replace it with a new object.
     */
    public Object mParam;   // command param
    /**
     * Number of valid bytes in mBuf after buildFrame or fromHexString. After parse or
     * decodeRequest it holds the length field from bytes 2 and 3 instead. toHexString prints
     * exactly this many bytes.
     */
    public int mLen;
    /**
     * Fixed 1024-byte buffer, allocated once per object and reused each time the frame goes
     * through the pool.
     */
    public byte[] mBuf;
    public static final int HEADER_1 = 'S';     // 0X53
    public static final int HEADER_2 = 'W';     // 0X57
    /**
     * Size of a frame with no payload: ten header bytes plus two checksum bytes. This is also the
     * length field buildFrame writes for such a frame.
     */
    public static final int MIN_FRAME_LEN = 12;
    /**
     * Upper limit on the entry counts the response parsers accept; the per-entry arrays they
     * allocate have this size.
     */
    public static final int MAX_PNUM = 10;      //支持最大参数个数

    /*
     *  用于降低对象创建和垃圾回收的次数，提高效率
     *
     *  介绍使用方法。
     *  DeviceFrame.obtain() 会从循环链表中获一个对象（若没有则创建一个新的返回）；
     *  DeviceFrame.release() 会把对象放入循环链表中。
     */

    /* cache of poll of device frame */
    private static final int MAX_POOL_SIZE = 40;
    /**
     * Lock guarding sPool and sPoolSize; obtain and release both take it, so frames can be
     * recycled from several threads.
     */
    private static Object sPoolSync = new Object();
    private static int sPoolSize = 0;
    /**
     * Head of a singly linked free list chained through mNext; a frame's mNext is non-null only
     * while it sits in the pool.
     */
    private static DeviceFrame sPool = null;
    DeviceFrame mNext;

    /** Return a DeviceFrame instance from the global pool. Allows us to
     *  avoid allocating new objects in many cases */
    public static DeviceFrame obtain() {
        // Pops the list head when there is one, or allocates a new frame otherwise. Clearing the
        // head's link keeps the caller from holding a pointer into the pool. A recycled frame has
        // mParam null and mLen 0, but mCmd, mVer and mDevId keep their earlier values, so callers
        // set them before building.
        synchronized (sPoolSync) {
            DeviceFrame fr = null;
            if (sPool != null) {
                fr = sPool;
                sPool = fr.mNext;
                fr.mNext = null;
                sPoolSize--;
            }
            if(fr == null) {
                fr = new DeviceFrame();
            }
            return fr;
        }
    }

    /**
     * Zeroes the whole buffer and drops the parameter reference before pooling, so a reused frame
     * carries no old bytes. Once the pool holds 40 frames the object is not linked in and is left
     * to the garbage collector. The caller must stop using the frame after this call, because
     * obtain can hand it out again.
     */
    public void release() {
        for(int i = 0; i < 1024; i++) {
            mBuf[i] = 0;
        }
        mParam = null;
        mLen = 0;
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                mNext = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * Private, so frames are created only through obtain; each starts with a zeroed buffer and no
     * parameters.
     */
    private DeviceFrame() {
        mBuf = new byte[1024];
        for(int i = 0; i < 1024; i++) {
            mBuf[i] = 0;
        }
        mParam = null;
        mLen = 0;
    }

    // 将16进制转化为String
    public static String toHexString(DeviceFrame fr) {
        // Formats the first mLen bytes as lowercase two-digit hex, each followed by a space; bytes
        // 0x0A and 0xFF give "0a ff ". The & 0xFF keeps a negative byte from printing as eight hex
        // digits.
        StringBuilder stringBuilder = new StringBuilder("");
        for(int i = 0; i < fr.mLen; i++) {
            int v = fr.mBuf[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if(hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

    private static byte charToByte(char c) {
        // Maps one upper-case hex digit to 0 to 15 by its position in the digit string; any other
        // character gives -1, so callers must pass hex digits only.
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

    // 将String转化为16进制
    public static DeviceFrame fromHexString(String str) {
        // Input must be unbroken digit pairs, since spaces are not skipped. Upper-casing lets
        // lowercase digits match charToByte. A trailing odd digit is dropped because len rounds
        // down: "0a1F3" gives bytes 0x0A and 0x1F with mLen 2. The frame comes from the pool, so
        // the caller is responsible for releasing it.
        DeviceFrame fr = obtain();
        String hexString = str.toUpperCase();
        int len = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        fr.mLen = len;
        for(int i=0 ; i<len; i++) {
            int pos = i * 2;
            fr.mBuf[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return fr;
    }

    /**
     * Adds the unsigned value of each byte from index start up to, but not including, index len,
     * and keeps the low 16 bits. buildFrame passes 0 and the byte count before the checksum, so
     * the sum covers header and payload. For example, bytes 0xFF and 0x02 sum to 0x0101.
     */
    public static int csum(byte[] b, int start, int len) {
        int i, sum;
        sum = 0;
        for(i=start; i<len; i++) {
            int bte = b[i];
            bte &= 0xFF;
            sum += bte;
        }
        return sum & 0xFFFF;
    }

    // buld frame for command CReadParam
    private static int buildCReadParamsReq(DeviceFrame fr, int len) {
        // Appends eight bytes at offset len and returns the new end: big-endian 16-bit mSample,
        // mNum, a zero byte, mGroup, mIndex, then big-endian 16-bit mTotal.
        byte[] mBuf = fr.mBuf;
        CReadReqParams mParam = (CReadReqParams)fr.mParam;
        mBuf[len++] = (byte)((mParam.mSample >> 8) & 0xff);
        mBuf[len++] = (byte)(mParam.mSample & 0xff);
        mBuf[len++] = (byte)mParam.mNum;
        mBuf[len++] = (byte)0x00;
        mBuf[len++] = (byte)mParam.mGroup;
        mBuf[len++] = (byte)mParam.mIndex;
        mBuf[len++] = (byte)((mParam.mTotal >> 8) & 0xff);
        mBuf[len++] = (byte)(mParam.mTotal & 0xff);

        return len;
    }

    // buld frame for command ReadParams
    private static int buildReadParamsReq(DeviceFrame fr, int len) {
        // Writes the 16-bit sample and the entry count, then three bytes per entry. A negative
        // group switches to attribute 0x20 with a 16-bit index, which is the only form here that
        // can carry an index above 255. Group -1 with index 0x0102 gives 20 01 02, while group 3
        // with index 5 gives 00 03 05.
        byte[] mBuf = fr.mBuf;
        ReadReqParams mParam = (ReadReqParams)fr.mParam;
        mBuf[len++] = (byte)((mParam.mSample >> 8) & 0xff);
        mBuf[len++] = (byte)(mParam.mSample & 0xff);
        mBuf[len++] = (byte)mParam.mNum;
        for(int i = 0 ; i < mParam.mNum; i++) {
            if(mParam.mGroup[i] < 0) {
                mBuf[len++] = (byte)(0x20);
                mBuf[len++] = (byte)((mParam.mIndex[i] >> 8) & 0xff);
                mBuf[len++] = (byte)(mParam.mIndex[i] & 0xff);
            } else {
                mBuf[len++] = (byte)(0x00);
                mBuf[len++] = (byte)mParam.mGroup[i];
                mBuf[len++] = (byte)mParam.mIndex[i];
            }
        }
        return len;
    }

    /**
     * Writes a zero attribute, the group, the index and the value length, then the low mDLen bytes
     * of mDVal, most significant first. The last byte is written unconditionally, so mDLen 0 and
     * mDLen 1 both emit one value byte. For example, mDLen 2 with mDVal 0x1234 gives 02 12 34.
     */
    private static int buildWriteParamReq(DeviceFrame fr, int len) {
        byte[] mBuf = fr.mBuf;
        WriteReqParams mParam = (WriteReqParams)fr.mParam;
        mBuf[len++] = 0x00;
        mBuf[len++] = (byte)mParam.mGroup;
        mBuf[len++] = (byte)mParam.mIndex;
        mBuf[len++] = (byte)mParam.mDLen;
        if(mParam.mDLen >= 8) {
            mBuf[len++] = (byte)((mParam.mDVal >> 56) & 0xFF);
        }
        if(mParam.mDLen >= 7) {
            mBuf[len++] = (byte)((mParam.mDVal >> 48) & 0xFF);
        }
        if(mParam.mDLen >= 6) {
            mBuf[len++] = (byte)((mParam.mDVal >> 40) & 0xFF);
        }
        if(mParam.mDLen >= 5) {
            mBuf[len++] = (byte)((mParam.mDVal >> 32) & 0xFF);
        }
        if(mParam.mDLen >= 4) {
            mBuf[len++] = (byte)((mParam.mDVal >> 24) & 0xFF);
        }
        if(mParam.mDLen >= 3) {
            mBuf[len++] = (byte)((mParam.mDVal >> 16) & 0xFF);
        }
        if(mParam.mDLen >= 2) {
            mBuf[len++] = (byte)((mParam.mDVal >> 8) & 0xFF);
        }
        mBuf[len++] = (byte)(mParam.mDVal & 0xFF);
        return len;
    }

    // build frame for command dnownload param
    private static int buildDownloadParamReq(DeviceFrame fr, int len) {
        // Repeats the buildWriteParamReq entry layout mNum times after a count byte. mGroup,
        // mIndex, mDLen and mDVal must each hold at least mNum elements. An entry takes at most 12
        // bytes, so the 1024-byte buffer limits how many entries fit.
        byte[] mBuf = fr.mBuf;
        DownloadReqParams mParam = (DownloadReqParams)fr.mParam;
        mBuf[len++] = (byte)mParam.mNum;
        for(int i = 0 ; i < mParam.mNum; i++) {
            mBuf[len++] = (byte)0x00;
            mBuf[len++] = (byte)mParam.mGroup[i];
            mBuf[len++] = (byte)mParam.mIndex[i];
            mBuf[len++] = (byte)mParam.mDLen[i];
            if(mParam.mDLen[i] >= 8) {
                mBuf[len++] = (byte)((mParam.mDVal[i] >> 56) & 0xFF);
            }
            if(mParam.mDLen[i] >= 7) {
                mBuf[len++] = (byte)((mParam.mDVal[i] >> 48) & 0xFF);
            }
            if(mParam.mDLen[i] >= 6) {
                mBuf[len++] = (byte)((mParam.mDVal[i] >> 40) & 0xFF);
            }
            if(mParam.mDLen[i] >= 5) {
                mBuf[len++] = (byte)((mParam.mDVal[i] >> 32) & 0xFF);
            }
            if(mParam.mDLen[i] >= 4) {
                mBuf[len++] = (byte)((mParam.mDVal[i] >> 24) & 0xFF);
            }
            if(mParam.mDLen[i] >= 3) {
                mBuf[len++] = (byte)((mParam.mDVal[i] >> 16) & 0xFF);
            }
            if(mParam.mDLen[i] >= 2) {
                mBuf[len++] = (byte)((mParam.mDVal[i] >> 8) & 0xFF);
            }
            mBuf[len++] = (byte)(mParam.mDVal[i] & 0xFF);
        }
        return len;
    }

    /**
     * Adds no payload bytes, so the frame stays at ten bytes before the checksum.
     */
    private static int buildFaultReportReq(DeviceFrame fr, int len) {
        return len;
    }

    // build frame for command  stop upload data
    private static int buildStopSendDataReq(DeviceFrame fr, int len) {
        // Payload is two zero bytes; fr.mParam is not read.
        byte[] mBuf = fr.mBuf;
        mBuf[len++] = 0x00;
        mBuf[len++] = 0x00;
        return len;
    }

    private static int buildAlarmTrigReq(DeviceFrame fr, int len) {
        return len;
    }

    private static int buildHeartbeatReq(DeviceFrame fr, int len) {
        return len;
    }

    private static int buildByTrigReq(DeviceFrame fr, int len) {
        return len;
    }

    private static int buildDownloadCheckReq(DeviceFrame fr, int len) {
        // Writes the count, then two three-byte positions, start and end, each a zero byte
        // followed by group and index.
        byte[] mBuf = fr.mBuf;
        DownloadCheckReqParams mParam = (DownloadCheckReqParams)fr.mParam;
        mBuf[len++] = (byte)mParam.mNum;
        mBuf[len++] = (byte)0x00;
        mBuf[len++] = (byte)mParam.mStartGroup;
        mBuf[len++] = (byte)mParam.mStartIndex;
        mBuf[len++] = (byte)0x00;
        mBuf[len++] = (byte)mParam.mEndGroup;
        mBuf[len++] = (byte)mParam.mEndIndex;
        return len;
    }

    /* In: fr: fr.mDevId fr.mCmd fr.mParam
    /* Out: fr's content converted to frame bytes stream. fr.mLen is total length of bytes
     */
    public static void buildFrame(DeviceFrame fr) {
        // Header bytes and version come from the active ComProtocol. Bytes 2 and 3 are zeroed here
        // and filled in once the payload length is known.
        ComProtocol prot = ComProtocol.getCurrentProtocol();
        int len = 0;
        byte[] mBuf = fr.mBuf;
        mBuf[len++] = (byte)prot.getHeader1();
        mBuf[len++] = (byte)prot.getHeader2();
        mBuf[len++] = 0;//this take two places
        mBuf[len++] = 0;
        // Command and device id are stored big-endian; only the low 16 bits of mCmd and the low 32
        // bits of mDevId are kept.
        mBuf[len++] = (byte)((fr.mCmd >> 8) & 0xFF);
        mBuf[len++] = (byte)(fr.mCmd & 0xFF);
        mBuf[len++] = (byte)((fr.mDevId >> 24) & 0xFF);
        mBuf[len++] = (byte)((fr.mDevId >> 16) & 0xFF);
        mBuf[len++] = (byte)((fr.mDevId >> 8) & 0xFF);
        mBuf[len++] = (byte)(fr.mDevId & 0xFF);
        // Each payload builder appends at len and returns the new end. An unknown command is
        // logged and still yields a frame with header and checksum only.
        switch(fr.mCmd) {
            case 3:
                len = buildCReadParamsReq(fr,len);
                break;
            case 4:
                len = buildReadParamsReq(fr, len);
                break;
            case 5:
                len = buildWriteParamReq(fr, len);
                break;
            case 6:
                len = buildDownloadParamReq(fr, len);
                break;
            case 8:
                len = buildStopSendDataReq(fr, len);
                break;
            case 9:
                len = buildFaultReportReq(fr, len);
                break;
            case 10:
                len = buildHeartbeatReq(fr, len);
                break;
            case 11:
                len = buildDownloadCheckReq(fr, len);
                break;
            case 18:
                len = buildAlarmTrigReq(fr, len);
                break;
            case 21:
                len = buildByTrigReq(fr, len);
                break;
            default:
                Log.e("builfFrame: ", "unknown command, no param append");
                break;
        }
        // The length field counts the whole frame, including the two checksum bytes, in ten bits:
        // the top two bits sit in the low bits of byte 2, with the version in its upper six bits.
        // A heartbeat (len 10) at version 1 gives byte 2 = 0x04 and byte 3 = 0x0C. This must
        // happen before csum, since the checksum covers these bytes.
        mBuf[2] = (byte)((((len+2) >> 8) & 0x3) + (prot.getVer() << 2));
        mBuf[3] = (byte)((len+2) & 0xFF);
        // The checksum is appended big-endian after the payload, and mLen becomes the full frame
        // size, len plus 2.
        int sum = csum(mBuf ,0 ,len);
        mBuf[len++] = (byte)((sum >> 8) & 0xFF);
        mBuf[len++] = (byte)(sum & 0xFF);
        fr.mLen = len;
        if(fr.mCmd == 4) {
            ReadReqParams param = (ReadReqParams)fr.mParam;
            int m = param.mGroup[0];
        }
    }

    /**
     * Sets the three fields buildFrame reads for command 5, then encodes; the frame keeps a
     * reference to param in mParam.
     */
    public static void buildWriteParamFrame(DeviceFrame fr, long devId, WriteReqParams param) {
        fr.mCmd = 5;
        fr.mDevId = devId;
        fr.mParam = param;
        buildFrame(fr);
    }

    private static boolean parseAlarmTrig(DeviceFrame fr) {
        // Reads the single trigger byte at offset 10 into a new TrigParams; parseByTrig below
        // reads the same layout.
        byte[] mBuf = fr.mBuf;
        TrigParams mParam = new TrigParams();
        fr.mParam = mParam;
        mParam.mTrig = mBuf[10] & 0xFF;
        return true;
    }

    private static boolean parseByTrig(DeviceFrame fr) {
        byte[] mBuf = fr.mBuf;
        TrigParams mParam = new TrigParams();
        fr.mParam = mParam;
        mParam.mTrig = mBuf[10] & 0xFF;
        return true;
    }

    private static boolean parseHeartbeat(DeviceFrame fr) {
        // Fixed layout from byte 10: device type, a 32-bit big-endian major version, one minor
        // byte, a 16-bit year, then month, day, weekday, hour and minute bytes. For example, bytes
        // 00 00 01 02 at offsets 11 to 14 give mVerMajor 258.
        byte[] mBuf = fr.mBuf;
        HeartbeatParams mParam = new HeartbeatParams();
        fr.mParam = mParam;
        mParam.mDevType = mBuf[10] & 0xFF;
        mParam.mVerMajor = (mBuf[11] & 0xFF) << 24;
        mParam.mVerMajor += (mBuf[12] & 0xFF) << 16;
        mParam.mVerMajor += (mBuf[13] & 0xFF) << 8;
        mParam.mVerMajor += (mBuf[14] & 0xFF);
        mParam.mVerMinor = (mBuf[15] & 0xFF);
        mParam.mYear = (mBuf[16] & 0xFF) << 8;
        mParam.mYear += (mBuf[17] & 0xFF);
        mParam.mMon = (mBuf[18] & 0xFF);
        mParam.mDay = (mBuf[19] & 0xFF);
        mParam.mWday = (mBuf[20] & 0xFF);
        mParam.mHour = (mBuf[21] & 0xFF);
        mParam.mMin = (mBuf[22] & 0xFF);
        return true;
    }

    // todo
    private static boolean parseStopDataSend(DeviceFrame fr) {
        return false;
    }

    private static boolean parseFaultReport(DeviceFrame fr) {
        // Picks its layout by mVer, so parse must set that from byte 2 first. Version 1 has
        // one-byte code and subcode, 16-bit frequency and twelve I/O bytes. Any other version adds
        // a level byte, widens code and subcode to 16 bits and frequency to 32 bits, and keeps
        // nine I/O bytes, so mIOState needs twelve slots for version 1.
        byte[] mBuf = fr.mBuf;
        Date now = new Date();
        FaultReportParams mParam = new FaultReportParams();
        fr.mParam = mParam;
        if(fr.mVer == 0x1) {   // protocol version 1
            mParam.mCode = (mBuf[10] & 0xFF);
            mParam.mSubcode = (mBuf[11] & 0xFF);
            mParam.mVolt = (mBuf[12] & 0xFF) << 8;
            mParam.mVolt += (mBuf[13] & 0xFF);
            mParam.mCurrent = (mBuf[14] & 0xFF) << 8;
            mParam.mCurrent += (mBuf[15] & 0xFF);
            mParam.mFreq = (mBuf[16] & 0xFF) << 8;
            mParam.mFreq += (mBuf[17] & 0xFF);
            mParam.mState = (mBuf[18] & 0xFF) << 8;
            mParam.mState += (mBuf[19] & 0xFF);
            mParam.mIOState[0] = mBuf[20];
            mParam.mIOState[1] = mBuf[21];
            mParam.mIOState[2] = mBuf[22];
            mParam.mIOState[3] = mBuf[23];
            mParam.mIOState[4] = mBuf[24];
            mParam.mIOState[5] = mBuf[25];
            mParam.mIOState[6] = mBuf[26];
            mParam.mIOState[7] = mBuf[27];
            mParam.mIOState[8] = mBuf[28];
            mParam.mIOState[9] = mBuf[29];
            mParam.mIOState[10] = mBuf[30];
            mParam.mIOState[11] = mBuf[31];
            // The time fields come from the local clock at parse time, not from the frame. Date
            // months are zero-based and years count from 1900, hence the adjustments. The 7th of
            // March at 14:05 gives mMonDay 307 and mHourMin 1405.
            mParam.mMonDay = ((now.getMonth() + 1) * 100) + now.getDate();
            mParam.mHourMin = now.getHours() * 100 + now.getMinutes();
            mParam.mYear = now.getYear() + 1900;
        } else { // other protocol versions
            mParam.mLevel = mBuf[10] & 0xFF;
            mParam.mCode = (mBuf[11] & 0xFF) << 8;
            mParam.mCode += (mBuf[12] & 0xFF);
            mParam.mSubcode = (mBuf[13] & 0xFF) << 8;
            mParam.mSubcode += (mBuf[14] & 0xFF);
            mParam.mVolt = (mBuf[15] & 0xFF) << 8;
            mParam.mVolt += (mBuf[16] & 0xFF);
            mParam.mCurrent = (mBuf[17] & 0xFF) << 8;
            mParam.mCurrent += (mBuf[18] & 0xFF);
            mParam.mFreq = (mBuf[19] & 0xFF) << 24;
            mParam.mFreq += (mBuf[20] & 0xFF) << 16;
            mParam.mFreq += (mBuf[21] & 0xFF) << 8;
            mParam.mFreq += (mBuf[22] & 0xFF);
            mParam.mState = (mBuf[23] & 0xFF) << 8;
            mParam.mState += (mBuf[24] & 0xFF);
            mParam.mIOState[0] = mBuf[25];
            mParam.mIOState[1] = mBuf[26];
            mParam.mIOState[2] = mBuf[27];
            mParam.mIOState[3] = mBuf[28];
            mParam.mIOState[4] = mBuf[29];
            mParam.mIOState[5] = mBuf[30];
            mParam.mIOState[6] = mBuf[31];
            mParam.mIOState[7] = mBuf[32];
            mParam.mIOState[8] = mBuf[33];
            mParam.mMonDay = ((now.getMonth() + 1) * 100) + now.getDate();
            mParam.mHourMin = now.getHours() * 100 + now.getMinutes();
            mParam.mYear = now.getYear() + 1900;
        }
        return true;
    }

    private static boolean parseDownloadResp(DeviceFrame fr) {
        // The arrays are sized MAX_PNUM, and mParam is attached before the count check, so on
        // failure fr.mParam still holds a partly filled object. Each entry takes four bytes: an
        // attribute whose upper nibble must be zero, then group, index and flag.
        byte[] mBuf = fr.mBuf;
        DownloadRespParams mParam = new DownloadRespParams();
        fr.mParam = mParam;
        int idx = 10;
        mParam.mNum = mBuf[idx++] & 0xFF;
        mParam.mGroup = new int[MAX_PNUM];
        mParam.mIndex = new int[MAX_PNUM];
        mParam.mFlag = new int[MAX_PNUM];
        if(mParam.mNum > MAX_PNUM) {
            Log.e("SwordDevice", "==========parseDownloadResp, number error " + mParam.mNum);
            return false;
        }
        for(int i = 0 ; i < mParam.mNum; i++) {
            int attr = mBuf[idx++] & 0xFF;
            if((attr >> 4) != 0) {
                //error
                Log.e("SwordDevice","==========parseDownloadResp, attr error " + attr);
                Log.e("SwordDevice", "=========curFrame is " + toHexString(fr));
                return false;
            }
            mParam.mGroup[i] = mBuf[idx++] & 0xFF;
            mParam.mIndex[i] = mBuf[idx++] & 0xFF;
            mParam.mFlag[i] = mBuf[idx++] & 0xFF;
        }
        return true;
    }

    private static boolean parseReadParamsResp(DeviceFrame fr) {
        // Each entry starts with an attribute whose upper nibble picks the address form. Nibble 0
        // is a one-byte group and a one-byte index, 1 is a group with a 16-bit index, 2 is a
        // 16-bit index with group -1, and 3 is a 32-bit index with group -1. Larger nibbles fail
        // the whole parse. Entries vary in length, so idx must advance exactly as each branch
        // reads.
        byte[] mBuf = fr.mBuf;
        ReadRespParams mParam = new ReadRespParams();
        mParam.mDLen = new int[MAX_PNUM];
        mParam.mDVal = new long[MAX_PNUM];
        mParam.mGroup = new int[MAX_PNUM];
        mParam.mIndex = new int[MAX_PNUM];
        mParam.mError = new int[MAX_PNUM];
        fr.mParam = mParam;
        int idx = 10;
        mParam.mNum = mBuf[idx++] & 0xFF;
        if(mParam.mNum > MAX_PNUM) {
            Log.e("SwordDevice", "===========parseReadParamsResp, number error " + mParam.mNum);
            return false;
        }
        for(int i = 0; i < mParam.mNum; i++) {
            int attr = mBuf[idx++] & 0xFF;
            int vallen;
            mParam.mError[i] = 0;
            attr = (attr >> 4);
            if(attr > 0x3) {
                //error
                Log.e("SwordDevice","==========parseReadParamsResp, attr error " + attr + " param " + i);
                return false;
            }
            if(attr == 0x1) {
                mParam.mGroup[i] = mBuf[idx++] &0xFF;
                mParam.mIndex[i] = 0;
                mParam.mIndex[i] += (mBuf[idx++] & 0xFF) << 8;
                mParam.mIndex[i] += (mBuf[idx++] & 0xFF);
            } else if(attr == 0x2){
                mParam.mGroup[i] = -1;
                mParam.mIndex[i] = 0;
                mParam.mIndex[i] += (mBuf[idx++] & 0xFF) << 8;
                mParam.mIndex[i] += (mBuf[idx++] & 0xFF);
            } else if(attr == 0x3){
                mParam.mGroup[i] = -1;
                mParam.mIndex[i] = 0;
                mParam.mIndex[i] += (mBuf[idx++] & 0xFF) << 24;
                mParam.mIndex[i] += (mBuf[idx++] & 0xFF) << 16;
                mParam.mIndex[i] += (mBuf[idx++] & 0xFF) << 8;
                mParam.mIndex[i] += (mBuf[idx++] & 0xFF);
            } else {
                mParam.mGroup[i] = mBuf[idx++] & 0xFF;
                mParam.mIndex[i] = mBuf[idx++] & 0xFF;
            }
            // If the upper nibble of the length byte is 1, an error code follows instead of a
            // value; it maps to mError 1 for 0, 2 for 0x10, 3 for 0x11 and 4 otherwise. mError 0
            // marks a value. For any other upper nibble, the low nibble gives the value length.
            vallen  = mBuf[idx++] & 0xFF;
            if(((vallen & 0xF0) >> 4) == 1) {
                // device report error
                int err = mBuf[idx++] & 0xFF;
                Log.e("SwordDevice", "==========parseReadParamResp, device report erorr " + err);
                switch (err) {
                    case 0:
                        mParam.mError[i] = 1;
                        break;
                    case 0x10:
                        mParam.mError[i] = 2;
                        break;
                    case 0x11:
                        mParam.mError[i] = 3;
                        break;
                    default:
                        mParam.mError[i] = 4;
                        break;
                }
            } else {
                vallen = vallen & 0xF;
                if(vallen > 8) {
                    //error
                    Log.e("SwordDevice", "============parseReadParamsResp, vallen error " + vallen +
                            " frame is " + toHexString(fr));
                    return false;
                }
                // The value is read big-endian into a long, and the last byte is read
                // unconditionally, so length 0 still consumes one byte. For example, attr 0x20,
                // index bytes 01 00, length 02 and value 12 34 give group -1, index 256, mDLen 2
                // and mDVal 0x1234.
                mParam.mDLen[i] = vallen;
                mParam.mDVal[i] = 0;
                if(vallen >= 8) {
                    mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 56;
                }
                if(vallen >= 7) {
                    mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 48;
                }
                if(vallen >= 6) {
                    mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 40;
                }
                if(vallen >= 5) {
                    mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 32;
                }
                if(vallen >= 4) {
                    mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 24;
                }
                if(vallen >= 3) {
                    mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 16;
                }
                if(vallen >= 2) {
                    mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 8;
                }
                mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF));
            }
        }
        return true;
    }

    private static boolean parseCReadParamsResp(DeviceFrame fr) {
        // Unlike parseReadParamsResp, the payload starts with a single attribute, group and index.
        // These are followed by mNum values, each a whole length byte of at most 8 and then that
        // many big-endian bytes; mGroup and mIndex are scalars here.
        byte[] mBuf = fr.mBuf;
        Log.e("DeviceFrame","=========parseCReadParamsResp");
        CReadRespParams mParam = new CReadRespParams();
        mParam.mDLen = new int[MAX_PNUM];
        mParam.mDVal = new long[MAX_PNUM];
        fr.mParam = mParam;
        int idx = 10;
        mParam.mNum = mBuf[idx++] & 0xFF;
        if(mParam.mNum > MAX_PNUM) {
            Log.e("DeviceFrame", "========parseCReadParamsResp, error number");
            return false;
        }
        int attr = mBuf[idx++] & 0xFF;
        if((attr >> 4) != 0) {
            //error
            Log.e("DeviceFrame","===========parseCReadParamsResp, error attr");
            return false;
        }
        mParam.mGroup = mBuf[idx++] & 0xFF;
        mParam.mIndex = mBuf[idx++] & 0xFF;
        for(int i = 0 ; i < mParam.mNum; i++) {
            int vallen = mBuf[idx++] & 0xFF;
            if(vallen > 8) {
                Log.e("DeviceFrame","===========parseCReadParamsResp, error vallen " + vallen);
                return false;
            }
            mParam.mDLen[i] = vallen;
            mParam.mDVal[i] = 0;
            if(vallen >= 8) {
                mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 56;
            }
            if(vallen >= 7) {
                mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 48;
            }
            if(vallen >= 6) {
                mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 40;
            }
            if(vallen >= 5) {
                mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 32;
            }
            if(vallen >= 4) {
                mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 24;
            }
            if(vallen >= 3) {
                mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 16;
            }
            if(vallen >= 2) {
                mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF)) << 8;
            }
            mParam.mDVal[i] += ((long)(mBuf[idx++] & 0xFF));
        }
        return true;
    }

    private static boolean parseWriteParamResp(DeviceFrame fr) {
        byte[] mBuf = fr.mBuf;
        // Reads attribute, group, index and flag at fixed offsets 10 to 13. The new object is
        // attached only after the attribute check passes, so on failure fr.mParam keeps whatever
        // it held before.
        int attr = mBuf[10] & 0xFF;
        if((attr >> 4) != 0) {
            //error
            Log.e("DeviceFrame","parseWriteParamResp, attr error " + attr);
            return false;
        }
        WriteRespParams mParam = new WriteRespParams();
        mParam.mGroup = mBuf[11] & 0xFF;
        mParam.mIndex = mBuf[12] & 0xFF;
        mParam.mFlag = mBuf[13] & 0xFF;
        fr.mParam = mParam;
        return true;
    }

    private static boolean parseDownloadCheckResp(DeviceFrame fr) {
        // Payload is the count, the attribute, the start group and index, then one flag byte per
        // entry, with mNum capped at MAX_PNUM.
        byte[] mBuf = fr.mBuf;
        DownloadCheckRespParams mParam = new DownloadCheckRespParams();
        mParam.mFlag = new int[MAX_PNUM];
        fr.mParam = mParam;
        int idx = 10;
        mParam.mNum = mBuf[idx++] & 0xFF;
        if(mParam.mNum > MAX_PNUM) {
            Log.e("DeviceFrame", "========parseDownloadCheckResp, error number: " + mParam.mNum);
            return false;
        }
        int attr = mBuf[idx++] & 0xFF;
        if((attr >> 4) != 0) {
            //error
            Log.e("DeviceFrame","===========parseDownloadCheckResp, error attr: " + attr);
            Log.e("SwordDevice", "=========curFrame is " + toHexString(fr));
            return false;
        }
        mParam.mStartGroup = mBuf[idx++] & 0xFF;
        mParam.mStartIndex = mBuf[idx++] & 0xFF;
        for(int i = 0 ; i < mParam.mNum; i++) {
            mParam.mFlag[i] = mBuf[idx++] & 0xFF;
        }
        return true;
    }

    public static boolean parse(DeviceFrame fr) {
        // Expects mBuf to hold a received frame starting at offset 0. Only bytes 2 to 9 of the
        // header are read here. mLen receives the length field, which by buildFrame's layout
        // includes the checksum bytes.
        byte []mBuf = fr.mBuf;
        boolean ret = true;
        /**
         * 解析设备ID
         */
        /* get device id */
        fr.mDevId = ((long)(mBuf[6] & 0xFF)) << 24;
        // The (long) cast on the top byte keeps a value of 0x80 or more from sign-extending into a
        // negative id; the lower three bytes fit in an int without it.
        fr.mDevId += (mBuf[7] & 0xFF) << 16;
        fr.mDevId += (mBuf[8] & 0xFF) << 8;
        fr.mDevId += (mBuf[9] & 0xFF);
        /* get cmd */
        fr.mCmd = (mBuf[4] & 0xFF) << 8;
        fr.mCmd += (mBuf[5] & 0xFF);
        /* get len and version */
        fr.mVer = (mBuf[2] & 0xFC) >> 2;
        fr.mLen = (mBuf[2] & 0x3) << 8;
        fr.mLen += (mBuf[3] & 0xFF);
        /**
         * 解析参数部分
         */
        switch(fr.mCmd) {
            case 3:
                ret = parseCReadParamsResp(fr);
                break;
            case 4:
                ret = parseReadParamsResp(fr);
                break;
            case 5:
                ret = parseWriteParamResp(fr);
                break;
            case 6:
                ret = parseDownloadResp(fr);
                break;
            case 8:
                ret = parseStopDataSend(fr);
                break;
            case 9:
                ret = parseFaultReport(fr);
                break;
            case 10:
                ret = parseHeartbeat(fr);
                break;
            case 11:
                ret = parseDownloadCheckResp(fr);
                break;
            case 18:
                ret = parseAlarmTrig(fr);
                break;
            case 21:
                ret = parseByTrig(fr);
                break;
            default:
                Log.e("DeviceFrame: ", "Unkown command:"
                        + Integer.toHexString(fr.mCmd));
                ret = false;
                break;
        }
        return ret;
    }

    //todo
    private static boolean decodeCReadParamsReq(DeviceFrame fr) {
        return false;
    }

    //todo
    private static boolean decodeReadParamsReq(DeviceFrame fr) {
        return false;
    }

    /**
     * Reads the layout buildWriteParamReq writes: attribute with a zero upper nibble, group,
     * index, a length of at most 8, then a big-endian value. mParam is attached before validation,
     * so a false return leaves a partly filled WriteReqParams on the frame.
     */
    private static boolean decodeWriteParamReq(DeviceFrame fr) {
        byte[] mBuf = fr.mBuf;
        WriteReqParams mParam =new WriteReqParams();

        fr.mParam = mParam;
        int idx = 10;
        int attr = mBuf[idx++] & 0xFF;
        if((attr >> 4) != 0) {
            //error
            return false;
        }
        mParam.mGroup = mBuf[idx++] & 0xFF;
        mParam.mIndex = mBuf[idx++] & 0xFF;

        int vallen = mBuf[idx++] & 0xFF;
        if(vallen > 8) {
            return false;
        }
        mParam.mDLen = vallen;
        mParam.mDVal = 0;
        if(vallen >= 8) {
            mParam.mDVal += ((long)(mBuf[idx++] & 0xFF)) << 56;
        }
        if(vallen >= 7) {
            mParam.mDVal += ((long)(mBuf[idx++] & 0xFF)) << 48;
        }
        if(vallen >= 6) {
            mParam.mDVal += ((long)(mBuf[idx++] & 0xFF)) << 40;
        }
        if(vallen >= 5) {
            mParam.mDVal += ((long)(mBuf[idx++] & 0xFF)) << 32;
        }
        if(vallen >= 4) {
            mParam.mDVal += ((long)(mBuf[idx++] & 0xFF)) << 24;
        }
        if(vallen >= 3) {
            mParam.mDVal += ((long)(mBuf[idx++] & 0xFF)) << 16;
        }
        if(vallen >= 2) {
            mParam.mDVal += ((long)(mBuf[idx++] & 0xFF)) << 8;
        }
        mParam.mDVal += ((long)(mBuf[idx++] & 0xFF));
        return true;
    }

    //todo
    private static boolean decodeStopDataSendReq(DeviceFrame fr) {
        return false;
    }

    //todo
    private static boolean decodeDownloadReq(DeviceFrame fr) {
        return false;
    }

    //todo
    private static boolean decodeFaultReportReq(DeviceFrame fr) {
        return false;
    }

    //todo
    private static boolean decodeHeartbeatReq(DeviceFrame fr) {
        return false;
    }

    //todo
    private static boolean decodeAlarmTrigReq(DeviceFrame fr) {
        return false;
    }

    //todo
    private static boolean decodeByTrigReq(DeviceFrame fr) {
        return false;
    }

    /**
     * 解析请求帧
     */
    public static boolean decodeRequest(DeviceFrame fr) {
        // Header decoding matches parse except that mVer is not set, so it keeps the value from
        // the frame's previous use; the switch then passes the frame to a request decoder by
        // command.
        byte[] mBuf =fr.mBuf;
        boolean ret = true;
        /* get device id */
        fr.mDevId = ((long)(mBuf[6] & 0xFF)) << 24;
        fr.mDevId += (mBuf[7] & 0xFF) << 16;
        fr.mDevId += (mBuf[8] & 0xFF) << 8;
        fr.mDevId += (mBuf[9] & 0xFF);
        /* get cmd */
        fr.mCmd = (mBuf[4] & 0xFF) << 8;
        fr.mCmd += (mBuf[5] & 0xFF);
        fr.mLen = (mBuf[2] & 0x3) << 8;
        fr.mLen += (mBuf[3] & 0xFF);
        switch(fr.mCmd) {
            case 3:
                ret = decodeCReadParamsReq(fr);
                break;
            case 4:
                ret = decodeReadParamsReq(fr);
                break;
            case 5:
                ret = decodeWriteParamReq(fr);
                break;
            case 6:
                ret = decodeDownloadReq(fr);
                break;
            case 8:
                ret = decodeStopDataSendReq(fr);
                break;
            case 9:
                ret = decodeFaultReportReq(fr);
                break;
            case 10:
                ret = decodeHeartbeatReq(fr);
                break;
            case 18:
                ret = decodeAlarmTrigReq(fr);
                break;
            case 21:
                ret = decodeByTrigReq(fr);
                break;
            default:
                Log.e("DeviceFrame: ", "decode request, Unkown command:"
                        + Integer.toHexString(fr.mCmd));
                ret = false;
                break;
        }
        return ret;
    }
}
