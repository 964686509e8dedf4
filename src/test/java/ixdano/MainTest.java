/*
 * Starts the sample program through Main, checks that it opens fullscreen at 1024 pixels wide with
 * the sample's item labels, and checks that StopCom hides the frame and logs the stop.
 */
package ixdano;

import static lorsalor.Support.find;
import static org.junit.Assert.*;

import lorsalor.Support;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

public class MainTest {

	@Test
	public void startOpensTheSampleAndCloseStopsIt() {
		Main main = new Main();
		assertTrue(main.frame.isVisible());
		assertTrue(main.frame.isUndecorated()); // the sample is fullscreen
		assertEquals(1024, main.frame.getWidth());
		List<String> texts = new ArrayList<String>();
		for (JLabel l : find(main.frame.getContentPane(), JLabel.class))
			texts.add(l.getText());
		assertTrue(texts.containsAll(List.of("Lamp", "Dimmer", "Colour", "Spots", "Bedroom", "Blind", "Radio", "Webcam")));
		// The clock label fills in only after Main starts, so the test waits for a text of the
		// form h:mm:ss.
		Support.waitFor("clock", () -> find(main.frame.getContentPane(), JLabel.class).stream()
				.anyMatch(l -> l.getText() != null && l.getText().matches("\\d{1,2}:\\d\\d:\\d\\d")));
		// StopCom must hide the frame and log the stopping line, which waitLog polls for.
		main.StopCom();
		assertFalse(main.frame.isVisible());
		Support.waitLog("GUI Stopping...");
	}
}
