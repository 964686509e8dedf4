/*
 * Holds a name, a source number and eight source-name slots.
 */
package Tables;

public class Audio {

	public String mName;
	public int mSource;
	public boolean mAudSourceNames = true;
	public String[] mSources;
	
	public Audio(String name)
	{
		mName = name;
		mSources = new String[8];
	}
	
}
