package lorsalor;

import javax.swing.JButton;

/**
 * A button that is switched on or off.
 */
public abstract class TTOnOffButton extends JButton {
	
	public abstract void setOn(boolean on);
}
