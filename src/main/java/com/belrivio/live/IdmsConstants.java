/*
 * Shared numeric and string codes: command result codes, request codes for device commands and for
 * server and chat operations, run modes, device and user states, fault reasons, message types, and
 * broadcast action names. Values are matched by number or by string, so they must stay distinct
 * within each group. Equal values across groups are allowed; for example SUCCESS and
 * IDMS_REQ_UPLOADPARAM are both 0.
 */
package com.belrivio.live;

public interface IdmsConstants {
	/**
	 * Result codes run from 0 to 6. SUCCESS is 0, so any nonzero value is a failure of some kind.
	 */
	int SUCCESS = 0;         //指令执行成功
	int NOT_CONNECT = 1;     //指令无法发送，连接未建立
	int TIMEOUT = 2;         //指令执行超时
	int INVALID_RESPONSE = 3;//接收数据格式错误
	int COMMAND_PENDING = 4; //不能在指令正式返回前重复调用（针对某些指令）
	int DEV_REPORT_ERROR = 5;//下位机返回错误
	int GENERIC_ERROR = 6;   //其它错误
	
	/**
	 * Declaration order is not numeric order here: READPARAMS is 4, WRITEPARAM is 5 and
	 * CREADPARAMS is 6.
	 */
	int IDMS_REQ_UPLOADPARAM = 0;   //上传参数
	int IDMS_REQ_DOWNLOADPARAM = 1; //下载参数
	
	int IDMS_REQ_STARTSAMPLE = 2;
	int IDMS_REQ_STOPSAMPLE = 3;
	int IDMS_REQ_READPARAMS = 4;
	int IDMS_REQ_CREADPARAMS = 6;
	int IDMS_REQ_WRITEPARAM = 5;
	int IDMS_REQ_HB = 7; //心跳
	int IDMS_REQ_FAULTREPORT = 8;  //故障报告
	int IDMS_REQ_ALARMTRIG = 9;    //定时
	int IDMS_REQ_BYTRIG = 10;      //变位
	int IDMS_REQ_UPDATERUNSTATE = 13;
	
	int IDMS_REQ_STARTRECORD = 14;
	int IDMS_REQ_STOPRECORD = 15;
	int IDMS_REQ_CONNECT = 16;
	int IDMS_REQ_RESET = 17;
	
	/**
	 * The server and chat requests use a separate range starting at 100, so they cannot collide
	 * with the device commands, which stay below 18.
	 */
	int IDMS_REQ_LOGIN = 100;     //登录
	int IDMS_REQ_LOGOUT = 101;    //登出
	int IDMS_REQ_POSTDEVREQ = 102;//上传本机支持的服务请求
	int IDMS_REQ_POSTDEVRESP = 103; //上传本机支持的服务响应
	int IDMS_REQ_GETDEVRESP = 105;  //查询服务响应
	int IDMS_REQ_GETDEVREQ = 104;   //查询服务请求
	int IDMS_REQ_KEEPALIVE = 106;   //心跳
	int IDMS_REQ_GETDEVLIST = 107;  //查询本机服务者列表
	int IDMS_REQ_STARTMON = 108;    //启动监控
	int IDMS_REQ_STOPMON = 109;     //停止监控
	int IDMS_REQ_STARTPROXY = 110;  //启动代理
	int IDMS_REQ_STOPPROXY = 111;   //停止代理
	int IDMS_REQ_FILEUPLOAD = 112;  //上传文件
	int IDMS_REQ_FILEDLOAD = 113;   //下载文件
	int IDMS_REQ_POSTMSG = 114;     //发送消息
	int IDMS_REQ_GETMSG = 115;      //接收消息
	
	//Web -> UI
	int IDMS_REQ_SEARCHUSER = 201;      //搜索用户
	/**
	 * The numbers are not in declaration order: ADDFRIEND (202) is lower than NEWACCOUNT (203).
	 */
	int IDMS_REQ_NEWACCOUNT = 203;      //创建新帐号
	int IDMS_REQ_ADDFRIEND = 202;       //增加朋友
	int IDMS_REQ_UPDATESTATUS = 204;    //更新用户状态
	int IDMS_REQ_SOFTREG = 205;         //软件或设备注册
	
	//应用程序定义
	int IDMS_SMODE_IDLE = 0;
	/**
	 * IdmsApp starts in DEBUGGER mode (1); IDLE is 0.
	 */
	int IDMS_SMODE_DEBUGGER = 1;   //以调试器模式运行
	int IDMS_SMODE_HELPER = 2;     //以帮助模式运行
	int IDMS_SMODE_LOCKER = 3;     //以服务锁定模式运行
	
