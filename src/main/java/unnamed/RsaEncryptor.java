/*
 * setKey must run before encrypt, which pads each chunk and raises it to the exponent through
 * modPow. modPow squares and multiplies from the top set bit down, modMul builds each product by
 * shift-and-add with a subtraction after every step, and the byte and limb helpers convert at
 * either end. Every working number has modulus.length limbs.
 */
package unnamed;

import java.util.Random;

/**
 * RSA public-key encryption (PKCS#1 v1.5 padding) for CLDC, which has no BigInteger: numbers are
 * little-endian arrays of 16-bit limbs. The text's UTF-8 bytes are cut into blocks of at most
 * (modulus bytes - 11); each encrypted block is written as lowercase hex of modulus length.
 */
public final class RsaEncryptor
{
	private int[] modulus;
	private int[] exponent;
	private int modulusBytes;
	private static final Random random = new Random();

	/** the modulus and the public exponent in hex, e.g. ("00e242...", "10001") */
	public void setKey(String hexModulus, String hexExponent)
	{
		byte[] n = fromHex(hexModulus);
		int start = 0;
		while (start < n.length - 1 && n[start] == 0)
			start++;
		modulusBytes = n.length - start;
		// One limb more than the bytes need, so shiftLeft and add have room for the carry before
		// subtract brings the value back under the modulus; a 128-byte modulus gets 65 limbs.
		int limbs = (modulusBytes + 1) / 2 + 1;
		modulus = toLimbs(n, limbs);
		// An exponent of "10001" becomes the bytes 01 00 01, giving (3 + 1) / 2 + 1 = 3 limbs.
		exponent = toLimbs(fromHex(hexExponent), (fromHex(hexExponent).length + 1) / 2 + 1);
	}

	public String encrypt(String text)
	{
		byte[] data;
		try
		{
			data = text.getBytes("UTF-8");
		}
		catch (Exception e)
		{
			data = text.getBytes();
		}
		// Eleven bytes go to 00 02, at least eight padding bytes and the 00 separator, so a
		// 128-byte modulus carries 117 data bytes per block.
		int chunk = modulusBytes - 11;
		StringBuffer sb = new StringBuffer();
		int off = 0;
		// A do-while, so empty text still gives one block.
		do
		{
			int len = Math.min(chunk, data.length - off);
			// 00 02 <nonzero random> 00 <data>
			byte[] block = new byte[modulusBytes];
			block[0] = 0;
			block[1] = 2;
			// With 128 bytes and 117 data bytes, padEnd is 10 and bytes 2 to 9 are padding.
			int padEnd = modulusBytes - len - 1;
			for (int i = 2; i < padEnd; i++)
			{
				int r;
				do
				{
					// Padding bytes must be nonzero, since the first zero after them marks where
					// the data starts.
					r = random.nextInt() & 0xFF;
				}
				while (r == 0);
				block[i] = (byte) r;
			}
			block[padEnd] = 0;
			System.arraycopy(data, off, block, padEnd + 1, len);
			int[] m = toLimbs(block, modulus.length);
			int[] c = modPow(m, exponent, modulus);
			sb.append(HashUtil.toHex(fromLimbs(c, modulusBytes)));
			off += len;
		}
		while (off < data.length);
		return sb.toString();
	}

	private static int[] modPow(int[] base, int[] exp, int[] mod)
	{
		int[] result = new int[mod.length];
		result[0] = 1;
		int topBit = exp.length * 16 - 1;
		while (topBit >= 0 && !bit(exp, topBit))
			topBit--;
		for (int i = topBit; i >= 0; i--)
		{
			result = modMul(result, result, mod);
			if (bit(exp, i))
				result = modMul(result, base, mod);
		}
		return result;
	}

	/** a*b mod m by shift-and-add; a and b are below m */
	private static int[] modMul(int[] a, int[] b, int[] m)
	{
		int[] r = new int[m.length];
		int top = b.length * 16 - 1;
		while (top >= 0 && !bit(b, top))
			top--;
		for (int i = top; i >= 0; i--)
		{
			shiftLeft(r);
			// r is below m before the shift, so one subtraction brings it back under m.
			if (compare(r, m) >= 0)
				subtract(r, m);
			if (bit(b, i))
			{
				add(r, a);
				if (compare(r, m) >= 0)
					subtract(r, m);
			}
		}
		return r;
	}

	private static boolean bit(int[] x, int i)
	{
		// Limb i >> 4 holds bit i at position i & 15.
		return ((x[i >> 4] >> (i & 15)) & 1) != 0;
	}

	private static void shiftLeft(int[] x)
	{
		int carry = 0;
		for (int i = 0; i < x.length; i++)
		{
			int v = (x[i] << 1) | carry;
			carry = v >> 16;
			x[i] = v & 0xFFFF;
		}
	}

	private static void add(int[] x, int[] y)
	{
		int carry = 0;
		for (int i = 0; i < x.length; i++)
		{
			int v = x[i] + (i < y.length ? y[i] : 0) + carry;
			x[i] = v & 0xFFFF;
			carry = v >> 16;
		}
	}

	private static void subtract(int[] x, int[] y)
	{
		int borrow = 0;
		for (int i = 0; i < x.length; i++)
		{
			int v = x[i] - (i < y.length ? y[i] : 0) - borrow;
			if (v < 0)
			{
				v += 0x10000;
				borrow = 1;
			}
			else
			{
				borrow = 0;
			}
			x[i] = v;
		}
	}

	private static int compare(int[] x, int[] y)
	{
		int n = Math.max(x.length, y.length);
		for (int i = n - 1; i >= 0; i--)
		{
			int a = i < x.length ? x[i] : 0;
			int b = i < y.length ? y[i] : 0;
			if (a != b)
				return a > b ? 1 : -1;
		}
		return 0;
	}

	/** big-endian bytes to little-endian 16-bit limbs */
	private static int[] toLimbs(byte[] b, int limbs)
	{
		int[] x = new int[limbs];
		for (int i = 0; i < b.length; i++)
		{
			int pos = b.length - 1 - i;
			// pos counts bytes from the least significant end; bytes past the last limb are
			// dropped.
			if ((pos >> 1) < limbs)
				x[pos >> 1] |= (b[i] & 0xFF) << ((pos & 1) * 8);
		}
		return x;
	}

	private static byte[] fromLimbs(int[] x, int bytes)
	{
		byte[] b = new byte[bytes];
		for (int pos = 0; pos < bytes; pos++)
			b[bytes - 1 - pos] = (byte) (x[pos >> 1] >> ((pos & 1) * 8));
		return b;
	}

	private static byte[] fromHex(String hex)
	{
		if ((hex.length() & 1) != 0)
			hex = "0" + hex;
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		return b;
	}
}
