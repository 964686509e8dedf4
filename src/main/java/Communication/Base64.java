package Communication;

/**
 * Base64 coding for the licence request, handed on to the JDK's java.util.Base64.
 */
public class Base64
{
	/**
	 * Line breaks are skipped. Text that is not Base64 gives null.
	 */
	public static byte[] decode(String s)
	{
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static String encodeBytes(byte[] source, boolean breakLines)
	{
		if (breakLines)
			return java.util.Base64.getMimeEncoder().encodeToString(source);
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
