/*
 * Holds one screen page: its name, source, background colour and key, the Items that GuiTable
 * indexes, its cameras, and pop-up panels keyed by HashKey.
 */
package Tables;

import lorsalor.HashKey;
import lorsalor.PopUpPanel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

public class Page {
	
	/**
	 * GuiTable's reference builders walk this list in order for every page.
	 */
	public ArrayList<Item> mItems;
	public ArrayList<Camera> mCams;
	public Hashtable<HashKey,PopUpPanel> pnlPopUps;
	public String mName;
	public String mSrc;
	public Color mBackColor;
	public int mKey;

	public Page(String name, String src, Color c, int key)
	{
		mItems = new ArrayList<Item>();
		mCams = new ArrayList<Camera>();
		pnlPopUps = new Hashtable<HashKey,PopUpPanel>(10,75);
		mName = name;
		mSrc = src;
		mBackColor = c;
		mKey = key;
	}
}
