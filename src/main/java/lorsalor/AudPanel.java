/*
 * Pop-up control panel for one audio zone, addressed by mCen and mLd. The constructor lays out
 * eight source buttons, volume up and down, previous, next and on/off. Each click first calls
 * mHome.pnlPop_Clicked and then, unless mReadOnly is set, sends an audio function code through
 * mHome.SetAudio. Clicks never light buttons directly: UpdateAudZone redraws them from
 * mAudio.mSource, and it runs at construction, on every SetFnc and each time the panel is shown.
 * getKeys returns a single key built from mCen and mLd.
 */
package lorsalor;

import Tables.Audio;
import Tables.GuiTable;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

//*************************************************************************
//AUDIO POP-UP PANEL
//*************************************************************************

public class AudPanel extends PopUpPanel {

	Home mHome;
	Audio mAudio;
	/**
	 * The constructor receives ld before cen, but SetAudio and HashKey always get mCen first and
	 * mLd second.
	 */
	int mLd;
	int mCen;


	//AUDIO COMPONENTS
	TLabel lblName;


	JPanel pnlSource;

	JButton btnUp;
	JButton btnDown;
	JButton btnNext;
	JButton btnPrev;

	/**
	 * Typed as TTOnOffButton so that either a PageButton (text labels) or a SensorButton (fixed
	 * images) can fill them, depending on mAudSourceNames.
	 */
	TTOnOffButton btnFM;
	TTOnOffButton btnCD;
	TTOnOffButton btnVIDEO;
	TTOnOffButton btnTAPE;
	TTOnOffButton btnAUX;
	TTOnOffButton btnSRC6;
	TTOnOffButton btnSRC7;
	TTOnOffButton btnSRC8;

	SensorButton btnOff;


	/**
	 * Creates no components and leaves mHome and mAudio null; only the six-argument constructor
	 * builds the buttons.
	 */
	public AudPanel()
	{
		super(6,false);
	}


