/*
 * Drives a serial-style Bluetooth link to a printer/card-reader device: it opens an RFCOMM socket,
 * runs a background reader that reassembles framed replies, and posts results to a caller-supplied
 * Handler. One Runnable instance runs in several threads at once, and mThreadType, set just before
 * each thread starts, picks its role: connect, disconnect, or data reader. Requests go out through
 * BT_send_message, which arms the shared GlobalAppDef WAIT_* fields and then polls them while the
 * reader thread fills them in from bt_read_frameAnaly. The socket and the reply state are static
 * fields on GlobalAppDef, so only one link is effectively live at a time. set_handler and an
 * address must be set before any connect call.
 */
package com.dranerio.util.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dranerio.util.common.AppUtil;
import com.dranerio.util.common.DesCipher;
import com.dranerio.util.common.GlobalAppDef;
import com.dranerio.util.parser.MCT_Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/******************************************************************************

 요 약 : BLUETOOTH 통신 클래스

 ******************************************************************************/
public class BluetoothConnecter implements Runnable {
	/**
	 * Product group strings that getGroupCode returns; checkGroupId compares them against the
	 * group id the device reports in its print-information reply.
	 */
	private String BT_GROUP_SI10 = "SI10";
	private String BT_GROUP_SI20 = "SI20";
	private String BT_GROUP_SI30 = "SI30";
	private String BT_GROUP_KT10 = "KT10";
	private String BT_GROUP_NO = "0000";

	/**
	 * Group code given to the constructor; checkGroupId maps it through getGroupCode, and the
	 * value GlobalAppDef.BT_GROUP_CODE_0 turns the group check off.
	 */
	private String BT_GROUP_CODE;

	/**
	 * Service record UUID passed to createRfcommSocketToServiceRecord in bt_connect.
	 */
	public static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Values of mThreadType, which run reads to decide what the new thread does. Anything other
	 * than the connect or disconnect value falls into the reader loop.
	 */
	private final static int BT_CONNECT_TYPE = 1;
	private final static int BT_DISCONNECT_TYPE = 2;
	private final static int BT_DATA_TYPE = 3;

	private String mAddress, mDeviceName;
	/**
	 * Must be written before bt_thread_start, because the started thread reads it first thing in
	 * run(). The connect thread rewrites it to BT_DATA_TYPE before spawning the reader.
	 */
	private int mThreadType;
	/**
	 * Receives every asynchronous result: connect and disconnect outcomes in arg1, and card, sign
	 * and memory data in obj.
	 */
	private Handler mHandler;
	/**
	 * Builds outgoing header packets and parses the print-information reply into
	 * GlobalAppDef.PRINTINFO.
	 */
	private MCT_Parser mParser = new MCT_Parser();

	private BluetoothDevice mDevice;
	/**
	 * Taken from GlobalAppDef.mSocket after a successful connect; bt_thread_stop closes them.
	 */
	private InputStream mInStream;
	private OutputStream mOutStream;

	/**
	 * True between a successful bt_connect and bt_thread_stop. The reader loop exits when it goes
	 * false, and BT_send_message refuses to write while it is false.
	 */
	private boolean mIsBTLive = false;
	/**
	 * Run flag for the reader loop. It is set true just before the reader thread starts and
	 * cleared by bt_thread_stop or on read failure.
	 */
	private boolean mIsThdLive = false;

	/**
	 * Only stores the group code. The handler and address come later through the setters.
	 */
	public BluetoothConnecter(String group) {
		BT_GROUP_CODE = group;
	}

