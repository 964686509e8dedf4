package lorsalor;

/**
 * The licence answer of the central unit, queued by the port for QueReader.
 */
public class LicenseData
{
	public byte mLic;

	public LicenseData(byte lic)
	{
		mLic = lic;
	}
}
