/*
 * Image button whose icon is chosen from four by two flags: on or off through setOn, and enabled
 * or disabled through SetEnabled, each setter redrawing at once. The two-icon form uses one icon
 * per enabled state and starts on.
 */
package lorsalor;

import javax.swing.ImageIcon;

public class SensorButton extends TTOnOffButton {
	ImageIcon disabledOn;
	ImageIcon disabledOff;
	ImageIcon enabledOn;
	ImageIcon enabledOff;
	private boolean mEnabled;
	private boolean mOn;
	
	/**
	 * Starts off and disabled, so disabledOff shows until a setter runs.
	 */
	public SensorButton(ImageIcon dOn, ImageIcon dOff, ImageIcon eOn, ImageIcon eOff){
		super();
		setBorder(null);
		disabledOn = dOn;
		disabledOff= dOff;
		enabledOn = eOn;
		enabledOff = eOff;
		UpdateImg();
	}
	
	public SensorButton(ImageIcon dOn, ImageIcon eOn){
		super();
		setBorder(null);
		disabledOn = dOn;
		disabledOff= dOn;
		enabledOn = eOn;
		enabledOff = eOn;	
		mOn=true;
		UpdateImg();
	}
	
	public void SetEnabled(boolean enabled){
		mEnabled=enabled;
		UpdateImg();
		repaint();
	}
	
	public void setOn(boolean on){
		mOn=on;
		UpdateImg();
		repaint();
	}
	
	private void UpdateImg(){
		if (mOn){
			if (mEnabled){
				setIcon(enabledOn);
			}
			else{
				setIcon(disabledOn);
			}
		}
		else{
			if (mEnabled){
				setIcon(enabledOff);
			}
			else{
				setIcon(disabledOff);
			}
		}
	}
}
