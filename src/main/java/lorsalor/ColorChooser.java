/*
 * A colour picker popup for one colour entry, identified by mCen and mLd, that keeps the colour as
 * hue, saturation and brightness. It has three parts: a generated hue/saturation image, a preview
 * swatch and an embedded DimPanel that sets brightness. The starting colour is read from
 * mHome.tabel.mRGBRefs under mLd. Clicks on the image and changes from the DimPanel are sent to
 * Home.SetColor. Values arriving from outside go through setColor, which only refreshes the
 * display.
 */
package lorsalor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ColorChooser extends PopUpPanel
{
	int mLd, mCen;
	float mHue, mSat, mBright;
	BufferedImage colors;
	ImagePanel mImgPanel, mBar;
	TLabel lblName, lblPrev;
	DimPanel pnlDim;
	JPanel pnlPrev;
	Home mHome;
	
	public ColorChooser() {
		super(1, false);
	}
	
	public ColorChooser(Home huis, int cen, int ld, int level, boolean ro, int ic) {
		super(ic, ro);
		mHome = huis;
		mCen = cen;
		mLd = ld;
		
		// Color instellen
		short[] rgb = (short[]) mHome.tabel.mRGBRefs.get(new Integer(mLd));
		int red = rgb[0], green = rgb[1], blue = rgb[2];
		Color c = new Color(red, green, blue);
		// Get the hue and saturation
		float[] hsb = Color.RGBtoHSB(red, green, blue, null);
		mHue = hsb[0];
		mSat = hsb[1];
		mBright = hsb[2];
		
		setLayout(null);
		setSize(301, 289);

		// Boven Titelbalk
		ImageIcon icon = new ImageIcon(ColorChooser.class.getResource("/Images/ColorSelectorTextButton.gif"));
		lblName = new TLabel(icon, "Select a Color", new Font("Arial", Font.BOLD, 13), 29);
		lblName.setBounds(0, 0, 200, 45);
		add(lblName);

		// Foto met kleuren plaatsen
		SetColors();
		
		// Custom voorbeeldje
		icon = new ImageIcon(ColorChooser.class.getResource("/Images/ColorPreviewTextButton.gif"));
		lblPrev = new TLabel(icon, "Preview", new Font("Arial", Font.BOLD, 13), 25);
		lblPrev.setBounds(0, 244, 155, 45);
		add(lblPrev);
		// Panel voor de voorbeeldkleur
		pnlPrev = new JPanel();
		pnlPrev.setBackground(c);
		pnlPrev.setBounds(155, 244, 45, 39);
		add(pnlPrev);
		// Afbeelding Onder het voorbeeldje
		icon = new ImageIcon(ColorChooser.class.getResource("/Images/ColorPreviewUnderBar.gif"));
		mBar = new ImagePanel(icon.getImage());
		mBar.setBounds(155, 283, 45, 6);
		add(mBar);

		// The brightness is passed as a percent (for example 0.5 becomes 50). Passing this puts
		// the DimPanel in chooser mode, so it calls back setBrightness instead of Home.
		pnlDim = new DimPanel(this, 99, 289, (int)(mBright * 100), mReadOnly, ic);
		pnlDim.setBounds(202, 0, 99, 289);
		add(pnlDim);
		
		// Om te voorkomen dat achterliggende frames worden aangeklikt
		this.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
			}
		});

		this.setOpaque(false);
	}
	
	/**
	 * val is a percent from the DimPanel, for example 50 becomes 0.5. It is combined with the
	 * stored hue and saturation, sent to Home, and the image is then redrawn at the new
	 * brightness.
	 */
	public void setBrightness(int val)
	{
		mHome.pnlPop_Clicked();
		
		mBright = (float)val / 100;
		
		Color c = Color.getHSBColor(mHue, mSat, mBright);

		
		mHome.SetColor(mCen, mLd, c.getRed(), c.getGreen(), c.getBlue());
		
		SetColors();
	}
	
	public void pnlPop_Clicked()
	{
		mHome.pnlPop_Clicked();
	}
	
	/**
	 * x over 200 gives the hue, so x=100 gives 0.5, which matches the hue drawn in that column.
	 * Saturation falls with y: y=0 gives 0.99 and y=98 gives 0.5.
	 */
	private void mImgPanel_Clicked(Point loc)
	{
		// A read-only chooser ignores the click entirely, without even notifying Home.
		if(mReadOnly) return;
	
		mHome.pnlPop_Clicked();
		mHue = (float)loc.x / 200;
		mSat = 1 - ((float)(loc.y + 2) / 200);
		Color c = Color.getHSBColor(mHue, mSat, mBright);
		mHome.SetColor(mCen, mLd, c.getRed(), c.getGreen(), c.getBlue());
	}
	
	/**
	 * Refreshes the fields, the preview, the dimmer and the image from an RGB value but sends
	 * nothing to Home, so it only reflects a colour set elsewhere.
	 */
	public void setColor(int r, int g, int b)
	{
		// get hue > sat > bright 
		float[] hsb = Color.RGBtoHSB(r, g, b, null);
		mHue = hsb[0];
		mSat = hsb[1];
		mBright = hsb[2];
		System.out.println("color data: r = " + r + ", g = " + g + ", b = " + b + ", Bright = " + mBright + ", Hue = " + mHue + ", Sat = " + mSat);
		Color c = new Color(r, g, b);
		
		pnlPrev.setBackground(c);
		// The slider uses a 0–100 percent, so brightness 0.75 becomes 75.
		pnlDim.setLevel((int)(mBright * 100));
		
		SetColors();
	}

	/**
	 * Rebuilds the 200x195 image for the current mBright and swaps it in as a new ImagePanel. Each
	 * 2x2 block has hue j and saturation 1-i. Across a row, j runs over 100 blocks from 0 to 0.99.
	 * Down the image, i runs from 0.02 to 0.99 over 98 block rows, so the top is most saturated.
	 */
	private void SetColors()
	{
		int x = 0, y = 0;
		float i = 0.02f, j = 0.0f;

		try {
			// The previous image panel is removed first, so only one sits in the container. The
			// inner catch keeps a failed removal from stopping the rebuild.
			try {this.remove(mImgPanel);}catch (Exception ex){}
			mImgPanel = null;
			colors = null;
			
			// Kleuren fotootje maken
			colors = new BufferedImage(200, 195, BufferedImage.TYPE_INT_RGB);
			
			for(y = 0; y < 195; y += 2) {
				for(x = 0; x < 200; x += 2)
				{
					// Each color is drawn two pixels wide
					colors.setRGB(x, y, Color.HSBtoRGB(j, 1-i, mBright));
					colors.setRGB(x + 1, y, Color.HSBtoRGB(j, 1-i, mBright));

					// and two pixels high, except on the last row
					if(y != 194)
					{
						colors.setRGB(x, y + 1, Color.HSBtoRGB(j, 1-i, mBright));
						colors.setRGB(x + 1, y + 1, Color.HSBtoRGB(j, 1-i, mBright));
					}
					// Moves the hue on by 0.01 for the next two-pixel column.
					j += .010;
				}
				// The next block row starts again at hue 0, with saturation 0.01 lower.
				j = 0.0f;
				i += .01;
			}
		} catch (Exception ex) {}
		
		// In panel steken
		mImgPanel = new ImagePanel(colors);
		mImgPanel.setBounds(0, 47, 200, 195);
		// Each new panel needs its own listener, because the old panel and its listener are
		// dropped on every rebuild.
		mImgPanel.addMouseListener(new MouseAdapter() {
		    public void mouseReleased(MouseEvent evt) {
		        mImgPanel_Clicked(evt.getPoint());
		    }
		});
		add(mImgPanel);
		mImgPanel.repaint(100);
	}
	
	/**
	 * cen, fnc and ld are not used here. data[0..2] are taken as red, green and blue.
	 */
	public void SetFnc(byte cen, int fnc, int ld, short[] data)
	{
		setColor(data[0], data[1], data[2]);
	}
	
	/**
	 * The colour is reloaded from the table on every call, when hiding as well as when showing.
	 */
	public void setVisible(boolean vis)
	{
		// Color setten
		short[] rgb = (short[]) mHome.tabel.mRGBRefs.get(new Integer(mLd));
		int red = rgb[0], green = rgb[1], blue = rgb[2];
		setColor(red, green, blue);
		
		// Zichtbaar maken
		super.setVisible(vis);
	}
	
	
	public ArrayList<HashKey> getKeys()
	{
		ArrayList<HashKey> keys = new ArrayList<HashKey>();
		// One key: FNC_RGB for this cen and ld pair.
		keys.add(new HashKey(mCen, NbtConstants.FNC_RGB, mLd));
		
		return keys;
	}
}
