/*
 * Unpacks gzip data. run skips the header and sizes out from the trailer's length field. inflate
 * then decodes deflate blocks into out through put, which doubles out when it is full. bits reads
 * input least significant bit first. table builds canonical Huffman tables, and decode walks them
 * one bit at a time. unzip turns any malformed input, including a read past the end, into null.
 */
package unnamed;

/**
 * Unpacks gzip data (RFC 1952 around a raw deflate stream, RFC 1951) for compressed service
 * replies. CLDC has no java.util.zip, so the inflater is written out here.
 */
public final class Gzip
{
	/**
	 * Base values and extra-bit counts for length symbols 257 to 285, indexed by symbol - 257. The
	 * DIST pair covers distance codes 0 to 29.
	 */
	private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
	private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
	/**
	 * The order in which a dynamic block header stores the lengths of the code-length code.
	 */
	private static final int[] CL_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	private byte[] in;
	private int pos;
	private int bitBuf;
	private int bitCount;
	private byte[] out;
	private int outLen;

	/** the unpacked bytes, or null when the data is not valid gzip */
	public static byte[] unzip(byte[] data)
	{
		try
		{
			return new Gzip().run(data);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private byte[] run(byte[] data) throws Exception
	{
		in = data;
		// Checks the two magic bytes and compression method 8, which is deflate.
		if ((data[0] & 0xFF) != 0x1F || (data[1] & 0xFF) != 0x8B || data[2] != 8)
			throw new Exception("not gzip");
		// The fixed header is 10 bytes. Flag 4 adds an extra field with a 2-byte length, flags 8
		// and 16 add a zero-terminated name and comment, and flag 2 adds a 2-byte header CRC.
		int flags = data[3] & 0xFF;
		pos = 10;
		if ((flags & 4) != 0)
			pos += 2 + ((data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8));
		if ((flags & 8) != 0)
			while (data[pos++] != 0)
				;
		if ((flags & 16) != 0)
			while (data[pos++] != 0)
				;
		if ((flags & 2) != 0)
			pos += 2;
		int expected = -1;
		if (data.length >= 4)
		{
			int n = data.length;
			// The trailer's last 4 bytes, little-endian, hold the unpacked size modulo 2^32.
			expected = (data[n - 4] & 0xFF) | ((data[n - 3] & 0xFF) << 8) | ((data[n - 2] & 0xFF) << 16) | ((data[n - 1] & 0xFF) << 24);
		}
		// A size from 1 byte to just under 16 MiB is used exactly. Otherwise the buffer starts at
		// four times the input, with a minimum of 1024, and put grows it; for example, 300 input
		// bytes start at 1200.
		out = new byte[expected > 0 && expected < 16 * 1024 * 1024 ? expected : Math.max(1024, data.length * 4)];
		outLen = 0;
		inflate();
		// When the size guess was exact, the array is returned without a copy.
		if (outLen == out.length)
			return out;
		byte[] result = new byte[outLen];
		System.arraycopy(out, 0, result, 0, outLen);
		return result;
	}

	private int bits(int n) throws Exception
	{
		while (bitCount < n)
		{
			if (pos >= in.length)
				throw new Exception("end of data");
			// New bytes go above the bits already held, so the values come out least significant
			// bit first.
			bitBuf |= (in[pos++] & 0xFF) << bitCount;
			bitCount += 8;
		}
		// Example: n = 3 with bitBuf 10110 returns 110 (6) and leaves 10 in bitBuf.
		int v = bitBuf & ((1 << n) - 1);
		bitBuf >>>= n;
		bitCount -= n;
		return v;
	}

	private void put(int b)
	{
		if (outLen == out.length)
		{
			byte[] bigger = new byte[out.length * 2];
			System.arraycopy(out, 0, bigger, 0, outLen);
			out = bigger;
		}
		out[outLen++] = (byte) b;
	}

	private void inflate() throws Exception
	{
		int last;
		do
		{
			last = bits(1);
			int type = bits(2);
			if (type == 0)
			{
				// Stored block: leftover bits are dropped to reach a byte boundary. Then LEN is
				// read, LEN and NLEN (4 bytes) are skipped, and LEN raw bytes are copied.
				bitBuf = 0;
				bitCount = 0;
				int len = (in[pos] & 0xFF) | ((in[pos + 1] & 0xFF) << 8);
				pos += 4;
				for (int i = 0; i < len; i++)
					put(in[pos++]);
			}
			else if (type == 1)
			{
				int[] lengths = new int[288];
				// The fixed code: literal and length code lengths are 8, 9, 7 and 8 across these
				// ranges, and all 30 distance codes have length 5.
				for (int i = 0; i < 288; i++)
					lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
				int[] dist = new int[30];
				for (int i = 0; i < 30; i++)
					dist[i] = 5;
				block(table(lengths, 288), table(dist, 30));
			}
			else if (type == 2)
			{
				int hlit = bits(5) + 257;
				int hdist = bits(5) + 1;
				int hclen = bits(4) + 4;
				int[] cl = new int[19];
				for (int i = 0; i < hclen; i++)
					cl[CL_ORDER[i]] = bits(3);
				int[][] clTable = table(cl, 19);
				int[] lengths = new int[hlit + hdist];
				int i = 0;
				while (i < hlit + hdist)
				{
					int sym = decode(clTable);
					// Symbols 0 to 15 are lengths. 16 repeats the previous length 3 to 6 times, 17
					// writes 3 to 10 zeros, and 18 writes 11 to 138 zeros.
					if (sym < 16)
					{
						lengths[i++] = sym;
					}
					else
					{
						int repeat;
						int value = 0;
						if (sym == 16)
						{
							value = lengths[i - 1];
							repeat = 3 + bits(2);
						}
						else if (sym == 17)
						{
							repeat = 3 + bits(3);
						}
						else
						{
							repeat = 11 + bits(7);
						}
						while (repeat-- > 0)
							lengths[i++] = value;
					}
				}
				int[] lit = new int[hlit];
				int[] dist = new int[hdist];
				System.arraycopy(lengths, 0, lit, 0, hlit);
				System.arraycopy(lengths, hlit, dist, 0, hdist);
				block(table(lit, hlit), table(dist, hdist));
			}
			else
			{
				throw new Exception("bad block");
			}
		}
		while (last == 0);
	}

	/** canonical Huffman table: [0] = code counts per length, [1] = symbols ordered by code */
	private static int[][] table(int[] lengths, int n)
	{
		int[] counts = new int[16];
		for (int i = 0; i < n; i++)
			counts[lengths[i]]++;
		// Symbols of length 0 are unused and must not count as codes.
		counts[0] = 0;
		int[] offs = new int[16];
		// offs[len] is where the symbols with codes of that length begin. Within one length,
		// symbols keep ascending order, as canonical codes require.
		for (int i = 1; i < 16; i++)
			offs[i] = offs[i - 1] + counts[i - 1];
		int[] symbols = new int[n];
		for (int i = 0; i < n; i++)
			if (lengths[i] != 0)
				symbols[offs[lengths[i]]++] = i;
		return new int[][] { counts, symbols };
	}

	private int decode(int[][] t) throws Exception
	{
		int code = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len < 16; len++)
		{
			code |= bits(1);
			int count = t[0][len];
			// Codes of the current length run from first to first + count - 1. A code in that
			// range picks its symbol by its offset from first.
			if (code - count < first)
				return t[1][index + (code - first)];
			index += count;
			first += count;
			// The first code of the next length is (first + count) shifted left by one.
			first <<= 1;
			code <<= 1;
		}
		throw new Exception("bad code");
	}

	private void block(int[][] lit, int[][] dist) throws Exception
	{
		while (true)
		{
			int sym = decode(lit);
			if (sym < 256)
			{
				put(sym);
			}
			else if (sym == 256)
			{
				return;
			}
			else
			{
				sym -= 257;
				int len = LENGTH_BASE[sym] + bits(LENGTH_EXTRA[sym]);
				int d = decode(dist);
				int distance = DIST_BASE[d] + bits(DIST_EXTRA[d]);
				// Bytes are copied one at a time, so a distance shorter than the length repeats
				// bytes just written. For example, distance 1 and length 4 after "a" adds "aaaa".
				for (int i = 0; i < len; i++)
					put(out[outLen - distance]);
			}
		}
	}
}