	//远程环境应用定义（设备状态、用户状态）
	int IDMS_DS_INITIALIZED = 0;
	/**
	 * FAULT (5) sits between RECOGNIZED (4) and SYNCHRONIZED (6), so a numeric range test such as
	 * state >= CONNECTED also matches FAULT.
	 */
	int IDMS_DS_CONNECTING = 1;
	int IDMS_DS_CONNECTED = 2;
	int IDMS_DS_RECOGNIZING = 3;
	int IDMS_DS_RECOGNIZED = 4;
	int IDMS_DS_FAULT = 5;
	int IDMS_DS_SYNCHRONIZED = 6;
	
	/**
	 * User status codes start at 1, not 0.
	 */
	int IDMS_USERSTATUS_AVAILABLE = 1;
	int IDMS_USERSTATUS_NOTAVIALABLE = 2;
	
	//故障原因
	int IDMS_FAULT_REASON_LINK_ERROR = 0;
	/**
	 * Fault reasons are 0 for a link error and 1 for a protocol error.
	 */
	int IDMS_FAULT_REASON_PROTO_ERROR = 1;
	
	//Idms提示
	int IDMS_HELPER_NOTIFICATION = 4001;
	
	/**
	 * From 4 to 9, requests and responses come in pairs, with the even value as the request and
	 * the next odd value as its response: 4/5 for the parameter file, 6/7 for the run record file
	 * and 8/9 for device info.
	 */
	int IDMS_MSGTYPE_TXT = 0; //消息类型（文本、语音、二进制）
	int IDMS_MSGTYPE_VOICE = 1; 
	int IDMS_MSGTYPE_DEV = 2;   //本地设备消息
	int IDMS_MSGTYPE_CMD = 3;   //针对下位机的控制命令或查询请求
	
	int IDMS_MSGTYPE_PARAMFILE_REQ = 4;
	int IDMS_MSGTYPE_PARAMFILE_RESP = 5;
	int IDMS_MSGTYPE_RUNRECFILE_REQ = 6;
	int IDMS_MSGTYPE_RUNRECFILE_RESP = 7;
	int IDMS_MSGTYPE_DEVINFO_REQ = 8;
	int IDMS_MSGTYPE_DEVINFO_RESP = 9;
	int IDMS_MSGTYPE_PIC = 10;
	/*
	 * 参数上载完成的广播
	 */
	String ACTION_PARAMLOADED = "com.selvatia.idms.action.paramloaded";
	
	/*
	 * 参数下载完成的广播
	 */
	String ACTION_PARAMDOWNLOADED = "com.selvatia.idms.action.paramdownloaded";
	
	/*
	 * 采集停止的广播
	 */
	String ACTION_SAMPLESTOP = "com.selvatia.idms.action.samplestop";

	/*
	 * 运行记录停止的广播
	 */
	String ACTION_RECORDSTOP = "com.selvatia.idms.action.recordstop";
	
	/*
	 * 参数值改变的广播，由定时或变位触发
	 */
	String ACTION_VALCHANGED = "com.selvatia.idms.action.valchanged";

	/*
	 * 下位机状态改变的广播，该广播仅限于下位缺电、故障等状态的上报
	 */
	String ACTION_DEVSTATE_CHANGE = "com.selvatia.idms.action.devstatechange";
	
	/*
	 * 远程服务器连接状态改变的广播
	 */
	String ACTION_SERVCON_CHANGE = "com.selvatia.idms.action.servconchange";
	
	/*
	 * 服务请求的广播
	 */
	String ACTION_DEVREQ = "com.selvatia.idms.action.devreq";

	/*
	 * 服务响应的广播
	 */
	String ACTION_DEVRESP = "com.selvatia.idms.action.devresp";
	
	/*
	 * 定时触发的广播
	 */
	String ACTION_ALARMTRIG = "com.selvatia.idms.action.alarmtrig";
	
	/*
	 * 变位触发的广播
	 */
	String ACTION_BYTRIG = "com.selvatia.idms.action.bytrig";
	
	/*
	 *参数重新获取（由于通信中断或延时较大而导致的参数丢包或无响应）完成的广播
	 */
	String ACTION_PARAMRELOADDONE = "com.selvatia.idms.action.paramreloaddone";
	
	/*
	 * 故障上报的广播
	 */
	String ACTION_FAULTREPORT = "com.selvatia.idms.action.faultreport";
	
	/*
	 * 好友变化广播
	 */
	String ACTION_FRIENDS_CHANGE = "com.selvatia.idms.action.friendschange";
	
	/*
	 * 消息到来广播，通知处于后台的好友窗口刷新
	 */
	String ACTION_MSGAVAIL = "com.selvatia.idms.action.msgavail";
	
	/*
	 * 参数定义加载完成通知
	 */
	String ACTION_PARAMDEFLOADED = "com.selvatia.idms.action.paramdefineloaded";
	
}
