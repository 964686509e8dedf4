/*
 * Wraps the given panel as its viewport view and adds nothing else to JScrollPane.
 */
package lorsalor;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Scrolls the overview tiles.
 */
public class TTScrollPane extends JScrollPane {
	
	public TTScrollPane(JPanel view){
		super(view);
	}
}
