package lorsalor;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Base of the popups. mIcon is the icon bar category the popup belongs to.
 */
public class PopUpPanel extends JPanel {
	public int mIcon;
	protected boolean mReadOnly;
	
	public PopUpPanel(int icon, boolean readOnly){
		mIcon = icon;
		mReadOnly = readOnly;
	}
	
	/**
	 * The outputs shown; null for a popup without outputs.
	 */
	public ArrayList<HashKey> getKeys(){
		return null;
	}
	
	public void SetFnc(byte cen, int fnc, int ld, short[] data){
	}
	
	public void RefreshData(){
	}
	
	/**
	 * A popup shows as soon as it is added to its page.
	 */
	public void addNotify(){
		super.addNotify();
		repaint();
	}
}
