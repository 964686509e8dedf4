/*
 * A value key over cen, fnc, ld and index. equals compares all four ints, and hashCode hashes
 * their "|"-joined text, so equal keys hash alike. The index defaults to 0, and mTarget is not
 * part of equality.
 */
package lorsalor;

public class HashKey
{
	int mFnc, mLd;
	int mIndex = 0, mCen; 

	String mTarget;

	
	public HashKey(int cen, int fnc, int ld)
	{
		mCen = cen;
		mFnc = fnc;
		mLd = ld;
	}
	public HashKey(int cen, int fnc, int ld, int index)
	{
		mCen = cen;
		mFnc = fnc;
		mLd = ld;
		mIndex = index;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
	        return false;
		    
		if (!this.getClass().equals(obj.getClass()))
            return false;
		
		HashKey hk = (HashKey)obj;
	          
	    if(mCen == hk.mCen && mFnc == hk.mFnc && mLd == hk.mLd && mIndex == hk.mIndex)
	        return true;
	    else
	    	return false;
	 }
	
	@Override
	public int hashCode()
	{
		String temp = "" + mCen + "|" + mFnc + "|" + mLd + "|" + mIndex;
		return temp.hashCode();
	}
}
