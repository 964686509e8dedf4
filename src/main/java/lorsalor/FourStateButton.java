package lorsalor;

import Tables.Motor;

import javax.swing.ImageIcon;

/**
 * Motor item: open or closed by the motor's direction, opening or closing while it moves.
 * Without a motor the state picks open or closed.
 */
public class FourStateButton extends CheckButton {
	ImageIcon mOpening;
	ImageIcon mClosing;
	Motor mMotor;
	
	public FourStateButton(ImageIcon open, ImageIcon opening, ImageIcon closed, ImageIcon closing, Motor motor){
		super(open, closed, false, true);
		mOpening = opening;
		mClosing = closing;
		mMotor = motor;
	}
	
	public void setState(boolean state){
		super.setState(state);
		if (mMotor == null)
			return;
		if (mMotor.mOn)
			setIcon(mMotor.mUp ? mOpening : mClosing);
		else
			setIcon(mMotor.mUp ? mImageOn : mImageOff);
	}
}
