/*
 * Recycles request objects through a static linked free list of at most four entries, guarded by
 * one shared lock. obtain pops a pooled instance or allocates one, then fills in the command,
 * parameters and reply message; release pushes it back. onError wraps the reply's obj in an
 * IdmsResponse and sends the reply.
 */
package com.belrivio.live;

import android.os.Message;

/**
 * Pooled service request.
 *
 */
public class IdmsRequest {

    final static String LOG_TAG = "IdmsReq";

    private static final int MAX_POOL_SIZE = 4;
    private static Object sPoolSync = new Object();
    private static IdmsRequest sPool = null;
    private static int sPoolSize = 0;

    /**
     * Links pooled instances; obtain clears it once an instance is handed out.
     */
    IdmsRequest mNext;
    /**
     * request command id
     */
    public int mRequest;
    /**
     * parameter of the request command
     */
    public Object mParams;
    /**
     * result of the request command
     */
    public Message mResult;

    /**
     * {@hide}
     */
    public static IdmsRequest obtain(int request, Object params, Message result) {
        IdmsRequest ir = null;
        synchronized (sPoolSync) {
            if (sPool != null) {
                ir = sPool;
                sPool = ir.mNext;
                ir.mNext = null;
                sPoolSize--;
            }
        }

        if (ir == null) {
            ir = new IdmsRequest();
        }

        ir.mRequest = request;
        ir.mParams = params;
        // A reply without a target is rejected, since onError delivers it with sendToTarget.
        if (result != null && result.getTarget() == null) {
            throw new NullPointerException("Message target can not be null");
        }
        ir.mResult = result;
        return ir;
    }

    /**
     * {@hide}
     */
    public void release() {
        synchronized (sPoolSync) {
            // With four already pooled, the instance is simply dropped.
            if (sPoolSize < MAX_POOL_SIZE) {
                mNext = sPool;
                sPool = this;
                sPoolSize++;
                mResult = null;
            }
        }
    }

    private IdmsRequest() {
    }

    /**
     * {@hide}
     */
    public void onError(int error, Object ret) {
        if (mResult != null) {
            IdmsResponse.forMessage(mResult, ret, error);
            mResult.sendToTarget();
        }
    }

}
