package Tables;

/**
 * The three codes of one LICENSE entry of the GUI file.
 */
public class License {

	public String mLic;
	public String mPc;
	public String mAct;

	public License(String lic, String pc, String act)
	{
		mLic = lic;
		mPc = pc;
		mAct = act;
	}
}
