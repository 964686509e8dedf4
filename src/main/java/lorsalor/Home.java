/*
 * Builds a Swing control panel from a GUI table read from an XML file, then keeps that panel in
 * step with a central unit through a Tds_Port. The constructor lays out a left column of icon
 * filter buttons, a header strip of wrap-around page buttons, one image panel per table page
 * holding item buttons and popups that stay on the page, and a final overview page of page tiles.
 * Item clicks send commands through SetItem, SetSensor, SetAudio and SetColor, which mark the
 * outputs as pending (level -1) and record them in mInvalid. Reports arrive through port listeners
 * or the QueReader thread and go to UpdateGUI, which stores the values, clears the pending marks
 * and refreshes buttons and popups. The GUIUpdater thread wakes every 10 s to request outputs that
 * are still pending or to rotate log requests, and after repeated unanswered cycles it shows a
 * connection error and invalidates everything.
 */
package lorsalor;

import Communication.ExtendedReportListener;
import Communication.LicenseListener;
import Communication.Tds_Port;

import Tables.Camera;
import Tables.GuiTable;
import Tables.Item;
import Tables.Page;
import Tables.Sensor;
import Tables.XmlReader;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * State here is shared by the Swing event thread, the clock, updater, queue-reader and Timer
 * threads; the only lock taken in this class is on tabel, while UpdateGUI writes item levels.
 */
public class Home {

	/**
	 * Licence codes handled in StartCom: LIC_NO and LIC_SNERR end the process, LIC_TEST shows the
	 * remaining evaluation days and starts a Counter thread, and LIC_FULL continues without a
	 * message.
	 */
	public final static byte LIC_NO =0;
	public final static byte LIC_TEST =1;
	public final static byte LIC_FULL =2;
	public final static byte LIC_SNERR =3;
	
	/**
	 * Plays audioClip on button presses when true; it is copied from the table only at the end of
	 * the constructor, so the constructor's own programmatic page clicks make no sound.
	 */
	boolean mAudio=false;
	GuiTable tabel;
	/**
	 * Eight filter buttons; button i selects icon i+1, except the last one, which selects icon 0,
	 * the show-all filter.
	 */
	CheckButton[] IconBtns;
	PageButton[] PageBtns;
	JButton btnLeft;
	JButton btnRight;
	/**
	 * One panel per table page plus a last slot for the overview page, so an index equal to
	 * Pages.length-1 means the overview is shown.
	 */
	JPanel[] Pages;
	int mVisiblePage;
	/**
	 * Selected icon filter; with 0 every item of icons 1 to 7 is shown and every page popup is
	 * hidden.
	 */
	int mActiveIcon;
	/**
	 * Index of the page button shown leftmost in the header strip; the strip wraps past the last
	 * page back to page 0.
	 */
	int mLeftPage;
	/**
	 * mNumberPages is how many page buttons fit in the strip, not the page count.
	 */
	int mNumberPages;
	/**
	 * Width of each page button, computed once in the constructor and reused by
	 * UpdateVisiblePages.
	 */
	int mKnopBreedte;
	JFrame mParent;
	
	boolean mClokPressed=false;
	long mClockPressTime=0;
	
	/**
	 * Error message labels; ShowError replaces them, and while mError is non-zero the page, icon
	 * and popup handlers move them back to the front.
	 */
	JLabel lblMes1=new JLabel();
	JLabel lblMes2=new JLabel();
	int mError=0; //0=no error;1=connection;2=demo/test mode
	
	/**
	 * Passed with every FunctionSet; set once a licence reply other than LIC_NO or LIC_SNERR has
	 * been handled.
	 */
	private boolean mLicense=false;
	
	/**
	 * Set in demo mode; it makes InvalidateAll return at once, stops SetItem and SetSensor from
	 * marking items pending, and keeps HideError from removing the demo message.
	 */
	private boolean mNoCentral=false;
	private boolean mTestMode=false;
	private byte mLicType=LIC_NO;
	
	
	/**
	 * Transient popups for the item last clicked; each click replaces one of them, and
	 * pnlPop_FocusLost removes them all and sets them to null.
	 */
	DimPanel pnlDim=new DimPanel();
	SensPanel pnlSens=new SensPanel();
	AudPanel pnlAud=new AudPanel();
	MotorPanel pnlMot=new MotorPanel();
	ColorChooser mColorChooser=new ColorChooser();
	Camera pnlCam=new Camera();
	UrlPanel pnlUrl=new UrlPanel();
	
	public Tds_Port port;
	JPanel mainpanel;
	/**
	 * Timer whose PopWatcher closes the current transient popup; a cancelled java.util.Timer
	 * accepts no new tasks, so a new one is created before each schedule.
	 */
	Timer mTimer;
	JLabel lblTime = null;
	JLabel lblTeletask;
	JLabel lblHeader;
	
	/**
	 * validator runs GUIUpdater, counter runs Counter under a test licence, and updator runs
	 * QueReader; mStop ends the updater and reader loops at their next check.
	 */
	Thread validator;
	Thread counter;
	Thread updator;
	boolean mStop=false;
	
	/**
	 * Updater cycles that sent requests with no report arriving since; UpdateGUI and a successful
	 * Connect reset it, and a value above 5 triggers a connection error.
	 */
	int mMissedAnswers=0;
	
	JPanel pnlPageBtns=new JPanel();
	
	/**
	 * Image panel covering the whole window, shown by the wipe button for 30 s and swallowing
	 * clicks while it is in front.
	 */
	JPanel wipe;
	
	/**
	 * Distinct function codes of the table's items, leaving out page links, cameras and URLs;
	 * mTeller is the rotating index into it used by GUIUpdater.
	 */
	ArrayList mLogs= new ArrayList();
	int mTeller=0;
	
	AudioClip audioClip;
	
	Clock klokje=null;

	/**
	 * mInvalid maps HashKey(cen,fnc,ld) of commanded outputs to the first item that references
	 * them, until a report for that key arrives; mGroupInvalid maps cen*65536|fnc to the ld
	 * numbers still unconfirmed since InvalidateAll(true).
	 */
	Hashtable mInvalid=new Hashtable(100, 75);
	Hashtable mGroupInvalid=new Hashtable(15, 90);
	
