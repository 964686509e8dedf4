/*
 * Shows one motor as a popup: a name display above a row of down, start/stop and up buttons. Each
 * button reports to the owning Home and sends a command built from a function code, mCen and mLd.
 * UpdateMotor copies the Motor record's mOn and mUp flags onto the buttons, and SetFnc calls it
 * when Home pushes a change. The buttons therefore show the state of mMotor, not the clicks made
 * on this panel.
 */
package lorsalor;

import Tables.Motor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class MotorPanel extends PopUpPanel {

    Home mHome;
    Motor mMotor;
    int mLd;
    int mCen;
    TLabel mDisplay;

    SensorButton btnUp;
    SensorButton btnDown;
    SensorButton btnStartStop; 

	/**
	 * Builds only the base popup, not read-only; it sets no fields and adds no children.
	 */
	public MotorPanel() {
		super(4,false);
	}

    public MotorPanel (Home home, Motor mot, int ld, int cen, boolean ro) {
    	
    	super(4,ro);
        mHome = home;
        mMotor = mot;
        mLd = ld;
        mCen = cen;

        // With a null layout each child is placed by setBounds. The 186 by 45 display sits on top,
        // then a row at y 47: down (0–45), start/stop (47–139) and up (141–186), with 2-pixel gaps
        // filling the same 186 width.
        setLayout(null);
        mDisplay = new TLabel(new ImageIcon(MotorPanel.class.getResource("/Images/SensorDisplay.gif")),
                mMotor.mName, new Font("Arial", Font.BOLD, 13), 29);
        mDisplay.setBounds(0, 0, 186, 45);
        add(mDisplay);

        ImageIcon onUp = null;
        ImageIcon offUp = null;
        ImageIcon onDown = null;
        ImageIcon offDown = null;
        onUp  = new ImageIcon(MotorPanel.class.getResource("/Images/MotorArrowUp-on.gif"));
        offUp = new ImageIcon(MotorPanel.class.getResource("/Images/MotorArrowUp-off.gif"));
        onDown  = new ImageIcon(MotorPanel.class.getResource("/Images/MotorArrowDown-on.gif"));
        offDown = new ImageIcon(MotorPanel.class.getResource("/Images/MotorArrowDown-off.gif"));

        btnDown = new SensorButton(onDown,offDown,onDown,offDown);
        btnDown.setBounds(0, 47, 45, 45);
        btnDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	btnDown_Clicked();        }
        });
        add(btnDown);

        final ImageIcon iconon;
        final ImageIcon iconoff;
        iconon = new ImageIcon(MotorPanel.class.getResource("/Images/MotorStop.gif"));
        iconoff = new ImageIcon(MotorPanel.class.getResource("/Images/MotorStart.gif"));
        btnStartStop = new SensorButton(iconon,iconoff,iconon,iconoff);
        btnStartStop.setBounds(47, 47, 92, 45);
        btnStartStop.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent evt) {
            	 btnStartStop_Clicked(); }
        });

        add(btnStartStop);
        
        btnUp = new SensorButton(onUp,offUp,onUp,offUp);
        btnUp.setBounds(141, 47, 45, 45);
        btnUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	btnUp_Clicked();        }
        });
        add(btnUp);      

        
        // Must run after all three buttons exist, since it calls setOn on each of them.
        UpdateMotor();
        this.setOpaque(false);
    }

    /**
     * Home is notified before the read-only check, so a click on a read-only panel still reaches
     * pnlPop_Clicked but sends no command. Down sends LVL_OFF (0) as the FNC_MTRUPDOWN level,
     * while up sends LVL_ON (255).
     */
    private void btnDown_Clicked()  {
    	mHome.pnlPop_Clicked();
        if (mReadOnly) return;
        mHome.SetItem(mCen,NbtConstants.FNC_MTRUPDOWN,mLd,NbtConstants.LVL_OFF);

    }
    
    private void btnUp_Clicked()  {
    	mHome.pnlPop_Clicked();
        if (mReadOnly) return;
        mHome.SetItem(mCen,NbtConstants.FNC_MTRUPDOWN,mLd,NbtConstants.LVL_ON);

    }

    private void btnStartStop_Clicked()  {
    	mHome.pnlPop_Clicked();
        if (mReadOnly) return;
        // Start/stop sends the fixed level 3 rather than LVL_ON or LVL_OFF.
        mHome.SetItem(mCen,NbtConstants.FNC_MTRSTARTSTOP,mLd,3);

    }            
 

    /**
     * Start/stop mirrors mOn, and exactly one arrow is lit. If mUp is true, up is lit and down is
     * cleared; otherwise down is lit, so a motor that is not up always shows down.
     */
    public void UpdateMotor()
    {
        if (mMotor.mOn)
        {
        	btnStartStop.setOn(true);
        }
        else
        {
            btnStartStop.setOn(false);
        }
        if (mMotor.mUp)
        {
        	btnDown.setOn(false);
        	btnUp.setOn(true);
        }
        else
        {
        	btnUp.setOn(false);
        	btnDown.setOn(true);
        }
    }

    /**
     * All three arguments are ignored; the panel just redraws from the current mMotor fields.
     */
    public void SetFnc(int fnc,int nr, double val) {
         UpdateMotor();
     }
 
    /**
     * Returns a single key, for FNC_MTRSTARTSTOP at (mCen, mLd); no FNC_MTRUPDOWN key is listed.
     */
    public ArrayList<HashKey> getKeys() {
      ArrayList<HashKey> keys = new ArrayList<HashKey>();
      keys.add(new HashKey(mCen,NbtConstants.FNC_MTRSTARTSTOP,mLd));
      return keys;
    }

}
