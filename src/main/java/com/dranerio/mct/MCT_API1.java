/*
 * Wraps one MCT_Main instance, built with a fixed group code, and exposes its Bluetooth, mode,
 * printing and device-query operations under public names. Apart from the version string, each
 * method forwards its arguments to a single MCT_Main call and returns that call's result
 * unchanged. Only the two card-mode setters touch shared state beyond that instance: they write
 * the process-wide GlobalAppDef.APP_TYPE before delegating.
 */
package com.dranerio.mct;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.dranerio.util.bluetooth.MCT_Main;
import com.dranerio.util.common.GlobalAppDef;
import com.dranerio.util.parser.MCT_PrintInformation;

import java.util.ArrayList;

public class MCT_API1 {
	
	/**
	 * The one MCT_Main that every delegating method uses; it is assigned once in the constructor
	 * and never replaced.
	 */
	private MCT_Main MCT = null;
	
	/**
	 * Group code handed to MCT_Main at construction; it is the same for every instance of this
	 * class.
	 */
	private final static String GROUPCODE = GlobalAppDef.BT_GROUP_CODE_1;
	
	public MCT_API1() {
		this.MCT = new MCT_Main(GROUPCODE);
	}
	
	/**
	 * Returns a fixed literal; nothing is queried from MCT_Main or the device.
	 */
	public String MCT_get_version() {
		return "1.1.2.8_M.1.2.8_XSW2";
	}
	
	public void MCT_set_address(final String address) {
		MCT.MCT_set_address(address);
	}
	
	public void set_bluetooth_handler(Handler handle) {
		MCT.MCT_set_bluetooth_handler(handle);
	}
	
	public void set_deviceList_handler(Handler handle, Context coxt) {
		MCT.MCT_set_deviceList_handler(handle, coxt);
	}
	
	public void close_Receiver() {
		MCT.MCT_closeReceiver();
	}
	
	public boolean MCT_search_device_list( ) {
		return MCT.MCT_search_device_list();
	}
	
	public boolean MCT_deviceSearchCancel() {
		return MCT.MCT_device_search_cancel();
	}
	
	public ArrayList<String[]> MCT_get_paired_devices() {
		return MCT.MCT_get_paired_devices();
	}
	
	public int MCT_bt_connect() {
		return MCT.MCT_bt_block_connect();
	}
	
	public int MCT_bt_connect(String address) {
		return MCT.MCT_bt_block_connect(address);
	}
	
	public boolean MCT_bt_close() {
		return MCT.MCT_bt_block_close();
	}
	
	public boolean MCT_bt_isConnect() {
		return MCT.BT_is_connect();
	}
	
	public boolean MCT_bt_isEnabled() {
		return MCT.BT_is_enabled();
	}
	
	public boolean MCT_bt_enabled() {
		return MCT.BT_set_enabled();
	}
	
	public boolean MCT_bt_disabled() {
		return MCT.BT_set_disabled();
	}
	
	public boolean MCT_bt_reboot() {
		return MCT.BT_reboot();
	}
	
	public int MCT_set_normalMode() {
		return MCT.MCT_ABCD001();
	}
	
	public int MCT_set_cardMode() {
		// Writes "N" to the global GlobalAppDef.APP_TYPE before delegating; the value stays until
		// another setter overwrites it.
		GlobalAppDef.APP_TYPE = "N";
		return MCT.MCT_ABCD002();
	}
	
	public int MCT_set_groupCardMode() {
		// Writes "G" to the same global before delegating; normal mode and card ID mode leave
		// APP_TYPE untouched.
		GlobalAppDef.APP_TYPE = "G";
		return MCT.MCT_ABC036();
	}
	
	public int MCT_set_cardIDMode() {
		return MCT.MCT_ABCD032();
	}
	
	public int MCT_set_signMode(int sizex, int sizey, int delay) {
		return MCT.MCT_ABCD003(sizex, sizey, delay);
	}
	
	public int MCT_set_paper(int iPaper) {
		return MCT.MCT_ABCD006(iPaper);
	}
	
	/**
	 * The result comes through the int array argument rather than the return value, which is the
	 * call's status code; the auto-off and battery getters below use the same pattern.
	 */
	public int MCT_get_paper(int [] iPaper) {
		return MCT.MCT_ABCD007(iPaper);
	}
	
	public int MCT_send_print_string(String strData) {
		return MCT.MCT_ABCD013(strData);
	}
	
	/**
	 * Three overloads accept a Bitmap, a file name or raw bytes and map to MCT_ABCD015,
	 * MCT_ABCD014 and MCT_ABCD016; the raw-byte form takes no background colour and puts the data
	 * last.
	 */
	public int MCT_send_print_Image(Bitmap bitmap, int backColor, int size_x, int size_y, int leftMargin, int zoom_x, int zoom_y) {
		return MCT.MCT_ABCD015(bitmap, backColor, size_x, size_y, leftMargin, zoom_x, zoom_y);
	}
	
	public int MCT_send_print_Image(String filename, int backColor, int size_x, int size_y, int leftMargin, int zoom_x, int zoom_y) {
		return MCT.MCT_ABCD014(filename, backColor, size_x, size_y, leftMargin, zoom_x, zoom_y);
	}
	
	public int MCT_send_print_Image(int size_x, int size_y, int leftMargin, int zoom_x, int zoom_y, byte[] imgData) {
		return MCT.MCT_ABCD016(size_x, size_y, leftMargin, zoom_x, zoom_y, imgData);
	}
	
	public int MCT_send_print_normal_font() {
		return MCT.MCT_ABCD018();
	}
	
	public int MCT_send_print_double_font() {
		return MCT.MCT_ABCD019();
	}
	
	public int MCT_send_print_blackMarking() {
		return MCT.MCT_ABCD020();
	}
	
	public void MCT_set_printSleep(int sleep) {
		MCT.MCT_set_printSleep(sleep);
	}
	
	public int MCT_set_autoOff(int iMinute) {
		return MCT.MCT_ABCD033(iMinute);
	}
	
	public int MCT_get_autoOff(int [] iMinute) {
		return MCT.MCT_ABCD034(iMinute);
	}
	
	public int MCT_get_batteryCheck(int [] iStatus) {
		return MCT.MCT_ABCD035(iStatus);
	}
	
	public byte[] MCT_keyin_info(String regNo) {
		return MCT.MCT_ABC037(regNo);
	}
	
	public String MCT_get_deviceInfo() {
		return MCT.MCT_ABC038();
	}
	
	/**
	 * Shares the MCT_ABCD032 name with MCT_set_cardIDMode but calls the overload that takes an
	 * MCT_PrintInformation.
	 */
	public int MCT_get_printInfo(MCT_PrintInformation mct){
		return MCT.MCT_ABCD032(mct);
	}

}
