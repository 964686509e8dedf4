/*
 * Draws a button from two images and a text label. paint picks the on or off image by mState,
 * scales it to the component size, then centres mText horizontally. Audio buttons (mAudButton)
 * colour the text by state, clamp it to the left edge and measure the baseline up from the bottom.
 * Other buttons draw grey text at mBaseLine down from the top.
 */
package lorsalor;

import Tables.GuiTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ImageIcon;

public class PageButton extends TTOnOffButton {

    ImageIcon mImageOn;
    ImageIcon mImageOff;
    String mText;
    boolean mState;
    Font mFont;
    int mBaseLine;
    boolean  mAudButton = false;

    public PageButton (ImageIcon imageon, ImageIcon imageoff, boolean state, String text, int bs) {
        super ();
        mImageOff = imageoff;
        mImageOn = imageon;
        mState = state;
        mText = text;
        mBaseLine = bs;
          // Chinese mode switches to a bold 15-point Monospaced font; otherwise bold 15-point
          // Arial is used.
          if (GuiTable.Chinese)
              mFont = new Font("Monospaced", Font.BOLD, 15);
          else
		mFont = new Font("Arial", Font.BOLD, 15);
    }

    public PageButton (ImageIcon imageon, ImageIcon imageoff, boolean state, String text, int bs, Font font) {
        super ();
        mImageOff = imageoff;
        mImageOn = imageon;
        mState = state;
        mText = text;
        mBaseLine = bs;
        mFont = font;
    }

    public PageButton (ImageIcon imageon, ImageIcon imageoff, boolean state, String text, int bs, Font font, boolean audio ) {
        super ();
        mImageOff = imageoff;
        mImageOn = imageon;
        mState = state;
        mText = text;
        mBaseLine = bs;
        mFont = font;
        mAudButton = audio;
    }

    /**
     * Only audio buttons repaint here; others show the new state at their next paint.
     */
    public void setOn(boolean state)
    {
    	mState = state;
    	// Audio button if setOn, redisplay needed
                if (mAudButton) this.repaint();
    }

    public void paint(Graphics g) {

      super.paint(g);
      if (mState) {
        g.drawImage(mImageOn.getImage(), 0, 0, this.getWidth(), this.getHeight(), this);
      } else {
        g.drawImage(mImageOff.getImage(), 0, 0, this.getWidth(), this.getHeight(), this);
      }

      double width;
      // Getting the width
      g.setFont(mFont);
      FontMetrics fm = g.getFontMetrics(mFont);
      width = fm.getStringBounds(mText, g).getWidth();
      fm.getStringBounds(mText, g).getHeight();


      if (mAudButton) {
          if (mState) g.setColor(new Color(255,145,0));
          else g.setColor(new Color(100,100,100));
          // getWidth()/2 uses integer division before the double subtraction. Example: a 100-pixel
          // button with 60-pixel text gives x = 50 − 30 = 20. Text wider than the button gives a
          // negative x, which is clamped to 0.
          int x =(int)(this.getWidth()/2-width/2);
          if (x < 0) x =0;
          g.drawString(mText, x, this.getHeight()-mBaseLine);
      } else {
        g.setColor(new Color(100,100,100));
        // Unlike the audio branch there is no clamp, so text wider than the button starts left of
        // its edge.
        g.drawString(mText, (int)(this.getWidth()/2-width/2), mBaseLine);
      }
    }

}
