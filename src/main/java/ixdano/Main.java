/*
 * Starts the program: builds the main window, picks the GUI data file path for the running OS and
 * passes both to Home. Closing the window hides it and stops Home before the JVM exits.
 */
package ixdano;

import lorsalor.Home;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class Main {

	Home huis;
	JFrame frame;

	public Main()
	{
		
		// Set before any component exists, so scroll bars created afterwards take the 40-pixel
		// width from the UI defaults.
		UIManager.put("ScrollBar.width", new Integer(40));
		
		frame = new JFrame();
		frame.setLayout(null);
			
		frame.setTitle("TELETASK IXDANO");
		// Window listeners run before the EXIT_ON_CLOSE action set below, so StopCom finishes
		// before the JVM exits.
		frame.addWindowListener( new WindowAdapter() {
	          public void windowClosing(WindowEvent e) { StopCom(); }
	        }
		);
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		ImageIcon ixdano = new ImageIcon(Main.class.getResource("/Images/ixdano.jpg"));
		frame.setIconImage(ixdano.getImage());

		String param = "";
		// The path is relative to the working directory; an os.name containing "linux" or "mac"
		// gets a forward slash, and any other OS gets a backslash.
		if (System.getProperty("os.name").toLowerCase().contains("linux") || System.getProperty("os.name").toLowerCase().contains("mac"))
			param= "GUI Data/output.gui";
		else
			param= "GUI Data\\output.gui";

		///// OPEN GUI /////
		huis = new Home(param,frame);

		
	}

	private boolean FileExists(String filename)
	{
		File theFile = new File(filename);
		return (theFile.exists());
	}

	public static void main(String[] args) {

		//Invoking the constructor of Main class
		new Main();
	}

	/**
	 * Hides the frame first, then stops Home; an exception from Stop is discarded so the close
	 * still goes ahead.
	 */
	public void StopCom() {
		frame.setVisible(false);
		try {			
			huis.Stop();
		}
		catch (Exception err)
		{
		}
	}

}
