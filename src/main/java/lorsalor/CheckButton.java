package lorsalor;

import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Item or icon bar button that shows its on or off picture. While its state is not confirmed it
 * is disabled (setWait) until the next setState.
 */
public class CheckButton extends JButton {
	ImageIcon mImageOn;
	ImageIcon mImageOff;
	
	public CheckButton(ImageIcon on, ImageIcon off, boolean state, boolean fourth){
		super();
		mImageOn = on;
		mImageOff = off;
		setState(state);
	}
	
	public void setState(boolean state){
		setIcon(state ? mImageOn : mImageOff);
		setEnabled(true);
	}
	
	public void setWait(){
		setEnabled(false);
	}
	
	/**
	 * The centre of the button in its parent's coordinates.
	 */
	public Point getCenter(){
		return new Point(getX() + getWidth() / 2, getY() + getHeight() / 2);
	}
}
