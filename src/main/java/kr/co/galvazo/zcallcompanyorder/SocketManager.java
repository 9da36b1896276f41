/*
 * Keeps one TCP link to a server and moves text lines over it in KSC5601 encoding. connect() opens
 * the socket and starts three workers that all run run(): the keep-alive worker sends NOOP after
 * 15 seconds without a send, and the others read ETX-terminated lines through receive() and hand
 * each one to every registered ReceiveListener. send() writes under writeLock and can first reopen
 * the link to the last address, while receive() reads under readLock and, on a read error, resends
 * the last message if it was sent as reconnectable. The volatile isConnected flag is the shared
 * stop signal that every worker loop checks on each pass.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * @do - 소켓 통신을 위한 클래스
 *
 */

public class SocketManager implements Runnable
{
	/**
	 * Used for both outgoing and incoming bytes; KSC5601 stores a Hangul character in two bytes,
	 * so byte counts differ from string lengths.
	 */
	private static final String CHAR_SET = "KSC5601";

	/**
	 * Created lazily by getInstance and then returned to every caller.
	 */
	private static SocketManager _instance = null;

	public static final byte STX = 0x40;
	/**
	 * Equal to the ASCII line feed, so the trailing "\n" of NOOP ends a complete line in the same
	 * framing that receive() splits on.
	 */
	public static final byte ETX = 0x0A;

	private Context context;
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private Thread writeThread;
    private Thread readThread;
    private Thread noopThread;
    private Thread connectThread;

    /**
     * Volatile because it is written by callers and workers and read by every loop in run().
     */
    private volatile boolean isConnected;
    /**
     * These four fields are remembered by send() and connect() so a reconnect can reuse the last
     * address and receive() can resend the last message.
     */
    private	boolean	lastReconnectable;
    private	String	lastIp;
    private	int	lastPort;
    private	String	lastSendMessage;

    /**
     * Reused for every line; a line longer than MAX_READ_BUFFER bytes comes back in pieces, with
     * the rest returned as the next message.
     */
    private byte[] readBuffer;
    private static final int MAX_READ_BUFFER = 8192;

    private static final String NOOP = "NOOP\n";
    private static final long NOOP_GAP = 15 * 1000;
    private long lastSendTime;
    
	/**
	 * readLock stops two reading threads from interleaving bytes of one line, and writeLock keeps
	 * messages from mixing on the output stream.
	 */
	private Object readLock;
	private Object writeLock;
	
	/**
	 * A copy-on-write list lets listeners be added or removed while a worker is iterating it.
	 */
	private List<ReceiveListener> receiveListeners;

    private Handler handler;

	/**
	 * Only the Context from the first call is kept; any later argument is ignored.
	 */
	public static SocketManager getInstance(Context context) 
	{
		if (_instance == null) 
			_instance = new SocketManager(context);
		
		return _instance;
	}

	private SocketManager(Context context) 
	{
		this.context = context;

		this.readLock = new Object();
		this.writeLock = new Object();
		
		this.receiveListeners = new CopyOnWriteArrayList<ReceiveListener>();

        this.handler = new Handler();
	}
	
	// True only when mobile data is connected and WiFi is not
	private boolean isMobileDataOnly()
    {
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // With no mobile interface the answer is false before WiFi is examined.
        if (mobile == null)
            return false;
        String.format("WiFi Avail: %s, Wipi Conn %s, Mobile Avail: %s, Mobile Conn %s", wifi.isAvailable(), wifi.isConnected(), mobile.isAvailable(), mobile.isConnected());
        // A connected WiFi link wins even when mobile data is also up.
        if(wifi.isAvailable() && wifi.isConnected())
        {
            return false;
        }
        else if(mobile.isAvailable() && mobile.isConnected())
        {
            return true;
        }

        return false;
    }
	
	/**
	 * The started thread runs run(): with no link its loop is skipped and it calls connect(lastIp,
	 * lastPort) at the end; if a link is already up, it first reads lines like the other workers
	 * until the link drops.
	 */
	public synchronized void connectAsync(String ip, int port)
	{
		lastIp = ip;
		lastPort = port;
		connectThread = new Thread(this);
		connectThread.start();
	}

	/**
	 * Opens the link only when isMobileDataOnly() holds; otherwise it returns false and leaves
	 * lastIp and lastPort unchanged.
	 */
	public synchronized boolean connect(String ip, int port)
	{
        if(!isMobileDataOnly())
        {
            return false;
        }


        lastIp = ip;
        lastPort = port;
		boolean result = false;
		try
		{
            SocketAddress sockaddr = new InetSocketAddress(ip, port);

            socket = new Socket();

            try
            {
                // Waits at most 5000 ms for the connection.
                socket.connect(sockaddr, 5000);
            }
            catch (Exception e)
            {

            }

            in = socket.getInputStream();
            out = socket.getOutputStream();
            readBuffer = new byte[MAX_READ_BUFFER]; // BUFFER SIZE 크기 , 값 변경 가능

            // Must be set before the workers start, because each worker's run() loop runs only
            // while this flag is true.
            this.isConnected = true;

            // Every thread runs this same object's run(), which tells the roles apart by comparing
            // the current thread with these fields, so each field is assigned before start().
            writeThread = new Thread(this);
			writeThread.start();
			
			readThread = new Thread(this);
			readThread.start();

            noopThread = new Thread(this);
            noopThread.start();

			for(ReceiveListener listener : this.receiveListeners)
			{
				listener.onConnectChanged(true);
			}
			Log.d("ZET_CALL", "connect: " + ip + ":" + port);

			result = true;
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
			Log.e("ZET_CALL", "connect:" + e.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e("ZET_CALL", "connect:" + e.toString());
			// Closes the half-opened socket so a failed attempt leaves no open descriptor.
			try { socket.close(); } catch (Exception ex) { }
		}
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("ZET_CALL", "connect:" + e.toString());
        }
		
		return result;
	}
	
