/*
 * Owns one link to the controller, either a Bluetooth RFCOMM serial socket or a TCP socket, chosen
 * from the connection mode on each connect call. After a socket opens, initConnection takes its
 * streams and starts a FrameReader and FrameWriter, creating them the first time and
 * re-initialising them on reconnects. Outgoing frames pass through sendFrame to the writer. Frame
 * listeners and collectors are held in concurrent collections, so registration can change from any
 * thread. shutdown, reached through disconnect or notifyConnectionError, stops the reader and
 * writer, closes the socket and clears the streams.
 */
package com.belrivio.live;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeviceConnection 
{
    private static final String TAG ="DeviceConnection";
    /**
     * The standard Serial Port Profile UUID, used to open an RFCOMM socket to the paired device.
     */
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * Set only after the reader and writer start successfully; cleared by shutdown or a failed
     * start. sendFrame refuses to send while it is false.
     */
    private boolean connected = false;
    /**
     * The socket's stream for this DeviceConnection. 包括发送数据
     **/
    public OutputStream outputStream;

    /**
     * The FrameReader for this DeviceConnection. 接收数据
     */
    public FrameReader frameReader;

    /**
     * Sends outgoing frames for sendFrame; created and started by initConnection together with
     * frameReader.
     */
    public FrameWriter frameWriter;
    /**
     * The socket's stream for this DeviceConnection.
     */
    public InputStream inputStream;

    private Socket socket;

    /**
     * Set by connectBluetooth, while socket is set by connectWifi; closeSocket closes whichever of
     * the two is set.
     */
    private BluetoothSocket blueSocket;
    
    // socket has been closed
    private volatile boolean socketClosed = false;
    
    /**
     * Chosen by connect from the connection mode, and read by initReaderAndWriter to pick which
     * socket's streams to use.
     */
    private boolean bluetooth = false;
    
    private SharedPreferences prefs;

    // Collection to hold collectors of incoming DeviceFrames
    protected final Collection<FrameCollector> collectors = new ConcurrentLinkedQueue<FrameCollector>();

    // Map to hold listeners of incoming DeviceFrames
    protected final Map<FrameListener, ListenerWrapper> recvListeners = new ConcurrentHashMap<FrameListener, ListenerWrapper>();
    
    IdmsApp theApp;
    Context ctx;

    public DeviceConnection(IdmsApp app) {
        theApp = app;
        ctx = theApp.getCtx();
        prefs = theApp.getPrefs();
    }

    /**
     * Adds a frame listener to this connection. The listener is only notified of
     * frames that pass the optional filter.
     */
    public void addFrameListener(FrameListener frameListener, FrameFilter frameFilter) {
        // A null listener is ignored; registering the same listener again replaces its filter,
        // because the map is keyed by listener.
        if (frameListener == null) {
            return;
        }
        ListenerWrapper wrapper = new ListenerWrapper(frameListener, frameFilter);
        recvListeners.put(frameListener, wrapper);
    }

    /**
     * Removes a frame listener from this connection.
     */
    public void removeFrameListener(FrameListener frameListener) {
        recvListeners.remove(frameListener);
    }

    protected Map<FrameListener, ListenerWrapper> getFrameListeners() {
        return recvListeners;
    }

    /**
     * Creates a new collector for this connection.
     *
     * @param frameFilter
     *            an optional frame filter to only queue frames that pass the filter.
     * @return a new FrameCollector.
     */
    public FrameCollector createFrameCollector(FrameFilter frameFilter) {
        // The new collector is added to the queue before it is returned; callers drop it with
        // removeFrameCollector.
        FrameCollector collector = new FrameCollector(this, frameFilter);
        collectors.add(collector);
        return collector;
    }

    /**
     * Removes a frame collector from this connection.
     *
     * @param collector
     *            a frame collector which was created for this connection.
     */
    public void removeFrameCollector(FrameCollector collector) {
        collectors.remove(collector);
    }

    /**
     * Returns a list with all collectors.
     *
     * @return a list with all collectors.
     */
    public Collection<FrameCollector> getFrameCollectors() {
        return collectors;
    }
    
    public boolean isConnected() {
        return connected;
    }

    public boolean isSocketClosed() {
        return socketClosed;
    }

    /**
     * Marks the socket closed first, then closes whichever sockets are set; a close failure is
     * ignored, and both references are cleared either way.
     */
    private void closeSocket() {
        socketClosed = true;
        try{
    	if(blueSocket != null)
    		blueSocket.close();
        if(socket != null)
            socket.close();
        }catch(IOException e)
        {
        	
        }
        blueSocket = null;
        socket = null;
    }
    
    /**
     * Stops the writer and reader, waits 150 ms, then closes the socket and clears the streams.
     * The reader and writer objects are kept, so a later initConnection re-initialises them
     * instead of creating new ones.
     */
    public void shutdown() {
        if (frameWriter != null) {
            frameWriter.shutdown();
        }
        if (frameReader != null) {
            frameReader.shutdown();
        }
		try {
			Thread.sleep(150);
		} catch (Exception e) {
		}
        closeSocket();                                
        connected = false;
        inputStream = null;
        outputStream = null;

    }

    /**
     * Shuts down only when a reader or writer exists and the link is up, so a second call, or a
     * call before any connection, does nothing; it is synchronized with notifyConnectionError.
     */
    public synchronized void disconnect() {
        FrameReader freader = frameReader;
        FrameWriter fwriter = frameWriter;
        if ((freader != null || fwriter != null) && isConnected()) {
            shutdown();
        }
    }

    public void sendFrame(DeviceFrame frame) {
        if (!isConnected()) {
            Log.e(TAG, "============sendframe, device not connected!");
        } else if (frame == null) {
            Log.e(TAG, "=============sendframe, frame is null");
        } else {
            // Frames go to the writer; with no link or a null frame, the frame is only logged and
            // dropped.
            frameWriter.sendFrame(frame);
        }
    }

    /**
     * Takes the streams of the socket that bluetooth selects; an IOException is ignored, leaving
     * any stream not yet fetched at its previous value, which is null after shutdown.
     */
    private void initReaderAndWriter() {
        try {
        	if (bluetooth) {
        		inputStream = blueSocket.getInputStream();
            	outputStream = blueSocket.getOutputStream();
        	} else {
        		outputStream = this.socket.getOutputStream();
        		inputStream = this.socket.getInputStream();
        	}
        } catch (IOException ioe) {
            ;
        }
    }

    /**
     * Reads the target address from debugger.bluetooth.addr and returns without connecting when
     * there is no adapter or no address.
     */
    public void connectBluetooth()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "===========no bluetooth adapter!");
            return;
        }
        String devaddr = prefs.getString("debugger.bluetooth.addr", null);
        if (devaddr == null) {
        	Log.e(TAG, "==============no device address");
        	return;
        }
        BluetoothDevice bDevice = null;
        boolean btAdapterWasEnabled = true;
        // Turn on bluetooth if it is not turned on
        if (!bluetoothAdapter.isEnabled()) {
        	btAdapterWasEnabled = false;
            // enable only requests the switch-on, so the code below polls until the adapter is up.
            bluetoothAdapter.enable();
        }
        
       
        if (!btAdapterWasEnabled) {
        	Log.e(TAG, "========================wait bluetooth adapter enabled================");
        	// Waits up to 100 seconds, checking once a second.
        	int cnt = 100;
        	while (cnt-- > 0) {
        		if (bluetoothAdapter.isEnabled()) {
        			Log.e(TAG, "buetooth enabled, cnt = " + cnt);
        			break;
        		}
        		try {
        			Thread.sleep(1000);
        		} catch (Exception e) {
        			Log.e(TAG, "===============wait exception " + e.getMessage());
        		}
        	}
        	if (!bluetoothAdapter.isEnabled()) {
        		Log.e(TAG, "===================user refused enable bluetooth!");
        		return;
        	}
        	// After a fresh enable, discovery runs for up to 50 polls 100 ms apart (about 5 s) and
        	// stops early once the remote device reports it is bonded; the device from the last
        	// poll is used either way.
        	int retry = 50;
        	Log.e(TAG, "===========wait device available");
        	bluetoothAdapter.startDiscovery();
        	while (retry-- > 0) {
        		try {
        			Thread.sleep(100);
        		} catch (Exception e) {
        			
        		}
        		bDevice = bluetoothAdapter.getRemoteDevice(devaddr);
        		if (bDevice != null && bDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
        			break;
        		}
        	}
        	bluetoothAdapter.cancelDiscovery();
        } else {
        	// With the adapter already on, discovery is cancelled, since an ongoing discovery
        	// slows an RFCOMM connect, and the device is looked up once.
        	bluetoothAdapter.cancelDiscovery();
        	bDevice = bluetoothAdapter.getRemoteDevice(devaddr);
        }
        if (bDevice == null) {
        	Log.e(TAG, "==============device not available");
        	return;
        }
        
        Log.e(TAG, "===========start connection");
        BluetoothSocket btSocket = null;
        try {
        	// Any failure to create or connect the socket closes it and returns, leaving the
        	// connection state unchanged.
        	btSocket = bDevice.createRfcommSocketToServiceRecord(SERIAL_UUID);
        	btSocket.connect();
        } catch (IOException ioe) {
            if (btSocket != null) {
                try {
                	btSocket.close();
                } catch (IOException ee) {
                    
                }
            }
            return;
        }
        
        // socketClosed is cleared before initConnection starts the reader and writer on the new
        // socket.
        this.blueSocket = btSocket;
        this.socketClosed = false;
        initConnection();
    } 
    
    /**
     * Resolves the host: with a saved debugger.devmac, the address comes from the app's map of
     * connected devices (null if that MAC is absent); otherwise it comes from debugger.devhost.
     */
    private String getIpAddr() {
        String host = null;
        String devmac = prefs.getString("debugger.devmac", null);
        if (devmac == null) {
        	host = prefs.getString("debugger.devhost", null);
        } else {
        	Map<String, String> condevs = IdmsApp.getInstance().getConnectedDev();
        	host = condevs.get(devmac);
    	}
        return host;
    }
    
    public void connectWifi()
    {
        Socket connSocket = null;
        try {
        	connSocket = new Socket();
            String host = getIpAddr();
            if (host == null)
            	return;
            // An unparsable port falls back to 8080, e.g. "80a" connects to port 8080.
            String portstr = prefs.getString("debugger.devport", "8080");
            int port = 8080;
            try {
            	port = Integer.parseInt(portstr);
            } catch (Exception e) {
            }
            InetSocketAddress serverAddr = new InetSocketAddress(host, port);
            // The connect timeout is 200 ms; Nagle's algorithm is then disabled so small frames go
            // out without delay.
            connSocket.connect(serverAddr, 200);
            connSocket.setTcpNoDelay(true);
            
        } 
        catch (IOException ioe) {
        	// Both catch blocks close the half-opened socket and return without changing the
        	// current connection state.
        	Log.i("Error:","Failed connect to device, " + ioe.toString());
            ioe.printStackTrace();
            if (connSocket != null) {
                try {
                	connSocket.close();
                } catch (IOException ee) {
                    
                }
            }
            return;
        }catch (Exception ioe) {
        	ioe.printStackTrace();
        	Log.i("Error:","Failed connect to device, " + ioe.toString());
            if (connSocket != null) {
                try {
                	connSocket.close();
                } catch (IOException ee) {
                    
                }
            }
            return;
        }
        this.socket = connSocket;
        this.socketClosed = false;
        initConnection();
    }
    
    /**
     * Picks the transport anew on every call: exactly "bluetooth" selects Bluetooth, and any other
     * value, including null, selects Wi-Fi.
     */
    public void connect() {
    	String conType = IdmsUtils.getConnectionMode(ctx);
    	if ("bluetooth".equals(conType)) {
    		this.bluetooth = true;
    	} else { 
    		this.bluetooth = false;
    	}
    	
    	if (bluetooth) {
    		connectBluetooth();
    	} else {
    		connectWifi();
    	}
    }
    
    public InputStream getInputStream() {
    	return inputStream;
    }
    
    public OutputStream getOutputStream() {
    	return outputStream;
    }
    
    /**
     * Creates the reader and writer on the first connection and re-initialises them on later ones;
     * if either fails to start, both are torn down, the socket is closed and connected stays
     * false.
     */
    private void initConnection() {

    	// Evaluated before anything reassigns the fields; the failure path below sets them to
    	// null, so the next attempt creates fresh ones.
    	boolean isFirstInitialization = frameReader == null || frameWriter == null;

    	initReaderAndWriter();
    	try {
    		if (isFirstInitialization) {
    			frameReader = new FrameReader(this);
    			frameWriter = new FrameWriter(this);
    		}
    		else {
    			frameReader.init();
    			frameWriter.init();
    		}
            frameReader.startup();
            frameWriter.startup();
            connected = true;
        }
        catch (Throwable e) {
            if (frameWriter != null) {
                frameWriter.shutdown();
                frameWriter = null;
            }
            if (frameReader != null) {
                frameReader.shutdown();
                frameReader = null;
            }
            closeSocket();
        	connected = false;
        }
    }

    /**
     * Unlike disconnect, this shuts down whether or not connected is set; it is synchronized with
     * disconnect.
     */
    synchronized void notifyConnectionError(Exception e) {
    	// ignore duplicate errors
     	if (frameReader.done && frameWriter.done)
    		return;
     	
     	// mark reader and writer done to ignore further errors
    	frameReader.done = true;
    	frameWriter.done = true;
        shutdown();
    }
    
    /**
     * Pairs a listener with its optional filter; a frame reaches the listener only when the filter
     * is null or accepts it.
     */
    protected static class ListenerWrapper {

        private FrameListener frameListener;
        private FrameFilter frameFilter;

        public ListenerWrapper(FrameListener frameListener, FrameFilter frameFilter) {
            super();
            this.frameListener = frameListener;
            this.frameFilter = frameFilter;
        }

        public void notifyListener(DeviceFrame frame) {
            if (frameFilter == null || frameFilter.accept(frame)) {
                frameListener.processFrame(frame);
            }
        }
    }
}
