/*
 * Turns the connection's input stream into DeviceFrame objects on a daemon reader thread and hands
 * each one on. FrameReceiver is a byte-level state machine: it looks for the two header bytes,
 * takes two bytes holding version and length, reads the rest, then checks version and checksum; on
 * error resetFrame rescans the bytes already held for a new header. Each good frame goes at once
 * to every FrameCollector of the connection, then through a single-thread executor to the
 * registered listeners in arrival order. Call startup once after construction; shutdown sets done,
 * which ends both parseFrames and readFrame.
 */
package com.belrivio.live;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FrameReader {
	
	 /**
	  * parseFrames stops once this field no longer refers to the running thread, so calling init
	  * again retires the old reader.
	  */
	 private Thread readerThread;
     private ExecutorService listenerExecutor;
     private InputStream is;

     /**
      * Written by shutdown on another thread and read by the reader loops, hence volatile.
      */
     volatile boolean done;
     
     private DeviceConnection connection;
     /**
      * Holds the partial frame and state between reads.
      */
     FrameReceiver mReceiver = new FrameReceiver();  //接收器

     public FrameReader(DeviceConnection connection) {
         this.connection = connection;
         init();
     }

     public void init() {
         // init may run again; it replaces the stream, thread and executor and clears done.
         done = false;

         // Set the reader instance variable
         is = connection.getInputStream();  // Channel的输入流

         readerThread = new Thread() {  //读取线程，从链接中将接收数据转换成帧
             public void run() {
                 parseFrames(this);
             }
         };
         // Daemon threads do not keep the process alive.
         readerThread.setDaemon(true);
         // Create a executor to deliver incoming packets to listeners.
         // We'll use a single thread with a queue.
         listenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {  //向监听者发送 数据（帧）

                 public Thread newThread(Runnable runnable) {
                     Thread thread = new Thread(runnable, "Frame Receiver Processor!");
                     thread.setDaemon(true);
                     return thread;
                 }
             });
         resetParser();
     }

     public synchronized void startup() {
         // A Thread starts only once, so a second startup without init throws
         // IllegalThreadStateException.
         readerThread.start();
     }

     public void shutdown() {
         // Close down the reader.
         done = true;       
         // The reader is not interrupted; it stops at its next check of done, after the current
         // read returns. Tasks already submitted still run.
         listenerExecutor.shutdown();  // 向监听者发送 数据（帧） 固执行shutdown
     }

     private void resetParser() {
         mReceiver.reset();
     }

     //收到一帧后，处理一个帧：将帧传给该connection的所有FrameCollector实例，每个filter决定接收那些帧。将帧传给监听者
     private void processFrame(DeviceFrame frame) {
         if (frame != null) {
             // Collectors are fed synchronously on the reader thread; listeners run later on the
             // executor thread.
             for (FrameCollector collector : connection.getFrameCollectors()) {
            	 collector.processFrame(frame);  // 将帧给collector处理 让filter筛选
             }
             
             // Use a single thread executor so that frames are delivered
             // to listeners in the order they arrived.
             listenerExecutor.submit(
                     new ListenerNotification(frame));
             return;
         }
     }

     private void parseFrames(Thread thisThread) {
         try {
             while (!done && readerThread == thisThread) { //当没有在关闭时候，且当前线程是当前的读取线程（每次只有一个读取线程）
                     // readFrame returns 0 once a frame with the right version and checksum fills
                     // mRxFrame, and also when done is set.
                     if (mReceiver.readFrame(500) == 0) { //阻塞读取一帧
                         // A frame that fails parsing is dropped and the receiver starts afresh.
                         if (!DeviceFrame.parse(mReceiver.mRxFrame)) //解析帧
                         {
                         	mReceiver.reset();
                         	continue;
                         }
                         processFrame(mReceiver.mRxFrame);
                         // reset takes a new frame from DeviceFrame.obtain, and the next read
                         // writes into that frame's buffer.
                         mReceiver.reset();
                     }
             }
         }
         catch (Exception e) {
             // The exception can be ignored if the the connection is 'done' 
             // or if the connection was terminated because of a socket closed
             if (!done && !connection.isSocketClosed()) {
                 // Failures during shutdown or after the socket closed end the thread silently;
                 // any other failure is reported.
                 connection.notifyConnectionError(e); //通知监听者连接错误
             }
         }
     }
     //帧接收器
     class FrameReceiver {
    	 /**
    	  * States: waiting for header1, waiting for header2, waiting for the version/length-high
    	  * byte, waiting for the length-low byte, and reading the rest up to mLen.
    	  */
    	 private static final int FS_GOT_S = 0;
         private static final int FS_GOT_W = 1;
         private static final int FS_GOT_V = 2;
         private static final int FS_GOT_L = 3;
         private static final int FS_GOT_R = 4;
         
         private int mState;
         /**
          * Bytes stored in mBuf from index 0; mLen is the whole frame length from the length
          * field.
          */
         private int mGot;
         private int mLen;
         
         DeviceFrame mRxFrame;
         
         public FrameReceiver() {
        	 mState = FS_GOT_S; // 接收器状态 state
             mGot = 0;
             mLen = 0;
             mRxFrame = null;  //接收到的帧
        	 reset();
         }
         
         public void reset() {
        	 mState = FS_GOT_S;
             mGot = 0;
             mLen = 0;
             mRxFrame = DeviceFrame.obtain();  //每次reset都获取一个新的帧
         }
         
         /**
          * Looks for a header1 byte in mBuf after index 0, moves it and the bytes after it to the
          * front, and resumes in the state matching how many are held. Example: with mGot 6,
          * header1 at 4 and header2 at 5, the result is state FS_GOT_V with mGot 2. With no usable
          * header, all bytes are dropped.
          */
         private void resetFrame() {
        	 ComProtocol prot = ComProtocol.getCurrentProtocol();
             byte[]  mBuf = mRxFrame.mBuf;
             
             //异常时 先把accumulated字节串 移动到缓冲区开头位置，然后改变mState状态为对应的状态
             for (int i = 1; i < mGot;i++) {
                 if ((mBuf[i] & 0xff) == prot.getHeader1()) {
                     if (i == mGot - 1) {
                    	 mBuf[0] = (byte)(prot.getHeader1() & 0xff);
                         mState = FS_GOT_W;
                         mGot = 1;
                         return;
                     }
                     if (i == mGot -2) {
                         if ((mBuf[i+1] & 0xff) == prot.getHeader2()) {
                        	 mBuf[0] = (byte)(prot.getHeader1() & 0xff);
                        	 mBuf[1] = (byte)(prot.getHeader2() & 0xff);
                             mState = FS_GOT_V;
                             mGot = 2;
                             return;
                         }
                     }
                     else if (i == mGot - 3) {
                         if ((mBuf[i+1] & 0xff) == prot.getHeader2()) {
                        	 mBuf[0] = (byte)(prot.getHeader1() & 0xff);
                        	 mBuf[1] = (byte)(prot.getHeader2() & 0xff);
                        	 mBuf[2] = mBuf[i + 2];
                             mState = FS_GOT_L;
                             mGot = 3;
                             return;
                         }
                     }
                     else if (i == mGot - 4) {
                         if ((mBuf[i+1] & 0xff) == prot.getHeader2()) {
                             int len;
                             
                             mBuf[0] = (byte)(prot.getHeader1() & 0xff);
                             mBuf[1] = (byte)(prot.getHeader2() & 0xff);
                             mBuf[2] = mBuf[i+2];
                             mBuf[3] = mBuf[i+3];
                             
                             // The length is 10 bits: the low two bits of byte 2 followed by byte
                             // 3. Example: 0x05, 0x20 gives 1 times 256 plus 32, which is 288.
                             len = (mBuf[2] & 0x03) << 8;
                             len += (mBuf[3] &0xff);
                             
                             // A length at or below the protocol minimum rejects this candidate
                             // and the scan goes on.
                             if (len > prot.getMinFrameLen()) {
                                 mState = FS_GOT_R;
                                 mGot = 4;
                                 mLen = len;
                                 return;
                             }
                         }
                     }
                     else {
                         if ((mBuf[i+1] & 0xff) == prot.getHeader2()) {
                             int len;
                             
                             len = (mBuf[i+2] & 0x03) << 8;
                             len += (mBuf[i+3] &0xff);
                             
                             if (len > prot.getMinFrameLen()) {
                                 // mGot - i bytes start at the candidate; fewer than len means the
                                 // rest is still in the stream, so the tail moves to the front and
                                 // reading resumes.
                                 if (mGot - i < len) { // frame incomplete
                                     int t;
                                     
                                     mState = FS_GOT_R;
                                     mGot -= i;
                                     mLen = len;
                                     
                                     for (t = 0; t < mGot; t++) {
                                         mBuf[t] = mBuf[i+t];
                                     }
                                     return;
                                 }
                                 else {
                                     // A candidate already complete in the buffer is stepped over;
                                     // the loop's i++ lands just past it.
                                     i += (len - 1);
                                 }
                             }
                         }
                     }
                 }
             }
             
             mGot = 0;
             mState = FS_GOT_S;
         }
         
         private boolean invalidSum(byte[] b, int start, int len) {
        	 // The checksum is the last two bytes, high byte first, over the bytes before them;
        	 // they are read at absolute indices len-2 and len-1, and the call passes start 0.
        	 // Example: 0x12, 0x34 gives 0x1234. Returns true on mismatch.
        	 int sum = DeviceFrame.csum(b, start, len - 2);
             int sumb1 = b[len - 2] & 0xFF;
             int sumb2 = b[len - 1] & 0xFF;
             int gsum = (sumb1 << 8) + sumb2;
             
             if ((0xFFFF & gsum) != sum){
                 Log.e("SwordDevice", "sum cal is " + sum + " got sum is " + gsum + " sumb1 " + sumb1 + " sumb2 " + sumb2 );
                 return true;
             }
             
             return false;
         }
         
         public int readFrame(int to) throws IOException{
         	byte[] mBuf = mRxFrame.mBuf;
             ComProtocol prot = ComProtocol.getCurrentProtocol();
         	
             while (!done) {
             	int wt = 1;
             	if (mState == FS_GOT_R){
             		// Until the length is known, bytes come one at a time; then the rest is asked
             		// for in one read, which may return fewer bytes.
             		wt = mLen - mGot;
             	}
             	
             	int n = is.read(mBuf, mGot, wt);
             	if (n < 0) {
                     throw new IOException("end of stream");
                 }
             	
                 else if (n == 0) {
                 	// A zero-byte read retries at once.
                 	continue;
                 }
                 
                 switch (mState) {
                 case FS_GOT_S:
                    	// A byte other than header1 leaves mGot at 0, so the next read overwrites
                    	// it.
                    	if ((mBuf[mGot] &0xff) == prot.getHeader1()) {
                            mGot += 1;
                            mState = FS_GOT_W;
                    	}
                    	break;
                 
                 case FS_GOT_W:
                 	if ((mBuf[mGot] & 0xff) == prot.getHeader2()) {
                 		mGot += 1;
                     	mState = FS_GOT_V;
                 	}
                     else if((mBuf[mGot] & 0xff) == prot.getHeader1()) {
                     	mGot = 1;	
                        mState = FS_GOT_W;
                  	}
                     
                     else {
                    	   mGot = 0;
                           mState = FS_GOT_S;	
                     }
                     break;
                         
                 case FS_GOT_V:
                     // Byte 2 is stored unchecked; its version bits are checked once the frame is
                     // complete.
                     mGot++;
                     mState = FS_GOT_L;
                     break;
                         
                 case FS_GOT_L:
                     mGot++ ;
                     // With mGot now 4, these are bytes 2 and 3.
                     mLen = (mBuf[mGot -2] & 0x03) << 8;
                     mLen += (mBuf[mGot -1] & 0xff);
                     if (mLen > prot.getMinFrameLen()) {
                    	mState = FS_GOT_R;
                     }  
                    else {
                    	Log.e("SwordDevice", "len error, reset frame");
                    	resetFrame();
                    }      
                    break;
                        
                 case FS_GOT_R:
                	 mGot += n;
                	 if (mGot >= mLen) {  // mLen is the length include StartSymbol of the frame
                        // The upper six bits of byte 2 are the version; for 0x05 that is 1.
                        int ver = (mBuf[2] & 0xFC) >> 2;
                        if (ver != prot.getVer()) {
                        	Log.e("SwordDevice", String.format("====version error, expect 0x%x, got 0x%x", prot.getVer(), ver));
                     		 // Reading resumes in whatever state resetFrame left.
                     		 this.resetFrame();
                     		 continue;
                        }
                        
                        if (invalidSum(mBuf, 0, mGot)) {
                       		Log.e("SwordDevice", "checksum error, reset frame");
                       	     	this.resetFrame();
                       	   	continue;
                        }
                    	// mRxFrame now holds mGot bytes, header to checksum.
                    	return 0;
                	 }
                     else {
                    	 continue;          
                     }
                 }
             }
             // Reached only when done is set, possibly with a partial frame.
             return 0;
         }
     }
     
     private class ListenerNotification implements Runnable {

         private DeviceFrame frame;

         public ListenerNotification(DeviceFrame frame) {
             this.frame = frame;
         }

         public void run() {

             // The map is read when the task runs, so a listener added after the frame arrived but
             // before this task runs also gets it.
             for (DeviceConnection.ListenerWrapper listenerWrapper : connection.recvListeners.values()) { // recvListeners 监听者  
                 try {
                     listenerWrapper.notifyListener(frame);
                 }
                 catch (Exception e) {
                     // Catch any exceptions so the rest of the listeners can still
                     // be notified.
                     e.printStackTrace();
                 }
             }
         }
     }

}