	public synchronized void disconnect()
	{
		// Streams and socket are closed first so a reader blocked in in.read() gets an exception
		// and can return; each step has its own try, so a field that is still null from a link
		// never opened is skipped.
		try { out.close(); out = null; } catch (Exception ex) { }
		try { in.close(); in = null; } catch (Exception ex) { }
		try { socket.close(); socket = null; } catch (Exception ex) { }
		
		isConnected = false;

		// Each worker is waited on for up to one second, so this can block for about three
		// seconds.
		try { writeThread.interrupt(); } catch (Exception ex) { }
		try { writeThread.join(1000); } catch (Exception ex) { }
		writeThread = null;

		try { readThread.interrupt(); } catch (Exception ex) { }
		try { readThread.join(1000); } catch (Exception ex) { }
		readThread = null;

        try { noopThread.interrupt(); } catch (Exception ex) { }
        try { noopThread.join(1000); } catch (Exception ex) { }
        noopThread = null;
		
		for(ReceiveListener listener : receiveListeners)
		{
			listener.onConnectChanged(false);
		}

		Log.d("ZET_CALL", "disconnect");
	}
	
	/**
	 * Returns true only after the bytes were written; no terminator is appended, so the caller
	 * supplies the line end, as NOOP does.
	 */
	public boolean send(String sendMessage, boolean reconnectable)
	{
		boolean result = false;

		synchronized (writeLock)
		{
			try 
			{
				lastSendMessage = sendMessage;
				lastReconnectable = reconnectable;

				// With reconnectable true on a dropped link, the old resources are torn down and
				// connect() is retried to lastIp:lastPort before writing; if that fails, the check
				// below returns false.
				if (reconnectable && !isConnected)
				{
					disconnect();
					connect(lastIp, lastPort);
				}
				
				if (!isConnected)
				{

					return result;
				}

				out.write(sendMessage.getBytes(CHAR_SET));
                lastSendTime = System.currentTimeMillis();

				result = true;

				Log.d("ZET_CALL", "send:" + sendMessage);
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				Log.e("ZET_CALL", "send:" + e.toString());

				// Clearing the flag makes the worker loops end and lets the next reconnectable
				// send reconnect.
				isConnected = false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("ZET_CALL", "send:" + e.toString());

				isConnected = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns one received line without its terminator, or null when nothing was read or reading
	 * failed.
	 */
	private String receive()
	{
		synchronized (readLock)
		{
			String receiveMessage = null;
			
			int count = 0;
			int byteRead = 0;
			
			try
			{
				// Read one line terminated by ETX or end of stream, at most one buffer long
				while (count < readBuffer.length) 
				{
					byteRead = in.read();
					
					if (byteRead == ETX || byteRead == -1) {
						// the centre closed the link: the worker loops end, as after a failed write
						if (byteRead == -1) isConnected = false;
						break;
					}
					
					readBuffer[count++] = (byte) byteRead;
				}
				
				// An empty line or an immediate end of stream yields null, which run() skips.
				if (count != 0)
				{
					receiveMessage = new String(readBuffer, 0, count, CHAR_SET);
				}
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				// A read error resends the last message with reconnection allowed, which reopens
				// the link if the error had cleared isConnected.
				if (lastReconnectable)
					send(lastSendMessage, true);
				
				return null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if (lastReconnectable)
					send(lastSendMessage, true);
				
				return null;
			}

			return receiveMessage;
		}
	}
	
	public void addReceiveListener(ReceiveListener listener)
	{
		this.receiveListeners.add(listener);
	}
	
	public void removeReceiveListener(ReceiveListener listener)
	{
		this.receiveListeners.remove(listener);
	}
	
	@Override
	public void run()
	{
		// The thread's identity selects its role for the whole loop.
		Thread tempThread = Thread.currentThread();
		
		while (isConnected)
		{
            if(tempThread == noopThread)
            {
                // Interruption during the sleep is ignored; the loop condition then sees
                // isConnected cleared by disconnect() and exits.
                try { Thread.sleep(NOOP_GAP); } catch (InterruptedException iex) { }

                long curTime = System.currentTimeMillis();
                // Example: lastSendTime 1000 and waking at 17000 gives 17000 > 16000, so NOOP goes
                // out; any send in between moves lastSendTime and skips it.
                if(isConnected && curTime > (lastSendTime + NOOP_GAP))
                {
                    send(NOOP, false);
                }
                else
                {
                    lastSendTime = curTime;
                }

                continue;
            }

			String message = receive();

			if (message == null)
				continue;

			for(ReceiveListener listener : this.receiveListeners)
			{
                listener.onReceive(message);
			}
		}


        // Only the thread started by connectAsync() makes the connection attempt once its loop has
        // ended.
        if(tempThread == connectThread)
        {
            connect(lastIp, lastPort);
        }
	}

	public interface ReceiveListener
	{
		public abstract void onConnectChanged(boolean connected);
		public abstract void onReceive(String receiveMessage);
	}
}
