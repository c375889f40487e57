/*
 * Encrypts text with DES. setKey turns up to 8 key bytes into 16 round subkeys held in subKeys, so
 * it must be called before encrypt with the key wanted. encrypt pads the UTF-8 text to whole
 * 8-byte blocks, passes each block separately through cryptBlock and hex-encodes the result.
 * cryptBlock applies IP, then 16 Feistel rounds through feistel, then FP. Every bit shuffle, for
 * blocks and keys alike, goes through permute.
 */
package unnamed;

/**
 * DES (ECB, PKCS#5 padding) with an 8-character key; the result is lowercase hex.
 * Used for the login ticket (lc) and the password change (cpc), keyed by hash(password)[0..8].
 */
public final class Encryptor
{
	/**
	 * Each table entry is a 1-based bit position that permute reads from its input. IP and FP work
	 * on 64-bit blocks, and E and P on 32-bit halves.
	 */
	private static final byte[] IP = {
		58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
		62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
		57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
		61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7 };
	private static final byte[] FP = {
		40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
		38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
		36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
		34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25 };
	/**
	 * Expands a 32-bit half to 48 bits, so some input bits appear twice, to match the width of a
	 * subkey.
	 */
	private static final byte[] E = {
		32, 1, 2, 3, 4, 5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13, 12, 13, 14, 15, 16, 17,
		16, 17, 18, 19, 20, 21, 20, 21, 22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32, 1 };
	private static final byte[] P = {
		16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
		2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };
	/**
	 * PC1 picks 56 of the 64 key bits. PC2 then picks 48 of the 56 rotated bits for each round's
	 * subkey.
	 */
	private static final byte[] PC1 = {
		57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
		10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
		63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
		14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };
	private static final byte[] PC2 = {
		14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10,
		23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
		41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
		44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };
	/**
	 * Left-rotation counts for the two 28-bit key halves, one per round. They add up to 28, so
	 * both halves are back in their start position after round 16.
	 */
	private static final byte[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };
	/**
	 * Eight boxes, each with 4 rows of 16 entries flattened row by row. feistel indexes them as
	 * row * 16 + col.
	 */
	private static final byte[][] S = {
		{ 14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7,
		  0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
		  4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0,
		  15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13 },
		{ 15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10,
		  3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
		  0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15,
		  13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9 },
		{ 10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8,
		  13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
		  13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
		  1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12 },
		{ 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15,
		  13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
		  10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
		  3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14 },
		{ 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9,
		  14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
		  4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
		  11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3 },
		{ 12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11,
		  10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
		  9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
		  4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13 },
		{ 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1,
		  13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
		  1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
		  6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12 },
		{ 13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7,
		  1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
		  7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
		  2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11 } };

	/**
	 * The 16 round keys, 48 bits each, held in the low bits of each long. The field is null until
	 * setKey runs.
	 */
	private long[] subKeys;

	public void setKey(String key)
	{
		byte[] k;
		try
		{
			// UTF-8 is tried first. The catch falls back to the platform default encoding.
			k = key.getBytes("UTF-8");
		}
		catch (Exception e)
		{
			k = key.getBytes();
		}
		byte[] key8 = new byte[8];
		// Only the first 8 bytes count. A shorter key leaves its trailing bytes zero; for example
		// "abc" gives 3 key bytes followed by 5 zero bytes.
		System.arraycopy(k, 0, key8, 0, Math.min(8, k.length));
		long keyBits = toLong(key8, 0);
		// The 56-bit result is split into C, the upper 28 bits, and D, the lower 28 bits.
		long cd = permute(keyBits, PC1, 64);
		int c = (int) (cd >>> 28) & 0x0FFFFFFF;
		int d = (int) cd & 0x0FFFFFFF;
		subKeys = new long[16];
		for (int i = 0; i < 16; i++)
		{
			for (int s = 0; s < SHIFTS[i]; s++)
			{
				// Rotates 28 bits left: bit 27 wraps into bit 0, and the mask drops the bit
				// shifted past bit 27.
				c = ((c << 1) | (c >>> 27)) & 0x0FFFFFFF;
				d = ((d << 1) | (d >>> 27)) & 0x0FFFFFFF;
			}
			long joined = ((long) c << 28) | (long) d;
			subKeys[i] = permute(joined, PC2, 56);
		}
	}

	/** encrypts the UTF-8 bytes of the text; "" when no key was set */
	public String encrypt(String text)
	{
		if (subKeys == null)
			setKey("");
		byte[] data;
		try
		{
			data = text.getBytes("UTF-8");
		}
		catch (Exception e)
		{
			data = text.getBytes();
		}
		// Padding always adds 1 to 8 bytes, each equal to the count. A 5-byte input gets three 3s,
		// and a 16-byte input gets a whole extra block of eight 8s.
		int pad = 8 - data.length % 8;
		byte[] buf = new byte[data.length + pad];
		System.arraycopy(data, 0, buf, 0, data.length);
		for (int i = data.length; i < buf.length; i++)
			buf[i] = (byte) pad;
		// Each 8-byte block is encrypted separately and written back in place, with the most
		// significant byte first.
		for (int off = 0; off < buf.length; off += 8)
		{
			long block = cryptBlock(toLong(buf, off));
			for (int i = 0; i < 8; i++)
				buf[off + i] = (byte) (block >>> (56 - 8 * i));
		}
		return HashUtil.toHex(buf);
	}

	private long cryptBlock(long block)
	{
		long ip = permute(block, IP, 64);
		int l = (int) (ip >>> 32);
		int r = (int) ip;
		for (int i = 0; i < 16; i++)
		{
			// One Feistel round: the new right half is the old left XOR f(right, subkey), and the
			// old right becomes the left.
			int next = l ^ feistel(r, subKeys[i]);
			l = r;
			r = next;
		}
		// The halves are joined as R then L, which undoes the last round's swap. The mask stops a
		// negative l from sign-extending over r.
		long preOutput = ((long) r << 32) | ((long) l & 0xFFFFFFFFL);
		return permute(preOutput, FP, 64);
	}

	private static int feistel(int r, long subKey)
	{
		long expanded = permute((long) r & 0xFFFFFFFFL, E, 32) ^ subKey;
		int out = 0;
		for (int i = 0; i < 8; i++)
		{
			// Takes six bits per box from the top of the 48-bit value. The outer two bits choose
			// the row and the middle four the column. Example: 37 (100101) gives row 3 and column
			// 2.
			int six = (int) (expanded >>> (42 - 6 * i)) & 0x3F;
			int row = ((six >> 4) & 2) | (six & 1);
			int col = (six >> 1) & 15;
			out = (out << 4) | S[i][row * 16 + col];
		}
		return (int) permute((long) out & 0xFFFFFFFFL, P, 32);
	}

	/** picks bits of the input (numbered 1..inputBits from the top) in the table's order */
	private static long permute(long input, byte[] table, int inputBits)
	{
		long out = 0L;
		for (int i = 0; i < table.length; i++)
			out = (out << 1) | ((input >>> (inputBits - table[i])) & 1L);
		return out;
	}

	private static long toLong(byte[] b, int off)
	{
		long v = 0L;
		for (int i = 0; i < 8; i++)
			v = (v << 8) | (long) (b[off + i] & 0xFF);
		return v;
	}
}
