/*
 * Shows one sensor as a popup panel: a strip with its name and value and, for sensors with
 * controls, a 4-by-4 grid of 45-pixel cells with target, preset, mode and power controls. The
 * constructor builds the widgets from the Sensor passed in. The Set* methods copy its mValue,
 * mTarget, mPreset, mLevel and mode string onto those widgets, and RefreshData and setVisible run
 * that same sequence again. Clicks do not change the shown state themselves, except that up and
 * down clear the preset highlights; each click sends a function code through Home.SetSensor.
 * getValueString turns raw readings into short text and hands analog and pulse types to their own
 * formatters.
 */
package lorsalor;

import Communication.Tds_Port;

import Tables.GuiTable;
import Tables.Sensor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SensPanel extends PopUpPanel {
	Home mHome;
	Sensor mSens;
	/**
	 * Sent with every SetSensor call and used in the key from getKeys.
	 */
	public int mLd;
	/**
	 * True while mSens.mLevel is non-zero, as last set by SetOnOff; starts true.
	 */
	boolean mOn=true;
	/**
	 * Preset code last passed to SetPreset.
	 */
	private int mPreset;

	JButton btnSettings;
	JButton btnSpeed;
	SensorButton btnOnOff;
	SensorButton btnDay;
	SensorButton btnStandby;
	SensorButton btnNight;
	SensorButton btnUp;
	SensorButton btnDown;
	TLabel lblSensTarget;
	TLabel lblMode;
	TLabel lblName;
	
	JPanel pnlProp;
	
	/**
	 * Uses icon index 5 and not read-only, builds no widgets and leaves mSens null.
	 */
	public SensPanel(){
		super(5,false);
	}
		
	public SensPanel(Home home,Sensor sens,int ld,boolean readOnly,int iconIndex){
		super(iconIndex,readOnly);
		// Null layout: every child is placed with setBounds on cells 45 pixels wide at x and y of
		// 0, 47, 94 and 141, which fills the 186-pixel square.
		setLayout(null);		
		
		addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent evt) {this_MouseClicked();}
		});

		mLd=ld;
		mHome=home;
		mSens=sens;
		// The compact layout is used only when both mFnc entries are zero and the type is neither
		// AIRZ nor DAIKIN; then only lblName exists, and the Set* methods check btnDay,
		// lblSensTarget or lblMode for null before touching the other widgets.
		if (((mSens.mFnc[0] == 0) && (mSens.mFnc[1] == 0)) && ((sens.mType!=NbtConstants.AIRZ) && (sens.mType!=NbtConstants.DAIKIN))) {
			this.setSize(186,45);
			
			ImageIcon icon=new ImageIcon(SensPanel.class.getResource("/Images/SensorDisplay.gif"));
			// Chinese text is drawn in Monospaced, everything else in Arial, both bold at 13
			// points.
			if (GuiTable.Chinese){
				  lblName=new TLabel(icon, mSens.mName+": "+getValueString(mSens.mValue),new java.awt.Font("Monospaced", 1, 13),29);
			}
			else{
				  lblName=new TLabel(icon, mSens.mName+": "+getValueString(mSens.mValue),new java.awt.Font("Arial", 1, 13),29);	
			}			
			lblName.setBounds(0,0,186,45);
			this.add(lblName);	
		}else{
			this.setSize(186,186);
			
			ImageIcon icon=new ImageIcon(SensPanel.class.getResource("/Images/SensorDisplay.gif"));
			if (GuiTable.Chinese){
				  lblName=new TLabel(icon, mSens.mName+": "+getValueString(mSens.mValue),new java.awt.Font("Monospaced", 1, 13),29);
			}
			else{
				  lblName=new TLabel(icon, mSens.mName+": "+getValueString(mSens.mValue),new java.awt.Font("Arial", 1, 13),29);	
			}
			lblName.setBounds(0,0,186,45);
			this.add(lblName);
	
			ImageIcon iconon=new ImageIcon(SensPanel.class.getResource("/Images/SensorArrowDownOn.gif"));
			ImageIcon iconoff=new ImageIcon(SensPanel.class.getResource("/Images/SensorArrowDownOff.gif"));
			ImageIcon onclick=new ImageIcon(SensPanel.class.getResource("/Images/ArrowDown-OnClick.gif"));
			// SensorButton takes the disabled icon first, so the arrow shows iconon only while
			// enabled; SetOnOff enables it when the sensor level is non-zero.
			btnDown=new SensorButton(iconoff,iconon);
			btnDown.setPressedIcon(onclick);
			btnDown.setBounds(0,47,45,45);
			
			btnDown.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					btnDown_MouseClicked();
				}
			});			
			this.add(btnDown);
			
			icon=new ImageIcon(SensPanel.class.getResource("/Images/SensorValueDisplay.gif"));
			// The target label spans two cells (92 pixels) between the arrows at 18 points, the
			// size SetTarget restores after showing frost protection at 11 points.
			lblSensTarget=new TLabel(icon, getValueString(mSens.mTarget),new java.awt.Font("Arial", 1, 18),28);
			lblSensTarget.setBounds(47,47,92,45);
			this.add(lblSensTarget);
			
			iconon=new ImageIcon(SensPanel.class.getResource("/Images/SensorArrowUpOn.gif"));
			iconoff=new ImageIcon(SensPanel.class.getResource("/Images/SensorArrowUpOff.gif"));
			onclick=new ImageIcon(SensPanel.class.getResource("/Images/ArrowUp-OnClick.gif"));
			btnUp=new SensorButton(iconoff,iconon);
			btnUp.setPressedIcon(onclick);
			btnUp.setBounds(141,47,45,45);
			
			btnUp.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					btnUp_MouseClicked();
				}
			});			
			this.add(btnUp);
	
			ImageIcon eon=new ImageIcon(SensPanel.class.getResource("/Images/SunOn-On.gif"));
			ImageIcon eoff=new ImageIcon(SensPanel.class.getResource("/Images/SunOn-Off.gif"));
			ImageIcon don=new ImageIcon(SensPanel.class.getResource("/Images/SunOff-On.gif"));
			ImageIcon doff=new ImageIcon(SensPanel.class.getResource("/Images/SunOff-Off.gif"));
			// The four-icon form lets the icon follow both the preset highlight (setOn from
			// SetPreset) and the enabled state (SetEnabled from SetOnOff).
			btnDay=new SensorButton(don,doff,eon,eoff);
			btnDay.setBounds(0,94,45,45);
			
			btnDay.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					btnDay_MouseClicked();
				}
			});			
			this.add(btnDay);

			// For types other than TEMP, AIRZ and DAIKIN the standby cell is a plain image with no
			// listener, so it never sends FNC_TEMPSTANDBY; the setOn and SetEnabled calls made on
			// it later keep the same single icon.
			if (mSens.mType!=NbtConstants.TEMP && mSens.mType!=NbtConstants.AIRZ && mSens.mType!=NbtConstants.DAIKIN){
				eon=new ImageIcon(SensPanel.class.getResource("/Images/SensorValueDisplay.gif"));
				btnStandby=new SensorButton(eon, eon);
			} else {
				eon=new ImageIcon(SensPanel.class.getResource("/Images/StandbyOn-on.gif"));
				eoff=new ImageIcon(SensPanel.class.getResource("/Images/StandbyOn-off.gif"));
				don=new ImageIcon(SensPanel.class.getResource("/Images/StandbyOff-on.gif"));
				doff=new ImageIcon(SensPanel.class.getResource("/Images/StandbyOff-off.gif"));
				btnStandby=new SensorButton(don,doff,eon,eoff);
				btnStandby.addActionListener(new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						btnStandby_MouseClicked();
					}
				});
			}

			btnStandby.setBounds(47,94,45,45);
			this.add(btnStandby);
	
			eon=new ImageIcon(SensPanel.class.getResource("/Images/NightOn-on.gif"));
			eoff=new ImageIcon(SensPanel.class.getResource("/Images/NightOn-off.gif"));
			don=new ImageIcon(SensPanel.class.getResource("/Images/NightOff-on.gif"));
			doff=new ImageIcon(SensPanel.class.getResource("/Images/NightOff-off.gif"));
			btnNight=new SensorButton(don,doff,eon,eoff);
			
			btnNight.setBounds(94,94,45,45);	
			btnNight.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					btnNight_MouseClicked();
				}
			});			
			this.add(btnNight);
					
			icon=new ImageIcon(SensPanel.class.getResource("/Images/SensorValueDisplay.gif"));
			// Settings and speed cells are plain JButtons that carry only an image.
			btnSettings=new JButton(icon);
			btnSettings.setBounds(141,94,45,45);
			btnSettings.setBorder(null);
			this.add(btnSettings);	
	
			eon=new ImageIcon(SensPanel.class.getResource("/Images/ModeDisplay.gif"));
			btnSpeed=new JButton(eon);
			btnSpeed.setBounds(0,141,45,45);	
			btnSpeed.setBorder(null);
			this.add(btnSpeed);
			
			icon=new ImageIcon(SensPanel.class.getResource("/Images/ModeDisplay.gif"));
			lblMode=new TLabel(icon, mSens.getModeString(),new java.awt.Font("Arial", 1, 13),25);
			lblMode.setBounds(47,141,92,45);
			// The mode label takes clicks through a mouse listener; releasing on it sends
			// FNC_TEMPMODE.
			lblMode.addMouseListener(new MouseAdapter(){
				public void mouseReleased(MouseEvent evt) {lblMode_MouseClicked();}
			});
			this.add(lblMode);
	
			iconon=new ImageIcon(SensPanel.class.getResource("/Images/OnOffGY-on.gif"));
			iconoff=new ImageIcon(SensPanel.class.getResource("/Images/OnOffGY-off.gif"));
			// The same icons serve enabled and disabled, so only the on state from SetOnOff
			// changes its look.
			btnOnOff=new SensorButton(iconon,iconoff,iconon,iconoff);
			btnOnOff.setBounds(141,141,45,45);
			this.add(btnOnOff);	
			
			btnOnOff.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt) {btnOnOff_MouseClicked();}
			});
		}
		// Sets the starting state: SetPreset highlights the current preset, and SetOnOff enables
		// the controls and fills in the mode; both return early in the compact layout.
		SetPreset(mSens.mPreset);	
		SetOnOff(mSens.mLevel);
		setOpaque(false);
	}

	private void this_MouseClicked(){
	}
	
	private void btnDay_MouseClicked(){
		// pnlPop_Clicked runs before the read-only check, so Home is told of the click even on a
		// read-only panel.
		mHome.pnlPop_Clicked();
		if (mReadOnly){
			return;
		}

		// The same value that SetPreset treats as the day preset.
		mHome.SetSensor(mSens.mCen,mLd,(byte)NbtConstants.FNC_TEMPDAG);
	}
	
	private void btnNight_MouseClicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly){
			return;
		}

		// The same value that SetPreset treats as the night preset.
		mHome.SetSensor(mSens.mCen,mLd,(byte)NbtConstants.FNC_TEMPNACHT);
	}
	
	private void btnStandby_MouseClicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly){
			return;
		}

		// The same value that SetPreset treats as the standby preset.
		mHome.SetSensor(mSens.mCen,mLd,(byte)NbtConstants.FNC_TEMPSTANDBY);
	}
	
	private void btnUp_MouseClicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly){
			return;
		}

		// Up and down clear all three preset highlights at once, without waiting for new data; the
		// preset buttons change their highlight only when SetPreset runs again.
		mHome.SetSensor(mSens.mCen,mLd,(byte)NbtConstants.FNC_TEMPUP);
		btnDay.setOn(false);
		btnNight.setOn(false);
		btnStandby.setOn(false);
	}
	
	private void btnDown_MouseClicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly){
			return;
		}

		mHome.SetSensor(mSens.mCen,mLd,(byte)NbtConstants.FNC_TEMPDOWN);
		btnDay.setOn(false);
		btnNight.setOn(false);
		btnStandby.setOn(false);
	}
	
	private void btnOnOff_MouseClicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly){
			return;
		}

		// The same code is sent for on and off; the shown state follows only when SetOnOff reads
		// mLevel again.
		mHome.SetSensor(mSens.mCen,mLd,(byte)NbtConstants.FNC_TEMPONOFF);
	}
	
	private void lblMode_MouseClicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly){
			return;
		}
		
		mHome.SetSensor(mSens.mCen,mLd,(byte)NbtConstants.FNC_TEMPMODE);
	}
	
	/**
	 * The raw value is first cast to int: anything at or above MAX_SENS is a status code and
	 * becomes a short word with no unit; otherwise the text depends on mSens.mType.
	 */
	private String getValueString(double val){
		String unit="\u00b0C";

		String valstr=""+val;
		int lvl= (int)val;
		if (lvl>=NbtConstants.MAX_SENS){ //System/error value
			switch (lvl){
				case NbtConstants.ERROR_NOLOOP:	valstr = "Loop?";	break;
				case NbtConstants.ERROR_NOMESS:	valstr = "Wait.";	break;
				case NbtConstants.ERROR_NOPOWER:	valstr = "Power?";	break;
				case NbtConstants.ERROR_NOSENS:	valstr = "Sens?";	break;
				case NbtConstants.ERROR_NODATA:	valstr = "Data?";	break;
				default:	valstr = "Error";	break;
			}
			return valstr;
		}
		// TEMP, AIRZ and DAIKIN keep the double's own text, so 21.5 shows as 21.5 °C and 21 as
		// 21.0 °C; VOCHT drops the fraction, so 55.8 shows as 55 %.
		switch (mSens.mType){
			case NbtConstants.TEMP:
			case NbtConstants.AIRZ:
			case NbtConstants.DAIKIN:		break;
			case NbtConstants.VOCHT:			unit = "%";
							valstr = ""+(int)val;
							break;
			case NbtConstants.ANALOG:
			// Analog, wind, pulse and power return their formatter's text directly, with the unit
			// already placed by that formatter, so the space and unit added at the end are
			// skipped.
			case NbtConstants.WIND:		return getAnalogLvlString((short)val);
			case NbtConstants.SENS_PULSE:
			case NbtConstants.SENS_POWER:			return getPulseLvlString((short)val);
			default:		unit="Lux";
							// Every other type is converted to lux first; above 10000 the unit
							// becomes L.
							val=Tds_Port.ConvertSensValToLux((int)val);
							if (val>10000){unit = "L";}
							try
							{
								// Precision falls as the value rises: 123.6 rounds to 124, 3.456
								// to 3.5 (half-up, one decimal) and 0.456 to 0.46.
								if (val>20) {
									int waarden = Math.round((float) val);
									valstr = "" + waarden;
								}else if (val >= 1.0) {
									BigDecimal bd = new BigDecimal(val);
									bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP); // om op 1 decimaal af te ronden
									val = bd.doubleValue();
									valstr = "" + val;
								} else if (val == 0) {
									val = 0.0;
								} else { // val is kleiner dan 1 maar niet 0
									BigDecimal bd = new BigDecimal(val);
									bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP); // om op 2 decimalen af te ronden
									val = bd.doubleValue();
									valstr = "" + val;
								}
							}
							catch (NumberFormatException  e)
							{
								Home.Log (  "NumberformatEx in SensvalToLux ");
							}
	}
	return valstr+" "+unit;
	}	
	//analoge waarden omrekenen naar weergavetekst
		public String getAnalogLvlString(short value)
		{
			// Holds this panel's lock for the whole formatting; getPulseLvlString takes no lock.
			synchronized(this)
			{
					if (value >= NbtConstants.MAX_SENS) 	//System/error value
					{  
						String tekst;
						switch (value) 
						{
							case NbtConstants.ERROR_NODATA:
								tekst = "Data?";
								break;  //nominal (Overflow)
							case NbtConstants.ERROR_NOMESS:
								tekst = "Wait.";
								break; //wait
							case NbtConstants.ERROR_NOSENS:
								tekst = "Sens?";
								break; //sensordata
							case NbtConstants.ERROR_NOLOOP:
								tekst = "Loop?";
								break; //loopback
							case NbtConstants.ERROR_NOPOWER:
								tekst = "Power?";
								break; //power
							case NbtConstants.ERROR_VERSION:
								tekst = "Version?";
								break; //version
							default:
								tekst = "Error";
								break;
						}
						return tekst;
					}
					 if ( value > NbtConstants.MAX_SENSANA)
					 {
						 return "error ";
					 }
					
					String lvl = "";
					int intval;
					// The result is an integer that carries mDecimals extra digits, so 1234 with
					// two decimals means 12.34.
					intval = getAnalogIntDspVal(value);
					// The sign is split off so the digit arithmetic below works on a non-negative
					// number: -57 with one decimal becomes -5.7.
					String sign = (intval < 0) ? "-" : "";
					intval = Math.abs(intval);
					int comma = 0;
					// Two decimals, 1234: the tens digit (1234/10)%10 = 3 gives 12.3, then the
					// units digit 4 gives 12.34.
					if (mSens.mDecimals == 2) {
						comma = ((intval)/10)%10;
						lvl = ((intval)/100) + "." + comma;
						comma = (intval)%10;
						lvl = lvl + comma;
					} else if (mSens.mDecimals == 1) {
						comma = ((intval)%10);
						lvl = ((intval)/10) + "." + comma;
					} else {
						lvl = "" + intval;
					}
					lvl = sign + lvl + mSens.mUnit;		
					
					// Text longer than 6 characters, sign and unit included, becomes the
					// 6-character OVERFL; 123.45 with unit V is 7 characters.
					if (lvl.length() > 6) {
						lvl = "OVERFL";
					}
					if (lvl.length()>6){
						lvl.substring(0,5);
					}					
					// Left-padding to 6 characters turns 5.7V into two spaces followed by 5.7V.
					while (lvl.length() < 6) {
						lvl = " " + lvl;
					}
					return lvl;
				
			}
		} 
		
		/**
		 * Maps the raw reading linearly onto mMin..mMax according to mSignal, then rounds it to an
		 * integer scaled by 10 to the power mDecimals.
		 */
		public int getAnalogIntDspVal(short value) {
			
			// Any other mSignal leaves waarde at 0, so the result is 0.
			float waarde = 0;
			// 0-10 V and 0-5 V both use MAX_SENSANA as full scale.
			if (( mSens.mSignal == NbtConstants.SIGNAL_0_10V ) || ( mSens.mSignal == NbtConstants.SIGNAL_0_5V )) {
				waarde = (((float) (mSens.mMax - mSens.mMin) / NbtConstants.MAX_SENSANA) *  (value)) + mSens.mMin;
			} else if (( mSens.mSignal == NbtConstants.SIGNAL_0_20mA )) {
				// 0-20 mA uses 880 as full scale: with mMin 0 and mMax 100, raw 440 gives 50.
				waarde = (((float) (mSens.mMax - mSens.mMin) / 880) *  (value)) + mSens.mMin;
			} else if (( mSens.mSignal == NbtConstants.SIGNAL_4_20mA )) {
				// 4-20 mA subtracts 176 first and spans 704: with mMin 0 and mMax 100, raw 176
				// gives 0 and raw 880 gives 100.
				waarde = (((float)(mSens.mMax - mSens.mMin) / 704) * (value-176)) + mSens.mMin;
			}
			int intval;
			// The sign is kept with any number of decimals; getAnalogLvlString puts it before the
			// digits.
			if (mSens.mDecimals == 2) {
				// With two decimals, 12.34 gives 1234.
				double tempval = Math.round(waarde * 100);
				intval = (int) tempval;
			} else if (mSens.mDecimals == 1) {
				double tempval = Math.round(waarde * 10);
				intval = (int) tempval;
			} else {
				intval = Math.round(waarde);
			}
			return intval;
		}


		/**
		 * Uses the same status words and decimal layout as the analog formatter, but handles no
		 * sign and has no MAX_SENSANA limit; the unit is mRTUnit when mShowRealTime is set,
		 * otherwise mUnit.
		 */
		public String getPulseLvlString(short value)
		{
				if (value >= NbtConstants.MAX_SENS) 	//System/error value
				{  
					String tekst;
					switch (value) 
					{
						case NbtConstants.ERROR_NODATA:
							tekst = "Data?";
							break;  //nominal (Overflow)
						case NbtConstants.ERROR_NOMESS:
							tekst = "Wait.";
							break; //wait
						case NbtConstants.ERROR_NOSENS:
							tekst = "Sens?";
							break; //sensordata
						case NbtConstants.ERROR_NOLOOP:
							tekst = "Loop?";
							break; //loopback
						case NbtConstants.ERROR_NOPOWER:
							tekst = "Power?";
							break; //power
						case NbtConstants.ERROR_VERSION:
							tekst = "Version?";
							break; //version
						default:
							tekst = "Error";
							break;
					}
					return tekst;
				}
								
				String lvl = "";
				int intval;
				intval = getPulseIntDspVal(value);
				int comma = 0;
				if (mSens.mDecimals == 2) {
					comma = ((intval)/10)%10;
					lvl = ((intval)/100) + "." + comma;
					comma = (intval)%10;
					lvl = lvl + comma;
				} else if (mSens.mDecimals == 1) {
					comma = ((intval)%10);
					lvl = ((intval)/10) + "." + comma;
				} else {
					lvl = "" + intval;
				}
				
				if (mSens.mShowRealTime) {
					lvl = lvl+ mSens.mRTUnit;
				} else {
					lvl = lvl+ mSens.mUnit;	
				}
				
				// If number and unit exceed 6 characters the unit is dropped; if the bare number
				// is still too long it shows HIGH, padded to two spaces then HIGH.
				if (lvl.length() > 6){
					if (mSens.mShowRealTime) {
						lvl = lvl.replace(mSens.mRTUnit,"");	
					} else {
						lvl = lvl.replace(mSens.mUnit,"");						
					}
					if (lvl.length() > 6){
						lvl="HIGH";
					}
				}					
				while (lvl.length() < 6) {
					lvl = " " + lvl;
				}
				return(lvl);
		} 
		
		/**
		 * Divides the pulse count by getPulseCountPerTotalUnit: 250 pulses at 100 per unit gives
		 * 2.5, which with two decimals becomes 250 and shows as 2.50.
		 */
		public int getPulseIntDspVal(short value) {
			double waarde = 0;
			
			if (mSens.mShowRealTime) {				
				//vermenigvuldig met (re_time_unit_duration)*base : (units/3600 of units/60 of rtUnits/s)
                //en deel door pulses per total unit				
				waarde = value * ((double) mSens.getRTUnitsPerTotalUnit() * mSens.getSecondsPerTimeBase()) / (3600.0 * mSens.getPulseCountPerTotalUnit());
			} else {
				waarde = (double)value / mSens.getPulseCountPerTotalUnit();
			}
			int intval;
			if (mSens.mDecimals == 2) {
				double tempval = Math.round(waarde * 100);
				intval = (int) Math.abs(tempval);
			} else if (mSens.mDecimals == 1) {
				double tempval = Math.round(waarde * 10);
				intval = (int) Math.abs(tempval);
			} else {
				intval = (int) Math.round(waarde);
			}
			return intval;
		}

		
	private void SetValue(){
		SetValue(mSens.mValue);		
	}
	
	private void SetValue(double val){
		// Serves both layouts, since lblName is always built.
		lblName.setText(mSens.mName+": "+getValueString(val));
	}
	
	private void SetTarget(){
		SetTarget(mSens.mTarget);		
	}
	
	/**
	 * TEMP, AIRZ and DAIKIN always show the target; when mLevel is non-zero and mProtection is set
	 * the label uses 11 points and the frost protection image, otherwise 18 points and the normal
	 * image.
	 */
	private void SetTarget(double tar){
		if (lblSensTarget==null){
			return;
		}
		
		if (mSens.mType==NbtConstants.TEMP || mSens.mType==NbtConstants.AIRZ || mSens.mType==NbtConstants.DAIKIN) { //for these types, don't check mOn
			lblSensTarget.setText(getValueString(tar));
			if (mSens.mLevel!=0 && mSens.mProtection){
				lblSensTarget.setFont(lblSensTarget.getFont().deriveFont((float)11));
				ImageIcon icon=new ImageIcon(SensPanel.class.getResource("/Images/FrostProtection.gif"));
				lblSensTarget.SetImage(icon);
			}
			else{
				lblSensTarget.setFont(lblSensTarget.getFont().deriveFont((float)18));
				ImageIcon icon=new ImageIcon(SensPanel.class.getResource("/Images/SensorValueDisplay.gif"));
				lblSensTarget.SetImage(icon);
			}
		}
		else{
			// Other types read mOn, which only SetOnOff sets, so inside RefreshData this still
			// sees the previous power state; SetOnOff runs next and rewrites the label from the
			// new one.
			if (mOn)
				lblSensTarget.setText(getValueString(tar));
			else
				lblSensTarget.setText("OFF");
		}
	}
	
	private void SetPreset(){
		SetPreset(mSens.mPreset);
	}
	
	private void SetPreset(int pres){
		// Stored before the null check, so the compact layout records the preset as well.
		mPreset=pres;
		if (btnDay==null){
			return;
		}
		
		// A known preset code highlights exactly one of the three buttons; any other code
		// highlights none.
		if (pres==NbtConstants.FNC_TEMPDAG){
			btnDay.setOn(true);
			btnStandby.setOn(false);
			btnNight.setOn(false);
		}
		else if (pres==NbtConstants.FNC_TEMPNACHT){
			btnDay.setOn(false);
			btnStandby.setOn(false);
			btnNight.setOn(true);
		}
		else if (pres==NbtConstants.FNC_TEMPSTANDBY){
			btnDay.setOn(false);
			btnStandby.setOn(true);
			btnNight.setOn(false);
		}
		else{
			btnDay.setOn(false);
			btnStandby.setOn(false);
			btnNight.setOn(false);
		}
	}

	private void SetOnOff(){
		SetOnOff(mSens.mLevel);
	}
	
	private void SetOnOff(int val){
		boolean e=true;
		
		// Any non-zero level counts as on.
		if (val==0)
			e=false;
		mOn=e;
		
		// btnDay is null only in the compact layout, where there is nothing more to update.
		if (btnDay==null){
			return;
		}
		
		btnOnOff.setOn(e);
		btnUp.SetEnabled(e);
		btnDown.SetEnabled(e);
		lblSensTarget.SetEnabled(e);

        // Thermostat types grey out their presets when off; other types keep the presets enabled
        // and show OFF in the target instead.
        if (mSens.mType == NbtConstants.TEMP || mSens.mType == NbtConstants.AIRZ || mSens.mType == NbtConstants.DAIKIN) {
			btnDay.SetEnabled(e);
			btnNight.SetEnabled(e);
			btnStandby.SetEnabled(e);
		} else {
			if (!mOn){
				lblSensTarget.setText("OFF");
			}else{
				SetTarget(mSens.mTarget);
			}
			btnDay.SetEnabled(true);
			btnNight.SetEnabled(true);
			btnStandby.SetEnabled(true);			
		}
        // A thermostat type that is off shows OFF as its mode; otherwise SetMode runs, which
        // leaves the label alone while mOn is false, so other types keep their last mode text.
        if ((!e) && (mSens.mType == NbtConstants.AIRZ || mSens.mType == NbtConstants.TEMP || mSens.mType == NbtConstants.DAIKIN )) {
			lblMode.setText("OFF");
		} else
		{
			SetMode();
		}
		this.invalidate();
	}

		private void SetMode(){
			if (lblMode==null){
				return;
			}

			if (mOn){
				lblMode.setText(mSens.getModeString());
			}	
		}	
	
	@Override
	public void RefreshData() {
		SetValue();
		SetTarget();
		SetPreset();
		SetOnOff();
		SetMode();
	}
	
	@Override
	public ArrayList<HashKey> getKeys(){
		ArrayList<HashKey> keys= new ArrayList<HashKey>();
		keys.add(new HashKey(mSens.mCen,NbtConstants.FNC_SENSOR,mLd));
		return keys;
	}

	/**
	 * Refreshes every widget from mSens before the panel is shown, in the same order as
	 * RefreshData; hiding does no refresh.
	 */
	public void setVisible(boolean vis){
		if (vis){
			SetValue(mSens.mValue);	
			SetTarget(mSens.mTarget);	
			SetPreset(mSens.mPreset);
			SetOnOff(mSens.mLevel);	
			SetMode();
		}
		super.setVisible(vis);
	}
}
