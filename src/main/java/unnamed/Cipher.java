/*
 * Encrypts a byte array with 32-round TEA under a 128-bit key. encrypt builds an int buffer whose
 * word 0 is the plain length, packs the bytes big-endian into the words after it, enciphers each
 * pair from index 1 on, and unpacks every word back into bytes. Word 0 is never enciphered, and
 * the output is 4 + 8 × ceil(n / 8) bytes, so 5 input bytes give 12.
 */
package unnamed;

public final class Cipher
{

	public Cipher(byte key[])
	{
		if(key == null)
			throw new RuntimeException("Invalid key: Key was null");
		if(key.length < 16)
			throw new RuntimeException("Invalid key: Length was less than 16 bytes");
		int keyPtr = 0;
		// Each of the four key words is built from four bytes, low byte first, so only key bytes 0
		// to 15 are read and any extra bytes are ignored.
		for(int i = 0; i < this.key.length; i++)
			this.key[i] = (key[keyPtr++] & 0xff) | ((key[keyPtr++] & 0xff) << 8) | ((key[keyPtr++] & 0xff) << 16) | ((key[keyPtr++] & 0xff) << 24);

	}

	public final byte[] encrypt(byte str[])
	{
		// slot 0 holds the plain length, followed by the padded 64-bit blocks
		int encryptBuffer[] = new int[2 * (str.length / 8 + (str.length % 8 != 0 ? 1 : 0)) + 1];
		encryptBuffer[0] = str.length;
		packBytes(str, encryptBuffer, 1);
		encipherBlocks(encryptBuffer);
		return unpackBytes(encryptBuffer, 0, encryptBuffer.length * 4);
	}

	private void encipherBlocks(int buffer[])
	{
		if(buffer.length % 2 != 1)
			return;
		// Pairs start at index 1, so the length word in slot 0 is never touched.
		for(int n = 1; n < buffer.length; n += 2)
		{
			int i = 32;
			int y = buffer[n];
			int z = buffer[n + 1];
			int sum = 0;
			int delta = -1640531527;
			int a = key[0];
			int b = key[1];
			int c = key[2];
			int d = key[3];
			// 32 TEA rounds per block
			while(i-- > 0)
			{
				sum += delta;
				y += ((z << 4) + a ^ z) + (sum ^ z >>> 5) + b;
				z += ((y << 4) + c ^ y) + (sum ^ y >>> 5) + d;
			}
			buffer[n] = y;
			buffer[n + 1] = z;
		}

	}

	private static void packBytes(byte str[], int buffer[], int offset)
	{
		if(offset + str.length / 4 > buffer.length)
			return;
		int curShift = 24;
		int curWordToPack = offset;
		buffer[curWordToPack] = 0;
		for(int i = 0; i < str.length; i++)
		{
			// The first byte of each group of four lands in bits 24 to 31; a short last group
			// leaves its low bytes zero, and together with the freshly allocated buffer that zero
			// fill is the block padding.
			buffer[curWordToPack] |= (str[i] & 0xff) << curShift;
			if(curShift == 0)
			{
				curWordToPack++;
				curShift = 24;
				if(curWordToPack < buffer.length)
					buffer[curWordToPack] = 0;
			} else
			{
				curShift -= 8;
			}
		}

	}

	private static byte[] unpackBytes(int buffer[], int offset, int n)
	{
		if(n > (buffer.length - offset) * 4)
			return null;
		byte str[] = new byte[n];
		int curWordToUnpack = offset;
		int curByteInWord = 0;
		for(int i = 0; i < n; i++)
		{
			// Reads bytes back in the same big-endian order that packBytes wrote them.
			str[i] = (byte)((buffer[curWordToUnpack] >> 24 - curByteInWord * 8) & 0xff);
			curByteInWord++;
			if(curByteInWord == 4)
			{
				curByteInWord = 0;
				curWordToUnpack++;
			}
		}

		return str;
	}

	private int key[] = new int[4];

}
