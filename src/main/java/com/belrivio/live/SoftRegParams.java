/*
 * Plain holder pairing two public strings, mAccount and mUuid.
 */
package com.belrivio.live;

class SoftRegParams {
    public String   mAccount;
    public String   mUuid;
}
