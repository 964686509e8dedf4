/*
 * Holds the loaded screen configuration: pages with their items, screen layout values, and lookup
 * tables built from those items. Once mPages is filled, BuildReferenceList indexes every item by
 * central, function and address and seeds per-address dimmer and RGB state, while
 * BuildIconReferenceList groups items by icon number. GetEvaluation turns the time elapsed since
 * the creation date into a countdown of remaining days.
 */
package Tables;

import lorsalor.HashKey;
import lorsalor.NbtConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class GuiTable
{
	public ArrayList<Page> mPages;
	public ArrayList<License> mLicenses;
	public Hashtable<Integer,Sensor> mSensors;
	public Hashtable<Integer,Audio> mAudio;
	public Hashtable<Integer,Motor> mMotors;
	public Hashtable<Integer,Integer> mDimmers;
	public boolean mFullscreen;
	public boolean mAudioFB;
	public boolean mSerialPort;
	/**
	 * Set only by the constructor and returned unchanged by GetValue.
	 */
	private boolean mVal = false;
	private Date mCreationDate;
	/**
	 * Static, so this and mNewProtocol are shared by every GuiTable instance.
	 */
	public static boolean Chinese = false;
	public String mCentrales = "";
	public int mBreedte = 1024;
	public int mHoogte = 768;
	public int mHeader = 24;
	public int mLinks = 57;
	public int mBoven = 66;
	public long mTime = 0;
	public String mProsoftVersion = "";
	public String mRuntimeVersion = "Runtime V1.62 (for DOIP)";
	public String mServerName;
	public int mPortNr;
	
	/**
	 * Keyed by a HashKey of central, function and address; each value is the list of Items with
	 * that key.
	 */
	public Hashtable mIRefs;
	public Hashtable mRGBRefs;
	public Hashtable<Integer,ArrayList<Item>> mIconRefs;
	public static boolean mNewProtocol = false;
	
	public GuiTable(boolean value, Date date)
	{
		mVal = value;
		mCreationDate = date;
		mPages = new ArrayList<Page>();
		mIRefs = new Hashtable<HashKey,ArrayList<Item>>(100,75);
		mIconRefs = new Hashtable<Integer,ArrayList<Item>>(8,100);
		mSensors = new Hashtable<Integer,Sensor>(10,90);
		mAudio = new Hashtable<Integer,Audio>(10,90);
		mMotors = new Hashtable<Integer,Motor>(10,90);		
		mRGBRefs = new Hashtable<Integer,short[]>(10,90);		
		mLicenses = new ArrayList<License>();
		mDimmers = new Hashtable<Integer,Integer>(10,90);		
	}
	
	//Build a hashtable for fast access to the items by central, function and address
	public void BuildReferenceList()
	{
		// The tables are never cleared, so calling this a second time appends every item to its
		// list again.
		for (int p=0;p<mPages.size();p++)
		{
			for (int i=0;i<mPages.get(p).mItems.size();i++)
			{
				int cen = mPages.get(p).mItems.get(i).mCen;
				int fnc = mPages.get(p).mItems.get(i).mFnc;
				// Items with the same central, function and address share one key, e.g. one
				// address placed on two pages gives a single key whose list holds both items.
				HashKey key = new HashKey(cen,fnc,mPages.get(p).mItems.get(i).mLd);
				if (mIRefs.containsKey(key))
				{
					ArrayList refs = (ArrayList)mIRefs.get(key);
					refs.add(mPages.get(p).mItems.get(i));
				}
				else
				{
					ArrayList refs = new ArrayList();
					refs.add(mPages.get(p).mItems.get(i));
					mIRefs.put(key, refs);
				}
				if (fnc == NbtConstants.FNC_DIM)
				{
					// Dimmer and RGB state is keyed by address alone, so items on different
					// centrals with the same address share one entry; a new entry starts at 0 or a
					// zeroed three-value array, and existing entries keep their values.
					if (!mDimmers.containsKey(new Integer(mPages.get(p).mItems.get(i).mLd)))
						mDimmers.put(new Integer(mPages.get(p).mItems.get(i).mLd), new Integer(0));
				}
				if (fnc == NbtConstants.FNC_RGB)
				{
					if (!mRGBRefs.containsKey(new Integer(mPages.get(p).mItems.get(i).mLd)))
						mRGBRefs.put(new Integer(mPages.get(p).mItems.get(i).mLd), new short[3]);
				}
			}
		}
	}
	
	public void BuildIconReferenceList()
	{
		for (int p=0;p<mPages.size();p++)
			for (int i=0;i<mPages.get(p).mItems.size();i++)
			{
				// Items with the same icon number on any page end up in one list.
				Integer key = new Integer(mPages.get(p).mItems.get(i).mIcon);
				if (mIconRefs.containsKey(key))
				{
					ArrayList<Item> refs = mIconRefs.get(key);
					refs.add(mPages.get(p).mItems.get(i));
				}
				else
				{
					ArrayList<Item> refs = new ArrayList<Item>();
					refs.add(mPages.get(p).mItems.get(i));
					mIconRefs.put(key, refs);
				}
			}
	}

	
	public boolean GetValue()
	{
		return mVal;
	}
	
	/**
	 * Counts down whole days from the creation date: 3 during the first day, then 2, 1 and 0, and
	 * -1 once four days have passed, when the clock is earlier than the creation date, or on any
	 * exception. For example, 30 hours after creation the difference is 108000000 ms, which is not
	 * under one day but is under two, so the result is 2.
	 */
	public int GetEvaluation()
	{
		try {
		GregorianCalendar cal = new GregorianCalendar();
		Date now = cal.getTime();
		if (now.before(mCreationDate)) return -1; //put date ahead, do not allow execution
		long verschil = now.getTime() - mCreationDate.getTime();
		if (verschil >= (long)4 * 24 * 60 * 60 * 1000) return -1; //4 days
		if (verschil < 0) return 3; //put date behind 
		if (verschil < (long)1 * 24 * 60 * 60 * 1000) return 3; //1 days
		if (verschil < (long)2 * 24 * 60 * 60 * 1000) return 2; //2 days
		if (verschil < (long)3 * 24 * 60 * 60 * 1000) return 1; //3 days
		return 0; //4 days
		} catch (Exception e) { return -1; }
	}
}
