package lorsalor;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel that paints an image at its top left over its background colour.
 */
public class ImagePanel extends JPanel {
	Image mImage;
	
	public ImagePanel(Image image){
		mImage = image;
	}
	
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		if (mImage != null)
			g.drawImage(mImage, 0, 0, this);
	}
}
