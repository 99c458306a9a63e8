package com.belrivio.live;

import android.os.Message;

/**
 * Service response.
 *
 */
public class IdmsResponse {
    /** {@hide} */
    public Object userObj;
    public Object result;
    public int retVal;

    /**
     * Keeps the message's current obj as userObj and replaces it with the response.
     * {@hide}
     */
    public static IdmsResponse forMessage(Message m, Object r, int ret) {
        // The original obj survives as userObj, so the receiver finds both in m.obj.
        IdmsResponse ir = new IdmsResponse(m.obj, r, ret);
        m.obj = ir;
        return ir;
    }

    /** {@hide} */
    public static IdmsResponse forMessage(Message m) {
        // Wraps with a null result and retVal 0.
        IdmsResponse ir = new IdmsResponse(m.obj, null, 0);
        m.obj = ir;
        return ir;
    }

    /** {@hide} */
    public IdmsResponse(Object uo, Object r, int ret) {
        userObj = uo;
        result = r;
        retVal = ret;
    }

}
