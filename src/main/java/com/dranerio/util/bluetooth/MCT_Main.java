/*
 * Drives a Bluetooth device that reads cards, captures signatures and prints, through one wrapper
 * object. Discovery and pairing go to BluetoothDeviceList, and connecting and sending go to
 * BluetoothConnecter. MCT_Parser builds the command packets, and ImageManager turns pictures into
 * print rows. Nearly every command checks the link, builds a packet, sends it with a wait code and
 * a 3000 ms timeout, and returns the device result, where 1 is normal. Query commands then copy a
 * value the reply left in a static GlobalAppDef field into the caller's array or object. The log
 * mode, print pause and Bluetooth adapter also live in GlobalAppDef, so all instances share them,
 * and the expected order is: set handlers and address, connect, then send commands.
 */
package com.dranerio.util.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.dranerio.util.barcode100.BarCodeLib;
import com.dranerio.util.common.AppUtil;
import com.dranerio.util.common.DesCipher;
import com.dranerio.util.common.GlobalAppDef;
import com.dranerio.util.image.ImageManager;
import com.dranerio.util.parser.MCT_Parser;
import com.dranerio.util.parser.MCT_PrintInformation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Each instance owns its own device list, connecter, parser and image helper. Settings and reply
 * values sit in static GlobalAppDef fields, so every instance reads and overwrites the same ones.
 */
public class MCT_Main {
	/**
	 * Handles discovery and paired-device listing. The connect methods cancel its running search
	 * before they connect.
	 */
	private BluetoothDeviceList			mBTList			=	new BluetoothDeviceList();
	/**
	 * Owns the link. Every command is sent through its BT_send_message, and every connection check
	 * goes through BT_is_connect.
	 */
	private BluetoothConnecter			mBTLib;
	/**
	 * Builds the byte packet for each command code. The get_ methods also read device values that
	 * it holds.
	 */
	private MCT_Parser					mParser			=	new MCT_Parser();
	/**
	 * Turns a file or a Bitmap into the packed row bytes that the image print commands send.
	 */
	private ImageManager				mImage			=	new ImageManager();

