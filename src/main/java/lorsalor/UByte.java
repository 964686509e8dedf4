package lorsalor;

public class UByte
{
	/**
	 * The unsigned value of a byte, 0..255.
	 */
	public static short ByteToShort(byte b)
	{
		return (short)(b & 0xFF);
	}
}
