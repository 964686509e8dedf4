/*
 * Loads a GUI table setup from a file whose data bytes are XOR-ed with 0xff: the constructor
 * unscrambles them, checks three trailing bytes and parses the result into a DOM document. Read
 * then walks that document into a GuiTable, so the constructor must succeed first. Read uses only
 * the doc and mDemo fields that the constructor leaves behind. The first HUIS element's attributes
 * become table settings; LICENSE, PAGE (with nested ITEM, URL and GOTO), SENSORZONE, AUDIOZONE and
 * MOTOR elements fill the table's collections.
 */
package Tables;

import lorsalor.Home;
import lorsalor.NbtConstants;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlReader
{
	private DocumentBuilderFactory docBuilderFactory;
	private DocumentBuilder docBuilder;
	/**
	 * Stays null if the file can't be read or parsed; Read then fails in its outer catch and
	 * returns null.
	 */
	private Document doc;	
	private String sep="/";
	/**
	 * Stays false unless the trailing bytes match the computed checksum; Read hands it to the
	 * GuiTable constructor.
	 */
	private boolean mDemo=false;

/*
 * Reads the scrambled file into memory: every byte is XOR-ed with 0xff, and the last
 * bytes hold a checksum which, when it matches, switches the table to demo mode.
*/
	
public XmlReader(String filename)
{
// If opening or reading throws, the catch logs and returns before anything is parsed, leaving doc
// null.
ArrayList<Integer>list=null;
try
  {
   FileInputStream fis=new FileInputStream(filename);
   list=new ArrayList<Integer>();
   int b=0;
   // FileInputStream.read returns -1 at end of file and that -1 is still added, so the list ends
   // with one marker entry after the three checksum bytes.
   while (b>=0)
   {
	   b=fis.read();
	   list.add(new Integer(b));
   }

  }
  catch(Exception e){Home.Log("error reading the output.gui file");e.printStackTrace();return;}
byte c1=0;byte c2=0;byte c3=0;
long ch=0;
// The last four entries (three checksum bytes plus the -1 marker) are left out; for example a
// 103-byte file gives 104 entries and a 100-byte buffer.
byte[] buf=new byte[list.size()-4];
int i=0;

// On exit i equals list.size()-4, which is where the checksum comparison below starts reading.
for (i=0;i<list.size()-4;i++)
{
	
  buf[i]=(byte)(list.get(i).intValue()^0xff);
  // buf holds signed bytes, so unscrambled values of 0x80 and above pull ch down. Every seventh
  // byte, counting from index 0, is subtracted rather than added.
  if ((i%7)==0) ch=ch-buf[i];else ch=ch+buf[i];
  // Clamping keeps ch at zero or above and resets it to 1000000 once it passes 10000000000.
  if (ch<0)ch=0;
  if (ch>10000000000L) ch=1000000;
}
while (ch<1000000)ch*=27;
// After scaling by 27 until ch reaches a million, each byte keeps only the low 8 bits. For
// example, ch=50000 becomes 1350000; with 1000 data bytes c1=(byte)1350=70 and c2=0, and
// c3=(byte)((700+0)/2)=(byte)350=94.
c1=(byte)(ch/buf.length);
c2=(byte)(ch%buf.length);
c3=(byte)((10*c1+7*c2)/2);

// the three bytes after the data must match the computed checksum
if
(c1==(byte)(list.get(i++).intValue()^0xff)&&
c2==(byte)(list.get(i++).intValue()^0xff)&&
c3==(byte)(list.get(i++).intValue()^0xff)	
)
{

	mDemo=true;
}
	
// Only the unscrambled bytes are parsed; the checksum bytes never reach the XML parser.
InputStream bais = new ByteArrayInputStream( buf );
  try 
  {
  docBuilderFactory = DocumentBuilderFactory.newInstance();
  // These two features stop the parser from loading external general or parameter entities named
  // in the document.
  docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
  docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  docBuilderFactory.setExpandEntityReferences(false);
  docBuilder = docBuilderFactory.newDocumentBuilder();

  doc = docBuilder.parse (bais);
  } 

  catch (SAXException e) 
  {
  // A SAXException may wrap the real cause, so the inner exception is printed when there is one.
  Exception  x = e.getException ();
  ((x == null) ? e : x).printStackTrace ();
  }
  catch (java.io.IOException e) 
  {
  e.printStackTrace ();
  } 
  catch (ParserConfigurationException e) 
  {
  e.printStackTrace ();
  }
  }	

/**
 * Builds a new GuiTable from the parsed document. It returns null when any step outside the
 * per-element NullPointerException catches throws, such as a missing HUIS attribute or a
 * non-numeric value.
 */
public GuiTable Read()
{
	try
	{
	
  	NodeList huis=doc.getElementsByTagName("HUIS");
	// Only the first HUIS element is read; if there is none, h is null and the outer catch returns
	// null.
	Node h=huis.item(0);	
  	NamedNodeMap nnmh=h.getAttributes();
  	int dag=Integer.parseInt(nnmh.getNamedItem("dag").getNodeValue() );
  	int maand=Integer.parseInt(nnmh.getNamedItem("maand").getNodeValue() );
  	int jaar=Integer.parseInt(nnmh.getNamedItem("jaar").getNodeValue() );
	// GregorianCalendar counts months from 0, so maand=3 gives March; the time is midnight.
	GregorianCalendar cal = new GregorianCalendar( jaar,maand-1,dag,0,0 );
	Date date	=	cal.getTime();  	
  	GuiTable tabel=new GuiTable(mDemo,date);
  	tabel.mSerialPort=Boolean.parseBoolean(nnmh.getNamedItem("serialport").getNodeValue());
  	// Both modes read portnr, but only network mode reads ipaddress.
  	if (!tabel.mSerialPort)
  	{
  	tabel.mServerName=nnmh.getNamedItem("ipaddress").getNodeValue();
  	tabel.mPortNr=Integer.parseInt(nnmh.getNamedItem("portnr").getNodeValue());
  	}
  	else
  	{
  	tabel.mPortNr=Integer.parseInt(nnmh.getNamedItem("portnr").getNodeValue());
  	}
  	tabel.mFullscreen=Boolean.parseBoolean(nnmh.getNamedItem("fullscreen").getNodeValue());
  	tabel.mBreedte=Integer.parseInt(nnmh.getNamedItem("width").getNodeValue());
  	tabel.mHoogte=Integer.parseInt(nnmh.getNamedItem("height").getNodeValue());
  	// Chinese is static, so a missing attribute leaves the value from any earlier read unchanged.
  	try{GuiTable.Chinese=Boolean.parseBoolean(nnmh.getNamedItem("chinese").getNodeValue());}catch(Exception e){}
  	// A missing audiofb attribute throws inside this try and defaults the flag to true.
  	try{tabel.mAudioFB=Boolean.parseBoolean(nnmh.getNamedItem("audiofb").getNodeValue());}catch(Exception e){tabel.mAudioFB=true;}
  	if (!(tabel.mFullscreen))
  	{
  		// mHeader is subtracted from mBoven before it is zeroed; the reverse order would subtract
  		// nothing.
  		tabel.mBoven-=tabel.mHeader;
  		tabel.mHeader=0;
  	}
  	tabel.mProsoftVersion=nnmh.getNamedItem("prosoftversion").getNodeValue();
  	
  	tabel.mCentrales=nnmh.getNamedItem("centrales").getNodeValue();

  	NodeList lics=doc.getElementsByTagName("LICENSE");
  	// Each LICENSE element must carry lic, pc and act, or the outer catch discards the whole
  	// table.
  	for (int i=0;i<lics.getLength();i++)
  	{
  		Node lic=lics.item(i);
  		NamedNodeMap nnmlic=lic.getAttributes();
  		String licCode=nnmlic.getNamedItem("lic").getNodeValue();
  		String pcCode=nnmlic.getNamedItem("pc").getNodeValue();
  		String actCode=nnmlic.getNamedItem("act").getNodeValue();
  		tabel.mLicenses.add(new License(licCode,pcCode,actCode));
  	}
  	
  	NodeList pages=doc.getElementsByTagName("PAGE");
  	// getElementsByTagName returns PAGE elements in document order, and each one adds exactly one
  	// Page.
  	for (int i=0;i<pages.getLength();i++)
  	{
  		Node pg=pages.item(i);
  		NamedNodeMap nmn=pg.getAttributes();
  		String naam=nmn.getNamedItem("naam").getNodeValue();
      	String src=nmn.getNamedItem("src").getNodeValue();
      	int r=Integer.parseInt(nmn.getNamedItem("red").getNodeValue() );
      	int g=Integer.parseInt(nmn.getNamedItem("green").getNodeValue() );
      	int b=Integer.parseInt(nmn.getNamedItem("blue").getNodeValue() );
      	int key=Integer.parseInt(nmn.getNamedItem("index").getNodeValue() );
  		tabel.mPages.add(new Page(naam,src,new Color(r,g,b),key));
	    // Element.getElementsByTagName matches all descendants, not only direct children.
	    NodeList items=((Element)pg).getElementsByTagName("ITEM");

		for (int j=0;j<items.getLength();j++)
	  	{	
	  		Node it=items.item(j);
	  		NamedNodeMap nnm=it.getAttributes();
			// A missing attribute makes getNamedItem return null, so only that item is skipped. A
			// badly formatted number is not caught here and reaches the outer catch.
			try
			{	
			int cen=Integer.parseInt(nnm.getNamedItem("cen").getNodeValue() );
			int fnc=Integer.parseInt(nnm.getNamedItem("fnc").getNodeValue() );
			
			int ld=Integer.parseInt(nnm.getNamedItem ("ld").getNodeValue() );
			// For motor start/stop items only the low 16 bits are kept; for example ld=0x10005
			// (65541) becomes 5.
			if (fnc==NbtConstants.FNC_MTRSTARTSTOP&&ld>65536)
			{
				ld=ld&0xffff;
			}
			int lvl=Integer.parseInt(nnm.getNamedItem ("lvl").getNodeValue() );
			int opt=Integer.parseInt(nnm.getNamedItem ("opt").getNodeValue() );
			int icon=Integer.parseInt(nnm.getNamedItem ("icon").getNodeValue() );
					
			String imgn=nnm.getNamedItem ("pic").getNodeValue();
			
			boolean showpic=Boolean.parseBoolean(nnm.getNamedItem ("showpic").getNodeValue() );
			boolean centerpic=Boolean.parseBoolean(nnm.getNamedItem ("scalepic").getNodeValue() );
			int imgwidth=Integer.parseInt(nnm.getNamedItem ("imgwidth").getNodeValue() );
			// A zero image size falls back to 32; URL and GOTO entries keep zero as read.
			if (imgwidth==0)imgwidth=32;
			int imgheight=Integer.parseInt(nnm.getNamedItem ("imgheight").getNodeValue() );
			if (imgheight==0)imgheight=32;
			int xpos=Integer.parseInt(nnm.getNamedItem ("xpos").getNodeValue() );
			int ypos=Integer.parseInt(nnm.getNamedItem ("ypos").getNodeValue() );
			int width=Integer.parseInt(nnm.getNamedItem ("width").getNodeValue() );
			int height=Integer.parseInt(nnm.getNamedItem ("height").getNodeValue() );
			String name=nnm.getNamedItem ("name").getNodeValue();
			int text=Integer.parseInt(nnm.getNamedItem ("text").getNodeValue() );
			boolean defopen=Boolean.parseBoolean(nnm.getNamedItem ("defopen").getNodeValue() );
			int dispx=Integer.parseInt(nnm.getNamedItem ("dispx").getNodeValue() );
			int dispy=Integer.parseInt(nnm.getNamedItem ("dispy").getNodeValue() );
			int dispwidth=Integer.parseInt(nnm.getNamedItem ("dispwidth").getNodeValue() );
			int dispheight=Integer.parseInt(nnm.getNamedItem ("dispheight").getNodeValue() );
			boolean readonly=Boolean.parseBoolean(nnm.getNamedItem ("readonly").getNodeValue() );
			boolean pwdprotect=Boolean.parseBoolean(nnm.getNamedItem ("pwdprotect").getNodeValue() );
			Rectangle display=new Rectangle(dispx,dispy,dispwidth,dispheight);
			// Items whose function is FNC_NO are logged and left out of the page.
			if (fnc==NbtConstants.FNC_NO)
			{
			Home.Log("XmlReader item with fnc = 0");
			}
			else
			{
	  		// Index i picks the Page added in this iteration, which holds only while mPages gains
	  		// one entry per PAGE element in this loop.
	  		tabel.mPages.get(i).mItems.add(new Item(cen,fnc,ld,lvl,opt,icon,imgn,showpic,
			centerpic,imgwidth,imgheight,xpos,ypos,width,height,name,text,defopen,display,readonly,pwdprotect,"",-1));
	  		}
			}
			catch (NullPointerException e)
			{
			}
		}
	  
	  
		items=((Element)pg).getElementsByTagName("URL");
		for (int j=0;j<items.getLength();j++)
	  	{	
	  		Node it=items.item(j);
	  		NamedNodeMap nnm=it.getAttributes();
			try
			{	
			int fnc=Integer.parseInt(nnm.getNamedItem ("fnc").getNodeValue() );
			String target=nnm.getNamedItem("target").getNodeValue();
			int icon=Integer.parseInt(nnm.getNamedItem ("icon").getNodeValue() );
					
			String imgn=nnm.getNamedItem ("pic").getNodeValue();
			
			boolean showpic=Boolean.parseBoolean(nnm.getNamedItem ("showpic").getNodeValue() );
			boolean centerpic=Boolean.parseBoolean(nnm.getNamedItem ("scalepic").getNodeValue() );
			int imgwidth=Integer.parseInt(nnm.getNamedItem ("imgwidth").getNodeValue() );
			int imgheight=Integer.parseInt(nnm.getNamedItem ("imgheight").getNodeValue() );
			int xpos=Integer.parseInt(nnm.getNamedItem ("xpos").getNodeValue() );
			int ypos=Integer.parseInt(nnm.getNamedItem ("ypos").getNodeValue() );
			int width=Integer.parseInt(nnm.getNamedItem ("width").getNodeValue() );
			int height=Integer.parseInt(nnm.getNamedItem ("height").getNodeValue() );
			String name=nnm.getNamedItem ("name").getNodeValue();
			int text=Integer.parseInt(nnm.getNamedItem ("text").getNodeValue() );
			boolean defopen=Boolean.parseBoolean(nnm.getNamedItem ("defopen").getNodeValue() );
			int dispx=Integer.parseInt(nnm.getNamedItem ("dispx").getNodeValue() );
			int dispy=Integer.parseInt(nnm.getNamedItem ("dispy").getNodeValue() );
			int dispwidth=Integer.parseInt(nnm.getNamedItem ("dispwidth").getNodeValue() );
			int dispheight=Integer.parseInt(nnm.getNamedItem ("dispheight").getNodeValue() );
			boolean readonly=Boolean.parseBoolean(nnm.getNamedItem ("readonly").getNodeValue() );
			boolean pwdprotect=Boolean.parseBoolean(nnm.getNamedItem ("pwdprotect").getNodeValue() );
			Rectangle display=new Rectangle(dispx,dispy,dispwidth,dispheight);
			
	  		// URL entries carry no cen, ld, lvl or opt, so these are passed as 0; the link target
	  		// goes in the slot that ITEM entries fill with an empty string.
	  		tabel.mPages.get(i).mItems.add(new Item(0,fnc,0,0,0,icon,imgn,showpic,
			centerpic,imgwidth,imgheight,xpos,ypos,width,height,name,text,defopen,display,readonly,pwdprotect,target,-1));
	  		}
			
			catch (NullPointerException e)
			{
			}
		}
	  
		items=((Element)pg).getElementsByTagName("GOTO");
		for (int j=0;j<items.getLength();j++)
	  	{	
	  		Node it=items.item(j);
	  		NamedNodeMap nnm=it.getAttributes();
			try
			{	
			// Here index names the page to jump to, not this entry's own position.
			int pagetarget=Integer.parseInt(nnm.getNamedItem ("index").getNodeValue() );
			int icon=Integer.parseInt(nnm.getNamedItem ("icon").getNodeValue() );
					
			String imgn=nnm.getNamedItem ("pic").getNodeValue();
			
			boolean showpic=Boolean.parseBoolean(nnm.getNamedItem ("showpic").getNodeValue() );
			boolean centerpic=Boolean.parseBoolean(nnm.getNamedItem ("scalepic").getNodeValue() );
			int imgwidth=Integer.parseInt(nnm.getNamedItem ("imgwidth").getNodeValue() );
			int imgheight=Integer.parseInt(nnm.getNamedItem ("imgheight").getNodeValue() );
			int xpos=Integer.parseInt(nnm.getNamedItem ("xpos").getNodeValue() );
			int ypos=Integer.parseInt(nnm.getNamedItem ("ypos").getNodeValue() );
			int width=Integer.parseInt(nnm.getNamedItem ("width").getNodeValue() );
			int height=Integer.parseInt(nnm.getNamedItem ("height").getNodeValue() );
			String name=nnm.getNamedItem ("name").getNodeValue();
			int text=Integer.parseInt(nnm.getNamedItem ("text").getNodeValue() );
			
			
	  		// GOTO entries become items with FNC_GUIGOTOPAGE, carrying the target page index and an empty
	  		// display rectangle.
	  		tabel.mPages.get(i).mItems.add(new Item(0,NbtConstants.FNC_GUIGOTOPAGE,0,0,0,icon,imgn,showpic,
			centerpic,imgwidth,imgheight,xpos,ypos,width,height,name,text,false,new Rectangle(0,0),false,false,"",pagetarget));
	  		}
			
			catch (NullPointerException e)
			{
			}
		}
  	}
  	
  	// Sensor zones are read from the whole document, not per page, and the pages variable is
  	// reused for them.
  	pages=doc.getElementsByTagName("SENSORZONE");
  	for (int i=0;i<pages.getLength();i++)
  	{
  		Node pg=pages.item(i);
  		NamedNodeMap nmn=pg.getAttributes();
  		String name=nmn.getNamedItem("name").getNodeValue();
  		int cen=Integer.parseInt(nmn.getNamedItem("cen").getNodeValue() );
  		
		// Each zone has two slots; attribute names end in the slot number, so fnc0 and fnc1 fill
		// Fnc[0] and Fnc[1].
		int Fnc[]=new int[2];
		int Ld1[]=new int[2];
		int Ld2[]=new int[2];
	    int Ld3[]=new int[2];
	    
	    int type=Integer.parseInt(nmn.getNamedItem("type").getNodeValue() );
		Fnc[0]=Integer.parseInt(nmn.getNamedItem("fnc0").getNodeValue() );
		Fnc[1]=Integer.parseInt(nmn.getNamedItem("fnc1").getNodeValue() );
		Ld1[0]=Integer.parseInt(nmn.getNamedItem("ld10").getNodeValue() );
		Ld1[1]=Integer.parseInt(nmn.getNamedItem("ld11").getNodeValue() );
		Ld2[0]=Integer.parseInt(nmn.getNamedItem("ld20").getNodeValue() );
		Ld2[1]=Integer.parseInt(nmn.getNamedItem("ld21").getNodeValue() );
		Ld3[0]=Integer.parseInt(nmn.getNamedItem("ld30").getNodeValue() );
		Ld3[1]=Integer.parseInt(nmn.getNamedItem("ld31").getNodeValue() );
		
  		// The map key packs cen above the low 12 bits: cen=2, ld=5 gives 8192|5=8197. It stays
  		// distinct per (cen, ld) pair only while ld is below 4096.
  		int ld=Integer.parseInt(nmn.getNamedItem("ld").getNodeValue() );
  		// The type picks one of three Sensor constructors: analog and wind types take range and
  		// format values, power and pulse types take counting values, and all others take only the
  		// shared arrays.
  		if (type==NbtConstants.ANALOG||type==NbtConstants.WIND)
  		{
  		float min=Float.parseFloat(nmn.getNamedItem("min").getNodeValue());
  		float max=Float.parseFloat(nmn.getNamedItem("max").getNodeValue());
  		String unit=nmn.getNamedItem("unit").getNodeValue();
  		int dec=Integer.parseInt(nmn.getNamedItem("dec").getNodeValue() );
  		int sign=Integer.parseInt(nmn.getNamedItem("sign").getNodeValue() );
  		
  		tabel.mSensors.put(new Integer(cen<<12|ld),
  		new Sensor(name,type,cen,Fnc,Ld1,Ld2,Ld3,min,max,unit,dec,sign));
  		}
  		else
  		{
  		if (type==NbtConstants.SENS_POWER||type==NbtConstants.SENS_PULSE)
  		{
  		int pulseperunit=Integer.parseInt(nmn.getNamedItem("pulsperunit").getNodeValue() );
  		String unit=nmn.getNamedItem("unit").getNodeValue();
  		String rtunit=nmn.getNamedItem("rtunit").getNodeValue();
  		int dec=Integer.parseInt(nmn.getNamedItem("dec").getNodeValue() );
  		boolean showRt=Boolean.parseBoolean(nmn.getNamedItem("showRealTime").getNodeValue() );
  		int rtunitsperunit=Integer.parseInt(nmn.getNamedItem("rtunitsperunit").getNodeValue() );
  		int timebase=Integer.parseInt(nmn.getNamedItem("timebase").getNodeValue() );
  		tabel.mSensors.put(new Integer(cen<<12|ld),
  		new Sensor(name,type,cen,Fnc,Ld1,Ld2,Ld3,pulseperunit,
  		unit,rtunit,dec,showRt,rtunitsperunit,timebase));
  		
  		}
  		else
  		{
  		tabel.mSensors.put(new Integer(cen<<12|ld),
  		new Sensor (name,
  		type,cen,Fnc,Ld1,Ld2,Ld3));
  		}
  		}
 
  	}
  	// Audio zones are keyed by ld alone, parsed directly into an Integer.
  	pages=doc.getElementsByTagName("AUDIOZONE");
  	for (int i=0;i<pages.getLength();i++)
  	{
  		Node pg=pages.item(i);
  		NamedNodeMap nmn=pg.getAttributes();
  		String name=nmn.getNamedItem("name").getNodeValue();
  		Integer ld=new Integer (nmn.getNamedItem("ld").getNodeValue() );
  		Audio az=new Audio(name);
  		// The zone is stored before its sources are filled, so a zone with missing inputs is still
  		// kept.
  		tabel.mAudio.put(ld,az);
  		try
  		{
  		// Reads input0 to input7 in order; the first missing attribute throws and leaves the
  		// sources already read in place.
  		for (int j=0;j<8;j++)
  			az.mSources[j]=nmn.getNamedItem("input"+j).getNodeValue();
  		}
  		catch (Exception e)
  		{
  			// This flag records that not all eight source names were present.
  			az.mAudSourceNames=false;
  		}
  	}
  	pages=doc.getElementsByTagName("MOTOR");
  	for (int i=0;i<pages.getLength();i++)
  	{
  		Node pg=pages.item(i);
  		NamedNodeMap nmn=pg.getAttributes();
  		String name=nmn.getNamedItem("name").getNodeValue();
  		Integer ld=new Integer (nmn.getNamedItem("ld").getNodeValue() );
  		// The same 16-bit mask as for motor start/stop items is applied here, so a motor's key
  		// matches that item's ld.
  		if (ld.intValue()>65536)
  		{
  			ld=ld&0xffff;
  		}
  		tabel.mMotors.put(ld,new Motor(name));
  	}
  	// The table is returned only after every section has been read without an uncaught exception.
  	return  tabel;
  	
	}
	catch(Exception e){Home.Log("Exception reading table");e.printStackTrace();return null;}
}
}