	/**
	 * Every size, page and item comes from the table, so it is loaded first; the view is built
	 * next, and the port is connected before QueReader starts, since the reader calls port.pop
	 * with no null check.
	 */
	public Home(String guifile, JFrame par){
		
		Log("Starting IXDANO");
		mParent=par;
		mTimer=new Timer();
		
		LoadGuiTable(guifile);
		
		// setUndecorated is only allowed while the frame is not displayable, so it comes before
		// the first setVisible.
		par.setUndecorated(tabel.mFullscreen);
		
		
		par.setVisible(true);
		// Insets are known only after the frame is visible; adding them makes the content area
		// mBreedte by mHoogte, e.g. 1024x768 with insets 30 top and 8 elsewhere gives a 1040x806
		// frame.
		Insets fi=par.getInsets();
		
		par.setSize(tabel.mBreedte+fi.left+fi.right,tabel.mHoogte+fi.top+fi.bottom);
		par.setVisible(false);
		par.setVisible(true);
		
		mainpanel=new JPanel();
		mainpanel.setBounds(0, 0, tabel.mBreedte, tabel.mHoogte);
		par.add(mainpanel);
		
		URL url=this.getClass().getResource("/Images/sound.wav");
		audioClip= Applet.newAudioClip(url);
		
		

		// With a null layout every component below is placed by explicit bounds.
		mainpanel.setLayout(null);	
		
		mainpanel.setBackground(Color.WHITE);
		
		int br=tabel.mBreedte-tabel.mLinks;
		int ho=tabel.mHoogte-tabel.mBoven;
		
		ImageIcon arHead= new ImageIcon(this.getClass().getResource("/Images/ArrowHeader.gif"));
		JButton hoek=new JButton(arHead);
		hoek.setBorder(null);
		hoek.setOpaque(false);
		hoek.setContentAreaFilled(false);
		hoek.setBorderPainted(false);
		hoek.setLayout(null);
		
		// The corner button under the header opens the overview page.
		hoek.setBounds(0,tabel.mHeader,70,58);
		hoek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				lblHoek_MouseClicked();
			}
		});
		
		mainpanel.add(hoek);
		
		// On tables at least 768 high, a blind button takes the first 59-pixel slot under the
		// corner button, and cor moves every icon button down one slot.
		int cor=0;
		
		if (tabel.mHoogte>=768){
			cor=59;
			
			ImageIcon ii= new ImageIcon(this.getClass().getResource("/Images/BlindButton.gif"));
			CheckButton btn=new CheckButton(ii, ii, false, false);
			btn.setBounds(0, tabel.mHeader+58+2, tabel.mLinks, 57);
			btn.setBorder(null);
			mainpanel.add(btn);
			mainpanel.setComponentZOrder(btn, 0);
		}
		
		IconBtns=new CheckButton[8];

		
		// The switch picks each button's images by position, and tempindex is the icon number
		// passed to btnIcon_clicked: positions 0 to 6 give icons 1 to 7, and position 7 gives 0.
		for (int i=0;i<8;i++){
		
	
			
			boolean checked=false;
			int tempindex=i+1;
			ImageIcon ii1;
			ImageIcon ii3;
			
			switch (i){
			
			case 0:
				ii1= new ImageIcon(this.getClass().getResource("/Images/Light-on.gif"));
				ii3= new ImageIcon(this.getClass().getResource("/Images/Light-off.gif"));
				break;
			case 1:
				ii1= new ImageIcon(this.getClass().getResource("/Images/Device-on.gif"));
				ii3= new ImageIcon(this.getClass().getResource("/Images/Device-off.gif"));
				break;
			case 2:
				ii1= new ImageIcon(this.getClass().getResource("/Images/Moods-on.gif"));
				ii3= new ImageIcon(this.getClass().getResource("/Images/Moods-off.gif"));
				break;
			case 3:
				ii1= new ImageIcon(this.getClass().getResource("/Images/Motor-on.gif"));
				ii3= new ImageIcon(this.getClass().getResource("/Images/Motor-off.gif"));
				break;
			case 4:
				ii1= new ImageIcon(this.getClass().getResource("/Images/Sensor-on.gif"));
				ii3= new ImageIcon(this.getClass().getResource("/Images/Sensor-off.gif"));
				break;
			case 5:
				ii1= new ImageIcon(this.getClass().getResource("/Images/Audio-on.gif"));
				ii3= new ImageIcon(this.getClass().getResource("/Images/Audio-off.gif"));
				break;
			case 7:
				ii1= new ImageIcon(this.getClass().getResource("/Images/IconOverview-on.gif"));
				ii3= new ImageIcon(this.getClass().getResource("/Images/IconOverview-off.gif"));
				tempindex=0;
				break;
			default:
				ii1= new ImageIcon(this.getClass().getResource("/Images/Camera-on.gif"));
				ii3= new ImageIcon(this.getClass().getResource("/Images/Camera-off.gif"));
				break;
			}
			
			
			IconBtns[i]=new CheckButton(ii1, ii3,checked,false);
			// Buttons are 57 high with a 2-pixel gap, so y = mHeader+60+59*i+cor; e.g. mHeader 45,
			// i 2, cor 0 gives y 223.
			IconBtns[i].setBounds(0,tabel.mHeader+58+(2*i)+2+57*i+ cor,tabel.mLinks,57);
			IconBtns[i].setBorder(null);
			
			
			
			// A final copy is needed so that each listener keeps its own icon number.
			final int index=tempindex;
			IconBtns[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					btnIcon_clicked(evt,index);
				}
			});	
			
			mainpanel.add(IconBtns[i]);
			mainpanel.setComponentZOrder(IconBtns[i],i);
		}
		ImageIcon leftimg=new ImageIcon(this.getClass().getResource("/Images/BlindButtonLong.gif"));
		// Stretches an image over the rest of the left column, from under the last icon button
		// down to the window bottom.
		ImageIcon leftimg2=new ImageIcon(leftimg.getImage().getScaledInstance(tabel.mLinks, tabel.mHoogte-(IconBtns[7].getLocation().y+59), Image.SCALE_DEFAULT));
		JLabel lblIconBtns=new JLabel(leftimg2);
		lblIconBtns.setBounds(0,IconBtns[7].getLocation().y+59,tabel.mLinks,tabel.mHoogte-(IconBtns[7].getLocation().y+59));
		mainpanel.add(lblIconBtns);
		mainpanel.setComponentZOrder(lblIconBtns,0);
		
		// Header image, logo and clock label exist only in fullscreen and stay null otherwise;
		// Clock is handed lblTime either way.
		if (tabel.mFullscreen){
			ImageIcon header=new ImageIcon(this.getClass().getResource("/Images/HeaderBack.gif"));
			ImageIcon Header=new ImageIcon(header.getImage().getScaledInstance(tabel.mBreedte,tabel.mHeader,Image.SCALE_DEFAULT));
			lblHeader=new JLabel(Header);
			lblHeader.setBounds(0, 0, tabel.mBreedte,tabel.mHeader);
			mainpanel.add(lblHeader);
			
			ImageIcon teletask = new ImageIcon(this.getClass().getResource("/Images/TTLogo.gif"));
			lblTeletask = new JLabel(teletask);
			lblTeletask.setOpaque(false);
			lblTeletask.setBounds(0,0,170,tabel.mHeader);
			mainpanel.add(lblTeletask);
			
			
			lblTime = new JLabel("de tijd");
			lblTime.setOpaque(false);
			
			// Clicks on the time label go to Clock_Pressed, which reacts only to the right button.
			lblTime.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt){
					Clock_Pressed(evt);
				}
			});
			
			lblTime.setFont(new Font("Arial", Font.BOLD, 15));
			lblTime.setForeground(new Color(170, 170, 170));
			mainpanel.add(lblTime);
		
		}
		
		// The clock runs on its own thread at priority 3, below the default of 5.
		klokje=new Clock(lblTime, mainpanel.getWidth(),tabel.mHeader,this);
		Thread klok=new Thread(klokje);
		klok.setPriority(3);
		klok.start();
		
		ImageIcon lOff = new ImageIcon(this.getClass().getResource("/Images/HeaderArrowLeft.gif"));
		btnLeft = new JButton(lOff);
		btnLeft.setBorder(null);
		btnLeft.setBounds(72,tabel.mHeader,57,45);
		btnLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnLeft_Clicked();
			}
		});
		mainpanel.add(btnLeft);
		
		// Counts 180-pixel page-button slots between the left arrow area (72) and the right
		// reserve (114), with at least one and at most one per page; e.g. width 1024 and 6 pages
		// gives 838/180 = 4 buttons.
		int nrVisibleknoppen = (mainpanel.getWidth()-72-114)/180;
		
		if(nrVisibleknoppen<1)
			nrVisibleknoppen=1;
		
		int aantal=tabel.mPages.size();
		if (nrVisibleknoppen>aantal)
			nrVisibleknoppen=aantal;
		
		mLeftPage=0;
		mNumberPages=nrVisibleknoppen;
		// Shares the space minus 2-pixel gaps between the buttons; e.g. 4 buttons in 1024 give
		// (838-10)/4 = 207 pixels each.
		float knopbreedte=(float)(mainpanel.getWidth()-72-114-(2*(nrVisibleknoppen+1)))/nrVisibleknoppen;

		mKnopBreedte=(int)knopbreedte;
		
		pnlPageBtns.setOpaque(false);
		pnlPageBtns.setLayout(null);
		pnlPageBtns.setBounds(72+57+2,tabel.mHeader,mainpanel.getWidth()-190,45);
		mainpanel.add(pnlPageBtns);
		
		PageBtns=new PageButton[aantal];
		// Pages has one more slot than there are pages, and that last slot holds the overview.
		Pages=new JPanel[aantal+1];
		
		ImageIcon ion=new ImageIcon(this.getClass().getResource("/Images/PageButton-on.gif"));
		ImageIcon iOn=new ImageIcon(ion.getImage().getScaledInstance((int)knopbreedte, 45, Image.SCALE_DEFAULT));
		ImageIcon ioff=new ImageIcon(this.getClass().getResource("/Images/PageButton-off.gif"));
		ImageIcon iOff=new ImageIcon(ioff.getImage().getScaledInstance((int)knopbreedte, 45, Image.SCALE_DEFAULT));
		
		for (int i=0; i <aantal;i++){
			
			boolean state=false;
			// Only the first page button starts in the on state.
			if (i==0){
				state=true;
			}
			
			PageBtns[i]= new PageButton (iOn,iOff,state, tabel.mPages.get(i).mName,25);
			PageBtns[i].setRolloverEnabled(false);
			
			// Only the first nrVisibleknoppen buttons go into the strip; the last one stretches to
			// the strip's right edge and takes up any rounding leftover, e.g. an 834-wide strip
			// puts it at 627 with width 207.
			if (i<nrVisibleknoppen){
				if (i==nrVisibleknoppen-1)//laatste knop
					PageBtns[i].setBounds((i*(int)knopbreedte) +(2*i), 0 ,pnlPageBtns.getWidth()-((i*(int)knopbreedte) +(2*i)),45);
				else
					PageBtns[i].setBounds((i*(int)knopbreedte) +(2*i), 0 ,(int)knopbreedte,45);
				pnlPageBtns.add(PageBtns[i]);
			}
				
			
			final int index=i;
			PageBtns[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					btnPage_clicked(index);
				}
			});	
			
			// .bmp pictures are read with ImageIO and others through ImageIcon; any exception
			// leaves img null for the ImagePanel.
			Image img=null;
			try{
				String temp =tabel.mPages.get(i).mSrc;
				if (temp.contains(".bmp")){
					File imgname = new File(temp);
					BufferedImage bi=ImageIO.read(imgname);
					ImageIcon ii=new ImageIcon(bi);
					img=ii.getImage();
					
				}
				else{
					img=new ImageIcon(tabel.mPages.get(i).mSrc).getImage();
				}
			}
			catch(Exception e){
			}
			
			
			Pages[i]=new ImagePanel(img);
			Pages[i].setBackground( tabel.mPages.get(i).mBackColor);

			// Releasing the mouse on the page background closes any transient popup.
			Pages[i].addMouseListener(new MouseAdapter() {
				public void mouseReleased(MouseEvent evt) {
					Page_MouseClicked();
				}
			});

			Pages[i].setLayout(null);
			Pages[i].setBounds(tabel.mLinks+10,tabel.mBoven+10,tabel.mBreedte-tabel.mLinks-10,tabel.mHoogte-tabel.mBoven-10);
			mainpanel.add(Pages[i]);

			int temp= tabel.mPages.get(i).mItems.size();
			
			for (int j=0; j<temp;j++){

				
				final Item it=tabel.mPages.get(i).mItems.get(j);

				// popuppanels als default open
				if (it.mDefaultOpen){
					// A default-open item gets a popup created now, stored in the page's pnlPopUps
					// and added hidden; UpdatePopUps and CamStartStop later show it by icon and
					// validity.
					PopUpPanel pop = null;
					if (it.mFnc==NbtConstants.FNC_RGB){ // rgb item
						pop = new ColorChooser(this, it.mCen, it.mLd, it.mLevel,it.mReadOnly,it.mIcon);
						
						HashKey rgb = new HashKey(it.mCen,NbtConstants.FNC_RGB,it.mLd);
						tabel.mPages.get(i).pnlPopUps.put(rgb, pop);
						
					}
					else if(it.mFnc==NbtConstants.FNC_DIM){ // dimmer item		
						pop = new DimPanel(this, 99, 289, it.mLd, it.mCen, it.mLevel,it.mReadOnly, it.mIcon);
						
						HashKey key= new HashKey(it.mCen, NbtConstants.FNC_DIM,it.mLd);
						tabel.mPages.get(i).pnlPopUps.put(key, pop);
						
					}
					else if(it.mFnc==NbtConstants.FNC_SENSOR){//sensor item
						// Sensors are looked up by cen<<12|ld, e.g. cen 1 and ld 5 give 4101.
						pop = new SensPanel(this, tabel.mSensors.get(new Integer(it.mCen<<12|it.mLd)), it.mLd,it.mReadOnly,it.mIcon );

						// Sensor keys carry the map's current size as a fourth part, which
						// UpdateGUI probes index by index when a report arrives.
						HashKey key= new HashKey(it.mCen, NbtConstants.FNC_SENSOR,it.mLd,tabel.mPages.get(i).pnlPopUps.size());
						tabel.mPages.get(i).pnlPopUps.put(key, pop);
						
					}
					else if (it.mFnc==NbtConstants.FNC_CAM){//webcam item
						pop = new Camera(it.mTarget,it.mDisplayRect.x,it.mDisplayRect.y,it.mDisplayRect.width,it.mDisplayRect.height, it.mIcon);

						// Camera and URL popups use the item index j in the key's third part
						// instead of ld.
						HashKey key= new HashKey(it.mCen, NbtConstants.FNC_CAM,j);
						tabel.mPages.get(i).pnlPopUps.put(key, pop);
						// Camera popups are also listed in mCams, which is what CamStartStop
						// starts and stops.
						tabel.mPages.get(i).mCams.add((Camera)(pop));
					}
					else if (it.mFnc==NbtConstants.FNC_AUDZONE){//audio
						pop = new AudPanel(this, tabel.mAudio.get(new Integer(it.mLd)), it.mLd, it.mCen,it.mReadOnly, it.mIcon);
						HashKey key= new HashKey(it.mCen, NbtConstants.FNC_AUDZONE,it.mLd);
						tabel.mPages.get(i).pnlPopUps.put(key, pop);
					}
					else if (it.mFnc==NbtConstants.FNC_URL){
						pop = new UrlPanel(it.mTarget,it.mDisplayRect.x,it.mDisplayRect.y,it.mDisplayRect.width,it.mDisplayRect.height, it.mIcon);

						HashKey key= new HashKey(it.mCen, NbtConstants.FNC_URL,j);
						tabel.mPages.get(i).pnlPopUps.put(key, pop);
					}
					// Other functions have no popup to open.
					if (pop!=null){
						pop.setLocation(new Point(it.mDisplayRect.x,it.mDisplayRect.y));
						pop.setVisible(false);
						// Pages[index] is the same page as Pages[i], since index is the final copy
						// of i.
						Pages[index].add(pop);
						Pages[index].setComponentZOrder(pop, 0);
					}
				}
				
				CheckButton knop;
				if (it.mShowImage){
					// Motor items take four images derived from the item's image name by replacing
					// "-opened." with "-opening.", "-closed." or "-closing."; e.g.
					// blind-opened.gif also yields blind-closed.gif.
					if (it.mFnc==NbtConstants.FNC_MTRUPDOWN || it.mFnc==NbtConstants.FNC_MTRSTARTSTOP){
						Image open=new ImageIcon(it.mImageName).getImage();
						ImageIcon icopen=new ImageIcon(open.getScaledInstance(it.mImgWidth,it.mImgHeight,Image.SCALE_DEFAULT));
						
						Image opening=new ImageIcon(it.mImageName.replaceAll("-opened.", "-opening.")).getImage();
						ImageIcon icopening=new ImageIcon(opening.getScaledInstance(it.mImgWidth,it.mImgHeight,Image.SCALE_DEFAULT));
						
						Image closed=new ImageIcon(it.mImageName.replaceAll("-opened.", "-closed.")).getImage();
						ImageIcon icclosed=new ImageIcon(closed.getScaledInstance(it.mImgWidth,it.mImgHeight,Image.SCALE_DEFAULT));
						
						Image closing=new ImageIcon(it.mImageName.replaceAll("-opened.", "-closing.")).getImage();
						ImageIcon icclosing=new ImageIcon(closing.getScaledInstance(it.mImgWidth,it.mImgHeight,Image.SCALE_DEFAULT));
						
						
						
						
						knop=new FourStateButton(icopen,icopening,icclosed,icclosing,tabel.mMotors.get(new Integer(it.mLd)));
					}
					else{
							
						Image image=new ImageIcon(it.mImageName).getImage();
						ImageIcon icon=new ImageIcon(image.getScaledInstance(it.mImgWidth,it.mImgHeight,Image.SCALE_DEFAULT));
						Image imageOff=new ImageIcon(it.getOffImageName()).getImage();
						ImageIcon iconOff=new ImageIcon(imageOff.getScaledInstance(it.mImgWidth, it.mImgHeight ,Image.SCALE_DEFAULT));
						knop= new CheckButton(icon,iconOff,true, true);
					}
				}
				else{
					// Items without an image still get an imageless, clickable button.
					knop= new CheckButton(null,null,true,true);
				}
				// setWait is called on every item except page links, cameras and URLs, which
				// InvalidateAll never puts up for polling.
				if (it.mFnc!=NbtConstants.FNC_GUIGOTOPAGE && it.mFnc!=NbtConstants.FNC_CAM && it.mFnc!=NbtConstants.FNC_URL){
					knop.setWait();
				}
				knop.setBackground(null);
				knop.setContentAreaFilled(false);
				knop.setFocusPainted(false);
				knop.setBorderPainted(false);
				knop.setLayout(null);
				knop.setRolloverEnabled(false);
				knop.setOpaque(false);
				
				knop.setBorder(null);
				
				knop.setLocation(it.Xpos,it.Ypos);
				knop.setBounds(it.Xpos,it.Ypos,it.mWidth,it.mHeight);
				Pages[i].add(knop);
				Pages[i].setComponentZOrder(knop, 0);
				
				// A final copy of the item index, so that each listener names its own item.
				final int item=j;
				knop.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						btnItem_clicked(evt,index,item);
					}
				});	
				
				// The item keeps its button, and later visibility and level changes reach the
				// button through the Item.
				it.setButton(knop);
				
				if (it.mTextLoc!=0){ // 0 = no text
					
					// The label is placed around the button centre, 5 pixels clear of the image;
					// e.g. a 60x60 button at (100,200) with a 48x48 image and a 40x16 label gives
					// centre (130,230), case 1 at (110,185) and case 2 at (159,222).
					int Xc=it.Xpos+it.mWidth/2;
					int Yc=it.Ypos+it.mHeight/2;
					
					
					JLabel lbl= new JLabel();
					// When the table's Chinese flag is set, labels use Monospaced instead of
					// Arial.
					if (GuiTable.Chinese)
						lbl.setFont(new Font("Monospaced",Font.BOLD,13));
					else
						lbl.setFont(new Font("Arial",Font.BOLD,13));
					lbl.setText(it.mName);
					lbl.setBackground(null);
					lbl.setOpaque(false);
					lbl.setBorder(null);
					lbl.setSize(lbl.getPreferredSize());
					
					int Ih=it.mImgHeight;
					int Iw=it.mImgWidth;
					int Lw=lbl.getWidth();
					int Lh=lbl.getHeight();
					int x,y;
					switch (it.mTextLoc){
					case 1: //boven
						x=Xc-Lw/2;
						y=Yc - Ih/2 - Lh - 5;
						break;
						
					case 2: //rechts
						x=Xc + Iw/2 + 5;
						y=Yc - Lh/2;
						break;
						
					case 3: //onder
						x=Xc - Lw/2;
						y=Yc + Ih/2 + 5;
						break;
					case 4: //links
						x=Xc - Iw/2 - Lw - 5;
						y=Yc - Lh/2;
						break;
					default: //center
						x=Xc-Lw/2;
						y=Yc-Lh/2;
						break;
						
					}
					
					lbl.setLocation(x,y);
					
					it.mLabel=lbl;
					
					Pages[i].add(lbl);
					Pages[i].setComponentZOrder(lbl, 0);
					
				}
				// mActiveIcon is still 0 here, so items of other icons are hidden and icon-0 items
				// are shown; visible default-open items are left as created, and setActiveIcon(1)
				// sorts all items again later.
				if (it.mIcon!=mActiveIcon){
					it.getButton().setVisible(false);
					
					if (it.mLabel!=null)
						it.mLabel.setVisible(false);
					
				}
				else if (!it.mDefaultOpen){
					it.getButton().setVisible(true);
					
					if (it.mLabel!=null)
						it.mLabel.setVisible(true);
				}
				
			}
			// Paints the page once, straight through its current Graphics.
			Pages[i].paint(Pages[i].getGraphics());
			
		}
		
		// The overview page is white, with a scrolling grid of page tiles in the centre and a
		// bottom bar.
		Pages[Pages.length-1]=new JPanel();
		Pages[Pages.length-1].setBackground(Color.WHITE);
		Pages[Pages.length-1].setBounds(tabel.mLinks+10,tabel.mBoven+10,tabel.mBreedte-tabel.mLinks-10,tabel.mHoogte-tabel.mBoven-10);
		Pages[Pages.length-1].setLayout(new BorderLayout());
		mainpanel.add(Pages[Pages.length-1]);
		
		
		
		JPanel temp= new JPanel();//with all pagebuttons
		temp.setLayout(null);
		temp.setBackground(Color.WHITE);
		temp.setLocation(10, 10);
		int row=0;
		int column=0;
		// Tiles are 180x150, placed 190 apart across and 160 apart down, in deler columns; e.g.
		// mBreedte 1024 and mLinks 70 give 914/190 = 4 columns, so tile 5 goes to row 1, column 1,
		// at (190,160).
		int deler=(tabel.mBreedte-tabel.mLinks-40)/(140+25+25);
		int teller=0;
		for (int i=0; i < tabel.mPages.size();i++){
			Image img=null;
			try{
				String tempstr =tabel.mPages.get(i).mSrc;
				if (tempstr.contains(".bmp")){
					File imgname = new File(tempstr);
					BufferedImage bi=ImageIO.read(imgname);
					ImageIcon ii=new ImageIcon(bi);
					img=ii.getImage();
					
				}
				else{
					img=new ImageIcon(tabel.mPages.get(i).mSrc).getImage();
				}
			}
			catch(Exception e){
				// A picture that cannot be read leaves the tile blank.
				img=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
			}			
			
			PageIconButton pib= new PageIconButton(tabel.mPages.get(i).mName,new ImageIcon(img.getScaledInstance(140, 100,Image.SCALE_DEFAULT)));
			final int index=i;
			pib.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					btnPageIcon_clicked(index);
				}
			});
			
			row = teller/deler;	
			column = (teller)%deler;
			teller++;
			pib.setBounds((column*180)+(column*10),(row*150)+(row*10),180,150);
			temp.add(pib);
				
		}
		// row still holds the last tile's row, so the preferred height covers every row and the
		// scroll pane can reach the bottom one.
		temp.setPreferredSize(new Dimension((tabel.mBreedte-tabel.mLinks)-10,((row+1)*150)+(row*10)));
		TTScrollPane scrPane= new TTScrollPane(temp);
		scrPane.setBackground(mainpanel.getBackground());
		scrPane.setBorder(null);
		
		Pages[Pages.length-1].add(scrPane, BorderLayout.CENTER);
		

		JPanel bottom=new JPanel();
		bottom.setBackground(mainpanel.getBackground());
		bottom.setLayout(null);
		Pages[Pages.length-1]=Pages[Pages.length-1];
		// The bottom bar is kept 45 pixels high by the BorderLayout SOUTH slot.
		bottom.setPreferredSize(new Dimension(1-10,45));
		
		
		bottom.setMinimumSize(new Dimension(0,45));
		bottom.setMaximumSize(new Dimension(1,45));
		
		JLabel lblVersion= new JLabel();
		lblVersion.setBackground(Color.WHITE);
		lblVersion.setFont(new Font("Arial",Font.PLAIN,12));
		lblVersion.setText(tabel.mProsoftVersion+ " "+ tabel.mRuntimeVersion);
		lblVersion.setSize(lblVersion.getPreferredSize());
		lblVersion.setLocation(10,45-(lblVersion.getSize().height+5));
		bottom.add(lblVersion);
	
		JButton btnWipe= new JButton(new ImageIcon(this.getClass().getResource("/Images/SensorDisplay.gif")));
		btnWipe.setHorizontalTextPosition(JButton.CENTER);
		btnWipe.setText("Wipe Screen");
		btnWipe.setBorder(null);
		// The wipe button sits at the right end of the bottom bar, using the overview panel's
		// width.
		btnWipe.setBounds(Pages[Pages.length-1].getWidth()-180-10,0,180,45);
		
		btnWipe.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnWipe_Clicked();
			}
		});
		bottom.add(btnWipe);
		
		Pages[Pages.length-1].add(bottom, BorderLayout.SOUTH);
		
		Pages[Pages.length-1].paint(Pages[Pages.length-1].getGraphics());
		
		ImageIcon ROff = new ImageIcon(this.getClass().getResource("/Images/HeaderArrowRight.gif"));
		btnRight = new JButton(ROff);
		btnRight.setBorder(null);
		btnRight.setBounds(mainpanel.getWidth()-57,tabel.mHeader,57,45);
		btnRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnRight_Clicked();
			}
		});
		mainpanel.add(btnRight);
		ImageIcon wipescreen= new ImageIcon(this.getClass().getResource("/Images/WipeScreenStatic.gif"));
		// The wipe panel covers the whole mainpanel and is added hidden; btnWipe_Clicked brings it
		// to the front.
		wipe=new ImagePanel(wipescreen.getImage());
		wipe.setBounds(0, 0, mainpanel.getWidth(), mainpanel.getHeight());
		mainpanel.add(wipe);
		wipe.paint(wipe.getGraphics());
		
		// swallows clicks while the wipe screen is shown
		wipe.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt){
				
			}
		});
		wipe.setVisible(false);
		
		
		mainpanel.repaint();
		wipe.repaint();
		
		// In fullscreen, logo and clock are brought to the front and the header image is sent to
		// the back, so the header draws beneath them.
		if (tabel.mFullscreen){
			mainpanel.setComponentZOrder(lblTeletask, 0);
			mainpanel.setComponentZOrder(lblTime, 0);
			mainpanel.setComponentZOrder(lblHeader, mainpanel.getComponentCount()-1);
		}
		
		// Clicking each page button in turn runs btnPage_clicked for every page, and page 0 is
		// clicked again so the view ends on it; mAudio is still false, so no sound plays.
		for(int i=0; i<PageBtns.length;i++){
			PageBtns[i].doClick();
		}
		
		PageBtns[0].doClick();
		
	
		// The icon reference list is built only after every item has a button, since setActiveIcon
		// reads it on the next line.
		tabel.BuildIconReferenceList();
		
		setActiveIcon(1);
		
		// Connects before the threads start; in demo mode this also sets mStop, which ends the
		// reader and updater loops early.
		ConnectPort();
		
		updator= new Thread(new QueReader());
		updator.start();
		
		validator = new Thread(new GUIUpdater());
		validator.setPriority(3);
		validator.start();

		mAudio=tabel.mAudioFB;
	}

	/**
	 * A right-button click on the clock minimizes the frame, playing the sound first when audio is
	 * on; other buttons do nothing.
	 */
	private void Clock_Pressed(MouseEvent evt){
		
		
		if (evt.getButton()==MouseEvent.BUTTON3){
			if (mAudio)
				audioClip.play();
			mParent.setState(Frame.ICONIFIED);
		}
	}

	/**
	 * Opens a page from an overview tile or a page link; if the page's button is outside the
	 * strip, the strip scrolls so that it becomes the leftmost button. Negative indexes are
	 * ignored.
	 */
	private void btnPageIcon_clicked(int index){
		
		if (index<0)
			return;
		
		if (index <mLeftPage || index > mLeftPage+(mNumberPages-1)){
			UpdateVisiblePages(index,true);
		}
		
		btnPage_clicked(index);
	}
	
	/**
	 * Shows one page: it closes the transient popup, hides the other pages, switches cameras, and
	 * only then updates mVisiblePage, which UpdatePopUps reads.
	 */
	private void btnPage_clicked(int index){
		
		if (mAudio)
			audioClip.play();
		
		pnlPop_FocusLost(false);
		
		
		
		
		// sets the specified PageButton ON and the rest OFF and makes corresponding
		// panel visible/invisible
		Pages[Pages.length-1].setVisible(false);
		for (int i=0; i<PageBtns.length;i++){
			if (i!=index){
				Pages[i].setVisible(false);
				PageBtns[i].setOn(false);
			}
		}
		
		
		//first stop the current cameras on active visible page
		CamStartStop(mVisiblePage,false);
		// Stopping runs while mVisiblePage still names the old page, so its cameras stop before
		// the new page's start.
		CamStartStop(index,true);
		
		mVisiblePage=index;
		
		UpdatePopUps();
		
		
		// set specified on and make visibe
		try{
			PageBtns[index].setOn(true);
			Pages[index].setVisible(true);
			mainpanel.setBackground(tabel.mPages.get(index).mBackColor);
		}
		catch (ArrayIndexOutOfBoundsException e){}
	
		// Error labels go back to the front while an error is shown, so page changes don't cover
		// them.
		if (mError!=0){
			try{
			mainpanel.setComponentZOrder(lblMes1, 0);
			mainpanel.setComponentZOrder(lblMes2, 0);
			}
			catch(Exception e){}
		}
		
		mainpanel.repaint();
	}
	
	
	/**
	 * Moves one page back, wrapping from the first page to the last, and does nothing on the
	 * overview; e.g. with 6 pages and the strip showing 2 to 5, leaving page 2 shows page 1 and
	 * scrolls the strip to 1 to 4.
	 */
	private void btnLeft_Clicked(){
		
		if(mVisiblePage==Pages.length-1){//if homeview
			return;
		}	

		int pagetodisp=mVisiblePage-1;
		
		if (mVisiblePage==0)
			pagetodisp=PageBtns.length-1;
		
		if (pagetodisp <mLeftPage || pagetodisp > mLeftPage+(mNumberPages-1)){
			UpdateVisiblePages(pagetodisp,true);
		}
		
		btnPage_clicked(pagetodisp);
	}
	
	/**
	 * Shows the overview page: it closes the popup, stops the current page's cameras, turns every
	 * page button off and hides all pages before showing the last slot.
	 */
	private void lblHoek_MouseClicked(){
		
		pnlPop_FocusLost(false);
		CamStartStop(mVisiblePage,false);
		//lastpage shown
		for(int i=0; i<PageBtns.length;i++){
			PageBtns[i].setOn(false);
		}
		
		for(int i=0; i<Pages.length-1;i++){
			Pages[i].setVisible(false);
		}
		Pages[Pages.length-1].setVisible(true);
		mVisiblePage=Pages.length-1;
		
		mainpanel.setBackground(Color.WHITE);
		
		if (mError!=0){
			mainpanel.setComponentZOrder(lblMes1, 0);
			mainpanel.setComponentZOrder(lblMes2, 0);
			mainpanel.repaint();
		}
		
	}
	
	/**
	 * Moves one page forward, wrapping from the last page to page 0; a target outside the strip
	 * becomes its rightmost button, e.g. with 6 pages and the strip at 2 to 5, going from page 5
	 * to page 0 makes the strip 3, 4, 5, 0.
	 */
	private void btnRight_Clicked(){
		
		if(mVisiblePage==Pages.length-1){//if homeview
			return;
		}
		
		int pagetodisp=mVisiblePage+1;
		
		if (mVisiblePage==PageBtns.length-1)
			pagetodisp =0;
		
		if (pagetodisp <mLeftPage || pagetodisp > mLeftPage+(mNumberPages-1)){
			UpdateVisiblePages(pagetodisp,false);
		}
		
		btnPage_clicked(pagetodisp);
	}
	
	/**
	 * Acts on an item button: transient popups open up and to the left of the button, above the
	 * page's other components, and PopWatcher closes them after 10 s (30 s for cameras) unless
	 * pnlPop_Clicked restarts the Timer; other functions send a command.
	 */
	public void btnItem_clicked(ActionEvent evt,int page,int item){
		
		if (mAudio)
			audioClip.play();
		
		// Closing first leaves at most one transient popup and cancels the old Timer, so its
		// watcher can't close the new popup early.
		pnlPop_FocusLost(false);
		
		Item it=tabel.mPages.get(page).mItems.get(item);
		int cen=it.mCen;
		int fnc=it.mFnc;
		int ld=it.mLd;
		int level=it.getLevel();
		
		// A pending item (level -1) ignores clicks until a report confirms its state.
		if (level==-1){
			return;
		}

		// Default-open items ignore clicks unless the show-all filter (icon 0) is active.
		if(it.mDefaultOpen && mActiveIcon!=0)
			return;
		
		switch(fnc){
		
		case NbtConstants.FNC_DIM: //Dimmer;
				int br=99,ho=289;
				Point center=((CheckButton)evt.getSource()).getCenter();
				Point p=CalculateLocation(center,br,ho);
				
				pnlDim=new DimPanel(this,br,ho,ld, cen,level,it.mReadOnly, it.mIcon);
				pnlDim.setBounds(p.x,p.y,br,ho);
				Pages[mVisiblePage].add(pnlDim);
				Pages[mVisiblePage].setComponentZOrder(pnlDim, 0);
				Pages[mVisiblePage].invalidate();
				
				// The previous Timer was cancelled in pnlPop_FocusLost, so a new one is needed to
				// schedule the watcher.
				mTimer=new Timer();
				mTimer.schedule(new PopWatcher(), 10000);
			break;
		case NbtConstants.FNC_RGB: //RGB Dimmer;
				br=301;
				ho=289;
				mColorChooser=new ColorChooser(this, it.mCen,it.mLd,it.mLevel,it.mReadOnly,it.mIcon);
				center=((CheckButton)evt.getSource()).getCenter();
				p=CalculateLocation(center,br,ho);
				mColorChooser.setBounds(p.x,p.y,br,ho);
				Pages[mVisiblePage].add(mColorChooser);
				Pages[mVisiblePage].setComponentZOrder(mColorChooser, 0);
				Pages[mVisiblePage].invalidate();
			
				mTimer=new Timer();
				mTimer.schedule(new PopWatcher(), 10000);
			break;
		// Read-only motors ignore clicks; with mShowPopup a motor panel opens, otherwise SetItem
		// is called with level 3, and SetItem sends its fixed motor setting whatever the level.
		case NbtConstants.FNC_MTRSTARTSTOP: //Motor Opening
		case NbtConstants.FNC_MTRUPDOWN:
			if (!it.mReadOnly){
				if (it.mShowPopup){
					br=186;
					ho=92;
					center=((CheckButton)evt.getSource()).getCenter();
					p=CalculateLocation(center,br,ho);
				
					pnlMot=new MotorPanel(this,tabel.mMotors.get(new Integer(ld)), ld,cen,it.mReadOnly);
					pnlMot.setBounds(p.x,p.y,br,ho);
					Pages[mVisiblePage].add(pnlMot);
					Pages[mVisiblePage].setComponentZOrder(pnlMot, 0);
					Pages[mVisiblePage].invalidate();
				
					mTimer=new Timer();
					mTimer.schedule(new PopWatcher(), 10000);
				}
				else{
					SetItem(cen,NbtConstants.FNC_MTRSTARTSTOP,ld,3);
				}
			}
			break;
		case NbtConstants.FNC_SENSOR: //Sensor
			
			br=186;
			ho=186;
			center=((CheckButton)evt.getSource()).getCenter();
			p=CalculateLocation(center,br,ho);
			pnlSens=new SensPanel(this,tabel.mSensors.get(new Integer(it.mCen<<12|it.mLd)),ld,it.mReadOnly, it.mIcon);
			pnlSens.setLocation(p.x,p.y);
			Pages[mVisiblePage].add(pnlSens);
			Pages[mVisiblePage].setComponentZOrder(pnlSens, 0);
			Pages[mVisiblePage].invalidate();
			
			mTimer=new Timer();
			mTimer.schedule(new PopWatcher(), 10000);
			break;
		case NbtConstants.FNC_AUDZONE: // Audio
		case NbtConstants.FNC_AUDEXT:
			br=233;
			ho=186;
			center=((CheckButton)evt.getSource()).getCenter();
			p=CalculateLocation(center,br,ho);
			pnlAud=new AudPanel(this,tabel.mAudio.get(new Integer(ld)),ld,cen, it.mReadOnly, it.mIcon);
			pnlAud.setBounds(p.x,p.y,br,ho);
			Pages[mVisiblePage].add(pnlAud);
			Pages[mVisiblePage].setComponentZOrder(pnlAud, 0);
			Pages[mVisiblePage].invalidate();
			it.getButton().repaint();
			
			mTimer=new Timer();
			mTimer.schedule(new PopWatcher(), 10000);
			break;
		// Opens the first page whose mKey equals the item's target; if no page matches, nothing
		// happens.
		case NbtConstants.FNC_GUIGOTOPAGE: //Page link
			for (int i=0; i<tabel.mPages.size();i++){
				if(tabel.mPages.get(i).mKey==it.mPageTarget){
					btnPageIcon_clicked(i);
					break;
				}
					
			}
			break;
		// The camera popup starts streaming at once and closes after 30 s.
		case NbtConstants.FNC_CAM: //Webcam
			
			center=((CheckButton)evt.getSource()).getCenter();
			p=CalculateLocation(center,it.mDisplayRect.width, it.mDisplayRect.height);
			pnlCam= new Camera(it.mTarget,p.x,p.y,it.mDisplayRect.width,it.mDisplayRect.height, it.mIcon);
			pnlCam.start();
			Pages[mVisiblePage].add(pnlCam);
			Pages[mVisiblePage].setComponentZOrder(pnlCam, 0);
			Pages[mVisiblePage].invalidate();
			mTimer=new Timer();
			mTimer.schedule(new PopWatcher(), 30000);
			break;
			
		case NbtConstants.FNC_URL:
			
			center=((CheckButton)evt.getSource()).getCenter();
			p=CalculateLocation(center,it.mDisplayRect.width, it.mDisplayRect.height);
			pnlUrl= new UrlPanel(it.mTarget,p.x,p.y,it.mDisplayRect.width,it.mDisplayRect.height, it.mIcon);
			
			Pages[mVisiblePage].add(pnlUrl);
			Pages[mVisiblePage].setComponentZOrder(pnlUrl, 0);
			Pages[mVisiblePage].invalidate();
			
			mTimer=new Timer();
			mTimer.schedule(new PopWatcher(), 10000);
			break;
		
		// Other writable items toggle: any level above 0 sends LVL_OFF, and level 0 sends LVL_ON.
		default:
			if (!it.mReadOnly){
				if (level>0)
					SetItem(cen,fnc, ld, NbtConstants.LVL_OFF);//switch off
				else
					SetItem(cen,fnc, ld, NbtConstants.LVL_ON);//switch on
			}
			break;
		}

	}
	
	private void btnIcon_clicked(ActionEvent evt,int index){
		if (mAudio)
			audioClip.play();
		setActiveIcon(index);
	
	}
	
	private void Page_MouseClicked(){
		pnlPop_FocusLost(false);
	}
	
	/**
	 * Shows the wipe overlay in front of everything; WipeWatcher hides it again after 30 s on its
	 * own Timer.
	 */
	private void btnWipe_Clicked(){
		
		wipe.setVisible(true);
		mainpanel.setComponentZOrder(wipe,0);
		wipe.paint(wipe.getGraphics());
		mainpanel.repaint();
		wipe.repaint();
		Timer wipetime=new Timer();
		wipetime.schedule(new WipeWatcher(), 30000);
	}
	
	/**
	 * Loads an image from a URL string; a malformed URL returns null.
	 */
	public Image getImage(String name)
	{   
		try
		{
			URL url = new URL(name);
			return new ImageIcon(url).getImage();
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}
	
	/**
	 * Changes the icon filter: it closes the popup, checks the matching filter button, then
	 * switches item visibility through tabel.mIconRefs, camera state and popups.
	 */
	private void setActiveIcon(int index){
		
		
		pnlPop_FocusLost(false);
		
		
		
		for(int i=0; i<IconBtns.length;i++){
			// Button i is checked when i equals index-1, or when index is 0 and i is 7; e.g. index
			// 3 checks button 2.
			if (i!=index-1 && !(index==0 && i==7)){
				IconBtns[i].setState(false);
				
			}
			else{
				IconBtns[i].setState(true);
			}
		}
		
		Integer key;
		
		// Show-all: every item of icons 1 to 7 is shown and cameras stop; mActiveIcon is set to 0
		// first, so UpdatePopUps hides every popup.
		if(index==0){
			key= new Integer(mActiveIcon);
			for (int i=1;i<8;i++){
				key=new Integer(i);
				if (tabel.mIconRefs.containsKey(key)){
					
					ArrayList refs=tabel.mIconRefs.get(key);
					
					for (int j=0;j<refs.size();j++){
						try{
						((Item)refs.get(j)).setVisible(true);
						}
						catch(NullPointerException e){}
					}
						
				}
			}
			
			mActiveIcon=0;
			CamStartStop(mVisiblePage,false);
			UpdatePopUps();
		}
		else{
			// Only the previous icon's items are hidden; if the previous icon was 0 or had no
			// references, all items of icons 1 to 7 are hidden, since show-all had them visible.
			key= new Integer(mActiveIcon);
			
			if (key!=0 && tabel.mIconRefs.containsKey(key)){
				
				ArrayList refs=tabel.mIconRefs.get(key);
				for (int i=0;i<refs.size();i++){
					try{
						((Item)refs.get(i)).setVisible(false);
					}
					catch(NullPointerException e){}
				}
			}
			else{
				for (int i=1;i<8;i++){
					key=new Integer(i);
					if (tabel.mIconRefs.containsKey(key)){
						
						ArrayList refs=tabel.mIconRefs.get(key);
						
						for (int j=0;j<refs.size();j++){
							try{
								((Item)refs.get(j)).setVisible(false);
							}
							catch(NullPointerException e){}
						}
							
					}
				}
			}
			
			// Must be set before CamStartStop and UpdatePopUps, which both compare against it.
			mActiveIcon=index;
			
			CamStartStop(mVisiblePage,true);
			
			UpdatePopUps();
			
			key = new Integer(mActiveIcon);
			if (tabel.mIconRefs.containsKey(key)){
				
				ArrayList refs=tabel.mIconRefs.get(key);
				
				for (int i=0;i<refs.size();i++){
					try{
						((Item)refs.get(i)).setVisible(true);
					}
					catch(Exception e){
						int p=0;
					}
				}
			}
		}
		
		if (mError!=0){
			mainpanel.setComponentZOrder(lblMes1, 0);
			mainpanel.setComponentZOrder(lblMes2, 0);
			mainpanel.repaint();
		}
	}
	
	/**
	 * Places a br-by-ho popup so it ends at the button centre; if its top would fall above ho/20
	 * and there is room below, it opens from the centre instead, and likewise horizontally with
	 * br/10. E.g. centre (50,100) with 99x289 in a 700-high area gives (-49,-189), which flips to
	 * (50,100).
	 */
	private Point CalculateLocation(Point center, int br, int ho){
		int breedte=tabel.mBreedte-tabel.mLinks;
		int hoogte=tabel.mHoogte-tabel.mBoven;
		
		int ypos=center.y-ho;
		
		if (ypos<ho/20 && center.y+ho<hoogte)
			ypos=center.y;
		
		int xpos=center.x-br;
		
		if (xpos<br/10 && center.x + br < breedte)
			xpos=center.x;
		
		return new Point(xpos,ypos);
		
	}
	
	//when focus is lost from panel
	private void pnlPop_FocusLost(boolean thread){
		
		// Removes every transient popup from the visible page and drops the references; PopWatcher
		// passes true from its Timer thread and leaves mTimer alone, while all other callers
		// cancel the pending watcher.
		if (!thread)
			mTimer.cancel();
		
		// Container.remove does nothing for a component that is not a child, so each popup can be
		// removed without checking its page; the camera is stopped before removal.
		try{
			if (pnlDim!=null)
				Pages[mVisiblePage].remove(pnlDim);
			if (pnlSens!=null)
				Pages[mVisiblePage].remove(pnlSens);
			if (pnlAud!=null)
				Pages[mVisiblePage].remove(pnlAud);
			if (pnlMot!=null)
				Pages[mVisiblePage].remove(pnlMot);
			if (mColorChooser!=null)
				Pages[mVisiblePage].remove(mColorChooser);
			if (pnlCam!=null){
				pnlCam.stop();
			    Pages[mVisiblePage].remove(pnlCam);
			}
			if(pnlUrl!=null){
				Pages[mVisiblePage].remove(pnlUrl);
			}
		}
		catch(NullPointerException e){}
		mColorChooser=null;
		pnlDim = null;
		pnlSens = null;
		pnlAud = null;
		pnlMot = null;
		pnlCam = null;
		pnlUrl = null;
		
		Pages[mVisiblePage].repaint();
		
		if (tabel.mFullscreen){
			lblTeletask.repaint();
			lblTime.repaint();
		}
		
		if (mError!=0){
			try{
			mainpanel.setComponentZOrder(lblMes1, 0);
			mainpanel.setComponentZOrder(lblMes2, 0);
			}
			catch(Exception e){}
			mainpanel.repaint();
		}
	}

	/**
	 * Any touch on an open popup restarts its 10-second close timeout.
	 */
	public void pnlPop_Clicked(){
		
		if (mAudio)
			audioClip.play();
		
		mTimer.cancel();
		mTimer=new Timer();
		mTimer.schedule(new PopWatcher(), 10000);
	}
	
	// called when the requested page lies outside the visible PageButtons; shifts which PageButtons are shown
	private void UpdateVisiblePages(int page,boolean left){
		
		// Takes every page button out of view before the wrapped range is placed again.
		for(int i=0; i<PageBtns.length;i++){
			try{
				PageBtns[i].setVisible(false);
				mainpanel.remove(PageBtns[i]);
			}
			catch (Exception e){}
		}
		
		//nieuwe page wordt links
		if (left)
			mLeftPage=page;
		else//nieuwe page wordt rechts
			mLeftPage=page-(mNumberPages-1);
		// A negative start wraps around; e.g. 6 pages, 4 slots and right-aligning page 0 gives -3,
		// which becomes 3.
		if (mLeftPage<0)
			mLeftPage=PageBtns.length+mLeftPage;
		
		int j;
		
		//set correct boxes on panel
		for (int i=0; i<mNumberPages;i++){
			// Slot i shows button mLeftPage+i, wrapping past the end, and the last slot is
			// stretched as in the constructor.
			j=mLeftPage+i;
			if (j>=PageBtns.length)
				j=j-PageBtns.length;
			
			if (i==mNumberPages-1)//laatste knop
				PageBtns[j].setBounds((i*mKnopBreedte) +(2*i), 0 ,pnlPageBtns.getWidth()-((i*mKnopBreedte) +(2*i)),45);
			else
				PageBtns[j].setBounds((i*mKnopBreedte) +(2*i), 0 ,mKnopBreedte,45);
			
			PageBtns[j].setVisible(true);
			pnlPageBtns.add(PageBtns[j]);
		}
		
		pnlPageBtns.repaint();
	}
	
	
	/**
	 * Does nothing on the overview; when starting, URL popups refresh first, and only cameras of
	 * the active icon or icon 0 are started, though visibility follows start for every camera.
	 */
	private void CamStartStop(int index, boolean start){
		
		if (index==Pages.length-1)
			return;
		
		Enumeration e=tabel.mPages.get(index).pnlPopUps.elements();
		while(e.hasMoreElements()){
			Object p=e.nextElement();
			
			if(p.getClass()==UrlPanel.class && start){
				UrlPanel up=(UrlPanel)p;
				up.UpdateUrl();
			}
		}
		for(int i=0; i<tabel.mPages.get(index).mCams.size();i++){
				
			Camera cam=tabel.mPages.get(index).mCams.get(i);
			if (start && (cam.mIcon==mActiveIcon || cam.mIcon==0))
				cam.start();
			else
				cam.stop();
			
			cam.setVisible(start);
		}
	}
	
	private void UpdatePopUps(){
		
		try{
			Enumeration e=tabel.mPages.get(mVisiblePage).pnlPopUps.elements();
			while(e.hasMoreElements()){
				PopUpPanel pup=(PopUpPanel)e.nextElement();
				// A popup is hidden under show-all, when it belongs to another nonzero icon, or
				// when IsValidPopup rejects it; any exception leaves the remaining popups
				// unchanged.
				if (mActiveIcon==0 || (pup.mIcon!=mActiveIcon && pup.mIcon!=0) || !IsValidPopup(pup)){
					pup.setVisible(false);
				}
				else{
					pup.setVisible(true);
				}
			}
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Popups without keys are always valid; keyed popups are invalid during a connection error
	 * (mError 1) or while any of their keys is still in mInvalid.
	 */
	public boolean IsValidPopup(PopUpPanel pup){
		ArrayList<HashKey> keys=pup.getKeys();
		boolean valid=true;
		
		if (keys!=null){
			
			if (mError==1)
				return false;
			
			Iterator<HashKey> i=keys.iterator();
			
			while(i.hasNext()){
				if (mInvalid.containsKey(i.next())){
					valid=false;
					break;
				}
			}
		}
		return valid;
	}
	
	//Getting COM-port, Connecting socket, Make connection and setting the Licensedata-receiver
	private boolean ConnectPort(){
	
		// The port is built only once; later calls just check or restore the connection.
		if (port==null){
			
			mMissedAnswers=0;
			int eval=-1;
			eval=tabel.GetEvaluation();
			
			String option="normal";
			// Demo mode: a serial port with number -1 is used and the updater is stopped;
			// InvalidateAll(false) resets levels to 0 before mNoCentral is set, because
			// InvalidateAll returns at once after that.
			if (tabel.GetValue()){
				tabel.mSerialPort=true;
				tabel.mPortNr=-1;
				
				mStop=true;
				try{
					validator.join();
				}catch(Exception e){}
				InvalidateAll(false);
				mNoCentral=true;
				ShowError("DEMO MODE","No central Unit",2);
			}
			else if (eval!=-1)
				option="test";
			
			// The option word ("normal" or "test") followed by mCentrales forms the port's option
			// string.
			if (tabel.mSerialPort){
				port = new Tds_Port(tabel.mPortNr,option+tabel.mCentrales);
			}
			else{
				port = new Tds_Port( tabel.mServerName,tabel.mPortNr,option+tabel.mCentrales);	
			}
			
			// Reports and licences can also come through QueReader; both paths end in UpdateGUI
			// and StartCom.
			port.addExtendedReportListener(new ExtendedReportListener(){public void ReportOccurred(byte cen,int fnc,int nr,int err, short[] data){UpdateGUI(cen,fnc,nr,err,data);}});
			port.addLicenseListener(new LicenseListener(){public void LicReceived(byte lic){StartCom(lic);}});
			
			Log("GUI Port opened");
		}
		
		// An open connection is kept, so the missed-answer count goes on across updater cycles.
		if (port.Connected())
			return true;
		
		// Tries up to three times; success resets the missed-answer count and clears a connection
		// error.
		for (int i=0; i<3;i++){
			if(port.Connect()){
				mMissedAnswers=0;
				HideError(1);
				
				return true;
			}
		}
		
		ShowError("Communication Error","Cannot Connect to the specified Socket",1);
		return false;
	}
	
	//Loading Guitable from Hard Disk
	private void LoadGuiTable(String filename){
		
		// A table that can't be read ends the process after a dialog.
		XmlReader r = new XmlReader(filename);
		tabel = r.Read();
		
		if(tabel==null){
			JOptionPane.showMessageDialog(mainpanel, "Failed to read the Data for this GUI", "IXDANO Error",JOptionPane.INFORMATION_MESSAGE);
			System.exit(0);
		}
		
		// The reference list must exist before InvalidateAll, which walks tabel.mIRefs.
		tabel.BuildReferenceList();
		
		// Any table whose version string lacks the prefix checked here sets the static
		// mNewProtocol flag.
		if(!tabel.mProsoftVersion.startsWith("PROSOFT SUITE V2.80"))
			GuiTable.mNewProtocol=true;
		
		// Everything starts out pending, so the first updater cycle requests every output.
		InvalidateAll(true);
	}
	
	private void InvalidateAll(boolean invalid){
		
		// Does nothing in demo mode, so demo levels stay as they were last set.
		if (mNoCentral)
			return;
		
		// mLogs and mGroupInvalid are rebuilt from scratch on every call, so with false both end
		// up empty.
		mLogs.clear();
		mGroupInvalid.clear();
		Enumeration e=tabel.mIRefs.elements();
		
		ArrayList temp;
		
		
		
		while(e.hasMoreElements()){
			 temp=(ArrayList)e.nextElement();
			 
			 // The first item of each reference list supplies the function and address used for
			 // the whole list.
			 Item it=((Item)temp.get(0));
			 if (invalid){
				 if(it.mFnc!=NbtConstants.FNC_GUIGOTOPAGE && it.mFnc!=NbtConstants.FNC_CAM && it.mFnc!=NbtConstants.FNC_URL){
					 Iterator i=temp.iterator();
					 while(i.hasNext()){
						 Item ite=(Item)i.next();
						 ite.setLevel(-1);
					 }
				 }
				 
				 if (!mLogs.contains(new Integer(it.mFnc)) && it.mFnc!=NbtConstants.FNC_URL && it.mFnc!=NbtConstants.FNC_GUIGOTOPAGE && it.mFnc!=NbtConstants.FNC_CAM)
					 mLogs.add(new Integer(it.mFnc));
				 
				 ArrayList<Integer> outputs;
				 Integer cenfnc;
				 
				 switch(it.mFnc){
				 case NbtConstants.FNC_CAM:
				 case NbtConstants.FNC_GUIGOTOPAGE:
				 case NbtConstants.FNC_URL:
					 break;
				 default:
					 // Packs the central into the high 16 bits, e.g. cen 2 and fnc 1 give 131073;
					 // GUIUpdater splits it back.
					 cenfnc= new Integer((it.mCen*65536)|it.mFnc);
					 
					 if (mGroupInvalid.containsKey(cenfnc)){
						 outputs=(ArrayList<Integer>)mGroupInvalid.get(cenfnc);
					 }
					 else{
						 outputs= new ArrayList<Integer>();
						 mGroupInvalid.put(cenfnc, outputs);
					 }
					 outputs.add(new Integer(it.mLd));
					 break;
				 }
			 }
			 else{
				 Iterator i=temp.iterator();
				 while(i.hasNext()){
					 Item ite=(Item)i.next();
					 ite.setLevel(0);
				 }
			 }
		}
		
		// Only a full reset clears the individual pending keys.
		if (!invalid)
			mInvalid.clear();
			
	}
	
	/**
	 * Handles the licence reply: it may end the process, then opens the function logs and starts
	 * or wakes the updater.
	 */
	private void StartCom(byte lic){
		
		mLicType =lic;
		
		if (mLicType==LIC_NO){
			JOptionPane.showMessageDialog(mParent, "No License available to run this GUI\n" +
			"GUI Runtime will be closed",
			"TELETASK",JOptionPane.ERROR_MESSAGE);
			
			System.exit(0);
		}
		else if (mLicType==LIC_SNERR){
			
			JOptionPane.showMessageDialog(mParent, "The serialnumber of the central unit at " + tabel.mServerName + "is different from the serialnumber in the GUI DATA files\n" +
			"GUI Runtime will be closed",
			"TELETASK",JOptionPane.ERROR_MESSAGE);
			
			System.exit(0);
		}
		else if(mLicType==LIC_TEST){
			
			int eval=-1;
			eval=tabel.GetEvaluation();
			ShowError("TEST MODE",eval+" Days remaining",2);
			counter = new Thread(new Counter());
			counter.start();
		}
		Log("Licence received, opening logs.");
		mLicense=true;
		// Opens logs one function at a time and stops at the first non-zero result, leaving the
		// rest to the updater's rotation.
		int result=0; //no log send yet
		
		Iterator it=mLogs.iterator();
		while(it.hasNext() && result==0){
			result = port.FunctionLog(((Integer)it.next()).intValue(),255);
			if (result<0){
				Log("Unable to open log");
			}
		}
		
		Log("GUI Ready to run");
		
		// Starts a new updater if it has ended, or interrupts its 10 s sleep so the next cycle
		// starts at once.
		if (validator!=null){
			if (!validator.isAlive()){
				validator = new Thread(new GUIUpdater());
				validator.setPriority(3);
				validator.start();
			}
			else{
				try{
					validator.interrupt();
				}
				catch(Exception e){}
			}
		}
	}
	
	/**
	 * Under a test licence, an evaluation of -1 ends the process with status -1; otherwise the
	 * remaining days are shown again.
	 */
	public void RecalEvaluation(){
	
		int eval=-1;
	
		if (mLicType==LIC_TEST){
			eval=tabel.GetEvaluation();
			
			if (eval==-1){
				System.exit(eval);
			}
			else{
				ShowError("TEST MODE",eval+" Days remaining",2);
			}
		}
	}

	/**
	 * Sends a command for one output and marks every item referencing it as pending until a report
	 * arrives.
	 */
	public void SetItem(int cen, int fnc, int ld, int lvl){
		
		byte setting=0;
		
		if (fnc==NbtConstants.FNC_MTRUPDOWN || fnc==NbtConstants.FNC_MTRSTARTSTOP){// whatever page the item belongs to, openings are set through FNC_MTRSTARTSTOP
			fnc=NbtConstants.FNC_MTRSTARTSTOP;
		}
		
		HashKey key =new HashKey(cen,fnc,ld);
		ArrayList itemlist=(ArrayList)tabel.mIRefs.get(key);
		
		// Level -1 makes btnItem_clicked ignore the items until UpdateGUI sets a level.
		if (!mNoCentral){
			if (itemlist!=null){
				for (int i=0;i<itemlist.size();i++){
					((Item)itemlist.get(i)).setLevel(-1);
				}
			}
		}
		
		// The key is recorded even in demo mode; a reference list for the key must exist, since
		// its first item is stored.
		if (!mInvalid.containsKey(key))
			mInvalid.put(key,itemlist.get(0));
		
		// Only dimmers send lvl, cast to a byte; motors and every other function send a fixed
		// setting.
		switch (fnc){
		
		case NbtConstants.FNC_DIM: //Dimmers
			setting=(byte)lvl;
			break;
		case NbtConstants.FNC_MTRSTARTSTOP: //Motor
			setting=6;
			break;
		default:
			setting=103;
			break;
		}
			
		port.FunctionSet((byte)cen, fnc, ld, setting, mLicense);
	}
	
	/**
	 * In demo mode, or when no item references the sensor, nothing is marked pending; the command
	 * is sent either way.
	 */
	public void SetSensor(int cen, int ld, byte setting){
		
		HashKey key=new HashKey(cen,NbtConstants.FNC_SENSOR,ld);
		
		ArrayList itemlist=null;
		if (!mNoCentral){
			if (tabel.mIRefs.containsKey(key)){
				itemlist=(ArrayList)tabel.mIRefs.get(key);
				for (int i=0;i<itemlist.size();i++){
					((Item)itemlist.get(i)).setLevel(-1);
				}
				
				if (!mInvalid.containsKey(key))
					mInvalid.put(key,itemlist.get(0));
			
			}
		}
		
		port.FunctionSet((byte)cen, NbtConstants.FNC_SENSOR,ld,setting,mLicense);
	}
	
	public void SetLCD(int Button, int Ld){
	}
	
	/**
	 * Unlike SetSensor, this marks items pending even in demo mode.
	 */
	public void SetAudio(int cen,int ld,int setting){
		
		HashKey key=new HashKey(cen,NbtConstants.FNC_AUDZONE,ld);
		
		ArrayList itemlist=null;
		if (tabel.mIRefs.containsKey(key)){
			itemlist=(ArrayList)tabel.mIRefs.get(key);
			for (int i=0;i<itemlist.size();i++){
				((Item)itemlist.get(i)).setLevel(-1);
			}
			
			if (!mInvalid.containsKey(key))
				mInvalid.put(key,itemlist.get(0));
		}
		
		port.FunctionSet((byte)cen,NbtConstants.FNC_AUDZONE,ld,(byte)setting, mLicense);
		
	}
	
	/**
	 * Sends the three colour values as bytes and marks nothing pending; values above 127 keep
	 * their bit pattern as negative bytes.
	 */
	public void SetColor(int cen,int ld, int rv, int gv, int bv){
		
		//send command RGB
		port.FunctionSet((byte)cen,NbtConstants.FNC_RGB,ld,(byte)2,new byte[]{(byte)rv,(byte)gv,(byte)bv}, mLicense);
		
	}
	
	/**
	 * Returns the table index on an exact match, otherwise rounds val*100/255; e.g. 255 matches
	 * index 100, while 128 matches nothing and gives round(50.2) = 50.
	 */
	public int ConvertRGBValToPerc(int val){
		
		int[] PrcTo256=new int[101];
		
		PrcTo256[0]=0;
		PrcTo256[1]=2;
		PrcTo256[2]=5;
		PrcTo256[3]=7;
		PrcTo256[4]=10;
		PrcTo256[5]=12;
		PrcTo256[6]=15;
		PrcTo256[7]=17;
		PrcTo256[8]=20;
		PrcTo256[9]=22;
		PrcTo256[10]=25;
		PrcTo256[11]=28;
		PrcTo256[12]=30;
		PrcTo256[13]=33;
		PrcTo256[14]=35;
		PrcTo256[15]=38;
		PrcTo256[16]=40;
		PrcTo256[17]=43;
		PrcTo256[18]=45;
		PrcTo256[19]=48;
		PrcTo256[20]=51;
		PrcTo256[21]=53;
		PrcTo256[22]=56;
		PrcTo256[23]=58;
		PrcTo256[24]=61;
		PrcTo256[25]=63;
		PrcTo256[26]=66;
		PrcTo256[27]=68;
		PrcTo256[28]=71;
		PrcTo256[29]=73;
		PrcTo256[30]=76;
		PrcTo256[31]=79;
		PrcTo256[32]=81;
		PrcTo256[33]=84;
		PrcTo256[34]=86;
		PrcTo256[35]=89;
		PrcTo256[36]=91;
		PrcTo256[37]=94;
		PrcTo256[38]=96;
		PrcTo256[39]=99;
		PrcTo256[40]=102;
		PrcTo256[41]=104;
		PrcTo256[42]=107;
		PrcTo256[43]=109;
		PrcTo256[44]=112;
		PrcTo256[45]=114;
		PrcTo256[46]=117;
		PrcTo256[47]=119;
		PrcTo256[48]=122;
		PrcTo256[49]=124;
		PrcTo256[50]=127;
		PrcTo256[51]=130;
		PrcTo256[52]=132;
		PrcTo256[53]=135;
		PrcTo256[54]=137;
		PrcTo256[55]=140;
		PrcTo256[56]=142;
		PrcTo256[57]=145;
		PrcTo256[58]=147;
		PrcTo256[59]=150;
		PrcTo256[60]=153;
		PrcTo256[61]=155;
		PrcTo256[62]=158;
		PrcTo256[63]=160;
		PrcTo256[64]=163;
		PrcTo256[65]=165;
		PrcTo256[66]=168;
		PrcTo256[67]=170;
		PrcTo256[68]=173;
		PrcTo256[69]=175;
		PrcTo256[70]=178;
		PrcTo256[71]=181;
		PrcTo256[72]=183;
		PrcTo256[73]=186;
		PrcTo256[74]=188;
		PrcTo256[75]=191;
		PrcTo256[76]=193;
		PrcTo256[77]=196;
		PrcTo256[78]=198;
		PrcTo256[79]=201;
		PrcTo256[80]=204;
		PrcTo256[81]=206;
		PrcTo256[82]=209;
		PrcTo256[83]=211;
		PrcTo256[84]=214;
		PrcTo256[85]=216;
		PrcTo256[86]=219;
		PrcTo256[87]=221;
		PrcTo256[88]=224;
		PrcTo256[89]=226;
		PrcTo256[90]=229;
		PrcTo256[91]=232;
		PrcTo256[92]=234;
		PrcTo256[93]=237;
		PrcTo256[94]=239;
		PrcTo256[95]=242;
		PrcTo256[96]=244;
		PrcTo256[97]=247;
		PrcTo256[98]=249;
		PrcTo256[99]=252;
		PrcTo256[100]=255;
		
		for(int i=0; i<PrcTo256.length;i++){
			if (val==PrcTo256[i])
				return i;
		}
	
			
		
		return Math.round((val*100f)/255f);
	}
	
	
	/**
	 * Applies one report: it clears the pending state, stores the value in the table, sets every
	 * referencing item's level and refreshes open popups.
	 */
	private void UpdateGUI(byte cen, int fnc, int nr, int err, short[] data){
		
		HideError(1);
		mMissedAnswers=0;
		HashKey key;
		
		key=new HashKey(cen,fnc,nr);
		Integer cenfnc= new Integer(cen*65536|fnc);
		
		Page pg=null;
		
		if (mVisiblePage<tabel.mPages.size())
			pg=tabel.mPages.get(mVisiblePage);
		else
			pg=null;
		
		// The button level defaults to data[0]; motors use 0, sensors data[12], audio maps
		// FNC_AUDIOOFF to off, and RGB is on when any of the first three values is non-zero.
		int btnLevel=data[0];
		
		// The answered output leaves its group list, and an empty list ends group polling for that
		// central and function.
		if (mGroupInvalid.containsKey(cenfnc)){
			ArrayList<Integer> outputs=(ArrayList<Integer>)mGroupInvalid.get(cenfnc);
			if (outputs.contains(new Integer(nr)))
				outputs.remove(new Integer(nr));
			if (outputs.size()==0)
				mGroupInvalid.remove(cenfnc);
		}
		if (mInvalid.containsKey(key)){
			mInvalid.remove(key);
		}
		
		switch(fnc){
		
		case NbtConstants.FNC_DIM:
			tabel.mDimmers.put(new Integer(nr), new Integer(data[0]));
			if (pnlDim!=null)
				if (pnlDim.mLd==nr)
					pnlDim.setLevel(data[0]);
			break;
		
		case NbtConstants.FNC_MTRSTARTSTOP://motor
			// Reports for motors, sensors or audio zones missing from the table return before any
			// item level changes.
			if( tabel.mMotors.containsKey(new Integer(nr))){
				boolean up=true;
				// Up unless data[0] is MTR_DOWN, and running unless data[1] is 0.
				if (data[0]==NbtConstants.MTR_DOWN){
					up=false;
				}
				tabel.mMotors.get(new Integer(nr)).mUp=up;
			
				boolean start=true;
				if (data[1]==0){
					start=false;
				}
				tabel.mMotors.get(new Integer(nr)).mOn=start;
				btnLevel=0;
				
			}
			else
				return;
			break;
		case NbtConstants.FNC_SENSOR: //sensors
			if (tabel.mSensors.containsKey(new Integer(cen<<12|nr))){
				
				double sensval=0;

				double senstar=0;
				
				Sensor sens=tabel.mSensors.get(new Integer(cen<<12|nr));
				
				switch (sens.mType){
				
				case NbtConstants.DAIKIN:
				case NbtConstants.AIRZ://temp
				case NbtConstants.TEMP:
					// Each value is 16 bits from two entries, high first, e.g. 1 and 44 give 300,
					// before the port converts it.
					sensval=port.ConvertSensValToTemp((data[0] << 8)| data[1]);
					senstar=port.ConvertSensValToTemp((data[2] << 8)| data[3]);
					break;
				case NbtConstants.WIND:
				case NbtConstants.ANALOG:
					sensval=(data[0] << 8)| data[1];
					senstar=(data[2] << 8)| data[3];
					break;
				case NbtConstants.VOCHT://vochtig
					sensval=port.ConvertSensValToHum((data[0] << 8)| data[1]);
					senstar=port.ConvertSensValToHum((data[2] << 8)| data[3]);
					break;
				case NbtConstants.SENS_PULSE:
				case NbtConstants.SENS_POWER:
					// Unless real-time display is set, pulse and power values are 32 bits taken
					// from data[16] to data[19].
					if (!sens.mShowRealTime)
						sensval=(data[16] <<24)|(data[17]<<16)|(data[18]<<8)|data[19];
					else
						sensval=(data[0] << 8)| data[1];
					senstar=(data[2] << 8)| data[3];
					break;
				default:
					sensval=(data[0] << 8)| data[1];
					senstar=(data[2] << 8)| data[3];
					break;
				}
				sens.mValue = sensval;
				sens.mTarget = senstar;
				sens.mPreset = data[9];
				
				sens.mMode = data[10];
				
				sens.mLevel = data[12];
				btnLevel=data[12];
				
				if (data[13]==0){
					sens.mProtection=false;
				}
				else{
					sens.mProtection=true;
				}
				
				if (pnlSens!=null){
					if (pnlSens.mLd==nr){
						pnlSens.RefreshData();
					}
				}
				
			}
			else
				return;
			break;
			
		case NbtConstants.FNC_AUDZONE: //Audio
			
			if (tabel.mAudio.containsKey(new Integer(nr))){
				tabel.mAudio.get(new Integer(nr)).mSource=data[0];
				if(pnlAud!=null)
					if (pnlAud.mLd==nr)
						pnlAud.UpdateAudZone();
				
				// FNC_AUDIOOFF as audio level is shown as off.
				if (btnLevel==NbtConstants.FNC_AUDIOOFF)
					btnLevel=NbtConstants.LVL_OFF;

			}
			else
				return;
			break;

		case NbtConstants.FNC_RGB: //rgb LED
			tabel.mRGBRefs.put(new Integer(nr), data);
			if (data[0]!=0 || data[1]!=0 || data[2]!=0)
				btnLevel=NbtConstants.LVL_ON;
			
			if (mColorChooser!=null){
				if(mColorChooser.mLd==nr)
					mColorChooser.SetFnc(cen, fnc, nr, data);
			}
			break;
			
			
		default:
			break;
		
		}
		
		// Item levels are written under a lock on tabel.
		if (key != null){
			synchronized(tabel){
				if (tabel.mIRefs.containsKey(key)){
					ArrayList itemlist=(ArrayList)tabel.mIRefs.get(key);
					for (int i=0;i<itemlist.size();i++){
						((Item)itemlist.get(i)).setLevel(btnLevel);
					}
				}
			}
		}
		
		
		// pg is null on the overview, so no popup is refreshed there.
		if (pg!=null){
			
			switch (fnc){
			
			case NbtConstants.FNC_DIM:
			case NbtConstants.FNC_SENSOR:
			case NbtConstants.FNC_AUDZONE:
			case NbtConstants.FNC_RGB:
				
				// Probes the keys built with each index below the map size, the same form used to
				// register sensor popups in the constructor.
				for (int i2=0;i2<pg.pnlPopUps.size();i2++)
				{
					HashKey popkey2=new HashKey (cen,fnc,nr,i2);
					if (pg.pnlPopUps.containsKey(popkey2))
					{
						PopUpPanel pup=pg.pnlPopUps.get(popkey2);
						pup.SetFnc(cen,fnc,nr,data);
						pup.RefreshData();
						
						// Only hidden popups of the active icon (icon 0 with every icon but the
						// overview's) are revealed, and only once all their outputs are confirmed.
						if (mActiveIcon!=0 && (pup.mIcon==mActiveIcon || pup.mIcon==0) && pup.isVisible()==false){
							if (IsValidPopup(pup)){
								pup.setVisible(true);
							}
							else
								pup.setVisible(false);
						}
					}
				}
				break;
			}	
			
		}
	}

	//stopping everything
	public void Stop(){

		// Stops the updater first (waiting up to 10 s for it to leave its sleep), then the
		// counter, the port and the reader, and finally closes the port; any exception is ignored.
		Log("GUI Stopping...");
		
		try{
				mStop=true;
				try {
					validator.join(10000);
					// The counter runs only with a test licence.
					if (counter!=null){
						counter.interrupt();
						counter.join(2000);
					}
					
					port.stop();
					updator.interrupt();
					updator.join(2000);
					
				} catch (InterruptedException e) {}
			
		
			port.Close();
				
		}
		catch(Exception e){}
	}
	
	//threadloop for connecting and updating Guibuttons
	private class GUIUpdater implements Runnable{

		@Override
		public void run() {
			
			// Each cycle makes sure of a connection, sends requests, sleeps 10 s and checks for
			// missed answers.
			while(true){
			
				if (ConnectPort()){
					if (port.IsActivated()){

						// Without a licence the thread ends.
						if(mLicType==LIC_NO){
							Log("GUI no licence to run");
							break;
						}
						
						try{							
							boolean openlog= true;
							
							// Group requests go first; each cycle with anything outstanding raises
							// the missed count, so it can rise twice when both maps hold entries.
							if (mGroupInvalid.size()>0){
								openlog=false;
								mMissedAnswers++;
								Integer cenfnc=null;
								
								int err=0;
								
								Enumeration e=mGroupInvalid.keys();
								while(e.hasMoreElements()){
									cenfnc=(Integer)e.nextElement();
									// Undoes the packing from InvalidateAll, e.g. 131073 gives fnc
									// 1 and cen 2.
									int fnc=(cenfnc&0xFFFF);
									int cen=((cenfnc&0xFFFF0000)/65536);
									// A copy, as reports remove outputs from the list meanwhile.
									err=port.FunctionGroupGet((byte)cen,fnc,new ArrayList<Integer>((ArrayList<Integer>)mGroupInvalid.get(cenfnc)));
									if (err<0){
										Log("FunctionGroupGet not send: " + err);
									}
								}
							}
							
							//get an unvalid one
							if (mInvalid.size()>0){
								// Each pending key is requested one by one, and mStop ends the
								// thread between requests.
								openlog=false;
								mMissedAnswers++;
								
								int err=0;
								Enumeration e=mInvalid.keys();
								while(e.hasMoreElements()){
									if (mStop)
										return;
									HashKey temp=(HashKey)e.nextElement();
									err=port.FunctionGet((byte)temp.mCen, temp.mFnc, temp.mLd);
									if (err<0){
										Log("FunctionGet not send: " + err);
									}
								}
								
							}
							
							// With nothing pending, one log request is sent per cycle, rotating
							// through mLogs.
							if (openlog==true){
								int err= port.FunctionLog(((Integer)mLogs.get(mTeller)).intValue(),255);
								
								if (err<0){
									Log("FunctionLog not send: " + err);
								}
								mTeller++;
								
								if (mTeller>=mLogs.size())
									mTeller=0;
							}
							
						}
						catch(Exception e){
							Log("Update Error: " + e.getMessage() + " - " + e.getLocalizedMessage());
						}

					}
					else{
						Log("Port not activated");
					}
					
					// An interrupt from StartCom cuts the sleep short, so the next cycle starts at
					// once.
					try{
						if (mStop){
							Log("GUI Stop updating");
							break;
						}
						Thread.sleep(10000);
					}
					catch (InterruptedException e){
						Log("Start receiving...");
					}
					
					// E.g. six cycles (about a minute) with requests and no report show the error,
					// close the port and invalidate everything; the next cycle reconnects, and a
					// successful Connect resets the count.
					if (mMissedAnswers>5){
						Log("GUI Updater mAnserReceived > 5");
						ShowError("Communication Error","No central unit connected",1);
						port.Close();
						InvalidateAll(true);
					}
					
				}
				else{
					// When not connected, the port is closed and a new try follows after 5 s.
					Log("GUI unable to connect, waiting to try again...");
					port.Close();
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {}
				}
			}
		}
		
	}
	
	/**
	 * Shows a red two-line message; error 1 is a connection error, 2 is demo or test mode.
	 */
	private void ShowError(String mes1, String mes2, int error){
		
		mError=error;
		Log(mes1 + "; " + mes2);
		
		// A connection error with a central present makes every output pending again.
		if (error==1 && !mNoCentral)
			InvalidateAll(true);
		
		// mError is set before the page is shown again, so UpdatePopUps hides keyed popups during
		// a connection error.
		btnPage_clicked(mVisiblePage);
		
		mainpanel.remove(lblMes1);
		mainpanel.remove(lblMes2);
		
		lblMes1 = new JLabel(mes1);
		lblMes1.setFont(new Font("Arial", Font.BOLD, 30));
		lblMes1.setForeground(Color.RED);
		lblMes1.setSize(400, 40);
		lblMes1.setVisible(true);
		
		lblMes2 = new JLabel(mes2);
		lblMes2.setFont(new Font("Arial", Font.PLAIN, 16));
		lblMes2.setForeground(Color.RED);
		lblMes2.setSize(400, 24);
		lblMes2.setVisible(true);
		
		// Both lines sit near the bottom at x 70; e.g. mHoogte 768 places them at y 674 and 724.
		lblMes1.setLocation(70, tabel.mHoogte - lblMes1.getHeight()-lblMes2.getHeight()-30);
		mainpanel.add(lblMes1);
		lblMes2.setLocation(70, tabel.mHoogte - lblMes2.getHeight()-20);
		mainpanel.add(lblMes2);
	
		mainpanel.setComponentZOrder(lblMes1, 0);
		mainpanel.setComponentZOrder(lblMes2, 0);
		
		mainpanel.repaint(10);
	}
	
	private void HideError(int error){
		
		// In demo mode the message is never removed.
		if (mNoCentral || tabel.GetValue())
			return;
		
		// The message is removed only when it is the given error or none is set.
		if (mError==error || mError==0){
			mError=0;
			
			mainpanel.remove(lblMes1);
			mainpanel.remove(lblMes2);
			
			lblMes1.setVisible(false);
			lblMes2.setVisible(false);
			
			mainpanel.repaint();
		}
		
		if (mTestMode){
			ShowError("DEMO MODE","Central unit on COM"+tabel.mPortNr,2);
		}
	}

	/**
	 * Runs on the Timer's thread and passes true, so pnlPop_FocusLost leaves the Timer alone.
	 */
	private class PopWatcher extends TimerTask{

		@Override
		public void run() {
			pnlPop_FocusLost(true);
		}
		 
	}
	
	private class WipeWatcher extends TimerTask{

		@Override
		public void run() {
			wipe.setVisible(false);
		}
		 
	}
	
	/**
	 * Drains the port's queue until mStop, sending licence items to StartCom and reports to
	 * UpdateGUI; a null item is only logged.
	 */
	private class QueReader implements Runnable{

		@Override
		public void run() {
			while(!mStop){
				Object o=port.pop();
				if (o!=null){
					if(o instanceof LicenseData){
						StartCom(((LicenseData)o).mLic);
					}
					else if(o instanceof ReportData){
						ReportData rep=(ReportData)o;
						UpdateGUI(rep.mCen, rep.mFnc, rep.mLd, rep.mError, rep.mData);
					}
				}
				else
					Log("QueReaded, object popped = null");
			}
		}
	}

	/**
	 * Prints the text to standard output after the current date and time.
	 */
	public static void Log(String text){
		
		Calendar mCalendar=GregorianCalendar.getInstance();
		System.out.println(mCalendar.getTime().toString() + ":  " + text);
		
	}
}
