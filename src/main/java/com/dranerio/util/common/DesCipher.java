/*
 * Encrypts or decrypts exactly one 8-byte block with a 24-byte DESede key built from two 8-byte
 * halves; both public methods share one private helper and differ only in the cipher mode.
 */
package com.dranerio.util.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Two-key triple DES (K1, K2, K1) on one 8-byte block, ECB without padding.
 */
public class DesCipher {

	public DesCipher() {
	}

	public byte[] TDES_encrypt(byte[] key1, byte[] key2, byte[] data) {
		return tdes(Cipher.ENCRYPT_MODE, key1, key2, data);
	}

	public byte[] TDES_decrypt(byte[] key1, byte[] key2, byte[] data) {
		return tdes(Cipher.DECRYPT_MODE, key1, key2, data);
	}

	private byte[] tdes(int mode, byte[] key1, byte[] key2, byte[] data) {
		// Only the first 8 bytes of each key and of data are used; a key shorter than 8 bytes
		// throws from arraycopy here, outside the try, while any cipher failure, such as data
		// under 8 bytes, is rethrown as IllegalStateException.
		byte[] key = new byte[24];
		System.arraycopy(key1, 0, key, 0, 8);
		System.arraycopy(key2, 0, key, 8, 8);
		System.arraycopy(key1, 0, key, 16, 8);
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
			return cipher.doFinal(data, 0, 8);
		} catch (Exception e) {
			throw new IllegalStateException("TDES", e);
		}
	}
}