	/**
	 * Branches on mThreadType. The connect branch runs the same steps as BT_block_connect but
	 * reports each outcome through mHandler, and the disconnect branch wraps bt_thread_stop. The
	 * final branch is the long-lived reader that only ends when the flags drop, the adapter turns
	 * off, or a read fails.
	 */
	public void run() {
		if (mThreadType == BT_CONNECT_TYPE) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_CONNECT_TYPE Thread Start");

			Message msg;
			// One Message is obtained per run and sent in exactly one of the exit branches below,
			// so it is never posted twice.
			msg = Message.obtain();
			if (!GlobalAppDef.mBluetoothAdapter.isEnabled()) {
				mIsThdLive = false;
				msg.what = GlobalAppDef.MH_BT_CONNECT_DATA;
				msg.arg1 = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_DEVICE;
				mHandler.sendMessage(msg);
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT",
							"=============================== BT_CONNECT_TYPE Thread End - MCT_OP_NO_CONNECT_FROM_DEVICE");

				return;
			} else {
				// A second connect while a link is up is reported rather than opening another
				// socket over the shared GlobalAppDef.mSocket.
				if (mIsBTLive) {
					msg.what = GlobalAppDef.MH_BT_CONNECT_DATA;
					msg.arg1 = GlobalAppDef.MCT_OP_ALREADY_OPENED;
					mHandler.sendMessage(msg);
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT",
								"===============================  BT_CONNECT_TYPE Thread End - MCT_OP_ALREADY_OPENED");

					return;
				} else {
					// An ongoing device discovery is cancelled before connect(), as the platform
					// advises, since discovery slows down RFCOMM connections.
					if (GlobalAppDef.mBluetoothAdapter.isDiscovering())
						GlobalAppDef.mBluetoothAdapter.cancelDiscovery();

					mIsBTLive = bt_connect();
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT", "BT Connect Result : " + mIsBTLive);
					if (!mIsBTLive) {
						msg.what = GlobalAppDef.MH_BT_CONNECT_DATA;
						msg.arg1 = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
						mHandler.sendMessage(msg);

						mIsThdLive = false;
						if (GlobalAppDef.LOG.equals("DEBUG"))
							Log.e("MCT",
									"=============================== BT_CONNECT_TYPE Thread End - MCT_OP_NO_CONNECT_FROM_BT");

						return;
					} else {
						// The type must be switched to BT_DATA_TYPE before bt_thread_start so the
						// new thread on this same object enters the reader loop instead of
						// connecting again.
						mThreadType = BT_DATA_TYPE;
						mIsThdLive = true;
						bt_thread_start();

						try {
							// Gives the reader thread 500 ms to start polling mInStream before the
							// normal-mode request is written, so its reply is not left unread.
							Thread.sleep(50 * 10);
						} catch (InterruptedException e) {
							if (GlobalAppDef.LOG.equals("DEBUG"))
								Log.e("MCT", "Sleep Error : " + e.toString());
						}

						// Puts the device into normal mode with a 1000 ms reply window. The result
						// is only logged; success or failure here does not change the connect
						// outcome.
						byte nNPacket[] = mParser.MCT_make_header_packet(GlobalAppDef.CMD_NORMAL_MODE);
						int ret = BT_send_message(nNPacket, GlobalAppDef.MCT_WAIT_NORMAL_MODE, 100 * 10);
						if (GlobalAppDef.LOG.equals("DEBUG"))
							Log.e("MCT", "BT - 일반 모드 : " + ret);

						// A device that fails the group check is torn down before
						// MCT_OP_NO_SUPPORT_FROM_DEVICE is posted, so a rejected device never
						// stays connected.
						if (!this.checkGroupId()) {
							bt_thread_stop();
							msg.what = GlobalAppDef.MH_BT_CONNECT_DATA;
							msg.arg1 = GlobalAppDef.MCT_OP_NO_SUPPORT_FROM_DEVICE;
							mHandler.sendMessage(msg);
							mIsThdLive = false;
							if (GlobalAppDef.LOG.equals("DEBUG"))
								Log.e("MCT",
										"=============================== BT_CONNECT_TYPE Thread End - MCT_OP_NO_SUPPORT_FROM_DEVICE");

							return;
						} else {
							
							msg.what = GlobalAppDef.MH_BT_CONNECT_DATA;
							msg.arg1 = GlobalAppDef.MCT_SUCCESS;
							mHandler.sendMessage(msg);

							if (GlobalAppDef.LOG.equals("DEBUG"))
								Log.e("MCT",
										"=============================== BT_CONNECT_TYPE Thread End - MCT_SUCCESS");
						}
					}
				}
			}
		} else if (mThreadType == BT_DISCONNECT_TYPE) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_DISCONNECT_TYPE Thread Start");

			// bt_thread_stop sleeps for two seconds, which is why disconnect runs on its own
			// thread for the non-blocking BT_Close.
			boolean ret = bt_thread_stop();

			Message msg = Message.obtain();
			msg.what = GlobalAppDef.MH_BT_DISCONNECT_DATA;
			if (ret)
				msg.arg1 = GlobalAppDef.MCT_SUCCESS;
			else
				msg.arg1 = GlobalAppDef.MCT_FAIL;
			mHandler.sendMessage(msg);
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_DISCONNECT_TYPE Thread End");
		} else {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_DATA_TYPE Thread Start");

			// Reader loop: it pulls one byte at a time into mRecvPacket and hands each complete
			// frame to bt_read_frameAnaly. Frames start with 0x01 0x02, carry a big-endian body
			// length in bytes 2-3, a command in byte 4 and a status in byte 5.
			if (mIsThdLive) {
				try {
					byte rByte;
					// The frame buffer is reused for every frame; nSize counts bytes of the frame
					// being assembled.
					byte mRecvPacket[] = new byte[512];
					int nSize = 0, state;

					while (true) {
						// The adapter state is checked on every pass, so switching Bluetooth off
						// ends the loop and closes the link.
						state = GlobalAppDef.mBluetoothAdapter.getState();
						if (state != BluetoothAdapter.STATE_OFF
								&& state != BluetoothAdapter.STATE_TURNING_OFF) {
							// bt_thread_stop clears these flags; the loop notices them here and
							// returns without closing anything itself.
							if (!mIsThdLive) {
								if (GlobalAppDef.LOG.equals("DEBUG"))
									Log.e("MCT", "=============================== BT_DATA_TYPE Thread End - Thread End");
								
								return;
							}

							if (!mIsBTLive) {
								if (GlobalAppDef.LOG.equals("DEBUG"))
									Log.e("MCT", "=============================== BT_DATA_TYPE Thread End - BT Disconnect");
								return;
							}

							// available() is polled without blocking, so the loop spins rather
							// than waiting in read() while no data is pending.
							if (mInStream.available() > 0) {
								rByte = (byte) mInStream.read();
								mRecvPacket[nSize++] = rByte;

								if (GlobalAppDef.LOG.equals("DEBUG"))
									Log.e("MCT",
											"BT - read Recv Data : "
													+ AppUtil
															.byteToHexString(
																	mRecvPacket,
																	nSize));

								// Resynchronise on the 0x01 0x02 frame start
								if (nSize >= 512) {
									// At 512 bytes the buffer is dropped to avoid overflow. A
									// first byte other than 0x01, or a second byte other than
									// 0x02, also restarts assembly, so junk before a frame start
									// is skipped one byte at a time.
									nSize = 0;
								} else if (nSize == 1) {
									if ((!(mRecvPacket[0] == 0x01)))
										nSize = 0;
								} else if (nSize == 2) {
									if ((!(mRecvPacket[0] == 0x01 && mRecvPacket[1] == 0x02)))
										nSize = 0;
								}

								// A card-read-mode frame with length field 0 is taken as complete
								// at 6 bytes (header, command and one status byte), rather than by
								// the general rule below that would finish it at 5.
								if (mRecvPacket[4]== GlobalAppDef.CMD_CARD_READ_MODE && (mRecvPacket[2] & 0xff) * 256
										+ (mRecvPacket[3] & 0xff) == 0) {
									if (nSize==6) {
										if (GlobalAppDef.LOG.equals("DEBUG"))
											Log.e("MCT", "BT - Card read Recv Data : " + AppUtil.byteToHexString(mRecvPacket, nSize));
										bt_read_frameAnaly(mRecvPacket);
										nSize = 0;
									}
								} else if (nSize >= 4) {
									// The frame is complete when the length field equals nSize -
									// 5. For example, bytes 2-3 of 0x00 0x03 finish the frame at
									// nSize 8. The buffer is then handed on and reused from index
									// 0.
									if ((mRecvPacket[2] & 0xff) * 256 + (mRecvPacket[3] & 0xff) == nSize - 5) {
										if (GlobalAppDef.LOG.equals("DEBUG"))
											Log.e("MCT", "BT - Recv Data : " + AppUtil.byteToHexString(mRecvPacket, nSize));
										bt_read_frameAnaly(mRecvPacket);
										nSize = 0;
									}
								}
							}
						} else {
							// The adapter is off or turning off, so the link is closed here before
							// the thread ends.
							bt_thread_stop();
							if (GlobalAppDef.LOG.equals("DEBUG"))
								Log.e("MCT", "=============================== BT_DATA_TYPE Thread End - STATE : " + state);
							
							return;
						}
					}
				} catch (IOException e) {
					// Read failure, usually the remote side dropping the link, also ends the loop
					// and falls through to bt_thread_stop below.
					mIsThdLive = false;
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT",
								"=============================== BT_DATA_TYPE Thread End - IOException");
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT", e.toString());
				}

				// Reached only after an IOException, since every other exit from the loop returns
				// directly.
				bt_thread_stop();
			}
		}

		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== Thread End");
	}

	/**
	 * Must be called before any connect, send or card traffic, since all of those post to
	 * mHandler.
	 */
	public void set_handler(Handler handler) {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== set_handler : "
					+ handler.toString());
		mHandler = handler;
	}

	public Handler get_handler() {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== get_handler : "
					+ mHandler.toString());
		return mHandler;
	}

	public void set_address(String address) {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== set_address : "
					+ address);
		mAddress = address;
	}

	public String get_address() {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== get_address : "
					+ mAddress);
		return mAddress;
	}

	public String get_deviceName() {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== get_deviceName : "
					+ mDeviceName);
		return mDeviceName;
	}

	public void set_deviceName(String deviceName) {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== set_deviceName : "
					+ deviceName);
		mDeviceName = deviceName;
	}

	/**
	 * Each call starts a fresh thread running this same object. Which role it takes depends on
	 * mThreadType at the moment run() begins.
	 */
	private void bt_thread_start() {
		new Thread(this).start();
	}

	/**
	 * Tears down the link and returns true only if both streams and the socket closed without an
	 * exception. Null streams, as when no connect happened, throw inside the try blocks and make
	 * the result false.
	 */
	private boolean bt_thread_stop() {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT",
					"=============================== bt_thread_stop Start");

		// Flags are cleared first, so the reader loop exits on its next pass before the streams it
		// reads are closed.
		mIsThdLive = false;
		mIsBTLive = false;

		try {
			// The 2000 ms pause lets the reader thread observe the cleared flags before close()
			// runs under it.
			Thread.sleep(200 * 10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Stream close failures are remembered but the rest of the teardown still runs. A socket
		// close failure returns false at once and leaves mDevice set.
		boolean closed = true;
		try {
			mInStream.close();
		} catch (Exception e) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", e.toString());
			closed = false;
		}
		if (GlobalAppDef.LOG.equals("DEBUG"))
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "InputStream Close");

		try {
			mOutStream.close();
		} catch (Exception e) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", e.toString());
			closed = false;
		}
		if (GlobalAppDef.LOG.equals("DEBUG"))
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "OutputStream Close");

		try {
			GlobalAppDef.mSocket.close();
		} catch (Exception e) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", e.toString());
			return false;
		}
		if (GlobalAppDef.LOG.equals("DEBUG"))
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "BluetoothSocket Close");

		mDevice = null;

		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== bt_thread_stop End");
		return closed;
	}

	/**
	 * Opens an RFCOMM socket to mAddress and stores it in GlobalAppDef.mSocket. It returns false
	 * on any failure, after closing whatever socket was created.
	 */
	private boolean bt_connect() {
		try {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== bt_connect Start");

			mDevice = GlobalAppDef.mBluetoothAdapter.getRemoteDevice(mAddress);
			GlobalAppDef.mSocket = mDevice
					.createRfcommSocketToServiceRecord(MY_UUID);

			// GlobalAppDef.mIsResBTLive is false only while connect() may be blocking. Every path
			// out of this method leaves it true again, so the TimerThread started here can watch
			// the blocking window.
			TimerThread timer = new TimerThread(mHandler);
			GlobalAppDef.mIsResBTLive = false;
			timer.timer_thread_start();

			// connect() blocks until the device answers or the platform gives up with an
			// IOException.
			GlobalAppDef.mSocket.connect();
			GlobalAppDef.mIsResBTLive = true;

			// The streams are fetched only after connect() returns, because they are not usable on
			// an unconnected socket.
			mInStream = GlobalAppDef.mSocket.getInputStream();
			mOutStream = GlobalAppDef.mSocket.getOutputStream();

			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"bt_connect socket : "
								+ GlobalAppDef.mSocket.toString());
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== bt_connect End");
		} catch (IOException e1) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "bt_connect error(IOException) : " + e1.toString());
			// On failure, the half-open socket is closed so a later attempt starts from a fresh
			// socket.
			try {
				if (GlobalAppDef.mSocket != null)
					GlobalAppDef.mSocket.close();
			} catch (IOException e2) {
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT", "bt_connect error(IOException2) : " + e2.toString());
			}
			GlobalAppDef.mIsResBTLive = true;
			return false;
		} catch (Exception e) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "bt_connect error(Exception) : " + e.toString());

			try {
				if (GlobalAppDef.mSocket != null)
					GlobalAppDef.mSocket.close();
			} catch (IOException e1) {
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT",
							"bt_connect error(IOException2) : " + e1.toString());
				GlobalAppDef.mIsResBTLive = true;
				return false;
			}
			GlobalAppDef.mIsResBTLive = true;
			return false;
		}

		return true;
	}

	/**
	 * Dispatches one complete frame by the command in byte 4. Replies to a pending request
	 * (WAIT_TYPE equal to the expected type and WAIT_FLAG still false) record status byte 5 ==
	 * 0x00 as success in WAIT_RESULT_FLAG and then raise WAIT_FLAG, which releases
	 * waitForResponse. Unsolicited data, such as card reads, errors and sign points, is posted to
	 * mHandler instead.
	 */
	private void bt_read_frameAnaly(byte recvPacket[]) {
		switch (recvPacket[4]) {
		case GlobalAppDef.CMD_NORMAL_MODE:
			// The WAIT_FLAG check means only the first matching reply after BT_send_message armed
			// the wait is recorded; later duplicates are ignored until the next request resets the
			// flag.
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_NORMAL_MODE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_CARD_READ_MODE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_CARD_READ_MODE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_CARD_DATA:
			// Byte 7 holds the card data length and the data starts at byte 9. The output is one
			// marker byte (0x31 when status byte 5 is 0x01, otherwise 0x32) followed by the data,
			// so a length of 3 yields 4 bytes: marker and bytes 9-11.
			byte sendPacket[] = new byte[recvPacket[7] + 1];
			if (recvPacket[5] == 0x01) {
				sendPacket[0] = 0x31;
			} else {
				sendPacket[0] = 0x32;
			}

			for (int i = 0; i < recvPacket[7]; i++) {
				sendPacket[1 + i] = recvPacket[9 + i];
			}

			// For APP_TYPE "G" the card data is wrapped and encrypted by CardDataRead before
			// posting. Otherwise the raw marker-plus-data array is posted as MH_CARD_DATA.
			if(GlobalAppDef.APP_TYPE.equals("G")) {
				CardDataRead(sendPacket);
			}else {
				Message msg = Message.obtain();
				msg.what = GlobalAppDef.MH_CARD_DATA;
				msg.obj = sendPacket;
				mHandler.sendMessage(msg);
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT", "BT - Message Send : " + AppUtil.byteToHexString(sendPacket, recvPacket[7] + 1));
				
			}
			break;
		// Error frames are posted as a single byte holding status byte 5.
		case GlobalAppDef.CMD_CARD_ERROR_CONTINUE:
			sendPacket = new byte[1];
			sendPacket[0] = recvPacket[5];

			Message msg = Message.obtain();
			msg.what = GlobalAppDef.MH_CARD_CARD_ERROR_CONTINUE;
			msg.obj = sendPacket;
			mHandler.sendMessage(msg);
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", AppUtil.byteToHexString(sendPacket, sendPacket.length));

			break;
		case GlobalAppDef.CMD_CARD_ERROR_END:
			sendPacket = new byte[1];
			sendPacket[0] = recvPacket[5];

			msg = Message.obtain();
			msg.what = GlobalAppDef.MH_CARD_CARD_ERROR_END;
			msg.obj = sendPacket;
			mHandler.sendMessage(msg);
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", AppUtil.byteToHexString(sendPacket, sendPacket.length));

			break;
		// Sign-pad point: byte 5 chooses the flag (0x40 gives 1, 0x20 gives 0, anything else gives
		// -1 and the point is dropped). X is byte 6 * 256 plus byte 7, and Y is byte 8 * 256 plus
		// byte 9.
		case GlobalAppDef.CMD_SIGN_MODE_POINT:
			int x1 = 0, x2 = 0;
			int y1 = 0, y2 = 0;
			int pointX = 0;
			int pointY = 0;
			int pointFlag = 0;

			if (recvPacket[5] == 0x40) {
				pointFlag = 1;
			} else if (recvPacket[5] == 0x20) {
				pointFlag = 0;
			} else {
				pointFlag = -1;
			}

			// The low byte is made unsigned by adding 256 to negatives. For example, bytes 0x01
			// and 0x2C give 256 + 44 = 300, and 0x00 with 0xC8 (-56 as a Java byte) gives 200.
			if (recvPacket[7] < 0) {
				x1 = recvPacket[7] + 256;
			} else {
				x1 = recvPacket[7];
			}

			x2 = recvPacket[6] * 256;
			pointX = x2 + x1;

			if (recvPacket[9] < 0) {
				y1 = recvPacket[9] + 256;
			} else {
				y1 = recvPacket[9];
			}

			y2 = recvPacket[8] * 256;
			pointY = y2 + y1;

			// Only points with flag 0 or 1 reach the handler, as an int[3] of {flag, x, y}.
			if (pointFlag >= 0) {
				int[] pointPacket = new int[3];
				pointPacket[0] = pointFlag;
				pointPacket[1] = pointX;
				pointPacket[2] = pointY;

				msg = Message.obtain();
				msg.what = GlobalAppDef.MH_SIGN_POINT_DATA;
				msg.obj = pointPacket;
				mHandler.sendMessage(msg);
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT", "point flag : " + pointPacket[0]);
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT", "point X : " + pointPacket[1]);
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT", "point Y : " + pointPacket[2]);

			}
			break;
		// Acknowledgement for a print-string request, matched by the raw command byte rather than
		// a named constant.
		case 0x50:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_PRINT_STRING) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_PRINT_IMAGE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_PRINT_IMAGE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_PRINT_SPEED:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_PRINT_SPEED) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_PRINT_FONT_SIZE_UP:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_PRINT_FONT_SIZE_UP) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_PRINT_BLACKMARKING:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_PRINT_BLACKMARKING) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_SET_PAPER_MODE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_SET_PAGER_MODE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		// Query replies like this one store data byte 6 in a GlobalAppDef field before WAIT_FLAG
		// is raised, so the waiting caller can read it as soon as BT_send_message returns.
		case GlobalAppDef.CMD_GET_PAPER_MODE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_GET_PAGER_MODE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00) {
						GlobalAppDef.WAIT_RESULT_FLAG = true;
						GlobalAppDef.MCT_CURRENT_PAPER_MODE = recvPacket[6];
					} else {
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					}
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_SET_PRINT_BOLD_STRING:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_SET_PRINT_BOLD_STRING) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_GET_PRINT_BOLD_STRING:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_GET_PRINT_BOLD_STRING) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00) {
						GlobalAppDef.WAIT_RESULT_FLAG = true;
						GlobalAppDef.MCT_CURRENT_PRINT_BOLD = recvPacket[6];
					} else {
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					}
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_SET_PRINT_LINE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_SET_PRINT_LINE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_GET_PRINT_LINE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_GET_PRINT_LINE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00) {
						GlobalAppDef.WAIT_RESULT_FLAG = true;
						GlobalAppDef.MCT_CURRENT_PRINT_LINE = recvPacket[6];
					} else {
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					}
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_SIGN_MODE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_SIGN_MODE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_CARD_ID_MODE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_CARD_ID_MODE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		// Card-id data is a fixed 8 bytes starting at byte 5, with no length check against the
		// frame.
		case GlobalAppDef.CMD_CARD_ID_DATA:
			sendPacket = new byte[8];
			for (int i = 0; i < 8; i++)
				sendPacket[i] = recvPacket[5 + i];

			msg = Message.obtain();
			msg.what = GlobalAppDef.MH_CARD_ID_DATA;
			msg.obj = sendPacket;
			mHandler.sendMessage(msg);
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "BT - Message Send : "
						+ AppUtil.byteToHexString(sendPacket, 8));
			break;
		case GlobalAppDef.CMD_CARD_ID_ERROR_CONTINUE:
			sendPacket = new byte[1];
			sendPacket[0] = recvPacket[5];

			msg = Message.obtain();
			msg.what = GlobalAppDef.MH_CARD_ID_ERROR_CONTINUE;
			msg.obj = sendPacket;
			mHandler.sendMessage(msg);
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", AppUtil.byteToHexString(sendPacket, sendPacket.length));
			break;
		case GlobalAppDef.CMD_CARD_ID_ERROR_END:
			sendPacket = new byte[1];
			sendPacket[0] = recvPacket[5];

			msg = Message.obtain();
			msg.what = GlobalAppDef.MH_CARD_ID_ERROR_END;
			msg.obj = sendPacket;
			mHandler.sendMessage(msg);
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", AppUtil.byteToHexString(sendPacket, sendPacket.length));
			break;
		case GlobalAppDef.CMD_MEMORY_WRITE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_MEMORY_WRITE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_MEMORY_READ:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_MEMORY_READ) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00) {
						GlobalAppDef.WAIT_RESULT_FLAG = true;
						// The copy is 193 bytes starting at status byte 5, so it holds the status
						// followed by 192 data bytes. It is both stored in MCT_MEMORY_READ_DATA
						// and posted to mHandler.
						sendPacket = new byte[1 + 192];
						for (int i = 0; i < sendPacket.length; i++)
							sendPacket[i] = recvPacket[5 + i];
						GlobalAppDef.MCT_MEMORY_READ_DATA = sendPacket;

						msg = Message.obtain();
						msg.what = GlobalAppDef.MH_MEMORY_READ;
						msg.obj = sendPacket;
						mHandler.sendMessage(msg);
						if (GlobalAppDef.LOG.equals("DEBUG"))
							Log.e("MCT", AppUtil.byteToHexString(sendPacket, sendPacket.length));
					} else {
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					}
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_PRINT_INFORMATION:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_PRINT_INFORMATION) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00) {
						// MCT_set_print_info fills GlobalAppDef.PRINTINFO from the frame before
						// WAIT_FLAG is raised; checkGroupId reads the group id from there.
						mParser.MCT_set_print_info(recvPacket);
						GlobalAppDef.WAIT_RESULT_FLAG = true;

					} else {
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					}
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_GET_BATTERY_MODE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_GET_BATTERY_MODE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00) {
						GlobalAppDef.WAIT_RESULT_FLAG = true;
						GlobalAppDef.MCT_CURRENT_BATTERY = recvPacket[6];
					} else {
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					}
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_SET_AUTO_OFF_MODE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_SET_AUTO_OFF_MODE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00)
						GlobalAppDef.WAIT_RESULT_FLAG = true;
					else
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		case GlobalAppDef.CMD_GET_AUTO_OFF_MODE:
			if (GlobalAppDef.WAIT_TYPE == GlobalAppDef.MCT_WAIT_GET_AUTO_OFF_MODE) {
				if (!GlobalAppDef.WAIT_FLAG) {
					if (recvPacket[5] == 0x00) {
						GlobalAppDef.WAIT_RESULT_FLAG = true;
						GlobalAppDef.MCT_AUTO_OFF_MODE = recvPacket[6];
					} else {
						GlobalAppDef.WAIT_RESULT_FLAG = false;
					}
					GlobalAppDef.WAIT_FLAG = true;
				}
			}
			break;
		}
	}

	/**
	 * Any exception from the adapter is reported as false, the same as disabled.
	 */
	public boolean BT_is_enabled() {
		boolean returnResult;
		try {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_is_enabled Start");

			returnResult = GlobalAppDef.mBluetoothAdapter.isEnabled();

			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_is_enabled End");
		} catch (Exception e) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "BT_is_enabled error : " + e.toString());
			returnResult = false;
		}

		return returnResult;
	}

	/**
	 * Returns true without calling enable() when the adapter is already on. Otherwise it returns
	 * whatever enable() reports, which only means the request was accepted.
	 */
	public boolean BT_set_enabled() {
		boolean returnResult = true;
		try {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_set_enabled Start");

			if (!GlobalAppDef.mBluetoothAdapter.isEnabled()) {
				returnResult = GlobalAppDef.mBluetoothAdapter.enable();
			}

			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_set_enabled End");
		} catch (Exception e) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "BT_set_enabled error : " + e.toString());
			returnResult = false;
		}

		return returnResult;
	}

	/**
	 * Starts from false, so an adapter that is already off yields false rather than success.
	 */
	public boolean BT_set_disabled() {
		boolean returnResult = false;
		try {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_set_disabled Start");

			if (GlobalAppDef.mBluetoothAdapter.isEnabled()) {
				returnResult = GlobalAppDef.mBluetoothAdapter.disable();
			}

			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_set_disabled End");
		} catch (Exception e) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "BT_set_disabled error : " + e.toString());
			returnResult = false;
		}

		return returnResult;
	}

	/**
	 * Power-cycles the adapter: disable, wait 4 s, enable, wait 6 s. The waits give the adapter
	 * time to change state because enable() and disable() return before it settles. When the
	 * adapter is already off, only the enable step and its 6 s wait run.
	 */
	public boolean BT_reboot() {
		boolean ret;
		if (GlobalAppDef.mBluetoothAdapter.isEnabled()) {
			ret = this.BT_set_disabled();
			if (!ret) {
				return false;
			} else {
				try {
					Thread.sleep(400 * 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				ret = this.BT_set_enabled();
				if (!ret) {
					return false;
				} else {
					try {
						Thread.sleep(600 * 10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					return ret;
				}
			}
		} else {
			ret = this.BT_set_enabled();
			if (!ret) {
				return false;
			} else {
				try {
					Thread.sleep(600 * 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return ret;
			}
		}
	}

	/**
	 * Reports the link flag only. It can still be true for a short time after the remote side
	 * drops, until the reader loop notices.
	 */
	public boolean BT_is_connect() {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== BT_is_connect");

		return mIsBTLive;
	}

	/**
	 * Non-blocking connect to the address set earlier; the outcome arrives as MH_BT_CONNECT_DATA
	 * with the result code in arg1.
	 */
	public void BT_connect() {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT",
					"=============================== BT_connect Start");

		mThreadType = BT_CONNECT_TYPE;
		bt_thread_start();

		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== BT_connect End");

		return;
	}

	/**
	 * Same sequence as the connect branch of run(), but run on the caller's thread, returning the
	 * result code instead of posting it. It can block for the connect time plus the 500 ms, 1000
	 * ms and 3000 ms waits.
	 */
	public int BT_block_connect() {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT",
					"=============================== BT_block_connect Start");

		int returnResult = GlobalAppDef.MCT_SUCCESS;
		if (!GlobalAppDef.mBluetoothAdapter.isEnabled()) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_block_connect End - MCT_OP_NO_CONNECT_FROM_DEVICE");

			return GlobalAppDef.MCT_OP_NO_CONNECT_FROM_DEVICE;
		} else {
			if (mIsBTLive) {
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT",
							"=============================== BT_block_connect End - MCT_OP_ALREADY_OPENED");

				return GlobalAppDef.MCT_OP_ALREADY_OPENED;
			} else {
				if (GlobalAppDef.mBluetoothAdapter.isDiscovering())
					GlobalAppDef.mBluetoothAdapter.cancelDiscovery();

				mIsBTLive = bt_connect();
				if (!mIsBTLive) {
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT",
								"=============================== BT_block_connect End - MCT_OP_NO_CONNECT_FROM_BT");
					mIsThdLive = false;

					return GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
				} else {
					mThreadType = BT_DATA_TYPE;
					mIsThdLive = true;
					bt_thread_start();

					try {
						Thread.sleep(50 * 10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					byte nNPacket[] = mParser.MCT_make_header_packet(GlobalAppDef.CMD_NORMAL_MODE);
					// The normal-mode result is ignored; only the group check below decides
					// between success and MCT_OP_NO_SUPPORT_FROM_DEVICE.
					BT_send_message(nNPacket, GlobalAppDef.MCT_WAIT_NORMAL_MODE, 100 * 10);

					if (!this.checkGroupId()) {
						bt_thread_stop();
						if (GlobalAppDef.LOG.equals("DEBUG"))
							Log.e("MCT",
									"=============================== BT_block_connect End - MCT_OP_NO_SUPPORT_FROM_DEVICE");
						return GlobalAppDef.MCT_OP_NO_SUPPORT_FROM_DEVICE;
					} else {
						if (GlobalAppDef.LOG.equals("DEBUG"))
							Log.e("MCT",
									"=============================== BT_block_connect End - MCT_SUCCESS");
					}
				}
			}
		}

		return returnResult;
	}

	/**
	 * Like BT_connect() but stores the address first, so the connect thread reads the new
	 * mAddress.
	 */
	public void BT_connect(String address) {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT",
					"=============================== BT_connect Start");

		mThreadType = BT_CONNECT_TYPE;
		set_address(address);
		bt_thread_start();

		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== BT_connect End");
	}

	/**
	 * The address is stored before the adapter check, so it changes even when this returns
	 * MCT_OP_NO_CONNECT_FROM_DEVICE.
	 */
	public int BT_block_connect(String address) {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT",
					"=============================== BT_block_connect Start");

		int returnResult = GlobalAppDef.MCT_SUCCESS;
		set_address(address);
		if (!GlobalAppDef.mBluetoothAdapter.isEnabled()) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_block_connect End - MCT_OP_NO_CONNECT_FROM_DEVICE");
			return GlobalAppDef.MCT_OP_NO_CONNECT_FROM_DEVICE;
		} else {
			if (mIsBTLive) {
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT",
							"=============================== BT_block_connect End - MCT_OP_ALREADY_OPENED");
				return GlobalAppDef.MCT_OP_ALREADY_OPENED;
			} else {
				if (GlobalAppDef.mBluetoothAdapter.isDiscovering())
					GlobalAppDef.mBluetoothAdapter.cancelDiscovery();

				mIsBTLive = bt_connect();
				if (!mIsBTLive) {
					mIsThdLive = false;
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT",
								"=============================== BT_block_connect End - MCT_OP_NO_CONNECT_FROM_BT");
					return GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
				} else {
					mThreadType = BT_DATA_TYPE;
					mIsThdLive = true;
					bt_thread_start();

					try {
						Thread.sleep(50 * 10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					byte nNPacket[] = mParser.MCT_make_header_packet(GlobalAppDef.CMD_NORMAL_MODE);
					BT_send_message(nNPacket, GlobalAppDef.MCT_WAIT_NORMAL_MODE, 100 * 10);

					if (!this.checkGroupId()) {
						bt_thread_stop();
						if (GlobalAppDef.LOG.equals("DEBUG"))
							Log.e("MCT",
									"=============================== BT_block_connect End - MCT_OP_NO_SUPPORT_FROM_DEVICE");
						return GlobalAppDef.MCT_OP_NO_SUPPORT_FROM_DEVICE;
					} else {
						if (GlobalAppDef.LOG.equals("DEBUG"))
							Log.e("MCT",
									"=============================== BT_block_connect End - MCT_SUCCESS");
					}
				}
			}
		}

		return returnResult;
	}

	/**
	 * Non-blocking teardown; the result arrives as MH_BT_DISCONNECT_DATA with MCT_SUCCESS or
	 * MCT_FAIL in arg1.
	 */
	public void BT_Close() {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT",
					"=============================== BT_Close Start");

		mThreadType = BT_DISCONNECT_TYPE;
		bt_thread_start();

		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "=============================== BT_Close End");
		return;
	}

	/**
	 * Blocks for at least the 2 s pause inside bt_thread_stop.
	 */
	public boolean BT_block_Close() {
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT",
					"=============================== BT_block_Close");

		return bt_thread_stop();
	}

	/**
	 * Writes one packet and, when waitType is non-zero, blocks up to waitTime ms for the reader
	 * thread to record the matching reply. It returns MCT_SUCCESS only if that reply had status
	 * 0x00. A waitType of 0 returns success right after the write.
	 */
	public int BT_send_message(byte nPacket[], int waitType, int waitTime) {
		int returnResult = GlobalAppDef.MCT_SUCCESS;
		try {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT",
						"=============================== BT_send_message Start");

			if (!mIsBTLive) {
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT",
							"=============================== BT_send_message End - MCT_OP_NO_CONNECT_FROM_DEVICE");
				return GlobalAppDef.MCT_OP_NO_CONNECT_FROM_DEVICE;
			} else {
				// The caller's array is copied before writing, so later changes to nPacket do not
				// alter the bytes sent.
				byte[] sendPacket = new byte[nPacket.length];
				System.arraycopy(nPacket, 0, sendPacket, 0, nPacket.length);

				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT", "Send Data : "
							+ AppUtil.byteToHexString(sendPacket, sendPacket.length));

				// The wait state is armed before the write so a reply arriving immediately is
				// matched against this request and not lost.
				if (waitType != 0) {
					GlobalAppDef.WAIT_TYPE = waitType;
					GlobalAppDef.WAIT_FLAG = false;
					GlobalAppDef.WAIT_RESULT_FLAG = false;
				}
				mOutStream.write(sendPacket);
				mOutStream.flush();

				if (waitType != 0) {
					waitForResponse(waitType, waitTime);

					// A timeout leaves WAIT_RESULT_FLAG at the false set above, so both a timeout
					// and a non-zero status give MCT_FAIL.
					if (GlobalAppDef.WAIT_RESULT_FLAG) {
						if (GlobalAppDef.LOG.equals("DEBUG"))
							Log.e("MCT",
									"=============================== BT_send_message End - MCT_SUCCESS");
					} else {
						return GlobalAppDef.MCT_FAIL;
					}
				} else {
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT",
								"=============================== BT_send_message End - MCT_SUCCESS");
				}
			}
		} catch (IOException e) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "=============================== BT_send_message End - MCT_FAIL");
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", e.toString());
			return GlobalAppDef.MCT_FAIL;
		}
		
		return returnResult;
	}

	/**
	 * Busy-waits until the reader thread raises WAIT_FLAG or waitTime ms pass; for waitTime 1000
	 * started at time T, it polls until T + 1000. The returned value is not used by
	 * BT_send_message, which reads WAIT_RESULT_FLAG instead.
	 */
	public boolean waitForResponse(int waitType, int waitTime) {
		boolean returnResult = false;
		long dwStart = System.currentTimeMillis();

		while (waitTime + dwStart > System.currentTimeMillis()) {
			if (GlobalAppDef.WAIT_FLAG) {
				returnResult = true;
				break;
			}
		}

		return returnResult;
	}

	/**
	 * Maps one of the four GlobalAppDef group codes to its group string. null, unknown codes and
	 * exceptions all give "0000".
	 */
	private String getGroupCode(String g_code) {

		String ret = "";
		try {
			if (g_code == null) {
				ret = BT_GROUP_NO;
			} else if (g_code.equals(GlobalAppDef.BT_GROUP_CODE_1)) {
				ret = BT_GROUP_SI10;
			} else if (g_code.equals(GlobalAppDef.BT_GROUP_CODE_2)) {
				ret = BT_GROUP_SI20;
			} else if (g_code.equals(GlobalAppDef.BT_GROUP_CODE_3)) {
				ret = BT_GROUP_SI30;
			} else if (g_code.equals(GlobalAppDef.BT_GROUP_CODE_4)) {
				ret = BT_GROUP_KT10;
			} else {
				ret = BT_GROUP_NO;
			}
		} catch (Exception e) {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", e.toString());
			ret = BT_GROUP_NO;
		}

		return ret;
	}

	/**
	 * Returns true when the device's reported group id matches the configured group, or when the
	 * group is BT_GROUP_CODE_0. A null configured group throws in equals and is caught, giving
	 * false.
	 */
	private boolean checkGroupId() {
		boolean returnResult = true;
		
		try {
			if (GlobalAppDef.LOG.equals("DEBUG"))
				Log.e("MCT", "checkGroupId START");
			
			// Requests print information with a 3000 ms wait. The send result is not checked; a
			// missing reply shows up as a group id that is null or does not match.
			if (!BT_GROUP_CODE.equals(GlobalAppDef.BT_GROUP_CODE_0)) {
				byte nPPacket[] = mParser.MCT_make_header_packet(GlobalAppDef.CMD_PRINT_INFORMATION);
				BT_send_message(nPPacket, GlobalAppDef.MCT_WAIT_PRINT_INFORMATION, 300 * 10);
				
				String Code = getGroupCode(BT_GROUP_CODE);
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT", "BT - 프린트 정보 : "
							+ (int) GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE + ","
							+ GlobalAppDef.PRINTINFO.MCT_FWVer + ","
							+ GlobalAppDef.PRINTINFO.MCT_SerialNo);
				if (GlobalAppDef.LOG.equals("DEBUG"))
					Log.e("MCT", "BT - 프린트 정보 : "
							+ GlobalAppDef.PRINTINFO.MCT_GROUPID + "," + Code);
		
				// A null group id, as when no print-information reply was parsed, is treated as a
				// mismatch.
				if (GlobalAppDef.PRINTINFO.MCT_GROUPID == null) {
					returnResult = false;
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT", "checkGroupId END - false");
				} else if (GlobalAppDef.PRINTINFO.MCT_GROUPID.equals(Code)) {
					returnResult = true;
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT", "checkGroupId END - true");
				} else {
					returnResult = false;
					if (GlobalAppDef.LOG.equals("DEBUG"))
						Log.e("MCT", "checkGroupId END - false");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnResult = false;
		}
		
		return returnResult;
	}

	/*******************************************************************************************************
	// Function - CardDataRead
	// Param : byte[] sendPacket
	// Return : void
	// Desc: 카드 정보를 암호화 해서 메시지로 넘겨 준다.
	*******************************************************************************************************/	
	private void CardDataRead(byte sendPacket[]) {
		// tmpdata holds the card bytes without the leading marker byte that bt_read_frameAnaly put
		// at index 0.
		byte tmpdata[] = new byte[sendPacket.length-1];
		System.arraycopy(sendPacket, 1, tmpdata, 0, sendPacket.length-1);
		String str="";
		String type = "";
		if(sendPacket[0]==0x31)
			type="R";
		else
			type="S";
		
		// The plaintext is "type|card data|serial|product code|current time", with type R for
		// marker 0x31 and S otherwise.
		str+=type+"|";
		str+=new String(tmpdata)+"|";
		str+=GlobalAppDef.PRINTINFO.MCT_SerialNo+"|";
		str+=GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE+"|";
		str+=AppUtil.getCurTime();
		
		byte carddata[] = new byte[str.length()];
		System.arraycopy(str.getBytes(), 0, carddata, 0, carddata.length);	
		Log.e("MCT", "card size:"+carddata.length);

		// Runs before MP_Data_DKey1 and MP_Data_DKey2 are copied into the header below.
		mParser.make_DeliveryKey();
		
		// The body is rounded up to a multiple of 8 for block-by-block encryption. For example, 45
		// bytes leave a remainder of 5, so 3 are added and len_body is 48.
		int len_body = 0;
		int remain = carddata.length%8;
		if(remain>0)
			len_body = carddata.length+(8-remain);
		else
			len_body = carddata.length;
		
		// The card number sent in clear is the text before the first '=' or, without one, at most
		// the first 16 characters.
		String cardno = new String(tmpdata);
		if(cardno.indexOf("=")>-1){
			cardno = cardno.substring(0, cardno.indexOf("="));
		}else{
			cardno = cardno.substring(0, Math.min(16, cardno.length()));
		}
		
		// The fixed header is 44 bytes: type, '|', 16-byte card number, '|', two 4-byte lengths,
		// two 8-byte keys and '|'. The ciphertext follows, so a 48-byte body makes 92 bytes.
		int bufferSize = 2+16+1+4+4+16+1+len_body;
		byte sendBuffer[] = new byte[bufferSize];

		int offset = 0;

		System.arraycopy(type.getBytes(), 0, sendBuffer, offset, 1);
		offset++;
		sendBuffer[offset++] = "|".getBytes()[0];
		System.arraycopy(AppUtil.fmt(cardno.getBytes(), 0, 16, ' '), 0, sendBuffer, offset, 16);
		offset+=16;
		sendBuffer[offset++] = "|".getBytes()[0];
		// The header carries both the plaintext length and the padded length, so the receiver can
		// strip the padding after decryption.
		System.arraycopy(AppUtil.fmt(Integer.toString(carddata.length).getBytes(), 0, 4, ' '), 0, sendBuffer, offset, 4);
		offset+=4;
		System.arraycopy(AppUtil.fmt(Integer.toString(len_body).getBytes(), 0, 4, ' '), 0, sendBuffer, offset, 4);
		offset+=4;
		System.arraycopy(GlobalAppDef.MP_Data_DKey1, 0, sendBuffer, offset, 8);
		offset+=8;
		System.arraycopy(GlobalAppDef.MP_Data_DKey2, 0, sendBuffer, offset, 8);
		offset+=8;
		sendBuffer[offset++] = "|".getBytes()[0];
		
		DesCipher c_des = new DesCipher();
		byte ba_tmp[] = new byte[len_body];
		byte ba_Des[] = new byte[len_body];
		byte ba_data[] = new byte[8];
		byte ba_result[];

		// Padding bytes are spaces (0x20), filled in before the card data is copied over the start
		// of the buffer.
		for(int i=0;i<len_body;i++){
			ba_tmp[i] = (byte)0x20;
		}
		System.arraycopy(carddata, 0, ba_tmp, 0, carddata.length);	
		// Each 8-byte block is triple-DES encrypted on its own with the working keys MP_Data_WKey1
		// and MP_Data_WKey2, and the results are placed in order.
		for(int i=0;i<len_body;i+=8){
			System.arraycopy(ba_tmp, i, ba_data, 0, 8);
			ba_result = c_des.TDES_encrypt(GlobalAppDef.MP_Data_WKey1, GlobalAppDef.MP_Data_WKey2, ba_data);
			System.arraycopy(ba_result, 0, ba_Des, i, 8);
		}

		System.arraycopy(ba_Des, 0, sendBuffer, offset, len_body);
		
		// The finished header-plus-ciphertext buffer is posted as MH_GROUP_CARD_DATA in place of
		// the raw MH_CARD_DATA message.
		Message msg = Message.obtain();
		msg.what = GlobalAppDef.MH_GROUP_CARD_DATA;
		msg.obj = sendBuffer;
		mHandler.sendMessage(msg);

		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "BT - Message Send : "
					+ AppUtil.byteToHexString(ba_Des, ba_Des.length));
		if (GlobalAppDef.LOG.equals("DEBUG"))
			Log.e("MCT", "BT - Message Send : "
					+ AppUtil.byteToHexString(sendBuffer, sendBuffer.length));		
	}
}
