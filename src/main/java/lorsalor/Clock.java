/*
 * Runnable for a background thread that never returns. Once a second it writes the current 24-hour
 * time into mLabel, right-aligned in a strip mWidth wide and mHeader tall. When a wake-up falls on
 * 00:00:00, it calls mHome.RecalEvaluation.
 */
package lorsalor;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JLabel;

//*************************************************************************
//CLOCK
//*************************************************************************

public class Clock implements Runnable {
	
	JLabel mLabel;
	int mWidth;
	int mHeader;
	Home mHome;
			
	public Clock(JLabel lbl,int width,int header,Home h)
	{
		mLabel = lbl;
		mWidth = width;
		mHeader = header;
		mHome = h;
	}
	
	public void run() {
		Calendar timei = new GregorianCalendar();
		  while(true){
		    //Update the time on the screen
		    try {
		      // An interrupt only cuts this one sleep short; the loop carries on.
		      Thread.currentThread().sleep(1000);
		    } catch (InterruptedException ie) {}		    
		    //Get the current time
		    Calendar date = GregorianCalendar.getInstance();
		    int hr = date.get(Calendar.HOUR_OF_DAY);
		    int min = date.get(Calendar.MINUTE);
		    int sec = date.get(Calendar.SECOND);
		    
		    if (mLabel!=null)
		    {
		    	//update the time on the label
		        mLabel.setText(String.format("%1$tk:%1$tM:%1$tS", date)); 
    	        // Recomputed each tick because the text width changes; %tk prints the hour without
    	        // a leading zero, as in 9:05:07. With mWidth 800 and a 60-pixel label, x = 800 -
    	        // 60 - 13 = 727.
    	        mLabel.setBounds(mWidth-mLabel.getPreferredSize().width-13,0,mLabel.getPreferredSize().width,mHeader);
    	        mLabel.repaint();
		    }
		    
		    //AT MIDNIGHT
		    if (hr==0 && min==0 && sec==0)
		    {
		    	mHome.RecalEvaluation();
		    }

		    
	}
}
}
