/*
 * Plain holder of one user's roster or search fields, filled through setters and read back through
 * getters with no checks. Strings stay null and presenceType stays 0 until set, so a fresh object
 * is neither online nor offline.
 */
package com.belrivio.live;

/*
 * 好友/搜索到的用户；presenceType 1 在线，2 离线
 */
public class IdmsUser {
	private String username;
	private String nickname;
	private String jid;
	/**
	 * Stored as given; values other than the two described are not rejected.
	 */
	private int presenceType;
	private String statusMsg;
	private String email;
	private String name;

	public String getUsername() { return username; }
	public void setUsername(String username) { this.username = username; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getJid() { return jid; }
	public void setJid(String jid) { this.jid = jid; }
	public int getPresenceType() { return presenceType; }
	public void setPresenceType(int presenceType) { this.presenceType = presenceType; }
	public String getStatusMsg() { return statusMsg; }
	public void setStatusMsg(String statusMsg) { this.statusMsg = statusMsg; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
