/*
 * Loads native library jtnetsign at class init; declares native encrypt and decrypt.
 */
package kr.co.galvazo.zcallcompanyorder;

public class SolvoTiaSign {
	static {
		System.loadLibrary("jtnetsign");
	}

	native int encrypt(byte[] key, byte[] in, byte[] out);

	native void decrypt(byte[] data);
}
