/*
 * Holds the repeating key that DecryptingInputStream XORs into each byte, chosen by the byte's
 * offset.
 */
package com.raldavik.mkenin.runner.encryption;

import java.util.Random;

public class XorCipher {
	private static final Random random = new Random();
	private static final int KEY[] = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};
	
	static int xor(int value, long position) {
		// The offset cycles through the key; with 8 entries, offset 10 uses slot 2.
		int index = (int)(position % KEY.length);
		return value ^ KEY[index];
	}
}
