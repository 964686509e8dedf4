package lorsalor;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Overview tile: the page's picture with its name under it.
 */
public class PageIconButton extends JButton {
	
	public PageIconButton(String name, ImageIcon picture){
		super(name, picture);
		setVerticalTextPosition(BOTTOM);
		setHorizontalTextPosition(CENTER);
	}
}
