package lorsalor;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

/**
 * Read-only popup that shows the web page at mUrl.
 */
public class UrlPanel extends PopUpPanel {
	String mUrl;
	JEditorPane mPane;
	
	public UrlPanel(){
		super(7,true);
	}
	
	public UrlPanel(String url, int x, int y, int w, int h, int icon){
		super(icon,true);
		mUrl = url;
		setLayout(new BorderLayout());
		setBounds(x,y,w,h);
		mPane = new JEditorPane();
		mPane.setEditable(false);
		add(new JScrollPane(mPane), BorderLayout.CENTER);
		UpdateUrl();
	}
	
	/**
	 * Loads the page again; the stream property is cleared because setPage skips the page it
	 * already shows.
	 */
	public void UpdateUrl(){
		try{
			mPane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
			mPane.setPage(mUrl);
		}
		catch(Exception e){
			Home.Log("Unable to load " + mUrl + ": " + e.getMessage());
		}
	}
}
