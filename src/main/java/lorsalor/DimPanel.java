/*
 * A vertical dimmer popup with an ON button at the top, an OFF button at the bottom and, between
 * them, a scale carrying a draggable level button. A level of 0–100 maps to a button top from 152
 * down to 0 on the scale. The panel works in one of two modes, chosen by constructor. With a Home,
 * changes go to Home.SetItem with FNC_DIM for mCen/mLd. With a ColorChooser, they go to its
 * setBrightness. setLevel only updates the display; it is driven by SetFnc and, in Home mode, by
 * setVisible.
 */
package lorsalor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class DimPanel extends PopUpPanel
{
	/**
	 * Each constructor sets at most one of these two fields. Every handler branches on whether
	 * mHome is non-null.
	 */
	Home mHome = null;
	ColorChooser mColorChooser = null;
	
	int mLd, mCen;
	private int mLevel;
	PageButton btnOff, btnOn, btnLevel;
	boolean mValueAdjusting = false;
	boolean mMoving = false;
	
	public DimPanel() {
		super(1, false);
	}
	public DimPanel(Home huis, int br, int ho, int ld, int cen, int level, boolean ro, int ic) {
		super(ic, ro);
		mHome = huis;
		Init(br, ho, ld, cen, level);
	}
	public DimPanel(ColorChooser cc, int br, int ho, int level, boolean ro, int ic) {
		super(ic, ro);
		mColorChooser = cc;
		// In chooser mode ld and cen are 0, so getKeys returns the key (0, FNC_DIM, 0).
		Init(br, ho, 0, 0, level);
	}
	private void Init(int br, int ho, int ld, int cen, int level)
	{
		setLayout(null);
		mLd = ld;
		mCen = cen;
		mLevel = level;
		
		setSize(br, ho);
		
		// Knop ON
		ImageIcon on = new ImageIcon(DimPanel.class.getResource("/Images/DimmerOn-on.gif"));
		ImageIcon off = new ImageIcon(DimPanel.class.getResource("/Images/DimmerOn-off.gif"));
		// ON starts lit only at exactly 100, and OFF only at exactly 0.
		if(mLevel == 100) btnOn = new PageButton(on, off, true, "ON", 29);
		else btnOn = new PageButton(on, off, false, "ON", 29);
		btnOn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){BtnOn_MouseClicked();}
		});
		add(btnOn);
		btnOn.setBounds(0, 0, br, 45);

		
		// Knop OFF
		on = new ImageIcon(DimPanel.class.getResource("/Images/DimmerOff-on.gif"));
		off = new ImageIcon(DimPanel.class.getResource("/Images/DimmerOff-off.gif"));
		if(mLevel == 0) btnOff = new PageButton(on, off, true, "OFF", 25);
		else btnOff = new PageButton(on, off, false, "OFF", 25);
		btnOff.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){BtnOff_MouseClicked();}
		});
		add(btnOff);
		btnOff.setBounds(0, 244, br, 45);
		
		// Dimmerbalk
		on = new ImageIcon(DimPanel.class.getResource("/Images/DimmerScale.gif"));
		JLabel lblScale = new JLabel(on);
		// 94 px lager dan de panelhoogte, ruimte voor de ON- en OFF-knop
		lblScale.setBounds(0, 47, br, ho - 94);
		add(lblScale);
		
		// Event aanroepen bij Klikken op de dimmerbalk
		lblScale.addMouseListener(new MouseAdapter() {
		    public void mouseReleased(MouseEvent evt) {
		        lblScale_MouseClicked(evt.getPoint().y);
		    }
        });		

		
		// Knop Dimwaarde
		on = new ImageIcon(DimPanel.class.getResource("/Images/DimmerSlider-on.gif"));
		btnLevel = new PageButton(on, on, true, "Val", 28, new Font("Arial", Font.BOLD , 18));
		// The level button is a child of the scale label, so its y and the drag coordinates are
		// measured from the scale's top, not the panel's.
		lblScale.add(btnLevel);
	
		btnLevel.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				btnLevel_MouseReleased(evt.getPoint().y);
			}
		});
		btnLevel.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				btnLevel_MouseMoved(evt.getPoint().y);
			}
		});

		
		setLevel(mLevel);
		
		this.setOpaque(false);
	}
	
	/**
	 * In Home mode the popup is notified before the read-only check, so even a read-only panel
	 * reports the click. In chooser mode read-only returns first.
	 */
	private void BtnOn_MouseClicked()
	{
		if(mHome != null)
		{
			mHome.pnlPop_Clicked();
			if(mReadOnly) return;
	
			mHome.SetItem(mCen, NbtConstants.FNC_DIM, mLd, 100);
		}
		else
		{
			if(mReadOnly) return;

			mColorChooser.setBrightness(100);
		}
	}
	private void BtnOff_MouseClicked()
	{
		if(mHome != null)
		{
			mHome.pnlPop_Clicked();
			if(mReadOnly) return;
	
			mHome.SetItem(mCen, NbtConstants.FNC_DIM, mLd, 0);
		}
		else
		{
			if(mReadOnly) return;
			
			mColorChooser.setBrightness(0);
		}
	}
	
	/**
	 * The click is shifted by 22 and clamped to 0–152, then inverted into a percent with integer
	 * division. For example, y=98 gives 76, and (152-76)*100/152 = 50. Any y of 22 or less gives
	 * 100, and 174 or more gives 0.
	 */
	private void lblScale_MouseClicked(int y)
	{
		// 22 px kortere hoogte voor klikken ON en OFF
		y -= 22;
		
		// Plaats controle
		if(y < 0) y = 0;
		if(y > 152) y = 152;
		
		int level = ((152 - y) * 100) / 152;

		if(mHome != null)
		{
			mHome.pnlPop_Clicked();
			if(mReadOnly) return;
	
			mHome.SetItem(mCen, NbtConstants.FNC_DIM, mLd, level);
		}
		else
		{
			if(mReadOnly) return;
			
			mColorChooser.setBrightness(level);
		}
	}
	/**
	 * The release point is replaced by the button's current top, where the drag left it.
	 * btnLevel_MouseMoved already keeps that within 0–152, and rounding gives for example top 38 →
	 * 114*100/152 = 75.
	 */
	private void btnLevel_MouseReleased(int y)
	{
		y = btnLevel.getLocation().y;
		// Plaats controle
		if(y < 0) y = 0;
		
		int level = Math.round((float)((152 - y) * 100) / 152);

		if(mHome != null)
		{
			mHome.pnlPop_Clicked();
			if(mReadOnly) return;
	
			mHome.SetItem(mCen, NbtConstants.FNC_DIM, mLd, level);
		}
		else
		{
			if(mReadOnly) return;
			
			mColorChooser.setBrightness(level);
		}
	}
	
	/**
	 * During a drag only the button moves; the value is sent on release. The event y is relative
	 * to the button, so adding the button's top converts it to scale coordinates. The 22 keeps the
	 * pointer near the middle of the 43-px-high button.
	 */
	private void btnLevel_MouseMoved(int y)
	{
		if(mHome != null)
		{
			mHome.pnlPop_Clicked();
			if(mReadOnly) return;
		}
		else
		{
			// In chooser mode the notice goes through the ColorChooser, which forwards it to Home.
			mColorChooser.pnlPop_Clicked();
			if(mReadOnly) return;
		}
		
		y = y + btnLevel.getLocation().y - 22;

		// Plaats controle
		if(y < 0) y = 0;
		if(y > 152) y = 152;
		
		btnLevel.setBounds(0, y, 99, 43);
	}

	/**
	 * This is the inverse of the click mapping: 50 gives y = 152 - 76 = 76, and 100 gives 0. The
	 * ON and OFF buttons light only at the exact ends. Nothing is sent out.
	 */
	public void setLevel(int level)
	{
		mLevel = level;
		// The text is assigned directly to the field, so it shows up on the repaint below.
		btnLevel.mText = "" + level + "%";
		
		int y = 152 - (int)((float)(152 * level) / 100);

		btnLevel.setBounds(0, y, 99, 43);
		
		if(level == 100)
		{
			btnOn.setOn(true);
			btnOff.setOn(false);
		}
		else if(level == 0)
		{
			btnOn.setOn(false);
			btnOff.setOn(true);
		}
		else
		{
			btnOn.setOn(false);
			btnOff.setOn(false);
		}
		
		this.repaint();
	}
	
	public void SetFnc(byte cen, int fnc, int ld, short[] data)
	{
		// data[0] carries the level as a 0–100 percent.
		setLevel(data[0]);
	}
	public ArrayList<HashKey> getKeys()
	{
		ArrayList<HashKey> keys = new ArrayList<HashKey>();
		// FNC_DIM is the same code the buttons pass to SetItem. SetFnc reads the level from
		// data[0].
		keys.add(new HashKey(mCen, NbtConstants.FNC_DIM, mLd));
		
		return keys;
	}
	
	public void setVisible(boolean vis)
	{
		// Only on showing, and only in Home mode, is the level reloaded from mDimmers under mLd.
		// In chooser mode ColorChooser.setColor sets it.
		if(vis)
		{
			if(mHome != null)
			{
				// Dim waarde instellen
				setLevel(mHome.tabel.mDimmers.get(new Integer(mLd)).intValue());
			}
		}
		super.setVisible(vis);
	}
}
