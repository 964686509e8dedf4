package Tables;

import lorsalor.CheckButton;

import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * One control on a page. Its level is the output's state; -1 means not confirmed yet.
 */
public class Item {

	public int mCen;
	public int mFnc;
	public int mLd;
	public int mLevel;
	public int mIcon;
	public String mImageName;
	public boolean mShowImage;
	public int mImgWidth;
	public int mImgHeight;
	public int Xpos;
	public int Ypos;
	public int mWidth;
	public int mHeight;
	public String mName;
	public int mTextLoc;
	public boolean mDefaultOpen;
	public Rectangle mDisplayRect;
	public boolean mReadOnly;
	public String mTarget;
	public int mPageTarget;
	// A non-zero option makes a motor item open its popup instead of toggling.
	public boolean mShowPopup;
	public JLabel mLabel;
	CheckButton mButton;

	public Item(int cen, int fnc, int ld, int lvl, int opt, int icon, String pic, boolean showpic, boolean scalepic,
			int imgwidth, int imgheight, int xpos, int ypos, int width, int height, String name, int text,
			boolean defopen, Rectangle display, boolean readonly, boolean pwdprotect, String target, int pagetarget)
	{
		mCen = cen;
		mFnc = fnc;
		mLd = ld;
		mLevel = lvl;
		mShowPopup = (opt != 0);
		mIcon = icon;
		mImageName = pic;
		mShowImage = showpic;
		mImgWidth = imgwidth;
		mImgHeight = imgheight;
		Xpos = xpos;
		Ypos = ypos;
		mWidth = width;
		mHeight = height;
		mName = name;
		mTextLoc = text;
		mDefaultOpen = defopen;
		mDisplayRect = display;
		mReadOnly = readonly;
		mTarget = target;
		mPageTarget = pagetarget;
	}

	public int getLevel()
	{
		return mLevel;
	}

	/**
	 * Shows the level on the button once there is one: -1 waits, above 0 is on, else off.
	 */
	public void setLevel(int level)
	{
		mLevel = level;
		if (mButton == null)
			return;
		if (level == -1)
			mButton.setWait();
		else
			mButton.setState(level > 0);
	}

	/**
	 * The off picture of "Name-on.gif" is "Name-off.gif".
	 */
	public String getOffImageName()
	{
		return mImageName.replace("-on.", "-off.");
	}

	public void setButton(CheckButton button)
	{
		mButton = button;
	}

	public CheckButton getButton()
	{
		return mButton;
	}

	public void setVisible(boolean visible)
	{
		mButton.setVisible(visible);
		if (mLabel != null)
			mLabel.setVisible(visible);
	}
}
