/*
 * Shows a picture from a URL in a label that fills the panel, reloading it over and over on a
 * background thread between start and stop.
 */
package Tables;

import lorsalor.PopUpPanel;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class Camera extends PopUpPanel implements Runnable
{
	Image image;
	URL mUrl;
	JLabel mLbl;
	volatile boolean mRunning = false;
	
	public Camera()
	{
		super(7,true);
	}
	
	public Camera(String url, int x, int y, int w, int h, int itemcolor)
	{
		super(itemcolor,true);
		try {
			// A malformed URL is swallowed here, leaving mUrl null.
			mUrl = new URL(url);
		} catch (IOException e) {
		}

		setLayout(null);
		setBorder(null);
		setBounds(x,y,w,h);

		mLbl = new JLabel();
		mLbl.setLayout(null);
		mLbl.setBorder(null);
		mLbl.setBounds(0,0,w,h);
		add(mLbl);		
	}

	public void start()
	{
		// The volatile flag keeps repeated start calls from launching a second loader thread.
		if (!mRunning)
		{
			mRunning = true;
			Thread t = new Thread(this);
			t.start();
		}
	}
	
	public void stop()
	{
		// The loader sees the cleared flag only after its current image finishes loading, so the
		// label may be updated once more.
		mRunning = false;
	}
	
	@Override
	public void run()
	{
		// Keep reloading the image from the URL until stopped
		while (mRunning)
		{
			Toolkit.getDefaultToolkit();
			image = Toolkit.getDefaultToolkit().createImage(mUrl);
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(image, 0);
			try {
				// Blocks until the image has finished loading, so the label gets a complete frame;
				// an interrupt ends the wait early without stopping the loop.
				tracker.waitForID(0);
			} catch (InterruptedException e) {
			}
			mLbl.setIcon(new ImageIcon(image));
			repaint();			
		}
	}
}