	/**
	 * msgName is passed only to the BluetoothConnecter. The default adapter is stored in a static
	 * field, so creating a second instance replaces the value the first one stored.
	 */
	public MCT_Main(String msgName){
		mBTLib	=	new BluetoothConnecter(msgName);
		GlobalAppDef.mBluetoothAdapter		=	BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * The value is the sleep length in milliseconds. The print methods sleep this long after each
	 * print packet, so it blocks the calling thread once per packet, and once per chunk for large
	 * images.
	 */
	public void MCT_set_printSleep(int time){
		GlobalAppDef.MCT_PRINT_SLEEP = time;
	}
	/**
	 * The methods below compare GlobalAppDef.LOG with "DEBUG" to decide whether to write hex dumps
	 * and lengths to Log.e. Any other value turns those dumps off.
	 */
	public void MCT_set_log(boolean use){
		if(use)				GlobalAppDef.LOG	=	"DEBUG";
		else				GlobalAppDef.LOG	=	"RELEASE";
	}
	private boolean MCT_IsSearching(){
		return mBTList.BT_IsSearching();
	}
	public void MCT_set_bluetooth_handler(Handler handler){
		mBTLib.set_handler(handler);
	}
	/**
	 * The Context goes to the device list, which uses it for its receiver. MCT_closeReceiver
	 * releases that receiver.
	 */
	public void MCT_set_deviceList_handler(Handler handler,Context coxt){
		mBTList.set_handler(handler,coxt);
	}
	public void MCT_closeReceiver(){
		mBTList.closeReceiver();
	}
	/**
	 * The no-argument connect overloads connect to the address stored here.
	 */
	public void MCT_set_address(String address){
		mBTLib.set_address(address);
	}
	/*페어링 사용 호출부*/
	public boolean MCT_search_device_list(){
		// The result is always true. Whether the search really started is not reported here.
		mBTList.BT_deviceSearch();
		return true;
	}
	public boolean MCT_device_search_cancel(){
		return mBTList.BT_deviceSearchCancel();
	}
	public ArrayList<String[]> MCT_get_paired_devices(){
		return mBTList.BT_get_paired_devices();
	}
	/**
	 * Android advises cancelling discovery before connecting, because a running search slows the
	 * connection. Each connect overload therefore cancels a running search first.
	 */
	public void MCT_bt_connect(){
		if(MCT_IsSearching()){
			mBTList.BT_deviceSearchCancel();
		}
		mBTLib.BT_connect();
	}
	public void MCT_bt_connect(String address){
		if(MCT_IsSearching()){
			mBTList.BT_deviceSearchCancel();
		}
		mBTLib.BT_connect(address);
	}
	/**
	 * This is the blocking form of connect. It returns the int from BT_block_connect instead of
	 * leaving the outcome to the handler.
	 */
	public int MCT_bt_block_connect(){
		if(MCT_IsSearching()){
			mBTList.BT_deviceSearchCancel();
		}
		return mBTLib.BT_block_connect();
	}
	public int MCT_bt_block_connect(String address){
		if(MCT_IsSearching()){
			mBTList.BT_deviceSearchCancel();
		}
		return mBTLib.BT_block_connect(address);
	}
	public void MCT_bt_close(){
		mBTLib.BT_Close();
	}
	public boolean MCT_bt_block_close(){
		return mBTLib.BT_block_Close();
	}
	public boolean BT_is_connect(){
		return mBTLib.BT_is_connect();
	}
	public boolean BT_is_enabled(){
		return mBTLib.BT_is_enabled();
	}
	public boolean BT_set_enabled(){
		return mBTLib.BT_set_enabled();
	}	
	public boolean BT_set_disabled(){
		return mBTLib.BT_set_disabled();
	}
	public boolean BT_reboot() {
		return mBTLib.BT_reboot();
	}
	/*libABCD library fuction*/
	/*
	 * 각 함수는 연결되지 않은 경우 -4를 반환하며, 그 외에는 장치 응답 결과(정상 = 1)를 반환한다.
	 * 명령 응답 대기 시간은 3000ms 이다.
	*/
	/**
	 * ABCD001 - 박스 실행 시 사용하는 함수
	 */

	public int MCT_ABCD001(){
		// Each command method starts from the not-connected code, which is -4 per the note above.
		// A failed connection check therefore always returns that code.
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_header_packet(GlobalAppDef.CMD_NORMAL_MODE);
			// The wait code tells the connecter which reply to wait for. The third argument is the
			// 3000 ms response timeout stated in the note above.
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_NORMAL_MODE, 3000);
		}
		return result;
	}
	/**
	 * ABCD002 - 결재카드 실행 함수
	 */
	public int MCT_ABCD002(){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_cardMode_packet(GlobalAppDef.CMD_CARD_READ_MODE);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_CARD_READ_MODE, 3000);
		}
		return result;
	}
	/**
	 * ABCD003 - 전자서명 실행 함수
	 */	
	public int MCT_ABCD003(int x, int y, int time){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		= mParser.MCT_make_signMode_packet(GlobalAppDef.CMD_SIGN_MODE,x, y, time);
			result		= mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_SIGN_MODE, 3000);
		}	
		return result;
	}
	/**
	 * ABCD004 - 메모리 쓰기 함수
	 */
	public int MCT_ABCD004(int offset,int dataLength,byte[] data){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			// offset and dataLength are narrowed to one byte each. Only the low 8 bits travel, so
			// 300 goes out as 44 (300 - 256).
			nPacket		= mParser.MCT_make_memoryWrite_packet(GlobalAppDef.CMD_MEMORY_WRITE,(byte)offset,(byte)dataLength,data);
			result		= mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_MEMORY_WRITE, 3000);
		}	
		return result;
	}
	/**
	 * ABCD005 - 메모리 읽기 함수
	 */
	public int MCT_ABCD005(int offset,int dataLength,byte[] data){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		= mParser.MCT_make_memoryRead_packet(GlobalAppDef.CMD_MEMORY_READ,(byte)offset,(byte)dataLength);
			// Only the offset and length are sent. The caller's data array receives the bytes, but
			// only when the reply is 1.
			result		= mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_MEMORY_READ, 3000);
			if(result == 1)
				System.arraycopy(GlobalAppDef.MCT_MEMORY_READ_DATA, 1, data, 0, dataLength);
		}	
		return result;
	}
	/**
	 * ABCD006 - 연속 인쇄 모드 설정 함수
	 */
	public int MCT_ABCD006(int mode){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_set_paper_packet(GlobalAppDef.CMD_SET_PAPER_MODE,(byte)mode);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_SET_PAGER_MODE, 3000);
		}
		return result;
	}
	/**
	 * ABCD007 - 연속 인쇄 모드 조회 함수
	 */
	public int MCT_ABCD007(int[] mode){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_header_packet(GlobalAppDef.CMD_GET_PAPER_MODE);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_GET_PAGER_MODE, 3000);
			if(result == 1) {
				// The mode is returned through the one-element array. mode[0] changes only on
				// success; on any other result the array keeps its old value.
				mode[0] = GlobalAppDef.MCT_CURRENT_PAPER_MODE;
			}
		}
		return result;
	}
	/**
	 * ABCD008 - 인쇄 폰트 설정 함수
	 */
	public int MCT_ABCD008(int font){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			// The set-paper packet builder is reused here with the font command code. Only the
			// command byte and the one-byte value differ from MCT_ABCD006.
			nPacket		=	mParser.MCT_make_set_paper_packet(GlobalAppDef.CMD_SET_PRINT_BOLD_STRING,(byte)font);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_SET_PRINT_BOLD_STRING, 3000);
		}
		return result;
	}
	/**
	 * ABCD009 - 인쇄 폰트 정보 요청 함수
	 */
	public int MCT_ABCD009(int[] getBuffer){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_header_packet(GlobalAppDef.CMD_GET_PRINT_BOLD_STRING);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_GET_PRINT_BOLD_STRING, 3000);
			if(result == 1)
				getBuffer[0] = GlobalAppDef.MCT_CURRENT_PRINT_BOLD;
		}
		return result;
	}
	/**
	 * ABCD010 - 이송량 설정 함수
	 */
	public int MCT_ABCD010(int speed){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_set_paper_packet(GlobalAppDef.CMD_SET_PRINT_LINE,(byte)speed);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_SET_PRINT_LINE, 3000);
		}
		return result;
	}
	/**
	 * ABCD011 - 이송량 설정 정보 요청 함수
	 */
	public int MCT_ABCD011(int[] speed){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_header_packet(GlobalAppDef.CMD_GET_PRINT_LINE);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_GET_PRINT_LINE, 3000);
			if(result == 1)	
				speed[0] = GlobalAppDef.MCT_CURRENT_PRINT_LINE;
			}
		return result;
	}
	/**
	 * ABCD013 - 문자열 인쇄 함수 (EUC-KR)
	 */
	public int MCT_ABCD013(String data){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		byte[] nByte	=	null;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			// result becomes 0 here, so an unsupported encoding returns 0 and not the
			// not-connected code.
			result = 0;
			try {
				// The text is encoded as EUC-KR before it is packed. The printed bytes therefore
				// follow that character set and not the platform default.
				nByte = data.getBytes("EUC-KR");
				nPacket		=	mParser.MCT_make_print_string(GlobalAppDef.CMD_PRINT_STRING,nByte);
				if(GlobalAppDef.LOG.equals("DEBUG")){
					String make_packet	=	AppUtil.byteToHexString(nPacket, nPacket.length);
					Log.e("MCT", "Print packet : "+make_packet);
				}
				// The MCT_WAIT_NULL wait code is passed for a string print. The pause below
				// follows the send whatever the result was.
				result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_NULL, 3000);
				try {                                        
					Thread.sleep(GlobalAppDef.MCT_PRINT_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		}
		return result;
	}
	/**
	 * ABCD014 - 그래픽 인쇄 함수 (이미지 파일)
	 * 3000바이트 초과 시 MCT_ABCD030으로 분할 전송
	 */
	public int MCT_ABCD014(String filename,int backColor,int size_x,int size_y,int leftMargin,int zoom_x,int zoom_y){
		// The image methods start from 0 instead of the not-connected code. The value is
		// overwritten on every branch.
		int result = 0;
		byte[] image;
		byte[] nPacket;
	
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			// Rows are packed 8 pixels per byte, with size_x/8 bytes per row as MCT_ABCD030
			// computes. A width such as 390 is rejected with MCT_IMAGE_8_FAIL before the file is
			// even read.
			if(size_x%8 > 0){
				result = GlobalAppDef.MCT_IMAGE_8_FAIL;
			}else{
				Bitmap bitmap	=	mImage.fileToBitmap(filename);
				image			=	mImage.makeBitmapImage(bitmap,backColor,size_x,size_y);
				// Images larger than the buffer limit are printed in row-aligned chunks by
				// MCT_ABCD030. Only smaller images go out as one packet.
				if(image.length > GlobalAppDef.MCT_BUFFER_MAX_SIZE){
					result	=	MCT_ABCD030(image,size_x,leftMargin,zoom_x,zoom_y);
				}else{
					nPacket		= mParser.MCT_make_print_image(GlobalAppDef.CMD_PRINT_IMAGE,size_x,size_y,leftMargin,zoom_x,zoom_y,image);
					result		= mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_IMAGE, 3000);
					try {                                        
						Thread.sleep(GlobalAppDef.MCT_PRINT_SLEEP);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	/**
	 * ABCD015 - 그래픽 인쇄 함수 (Bitmap)
	 * 3000바이트 초과 시 MCT_ABCD030으로 분할 전송
	 */
	public int MCT_ABCD015(Bitmap bitmap, int backColor, int size_x, int size_y, int leftMargin, int zoom_x, int zoom_y) {
		int result = 0;
		byte[] image;
		byte[] nPacket;

		if (!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else {
			if (size_x % 8 > 0) {
				result = GlobalAppDef.MCT_IMAGE_8_FAIL;
			} else {
				// The same path as MCT_ABCD014, starting from a Bitmap the caller already holds
				// instead of a file name.
				image = mImage.makeBitmapImage(bitmap, backColor, size_x, size_y);
				if (GlobalAppDef.LOG.equals("DEBUG")) {
					Log.e("MCT", "Length : " + image.length);
				}

				if (image.length > GlobalAppDef.MCT_BUFFER_MAX_SIZE) {
					result = MCT_ABCD030(image, size_x, leftMargin, zoom_x, zoom_y);
				} else {
					nPacket = mParser.MCT_make_print_image(GlobalAppDef.CMD_PRINT_IMAGE, size_x, size_y, leftMargin,
							zoom_x, zoom_y, image);
					result = mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_IMAGE, 3000);
					try {
						Thread.sleep(GlobalAppDef.MCT_PRINT_SLEEP);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	/**
	 * ABCD016 - 그래픽 인쇄 함수 (이미지 데이터)
	 */
	public int MCT_ABCD016(int size_x, int size_y, int leftMargin, int zoom_x, int zoom_y, byte[] image) {
		int result = 0;
		byte[] nPacket;

		// Unlike MCT_ABCD014 and MCT_ABCD015, the image bytes are sent exactly as given, with no
		// size split. The caller must supply rows already packed at size_x/8 bytes each.
		if (!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else {
			if (size_x % 8 > 0) {
				result = GlobalAppDef.MCT_IMAGE_8_FAIL;
			} else if (image == null) {
				// nothing signed yet: there is no image to print
				result = 0;
			} else {
				nPacket = mParser.MCT_make_print_image(GlobalAppDef.CMD_PRINT_IMAGE, size_x, size_y, leftMargin,
						zoom_x, zoom_y, image);
				result = mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_IMAGE, 3000);
				try {
					Thread.sleep(GlobalAppDef.MCT_PRINT_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * ABCD017 - 그래프 인쇄 이송량 설정
	 */
	public int MCT_ABCD017(int speed,int interval){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			// Both values are narrowed to one byte each before packing.
			nPacket		=	mParser.MCT_make_print_speed_packet(GlobalAppDef.CMD_PRINT_SPEED,(byte)speed,(byte)interval);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_SPEED, 3000);
		}
		return result;
	}
	/**
	 * ABCD018 - 실제크기 그래픽 인쇄 함수
	 */
	public int MCT_ABCD018(){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			// The same command code is used by MCT_ABCD018 and MCT_ABCD019. Only the first size
			// byte differs: 1 here for actual size, 2 there for double size.
			nPacket		=	mParser.MCT_make_double_print_packet(GlobalAppDef.CMD_PRINT_FONT_SIZE_UP,(byte)1,(byte)1);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_FONT_SIZE_UP, 3000);
		}
		return result;
	}
	/**
	 * ABCD019 - 2배 확대 그래픽 인쇄 함수
	 */
	public int MCT_ABCD019(){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_double_print_packet(GlobalAppDef.CMD_PRINT_FONT_SIZE_UP,(byte)2,(byte)1);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_FONT_SIZE_UP, 3000);
		}
		return result;
	}
	/**
	 * ABCD020 - 그래프 커맨드 확인중인 그래프 인쇄 수행 함수
	 */
	public int MCT_ABCD020(){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_header_packet(GlobalAppDef.CMD_PRINT_BLACKMARKING);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_BLACKMARKING, 3000);
		}
		return result;
	}	
	/*Get Information*/
	/**
	 * ABCD021 - SERIAL 번호 조회 함수
	 */
	public String MCT_ABCD021(){
		// The get_ methods send nothing. They return what mParser already holds, or an empty
		// string, 0, null or false when no link is up.
		return mBTLib.BT_is_connect() ? mParser.MCT_get_serial_no() : "";
	}	
	/**
	 * ABCD022 - PRODUCT CODE 조회 함수
	 */
	public byte get_ABCD022(){
		return mBTLib.BT_is_connect() ? mParser.MCT_get_product_code() : 0x00;
	}
	
	/**
	 * ABCD023 - F/W 버전 조회 함수
	 */
	public String get_ABCD023(){
		return mBTLib.BT_is_connect() ? mParser.MCT_get_FW_version() : "";
	}
	
	/**
	 * ABCD024 - GROUP ID 조회 함수
	 */
	public String get_ABCD024(){
		return mBTLib.BT_is_connect() ? mParser.MCT_get_group_id() : "";
	}
	
	/**
	 * ABCD025 - SAM ID 조회 함수
	 */
	public byte[] get_ABCD025(){
		return mBTLib.BT_is_connect() ? mParser.MCT_get_sam_id() : null;
	}
	/**
	 * ABCD026 - 인쇄 기능 유무 조회 함수
	 */
	public boolean get_ABCD026(){
		return mBTLib.BT_is_connect() ? mParser.MCT_get_print_yn() : false;
	}
	
	/**
	 * ABCD027 - 결재카드 사용 유무 조회 함수
	 */
	public boolean get_ABCD027(){
		return mBTLib.BT_is_connect() ? mParser.MCT_get_card_yn() : false;
	}
	
	/**
	 * ABCD028 - 자기신호 사용 TR2,TR3 유무 조회 함수
	 */
	public boolean get_ABCD028(){
		return mBTLib.BT_is_connect() ? mParser.MCT_get_msr_tr2_yn() : false;
	}
	
	/**
	 * ABCD029 - 전자서명 기능 유무 조회 함수
	 */
	public boolean get_ABCD029(){
		return mBTLib.BT_is_connect() ? mParser.MCT_get_sign_yn() : false;
	}
	/**
	 * ABCD032 - 장치 정보 함수
	 */
	public int MCT_ABCD032(MCT_PrintInformation mct_print){
		// This overload goes straight to the send without the connection check that the other
		// commands make first.
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		nPacket		=	mParser.MCT_make_header_packet(GlobalAppDef.CMD_PRINT_INFORMATION);
		result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_INFORMATION, 3000);
		// Every field is copied from the shared GlobalAppDef.PRINTINFO into the caller's object. A
		// failed request leaves the caller's object untouched.
		if(result == 1){
			mct_print.MCT_CARD_YN				=	GlobalAppDef.PRINTINFO.MCT_CARD_YN;
			mct_print.MCT_FWVer					=	GlobalAppDef.PRINTINFO.MCT_FWVer;
			mct_print.MCT_GROUPID				=	GlobalAppDef.PRINTINFO.MCT_GROUPID;
			mct_print.MCT_MSR_TR2_YN			=	GlobalAppDef.PRINTINFO.MCT_MSR_TR2_YN;
			mct_print.MCT_PRINT_YN				=	GlobalAppDef.PRINTINFO.MCT_PRINT_YN;
			mct_print.MCT_PRODUCTCODE			=	GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE;
			mct_print.MCT_SAMID					=	GlobalAppDef.PRINTINFO.MCT_SAMID;
			mct_print.MCT_SAMPCHIPNO			=	GlobalAppDef.PRINTINFO.MCT_SAMPCHIPNO;
			mct_print.MCT_SerialNo				=	GlobalAppDef.PRINTINFO.MCT_SerialNo;
			mct_print.MCT_SIGN_YN				=	GlobalAppDef.PRINTINFO.MCT_SIGN_YN;			
		}
		return result;
	}
	/**
	 * ABCD030 - 3000바이트를 넘는 그래픽 데이터를 3000바이트 이하 단위로 나누어 인쇄하는 함수
	 */
	private int MCT_ABCD030(byte[] image, int size_x, int leftMargin, int zoom_x, int zoom_y) {
		int result = 0;
		byte[] temp;
		byte[] nPacket;
		if (mBTLib.BT_is_connect()) {
			// The chunk height is the number of whole rows that fit the buffer limit. With size_x
			// 384 (48 bytes per row) and a 3000-byte limit, size_Y is 62 rows and each chunk is
			// 2976 bytes.
			int size_Y = GlobalAppDef.MCT_BUFFER_MAX_SIZE / (size_x / 8);
			int size_length = size_Y * (size_x / 8);
			// A 7200-byte image (150 rows) gives loop = 2 full chunks. The remaining 1248 bytes,
			// 26 rows, are handled after the loop.
			int loop = image.length / size_length;
			for (int i = 0; i < loop; i++) {
				temp = new byte[size_length];
				System.arraycopy(image, (i * size_length), temp, 0, size_length);
				nPacket = mParser.MCT_make_print_image(GlobalAppDef.CMD_PRINT_IMAGE, size_x, size_Y, leftMargin,
						zoom_x, zoom_y, temp);
				if (GlobalAppDef.LOG.equals("DEBUG")) {
					String make_packet = AppUtil.byteToHexString(nPacket, nPacket.length);
					Log.e("MCT", "Length : " + nPacket.length);
					Log.e("MCT", "Print packet : " + make_packet);
				}
				result = mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_IMAGE, 3000);
				// A failed full chunk stops the print and returns that code at once. No later
				// chunk or remainder is sent.
				if (result != 1)
					return result;
				try {
					Thread.sleep(GlobalAppDef.MCT_PRINT_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			int size = image.length - (size_length*loop);
			if (size > 0) {
				temp = new byte[size];
				System.arraycopy(image, image.length - size, temp, 0, size);
				// The remainder's height is its byte count divided by the bytes per row. In the
				// example above, 1248 / 48 gives 26 rows.
				nPacket = mParser.MCT_make_print_image(GlobalAppDef.CMD_PRINT_IMAGE, size_x, (size / (size_x / 8)),
						leftMargin, zoom_x, zoom_y, temp);
				if (GlobalAppDef.LOG.equals("DEBUG")) {
					String make_packet = AppUtil.byteToHexString(nPacket, nPacket.length);
					Log.e("MCT", "Length : " + nPacket.length);
					Log.e("MCT", "Print packet : " + make_packet);
				}
				// The remainder's result becomes the return value. If there is no remainder, the
				// last full chunk's result is returned.
				result = mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_IMAGE, 3000);
				try {
					Thread.sleep(GlobalAppDef.MCT_PRINT_SLEEP);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		return result;
	}
	/**
	 * ABCD031 - 바코드 및 QR 그래픽 인쇄 함수
	 * barcodeno		: 바코드 형식
	 * subSet			: 바코드 서브셋
	 * code				: 바코드에 표시 될 문자열
	 * Height			: 인쇄 높이
	 * String_OnOff		: 문자열 출력 위치 (1 : 바코드 위, 2 : 바코드 아래, 그 외 : 출력 안 함)
	 * @return			: 인쇄 결과 (정상 = 1)
	 * 					  미연결 = -4
	 * 					  인쇄 에러 The String who is inputing is error = -11
	 * 					  인쇄 에러 memory aloocation error = -12
	 * 					  인쇄 에러 Only QR data number is more than input data = -13
	 * 					  인쇄 에러 QR data number is more than input data = -14
	 */
	public int MCT_ABCD031(int barcodeno, int subSet, String code, int Height, int String_OnOff){

		int	res				=	0;
		int result			= 	GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		BarCodeLib barCode;
		// The input buffer is fixed at 256 bytes, and code is cut to that length. The 24-byte
		// output holds one barcode line of 192 pixels (24 × 8), which matches size_x 192 and
		// size_y 1 in the prints below.
		byte[] csInbuf			=	new byte[256];
		byte[] csOutbuf			=	new byte[24];
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			// The native BarCodeLib library is loaded on each call, just before its first use in
			// this method.
			System.loadLibrary("BarCodeLib");
			barCode	=	new BarCodeLib();
			// getBytes() uses the platform default charset here, unlike the EUC-KR encoding of
			// MCT_ABCD013.
			byte[] s_code = code.getBytes();
			int len = Math.min(s_code.length, csInbuf.length);
			System.arraycopy(s_code, 0, csInbuf, 0, len);
			res = barCode.makeBarCodeLine(barcodeno, subSet, csInbuf, len, csOutbuf);
			if(res == 1){
				if(String_OnOff == 1){
					MCT_ABCD013(code);
					// One 192-pixel row is printed and stretched by zoom_y = Height × 64, so
					// Height 2 gives 128. With the text above, the text print's own result is not
					// kept.
					result = MCT_ABCD016(192, 1, 0, 2, Height * 64, csOutbuf);
				}else if(String_OnOff == 2){
					result = MCT_ABCD016(192, 1, 0, 2, Height * 64, csOutbuf);
					int text = MCT_ABCD013(code);
					// With the text below, a barcode failure is returned as it is. The text result
					// replaces the barcode result only when the barcode printed with 1.
					if(result == 1) result = text;
				}else{
					result = MCT_ABCD016(192, 1, 0, 2, Height * 64, csOutbuf);
				}
			}else{
				// The library's codes 0 to -3 are turned into the barcode error constants.
				if(res == 0) 		result = GlobalAppDef.MCT_ERR_BARCODE_MINLEN;
				else if(res == -1)	result = GlobalAppDef.MCT_ERR_BARCODE_LENGTH;
				else if(res == -2)	result = GlobalAppDef.MCT_ERR_BARCODE_NOT_LCASE;
				else if(res == -3)	result = GlobalAppDef.MCT_ERR_BARCODE_NOT_CHAR;
				else				result = 1;
			}		
		}
		return result;
	}
	/**
	 * ABCD032 - 카드 ID 모드 실행 함수
	 */
	public int MCT_ABCD032(){
		// This overload takes no argument and starts card ID mode. It is separate from the
		// information request that shares its name.
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_header_packet(GlobalAppDef.CMD_CARD_ID_MODE);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_CARD_ID_MODE, 3000);
		}
		return result;
	}
	/**
	 * ABCD033 - 자동 전원 OFF 설정 함수
	 */
	public int MCT_ABCD033(int offMode){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_set_autooff_packet(GlobalAppDef.CMD_SET_AUTO_OFF_MODE, (byte)offMode);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_SET_AUTO_OFF_MODE, 3000);
		}
		return result;
	}
	/**
	 * ABCD034 - 자동 전원 OFF 정보 조회 함수
	 */
	public int MCT_ABCD034(int[] offMode){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_header_packet(GlobalAppDef.CMD_GET_AUTO_OFF_MODE);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_GET_AUTO_OFF_MODE, 3000);
			if(result == 1)
				offMode[0] = GlobalAppDef.MCT_AUTO_OFF_MODE;	
		}
		return result;
	}
	/**
	 * ABCD035 - 배터리정보 조회 함수
	 */
	public int MCT_ABCD035(int[] battery){
		int result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] nPacket;
		
		if(!mBTLib.BT_is_connect())
			result = GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		else{
			nPacket		=	mParser.MCT_make_header_packet(GlobalAppDef.CMD_GET_BATTERY_MODE);
			result		=	mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_GET_BATTERY_MODE, 3000);
			if(result == 1)	
				battery[0] = GlobalAppDef.MCT_CURRENT_BATTERY;
		}
		return result;
	}
	/**
	 * 장치 정보 조회 후 결재카드 모드 실행
	 */
	public int MCT_ABC036(){
		byte[] nPacket;
		int result=GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
				if(!mBTLib.BT_is_connect()) 
				{
						result=GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
				}
	
				else {
			            // Device information is requested first. Card read mode is sent only when
			            // that reply is 1, so a failed information request is returned without
			            // starting card mode.
			            nPacket = mParser.MCT_make_header_packet(GlobalAppDef.CMD_PRINT_INFORMATION);
			            result = mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_INFORMATION, 3000);
			            if( result==1 )
			            {
				            	nPacket = mParser.MCT_make_cardMode_packet(GlobalAppDef.CMD_CARD_READ_MODE);	
				            	result = mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_CARD_READ_MODE, 3000);
			            }
				}
				return result;
	}
	/**
	 * 장치 정보 조회 후 등록 데이터를 작업키로 3DES 암호화하여 전송 데이터로 만든다.
	 * 형식 : "K|" + 등록번호(16) + "|" + 원본 길이(4) + 암호화 길이(4) + DKey1(8) + DKey2(8) + "|" + 암호화 데이터
	 * 연결되지 않았거나 조회에 실패하면 null
	 */
	public byte[] MCT_ABC037(String regId){
		byte[] nPacket;
		int result=GlobalAppDef.MCT_OP_NO_CONNECT_FROM_BT;
		byte[] d_hidden ;
		String data="";
		DesCipher c_des;
		byte ba_data[] ;
		byte ba_result[] ;
		byte ba_Des[]= null;
		byte ba_tmp[] ;
		int len_body;
		
		
		// On this method, null is returned both when not connected and when the information
		// request fails.
		if(!mBTLib.BT_is_connect()) {
				nPacket = null;
		} else {
				nPacket = mParser.MCT_make_header_packet(GlobalAppDef.CMD_PRINT_INFORMATION);
				result = mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_INFORMATION, 3000);
				
				if( result==1 ) {
						
						// The plain text joins regId, the serial number, the product code and
						// AppUtil.getCurTime() with '|'. The product code is a byte, so it is
						// appended as a decimal number.
						data+="K|"+regId+"|"+GlobalAppDef.PRINTINFO.MCT_SerialNo+
						"|"+GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE+
						"|"+AppUtil.getCurTime();
	
						// The buffer is sized by the string's character count, and that many bytes
						// are copied from getBytes().
						d_hidden = new byte[data.length()];
						System.arraycopy(data.getBytes(), 0, d_hidden, 0, d_hidden.length);
	
						Log.e("MCT", "card size:"+d_hidden.length);
						// This call is made before the delivery and work key fields in
						// GlobalAppDef are copied or used below, so it must stay ahead of them.
						mParser.make_DeliveryKey();
						// 8바이트 블록 단위로 길이를 맞춘다
						int remain = d_hidden.length%8;
						// The body is padded up to the 8-byte block size of the cipher. For
						// example, 21 bytes gives remain 5 and len_body 24, while 16 bytes stays
						// at 16.
						if( remain>0 )
								len_body = d_hidden.length + (8 - remain);
						else
								len_body = d_hidden.length;
						
						String regId1;
						// The header carries regId only up to its first '='. The plain text above
						// uses the full regId.
						if ( regId.indexOf("=")  >-1 ) {
								regId1 = regId.substring(0,regId.indexOf("="));
						} else {
								regId1 = regId;
						}
						// The 44 extra bytes are the header: 1 + 1 + 16 + 1 + 4 + 4 + 8 + 8 + 1.
						// The encrypted body starts right after it.
						nPacket = new byte[len_body+44];
						int pos = 0;
						System.arraycopy("K".getBytes(), 0, nPacket, pos, 1);
						pos++;
						System.arraycopy("|".getBytes(), 0, nPacket, pos, 1);
						pos++;
						System.arraycopy(AppUtil.fmt(regId1.getBytes(),0, 16,' '), 0, nPacket, pos, 16);
						pos=pos+16;
						System.arraycopy("|".getBytes(), 0, nPacket, pos, 1);
						pos++;
						// The original length and the padded length are each written as 4
						// characters. For the 21-byte example these are "21" and "24", each padded
						// with spaces.
						System.arraycopy(AppUtil.fmt(Integer.toString(d_hidden.length).getBytes(),0, 4,' '), 0, nPacket, pos, 4);
						pos=pos+4;
						System.arraycopy(AppUtil.fmt(Integer.toString(len_body).getBytes(),0, 4,' '), 0, nPacket, pos, 4);
						pos=pos+4;
						// Both delivery key fields are copied into the header unencrypted, 8 bytes
						// each.
						System.arraycopy(GlobalAppDef.MP_Data_DKey1, 0, nPacket, pos, 8);
						pos=pos+8;
						System.arraycopy(GlobalAppDef.MP_Data_DKey2, 0, nPacket, pos, 8);
						pos=pos+8;
						System.arraycopy("|".getBytes(), 0, nPacket, pos, 1);
						pos++;
						
						c_des = new DesCipher();
						ba_tmp = new byte[len_body];
						ba_Des = new byte[len_body];
						ba_data = new byte[8];
						// The padding bytes are spaces, not zeros, so the receiver sees trailing
						// spaces after decryption. The original length field tells how many bytes
						// are real.
						for( int i=0 ; i<len_body; i++)
								ba_tmp[i] = ' ';
						
						System.arraycopy(d_hidden, 0, ba_tmp, 0, d_hidden.length);
						// Each 8-byte block is encrypted on its own with the two work keys, and
						// the output is written back at the same offset. A 24-byte body makes
						// three separate TDES calls.
						for( int i=0 ; i<len_body; i+=8) {
								System.arraycopy(ba_tmp, i, ba_data, 0, 8 );
								ba_result = c_des.TDES_encrypt(GlobalAppDef.MP_Data_WKey1, GlobalAppDef.MP_Data_WKey2,  ba_data);
								System.arraycopy(ba_result, 0, ba_Des, i, 8 );
						}		
						
						System.arraycopy(ba_Des, 0, nPacket, pos, len_body);
				} else {
						nPacket = null;
				}
		}
		return nPacket;
	}
	/**
	 * 장치 정보를 문자열로 반환
	 * 제품 구분(1) + 시리얼 번호(10) + F/W 버전(8) + 인쇄/카드/MSR TR2/서명 지원 여부(Y/N 각 1)
	 */
	public String MCT_ABC038() {
		// The result is an empty string both when not connected and when the information request
		// fails. A caller cannot tell these two cases apart from the return value.
		if(!mBTLib.BT_is_connect())
			return "";
			byte[] nPacket;
			nPacket = mParser.MCT_make_header_packet(GlobalAppDef.CMD_PRINT_INFORMATION);
			int result = mBTLib.BT_send_message(nPacket, GlobalAppDef.MCT_WAIT_PRINT_INFORMATION, 3000);
			if(result!=1 ) {
				return "";
			}
			String info = "";
			// The product code is mapped to a one-character class, '1' to '4'. A code outside
			// these four adds no character, so the string is one shorter.
			if(GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE==(byte)0x70){
				info+="1";
			}else if(GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE==(byte)0x66){
				info+="2";
			}else if(GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE==(byte)0x50){
				info+="3";
			}else if(GlobalAppDef.PRINTINFO.MCT_PRODUCTCODE==GlobalAppDef.CMD_GET_PRINT_LINE){
				info+="4";
			}
			// The serial number is padded or cut to 10 characters and the firmware version to 8.
			// With a known product code, the whole string is 1 + 10 + 8 + 4 = 23 characters.
			info+=(AppUtil.fmt(GlobalAppDef.PRINTINFO.MCT_SerialNo,0,10,' '));
			info+=(AppUtil.fmt(GlobalAppDef.PRINTINFO.MCT_FWVer,0,8,' '));
			// The four flags are appended in a fixed order: print, card, MSR TR2 and sign. Each is
			// "Y" or "N".
			if(GlobalAppDef.PRINTINFO.MCT_PRINT_YN)		info+="Y"; else info+="N"; 
			if(GlobalAppDef.PRINTINFO.MCT_CARD_YN)		info+="Y"; else info+="N";
			if(GlobalAppDef.PRINTINFO.MCT_MSR_TR2_YN)	info+="Y"; else info+="N";
			if(GlobalAppDef.PRINTINFO.MCT_SIGN_YN)		info+="Y"; else info+="N";
			
			Log.e("MCT", info);
			return info;
	}
}
