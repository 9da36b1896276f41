/*
 * Sends one request over a new TCP connection for each call and reads back a reply of a fixed
 * length, using a handshake of ASCII control bytes: wait for ENQ (5), write the request, read a
 * reply that must start with STX (0x02), answer with ACK (6), then expect EOT (4). The String
 * overload encodes the request and decodes the reply in KSC5601 around the byte overload. Both
 * methods are synchronized on the instance, so only one exchange per JetSocket runs at a time. The
 * card_check flag decides whether a failure after the reply has been read ends the call or is only
 * logged.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class JetSocket {
	private String ip;
	private int port;

	public JetSocket(String _ip, int _port) {
		super();

		this.ip = _ip;
		this.port = _port;
	}

	/**
	 * Any failure, including a JetSocketException from the byte overload or a null request, is
	 * logged and turned into a null return.
	 */
	public synchronized String send(String requestString, int receiveBytes, int card_check) {
		String returnValue = null;

		try {
			byte[] requestMessage = requestString.getBytes("KSC5601");
			byte[] responseMessage = send(requestMessage, receiveBytes, card_check);

			returnValue = new String(responseMessage, "KSC5601");
		} catch (Exception exception) {
			Log.e("ZET_CALL", String.format("%s : %s", "receive", exception.getMessage()));
		}

		return returnValue;
	}

	/**
	 * The result is always exactly receiveBytes long. The STX byte is kept at index 0 and the rest
	 * of the reply follows it.
	 */
	public synchronized byte[] send(byte[] requestMessage, int receiveBytes, int card_check) throws JetSocketException {
		Socket socket = null;

		OutputStream out = null;
		InputStream in = null;

		byte[] returnValue = new byte[receiveBytes];
		int readBytes;

		String errorMessage;

		try {
			try {
				socket = new Socket(this.ip, this.port);
				in = socket.getInputStream();
				out = socket.getOutputStream();
			} catch (Exception exception) {
				errorMessage = String.format("%s : %s", "connect", exception.getMessage());
				Log.e("ZET_CALL", errorMessage);

				throw new JetSocketException(errorMessage, exception);
			}

			try {
				// read() returns one byte as 0 to 255, or -1 at end of stream. A -1 also fails the
				// ENQ check below.
				readBytes = in.read();
			} catch (Exception exception) {
				errorMessage = String.format("%s : %s", "receive enq", exception.getMessage());
				Log.e("ZET_CALL", errorMessage);

				throw new JetSocketException(errorMessage, exception);
			}
			
			// The request is written only after the peer has sent ENQ first.
			if(readBytes !=5){
				errorMessage = "send : no ENQ";
                Log.e("ZET_CALL", errorMessage);

                throw new JetSocketException(errorMessage);
			}
			
			

			try {
				out.write(requestMessage);
				Log.i("ZET_CALL", String.format("%s : %s", "send", StringUtils.bytes2string(requestMessage)));
			} catch (Exception exception) {
				errorMessage = String.format("%s : %s", "send", exception.getMessage());
				Log.e("ZET_CALL", errorMessage);

				throw new JetSocketException(errorMessage, exception);
			}

			try {
				readBytes = 0;
				
				// Reads a single byte so it can check the frame start. The readBytes++ passes 0 as
				// the offset and then leaves 1, so the loop below fills from index 1. If the
				// stream ends here, returnValue[0] stays 0 and the call fails as "receive not
				// stx".
				in.read(returnValue, readBytes++, 1);

				// These exceptions are thrown inside this try, so the catch below wraps them again
				// with a "receive : " prefix.
				if (returnValue[0] == 0x15) {
					throw new JetSocketException("receive nak");
				} else if (returnValue[0] == 0x18) {
					throw new JetSocketException("receive can");
				} else if (returnValue[0] != 0x02) {
					throw new JetSocketException("receive not stx");
				}

				int len;

				// A single read may return fewer bytes than asked for, so reading goes on until
				// the buffer is full. For example, with receiveBytes 100, the first pass asks for
				// 99 bytes; if it returns 40, the next pass asks for 59 at offset 41.
				do {
					len = in.read(returnValue, readBytes, receiveBytes - readBytes);

					if (len == -1) {
						throw new JetSocketException("receive len == -1");
					}

					readBytes += len;
				} while (readBytes < receiveBytes);

				Log.i("ZET_CALL", String.format("%s : %s", "receive", StringUtils.bytes2string(returnValue)));
			} catch (Exception exception) {
				errorMessage = String.format("%s : %s", "receive", exception.getMessage());
				Log.e("ZET_CALL", errorMessage);

				throw new JetSocketException(errorMessage, exception);
			}

			try {
				// ACK is sent only after the whole reply has been received.
				out.write(0x06);
			} catch (Exception exception) {
				errorMessage = String.format("%s : %s", "write ack", exception.getMessage());
				Log.e("ZET_CALL", errorMessage);
                // If card_check is not 1, the ACK failure is only logged and the reply already
                // read is still returned.
                if(card_check == 1){
			        throw new JetSocketException(errorMessage, exception);
                }
			}

			// Reset so that a failed read below leaves 0, which then fails the EOT check instead
			// of reusing the reply length.
			readBytes = 0;
			try {
				readBytes = in.read();
			} catch (Exception exception) {
				errorMessage = String.format("%s : %s", "receive eot", exception.getMessage());
				Log.e("ZET_CALL", errorMessage);
                if(card_check ==1){
				    throw new JetSocketException(errorMessage, exception);
                }
			}
			
			if(readBytes !=4){
				errorMessage = "receive eot : no EOT";
                Log.e("ZET_CALL", errorMessage);
                if(card_check ==1){
				    throw new JetSocketException(errorMessage);
                }
			}
		} finally {
			if (out != null) try {
				out.close();
			} catch (Exception e) {
			}
			;
			if (in != null) try {
				in.close();
			} catch (Exception e) {
			}
			;
			if (socket != null) try {
				socket.close();
			} catch (Exception e) {
			}
			;
		}
		return returnValue;
	}
}
