package org.zensaria.library.metadata.extractor.embedded;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.zensaria.dlna.H264Profile;

/**
 * Reads profile and level from fixed byte offsets of a raw buffer, one bit at a time, most
 * significant bit first.
 */
public class AVCHeader {
	private byte[] buffer;
	private int currentBit;

	private Integer profile;
	private Integer level;

	public AVCHeader(byte[] b) {
		buffer = b;
		currentBit = 0;
	}

	public void parse() {
		// Skip 5 bytes to get into NAL Unit start - Sequence Parameter Set (SPS)
		skipBit(40);
		// Profile is byte 5 and level is byte 7, counting from 0. The buffer needs at least 8
		// bytes or getBit runs past the array.
		profile = getValue(8);
		skipBit(8); // skip 1 byte
		level = getValue(8);
	}

	/**
	 * Get one bit and increment bit position.
	 * 
	 * @return 1 or 0
	 */
	private int getBit() {
		int pos = currentBit / 8; // Absolute byte number
		int modulo = currentBit % 8; // Bit number in a byte
		currentBit++; // Increase bit number for the next bit

		// Shifting by 7 - modulo walks each byte from its top bit down. For example, 0x80 at
		// modulo 0 gives 1.
		return (int) (buffer[pos] & (1 << (7 - modulo))) >> (7 - modulo);
	}

	/**
	 * Skip certain amount of bits.
	 * 
	 * @param number
	 *            Amount of bits to skip.
	 */
	private void skipBit(int number) {
		currentBit += number;
	}

	/**
	 * Read certain amount of bits and convert them to the unsigned integer.
	 */
	private int getValue(int length) {
		int total = 0;
		for (int i = 0; i < length; i++) {
			// Earlier bits land in higher positions. Reading the 8 bits of 0x64 gives 100.
			total += getBit() << (length - i - 1);
		}
		return total;
	}

	public H264Profile getProfile() {
		return profile != null ? H264Profile.getByCode(profile) : null;
	}

	public String getLevel() {
		// Level is stored as ten times its value, so 31 gives "3.1" and 40 gives "4".
		// Locale.ENGLISH keeps the dot as the separator.
		return level != null ? convertLevelToString(level / 10.0f) : null;
	}

	private String convertLevelToString(float level) {
		NumberFormat df = DecimalFormat.getInstance(Locale.ENGLISH);
		df.setMinimumFractionDigits(0);
		df.setMaximumFractionDigits(1);
		return df.format(level);
	}

}
