package lorsalor;

/**
 * One report of the central unit, queued by the port for QueReader.
 */
public class ReportData
{
	public byte mCen;
	public int mFnc;
	public int mLd;
	public int mError;
	public short[] mData;

	public ReportData(byte cen, int fnc, int ld, int err, short[] data)
	{
		mCen = cen;
		mFnc = fnc;
		mLd = ld;
		mError = err;
		mData = data;
	}
}