	public AudPanel(Home home,Audio aud,int ld,int cen,boolean ro,int ic)
	{
		super(ic,ro);
		mHome = home;
		mAudio = aud;
		mLd = ld;
		mCen = cen;


    	// Absolute layout on 45-pixel cells with 2-pixel gaps. Columns start at 0, 47, 94, 141 and
    	// 188 (47 = 45 + 2), and rows at 0, 47, 94 and 141; the name strip fills the whole
    	// 233-pixel top row.
    	this.setSize(233, 186);
    	this.setLayout(null);
    	
    	//ADD NAME
    	ImageIcon icon = new ImageIcon(AudPanel.class.getResource("/Images/SensorDisplay.gif"));
    	// The Chinese flag swaps Arial for Monospaced; the source label font below makes the same
    	// choice.
    	if (GuiTable.Chinese)
    		lblName = new TLabel(icon,mAudio.mName,new Font("Monospaced",Font.BOLD,13),29);
    	else
    		lblName = new TLabel(icon,mAudio.mName,new Font("Arial",Font.BOLD,13),29);
		lblName.setBounds(0,0,233,45);
        this.add(lblName);

        ImageIcon iconoff=null;
        
    	// Named sources: eight blank icons carry the text of mSources[0] to [7], so mSources needs
    	// at least eight non-null entries here. Indexes 0 to 7 map to FM, CD, TAPE, VIDEO, AUX,
    	// SRC6, SRC7 and SRC8, laid out left to right in two rows of four.
    	if (mAudio.mAudSourceNames)
    	{
        	//MAKE FONT
    		Font font =null;
    		if (GuiTable.Chinese)
    			font = new Font("Monospaced",Font.PLAIN,13);
    		else
    			font = new Font("Arial",Font.PLAIN,13);
    		
        	//MAKE ICONS
			icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioEMPTY-on.gif"));
			iconoff = new ImageIcon(AudPanel.class.getResource("/Images/AudioEMPTY-off.gif"));
			
			//SOURCES
			btnFM = new PageButton(icon,iconoff,false,mAudio.mSources[0],20,font,true);
			btnFM.setBounds(0,47,45,45);
			// A source with an empty name still gets a button but no listener, so clicking it
			// neither sends a code nor calls pnlPop_Clicked.
			if (!mAudio.mSources[0].equals(""))
				btnFM.addActionListener(new ActionListener(){
	 	          public void actionPerformed(ActionEvent evt) {btnFM_Clicked();}});
			this.add(btnFM);
			
			btnCD = new PageButton(icon,iconoff,false,mAudio.mSources[1],20,font,true);
			btnCD.setBounds(47,47,45,45);
			if (!mAudio.mSources[1].equals(""))
				btnCD.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnCD_Clicked();}});
			this.add(btnCD);
			
			btnTAPE = new PageButton(icon,iconoff,false,mAudio.mSources[2],20,font,true);
			btnTAPE.setBounds(94,47,45,45);
			if (!mAudio.mSources[2].equals(""))
				btnTAPE.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnTAPE_Clicked();}});
			this.add(btnTAPE);
			
			btnVIDEO = new PageButton(icon,iconoff,false,mAudio.mSources[3],20,font,true);
			btnVIDEO.setBounds(141,47,45,45);
			if (!mAudio.mSources[3].equals(""))
				btnVIDEO.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnVIDEO_Clicked();}});
			this.add(btnVIDEO);
			
			btnAUX = new PageButton(icon,iconoff,false,mAudio.mSources[4],20,font,true);
			btnAUX.setBounds(0,94,45,45);
			if (!mAudio.mSources[4].equals(""))
				btnAUX.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnAUX_Clicked();}});
			this.add(btnAUX);
			
			btnSRC6 = new PageButton(icon,iconoff,false,mAudio.mSources[5],20,font,true);
			btnSRC6.setBounds(47,94,45,45);
			if (!mAudio.mSources[5].equals(""))
				btnSRC6.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnSRC6_Clicked();}});
			this.add(btnSRC6);
			
			btnSRC7 = new PageButton(icon,iconoff,false,mAudio.mSources[6],20,font,true);
			btnSRC7.setBounds(94,94,45,45);
			if (!mAudio.mSources[6].equals(""))
				btnSRC7.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnSRC7_Clicked();}});
			this.add(btnSRC7);
			
			btnSRC8 = new PageButton(icon,iconoff,false,mAudio.mSources[7],20,font,true);
			btnSRC8.setBounds(141,94,45,45);
			if (!mAudio.mSources[7].equals(""))
				btnSRC8.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnSRC8_Clicked();}});
			this.add(btnSRC8);


    	}
    	else
    	{
		
    		//FM BUTTON		
		    icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioFM-on.gif"));
			iconoff = new ImageIcon(AudPanel.class.getResource("/Images/AudioFM-off.gif"));
			// Without source names, each button shows a fixed picture for its source, and all
			// eight get a listener.
			btnFM = new SensorButton(icon,iconoff,icon,iconoff);
			btnFM.setBounds(0,47,45,45);
			btnFM.addActionListener(new ActionListener(){
	 	          public void actionPerformed(ActionEvent evt) {btnFM_Clicked();}});
			this.add(btnFM);
	        
			//CD BUTTON
			icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioCD-on.gif"));
			iconoff = new ImageIcon(AudPanel.class.getResource("/Images/AudioCD-off.gif"));
			btnCD = new SensorButton(icon,iconoff,icon,iconoff);
			btnCD.setBounds(47,47,45,45);
			btnCD.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnCD_Clicked();}});
			this.add(btnCD);
	
			//TAPE BUTTON
			icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioTAPE-on.gif"));
			iconoff = new ImageIcon(AudPanel.class.getResource("/Images/AudioTAPE-off.gif"));
			btnTAPE = new SensorButton(icon,iconoff,icon,iconoff);
			btnTAPE.setBounds(94,47,45,45);
			btnTAPE.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnTAPE_Clicked();}});
			this.add(btnTAPE);
	
			//VIDEO BUTTON
			icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioVIDEO-on.gif"));
			iconoff = new ImageIcon(AudPanel.class.getResource("/Images/AudioVIDEO-off.gif"));
			btnVIDEO = new SensorButton(icon,iconoff,icon,iconoff);
			btnVIDEO.setBounds(141,47,45,45);
			btnVIDEO.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnVIDEO_Clicked();}});
			this.add(btnVIDEO);
	
			//AUX BUTTON
			icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioAUX-on.gif"));
			iconoff = new ImageIcon(AudPanel.class.getResource("/Images/AudioAUX-off.gif"));
			btnAUX = new SensorButton(icon,iconoff,icon,iconoff);
			btnAUX.setBounds(0,94,45,45);
			btnAUX.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnAUX_Clicked();}});
			this.add(btnAUX);
	
			//SOURCE 6 BUTTON
			icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioS6-on.gif"));
			iconoff = new ImageIcon(AudPanel.class.getResource("/Images/AudioS6-off.gif"));
			btnSRC6 = new SensorButton(icon,iconoff,icon,iconoff);
			btnSRC6.setBounds(47,94,45,45);
			btnSRC6.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnSRC6_Clicked();}});
			this.add(btnSRC6);
	
			//SOURCE 7 BUTTON
			icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioS7-on.gif"));
			iconoff = new ImageIcon(AudPanel.class.getResource("/Images/AudioS7-off.gif"));
			btnSRC7 = new SensorButton(icon,iconoff,icon,iconoff);
			btnSRC7.setBounds(94,94,45,45);
			btnSRC7.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnSRC7_Clicked();}});
			this.add(btnSRC7);
	
			//SOURCE 8 BUTTON
			icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioS8-on.gif"));
			iconoff = new ImageIcon(AudPanel.class.getResource("/Images/AudioS8-off.gif"));
			btnSRC8 = new SensorButton(icon,iconoff,icon,iconoff);
			btnSRC8.setBounds(141,94,45,45);
			btnSRC8.addActionListener(new ActionListener(){
		 	          public void actionPerformed(ActionEvent evt) {btnSRC8_Clicked();}});
			this.add(btnSRC8);
		
			
    	}
    	
        //VOL UP
        icon = new ImageIcon(AudPanel.class.getResource("/Images/SensorArrowUpOn.gif"));
        ImageIcon onclick = new ImageIcon(AudPanel.class.getResource("/Images/ArrowUp-OnClick.gif"));
        // Plain JButtons with only a pressed image: they hold no on/off state, so UpdateAudZone
        // leaves them alone.
        btnUp = new JButton(icon); btnUp.setPressedIcon(onclick); btnUp.setBorder(null);
        btnUp.setBounds(188,47,45,45);
        btnUp.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {btnUp_Clicked();}});
        this.add(btnUp);
        
        //VOL DOWN
        icon = new ImageIcon(AudPanel.class.getResource("/Images/SensorArrowDownOn.gif"));
        onclick = new ImageIcon(AudPanel.class.getResource("/Images/ArrowDown-OnClick.gif"));
        btnDown = new JButton(icon); btnDown.setPressedIcon(onclick); btnDown.setBorder(null);
        btnDown.setBounds(188,94,45,45);
        btnDown.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {btnDown_Clicked();}});
        this.add(btnDown);
        
        //PREV
        icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioPrevious.gif"));
        onclick = new ImageIcon(AudPanel.class.getResource("/Images/AudioPrevious-OnClick.gif"));
        btnPrev = new JButton(icon); btnPrev.setPressedIcon(onclick); btnPrev.setBorder(null);
        // Previous and Next each span two cells: 92 = 45 + 2 + 45.
        btnPrev.setBounds(0,141,92,45);
        btnPrev.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {btnPrev_Clicked();}});
        this.add(btnPrev);
        
        //NEXT
        icon = new ImageIcon(AudPanel.class.getResource("/Images/AudioNext.gif"));
        onclick = new ImageIcon(AudPanel.class.getResource("/Images/AudioNext-OnClick.gif"));
        btnNext = new JButton(icon); btnNext.setPressedIcon(onclick); btnNext.setBorder(null);
        btnNext.setBounds(94,141,92,45);
        btnNext.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent evt) {btnNext_Clicked();}});
        this.add(btnNext);
        
		//OFF BUTTON
		icon = new ImageIcon(AudPanel.class.getResource("/Images/OnOffGY-on.gif"));
		iconoff = new ImageIcon(SensPanel.class.getResource("/Images/OnOffGY-off.gif"));
		btnOff = new SensorButton(icon,iconoff,icon,iconoff);
		btnOff.setBounds(188,141,45,45);
		btnOff.addActionListener(new ActionListener(){
	 	          public void actionPerformed(ActionEvent evt) {btnOff_Clicked();}});
		this.add(btnOff);
        
		// Runs only after every button exists, because UpdateAudZone dereferences all nine on/off
		// buttons; the non-opaque panel lets the parent show around the images.
		UpdateAudZone();
		this.setOpaque(false);
	}	
	
	/**
	 * Redraws from mAudio.mSource alone. All source buttons are cleared first, so at most one
	 * stays lit. btnOff is lit for FNC_AUDIOON and for any of the eight source codes.
	 */
	public void UpdateAudZone()
	{
		// Example: a change from FNC_AUDIOCD to FNC_AUDIOFM clears btnCD here, and then the FM
		// case lights btnFM and btnOff. btnOff needs no clearing here because every case, default
		// included, sets it.
		btnFM.setOn(false);
		btnCD.setOn(false);
		btnTAPE.setOn(false);
		btnVIDEO.setOn(false);
		btnAUX.setOn(false);
		btnSRC6.setOn(false);
		btnSRC7.setOn(false);
		btnSRC8.setOn(false);
		switch(mAudio.mSource)
		{
		case NbtConstants.FNC_AUDIOON:
			btnOff.setOn(true);
			break;
		case NbtConstants.FNC_AUDIOFM:  //FM
			btnOff.setOn(true);
			btnFM.setOn(true);
			break;
		case NbtConstants.FNC_AUDIOCD:  //CD
			btnOff.setOn(true);
			btnCD.setOn(true);
			break;
		case NbtConstants.FNC_AUDIOTAPE:  //TAPE
			btnOff.setOn(true);
			btnTAPE.setOn(true);
			break;
		case NbtConstants.FNC_AUDIOVIDEO:  //VIDEO
			btnOff.setOn(true);
			btnVIDEO.setOn(true);
			break;
		case NbtConstants.FNC_AUDIOAUX:  //AUX
			btnOff.setOn(true);
			btnAUX.setOn(true);
			break;
		case NbtConstants.FNC_AUDIOSRC6:  //SOURCE 6
			btnOff.setOn(true);
			btnSRC6.setOn(true);
			break;
		case NbtConstants.FNC_AUDIOSRC7:  //SOURCE 7
			btnOff.setOn(true);
			btnSRC7.setOn(true);
			break;
		case NbtConstants.FNC_AUDIOSRC8:  //SOURCE 8
			btnOff.setOn(true);
			btnSRC8.setOn(true);
			break;
		// Every other value, FNC_AUDIOOFF included, leaves the off button dark.
		default:
			btnOff.setOn(false);
			break;
		}
	}
	
	//OFF
	private void btnOff_Clicked(){
		// The pop-up is notified before the read-only check, so even a read-only panel reports the
		// click.
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		// Only the exact value FNC_AUDIOOFF counts as off. Any other source value, unknown ones included,
		// sends FNC_AUDIOOFF.
		if (mAudio.mSource==NbtConstants.FNC_AUDIOOFF)
			//ON
			mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOON);
		else
			//OFF
	    	mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOOFF);
	}



	//FM
	private void btnFM_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
    	// Each source button sends its own fixed code; the display changes only after
    	// mAudio.mSource is updated and UpdateAudZone runs again.
    	mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOFM);
	}

	//CD
	private void btnCD_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOCD);
	}

	//TAPE
	private void btnTAPE_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOTAPE);
	}
	
	//VIDEO
	private void btnVIDEO_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOVIDEO);
	}
	
	//AUX
	private void btnAUX_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOAUX);
	}

	//SOURCE 6
	private void btnSRC6_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOSRC6);
	}

	//SOURCE 7
	private void btnSRC7_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOSRC7);
	}

	//SOURCE 8
	private void btnSRC8_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOSRC8);
	}
	
	//PREV
	private void btnPrev_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		// Maps the current source to its L-prefixed code; for example, FNC_AUDIOCD sends
		// FNC_AUDIOLCD. FNC_AUDIOON, FNC_AUDIOOFF and any other value match no case, so nothing is
		// sent.
		switch(mAudio.mSource)
		{
		case NbtConstants.FNC_AUDIOFM:  //FM
			mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOLFM);
			break;
		case NbtConstants.FNC_AUDIOCD:  //CD
			mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOLCD);
			break;
		case NbtConstants.FNC_AUDIOTAPE:  //TAPE
			mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOLTAPE);
			break;
		case NbtConstants.FNC_AUDIOVIDEO:  //VIDEO
			mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOLVIDEO);
			break;
		case NbtConstants.FNC_AUDIOAUX:  //AUX
			mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOLAUX);
			break;
		case NbtConstants.FNC_AUDIOSRC6:  //SOURCE 6
			mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOLSRC6);
			break;
		case NbtConstants.FNC_AUDIOSRC7:  //SOURCE 7
			mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOLSRC7);
			break;
		case NbtConstants.FNC_AUDIOSRC8:  //SOURCE 8
			mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOLSRC8);
			break;
		default:
			break;
		}
	}
		
	//NEXT
	private void btnNext_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		// Sends the current mSource back unchanged: with FM active this is FNC_AUDIOFM, and with
		// the zone off it is FNC_AUDIOOFF.
		mHome.SetAudio(mCen, mLd,mAudio.mSource);
	}
	
	//VOL UP
	private void btnUp_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
	    	// Volume codes are fixed and do not depend on which source is active.
	    	mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIOUP);
	}
	
	//VOL DOWN
	private void btnDown_Clicked(){
		mHome.pnlPop_Clicked();
		if (mReadOnly) return;
		mHome.SetAudio(mCen, mLd,NbtConstants.FNC_AUDIODOWN);
	}
	
	
	@Override
	public void SetFnc(byte cen, int fnc, int ld, short[] data) {
		// cen, fnc, ld and data are not read; the redraw depends only on mAudio, which must
		// already hold the new source when this is called.
		UpdateAudZone();
	}

	@Override
	public void setVisible(boolean vis) {
		// The buttons are refreshed just before showing, so the panel never appears with a source
		// left over from before it was hidden; hiding skips the redraw.
		if (vis)
			UpdateAudZone();
		super.setVisible(vis);
		
	}

	@Override
	public ArrayList<HashKey> getKeys() {
		// A fresh list on each call, so a caller can change it without affecting the panel.
		ArrayList<HashKey> keys = new ArrayList<HashKey>();
		// The single key combines mCen, the fixed FNC_AUDZONE and mLd.
		keys.add(new HashKey(mCen,NbtConstants.FNC_AUDZONE,mLd));
		return keys;
	}
	
}
