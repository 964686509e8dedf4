package lorsalor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Image stretched over the label with the text centred on it, its baseline mBaseLine px from the
 * top, as PageButton paints its text.
 */
public class TLabel extends JLabel {
	ImageIcon mImage;
	int mBaseLine;
	boolean mEnabled = true;
	
	public TLabel(ImageIcon image, String text, Font font, int baseline){
		super(text);
		mImage = image;
		mBaseLine = baseline;
		setFont(font);
	}
	
	public void SetImage(ImageIcon image){
		mImage = image;
		repaint();
	}
	
	public void SetEnabled(boolean enabled){
		mEnabled = enabled;
		repaint();
	}
	
	protected void paintComponent(Graphics g){
		g.drawImage(mImage.getImage(), 0, 0, getWidth(), getHeight(), this);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		g.setColor(mEnabled ? new Color(100,100,100) : new Color(190,190,190));
		g.drawString(getText(), (getWidth() - fm.stringWidth(getText())) / 2, mBaseLine);
	}
}
