/*
 * Holds a nickname and a jid together as one plain value object.
 */
package com.belrivio.live;

class AddFriendParams {
    public String mNickname;
    public String mJid;
};
