/*
 * Slider change listener that keeps a reference to the DimPanel it was built for.
 */
package lorsalor;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SliderListener implements ChangeListener {
	DimPanel mDP;
	
	public SliderListener(DimPanel dp){
		mDP = dp;
	}
	
	public void stateChanged(ChangeEvent e){
	}
}
