/*
 * Loads the native BarCodeLib library at class load and exposes its single barcode-line call.
 */
package com.dranerio.util.barcode100;

public class BarCodeLib {
	
	static {
		System.loadLibrary("BarCodeLib");
	}

	public BarCodeLib() {
	
    }
	
	public native int makeBarCodeLine(int length, int offset, byte[] inBarCode, int height, byte[] out);
	
}
