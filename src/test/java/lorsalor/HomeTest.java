/*
 * Each test builds a Home on a new JFrame from a generated GUI file, with Support.Unit answering
 * as the central unit. Tests click buttons or send reports and then check the frames sent, item
 * levels, icons and popup contents. Most tests start through licensed, which waits until no item
 * is left at level -1. The timer tests sleep just past ten or thirty seconds, and tearDown stops
 * whatever Home a test left in the field.
 */
package lorsalor;

import static lorsalor.Support.*;
import static org.junit.Assert.*;

import Tables.Item;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of the running program: a Home built from a GUI file, with the test playing the
 * central unit.
 */
public class HomeTest {
	/**
	 * The simulated central unit: tests set its stored states, make it send reports, and read the
	 * frames it received with next.
	 */
	Unit unit;
	Home home;

	/**
	 * Runs after each test, including a failed one, so that the Home the test built is stopped
	 * before the next test starts; the field is null when the test failed before building one.
	 */
	@After
	public void tearDown() {
		if (home != null)
			stop(home);
	}

	/**
	 * Returns the same Item objects that Home updates, indexed by page and by position within the
	 * page.
	 */
	Item item(int page, int nr) {
		return home.tabel.mPages.get(page).mItems.get(nr);
	}

	/**
	 * Sends a left-button release at (x, y), in c's coordinates, straight to c, because the page,
	 * the dimmer scale and the colour image act on a release rather than on doClick.
	 */
	static void release(Component c, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** A licensed Home whose outputs all reported their state. */
	Home licensed(String... replace) throws Exception {
		unit = new Unit();
		home = home(unit, Home.LIC_FULL, replace);
		// -1 marks a level that is not confirmed yet, so this waits until every item on every page
		// has had its state answered.
		waitFor("states", () -> home.tabel.mPages.stream().allMatch(p -> p.mItems.stream().allMatch(i -> i.getLevel() != -1)));
		return home;
	}

	/**
	 * In demo mode no central unit is used, so every item shows off: level 0, the off picture, and
	 * enabled rather than waiting.
	 */
	@Test
	public void demoModeShowsItemsOffWithoutCentralUnit() throws Exception {
		JFrame frame = new JFrame();
		frame.setLayout(null);
		home = new Home(gui(1, true).getPath(), frame);
		assertEquals("DEMO MODE", home.lblMes1.getText());
		assertEquals("No central Unit", home.lblMes2.getText());
		assertEquals(0, item(0, 0).getLevel());
		assertTrue(item(0, 0).getButton().isEnabled());
		assertSame(item(0, 0).getButton().mImageOff, item(0, 0).getButton().getIcon());
	}

	@Test
	public void startsWithUnreadableBackgroundAndOtherDefaultOpenItem() throws Exception {
		JFrame frame = new JFrame();
		frame.setLayout(null);
		// Building the Home must get through a background file that cannot be read and a second
		// default-open item; the overview still gets one tile for each of its 3 pages.
		home = new Home(gui(1, true, "src=\"\"", "src=\"missing.bmp\"",
				"name=\"Mood\" text=\"3\" defopen=\"false\"", "name=\"Mood\" text=\"3\" defopen=\"true\"").getPath(), frame);
		assertEquals(3, find(home.Pages[3], PageIconButton.class).size());
	}

	@Test
	public void connectsAndShowsTestLicence() throws Exception {
		Calendar now = new GregorianCalendar();
		unit = new Unit();
		home = home(unit, Home.LIC_TEST, "dag=\"1\" maand=\"12\" jaar=\"2026\"", "dag=\"" + now.get(Calendar.DAY_OF_MONTH)
				+ "\" maand=\"" + (now.get(Calendar.MONTH) + 1) + "\" jaar=\"" + now.get(Calendar.YEAR) + "\"");
		// Index 4 is the log frame's second value, matching FunctionLog(20, 255) in TdsPortTest.
		assertEquals((byte) 255, unit.next(3)[4]); // a log opened
		// The second date pair becomes today, which XmlReaderTest shows gives 3 days;
		// RecalEvaluation must keep the count when nothing has changed.
		waitFor("test mode", () -> "TEST MODE".equals(home.lblMes1.getText()));
		assertEquals("3 Days remaining", home.lblMes2.getText());
		home.RecalEvaluation();
		assertEquals("3 Days remaining", home.lblMes2.getText());
	}

	@Test
	public void unreachableCentralUnitShowsErrorAndRetries() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		// Clears the captured log so that waitLog sees only lines written by this Home.
		log.setLength(0);
		JFrame frame = new JFrame();
		frame.setLayout(null);
		// The port of a socket that has just been closed has nothing listening on it, so
		// connecting fails.
		home = new Home(gui(s.getLocalPort(), false).getPath(), frame);
		assertEquals("Communication Error", home.lblMes1.getText());
		assertEquals("Cannot Connect to the specified Socket", home.lblMes2.getText());
		waitLog("GUI unable to connect, waiting to try again...");
		assertEquals(-1, item(0, 0).getLevel());
		// Without a connection the items stay at -1 and their buttons stay disabled, waiting for a
		// state.
		assertFalse(item(0, 0).getButton().isEnabled()); // waiting
		new ServerSocket(s.getLocalPort()); // lets the updater connect, and so stop
	}

	@Test
	public void statesAreFetchedAfterLicence() throws Exception {
		unit = new Unit();
		// The key is central unit/function/number. The relay gets 255, and the dimmer, which has
		// no entry, is expected to come back as 0.
		unit.state.put("1/1/1", new int[] { 255 });
		home = home(unit, Home.LIC_FULL);
		// Takes the command 9 group request before the states arrive.
		unit.next(9);
		CheckButton relay = item(0, 0).getButton(), dimmer = item(0, 1).getButton();
		waitFor("relay on", () -> item(0, 0).getLevel() == 255 && relay.isEnabled() && relay.getIcon() == relay.mImageOn);
		waitFor("dimmer off", () -> item(0, 1).getLevel() == 0 && dimmer.isEnabled() && dimmer.getIcon() == dimmer.mImageOff);
	}

	@Test
	public void licenceDuringAnUpdaterCycleStillFetchesStates() throws Exception {
		unit = new Unit();
		log.setLength(0);
		JFrame frame = new JFrame();
		frame.setLayout(null);
		home = new Home(gui(unit.port(), false).getPath(), frame);
		waitLog("Port not activated");
		// Holding the table's lock keeps the updater thread blocked on the report. The licence
		// therefore reaches the port while Home has not handled it yet, and the validator's pass
		// sees no licence. Once the lock is released every state must still be fetched.
		synchronized (home.tabel) { // the report keeps the queue reader from the licence
			unit.send(frame((byte) 0, 0x10, 1, 1, 0, 1, 0, 0));
			waitFor("queue reader held", () -> home.updator.getState() == Thread.State.BLOCKED);
			unit.send(frame((byte) 0, 0x0E, Home.LIC_FULL));
			waitFor("activated", () -> home.port.IsActivated());
			home.validator.interrupt();
			waitLog("GUI no licence to run");
		}
		waitFor("states", () -> home.tabel.mPages.stream().allMatch(p -> p.mItems.stream().allMatch(i -> i.getLevel() != -1)));
	}

	@Test
	public void relayToggles() throws Exception {
		licensed();
		item(0, 0).getButton().doClick();
		// A click sends value 103 for central unit 1, function 1, number 1, and the level drops to
		// -1 until the unit reports back.
		assertArrayEquals(frame((byte) 0, 7, 1, 1, 0, 1, 103), unit.next(7));
		assertEquals(-1, item(0, 0).getLevel());
		unit.report(1, 1, 1, 255);
		CheckButton relay = item(0, 0).getButton();
		waitFor("relay on", () -> item(0, 0).getLevel() == 255 && relay.getIcon() == relay.mImageOn);
	}

	@Test
	public void dimmerPopupSetsLevels() throws Exception {
		licensed();
		item(0, 1).getButton().doClick();
		// Clicking the dimmer opens its popup on the current page.
		DimPanel dim = home.pnlDim;
		assertSame(home.Pages[0], dim.getParent());
		dim.btnOn.doClick();
		// Index 7 of a command 7 frame is the level byte: On sends 100 and Off sends 0.
		assertEquals(100, unit.next(7)[7]);
		unit.report(1, 2, 2, 40);
		// The scale is 152 pixels high, so 40 percent lifts the knob 60 pixels from the bottom, to
		// y 92.
		waitFor("level 40", () -> "40%".equals(dim.btnLevel.mText) && dim.btnLevel.getY() == 152 - 60);
		dim.btnOff.doClick();
		assertEquals(0, unit.next(7)[7]);
		// 76 is half of the 152-pixel scale below its offset of 22, which gives 50.
		release(dim.btnLevel.getParent(), 10, 22 + 76); // the middle of the scale
		assertEquals(50, unit.next(7)[7]);
		dim.btnLevel.dispatchEvent(new MouseEvent(dim.btnLevel, MouseEvent.MOUSE_DRAGGED, 0, 0, 10, 10, 0, false));
		assertEquals(80, dim.btnLevel.getY());
		release(dim.btnLevel, 10, 10);
		// 72 is 152 minus the knob's y of 80 after the drag.
		assertEquals(47, unit.next(7)[7]); // round(72 * 100 / 152)
	}

	@Test
	public void colourPopupSendsColour() throws Exception {
		unit = new Unit();
		unit.state.put("1/217/3", new int[] { 0, 0, 204 });
		home = home(unit, Home.LIC_FULL);
		// The stored colour 0, 0, 204 makes the item report level 255.
		waitFor("colour", () -> item(0, 2).getLevel() == 255 && item(0, 2).getButton().isEnabled());
		item(0, 2).getButton().doClick();
		ColorChooser cc = home.mColorChooser;
		// The release point on the colour image gives hue 0.5, saturation 0.5 and brightness 0.8,
		// sent after the byte 2 as red, green and blue.
		release(cc.mImgPanel, 100, 98);
		Color c = Color.getHSBColor(0.5f, 0.5f, 0.8f);
		assertArrayEquals(frame((byte) 0, 7, 1, 217, 0, 3, 2, c.getRed(), c.getGreen(), c.getBlue()), unit.next(7));
		unit.report(1, 217, 3, 10, 20, 30);
		// A colour report sets the preview panel to the reported red, green and blue.
		waitFor("preview", () -> new Color(10, 20, 30).equals(cc.pnlPrev.getBackground()));
	}

	@Test
	public void motorTogglesAndShowsFourStates() throws Exception {
		licensed();
		// Switches to page 1 and the icon bar's category 3 so that the motor items are shown.
		home.PageBtns[1].doClick();
		home.IconBtns[3].doClick();
		CheckButton shutter = item(1, 1).getButton();
		shutter.doClick();
		// Toggling the shutter sends value 6 for function 6, number 2.
		assertArrayEquals(frame((byte) 0, 7, 1, 6, 0, 2, 6), unit.next(7));
		// The report values (1, 1) show the opening picture, and (2, 0) shows the closed one.
		unit.report(1, 6, 2, 1, 1);
		waitFor("opening", () -> shutter.getIcon() == ((FourStateButton) shutter).mOpening);
		unit.report(1, 6, 2, 2, 0);
		waitFor("closed", () -> shutter.getIcon() == shutter.mImageOff);
		// The item on this page with the popup option opens the motor popup instead of toggling;
		// its Up button also sends 6, for number 1.
		item(1, 0).getButton().doClick();
		home.pnlMot.btnUp.doClick();
		assertArrayEquals(frame((byte) 0, 7, 1, 6, 0, 1, 6), unit.next(7));
	}

	@Test
	public void sensorPopupShowsAndSetsTarget() throws Exception {
		unit = new Unit();
		// 0x0B72 is 2930, shown as 20.0 degrees, and 0x0BA4 is 2980, the 25.0-degree target; 255
		// at index 12 goes with the HEAT mode.
		unit.state.put("1/20/1", new int[] { 0x0B, 0x72, 0x0B, 0xA4, 0, 0, 0, 0, 0, 26, 95, 0, 255, 0 });
		home = home(unit, Home.LIC_FULL);
		waitFor("sensor", () -> item(1, 2).getLevel() == 255 && item(1, 2).getButton().isEnabled());
		item(1, 2).getButton().doClick();
		SensPanel sens = home.pnlSens;
		assertEquals("Climate: 20.0 \u00b0C", sens.lblName.getText());
		assertEquals("25.0 \u00b0C", sens.lblSensTarget.getText());
		assertEquals("HEAT", sens.lblMode.getText());
		// Up sends 21 as the level byte.
		sens.btnUp.doClick();
		assertEquals(21, unit.next(7)[7]);
		// The report raises the target to 0x0BA9 (2985, shown as 25.5) and sets index 12 to 0,
		// which shows OFF.
		unit.report(1, 20, 1, 0x0B, 0x72, 0x0B, 0xA9, 0, 0, 0, 0, 0, 26, 95, 0, 0, 0);
		waitFor("target, off", () -> "25.5 \u00b0C".equals(sens.lblSensTarget.getText()) && "OFF".equals(sens.lblMode.getText()));
	}

	@Test
	public void audioPopupSelectsSource() throws Exception {
		licensed();
		item(1, 3).getButton().doClick();
		AudPanel aud = home.pnlAud;
		aud.btnCD.doClick();
		// The CD source sends 0x27; the report of 0x27 marks CD as on and leaves FM off.
		assertEquals(0x27, unit.next(7)[7]);
		unit.report(1, 31, 1, 0x27);
		waitFor("CD on", () -> ((PageButton) aud.btnCD).mState);
		assertFalse(((PageButton) aud.btnFM).mState);
	}

	@Test
	public void webcamAndWebPagePopupsLoad() throws Exception {
		licensed();
		// Page 2 with icon category 6 shows the webcam and web page items.
		home.PageBtns[2].doClick();
		home.IconBtns[6].doClick();
		item(2, 0).getButton().doClick();
		JLabel cam = (JLabel) home.pnlCam.getComponent(0);
		// The test waits for the webcam picture, 160 pixels wide, to load.
		waitFor("webcam picture", () -> cam.getIcon() != null && cam.getIcon().getIconWidth() == 160);
		item(2, 1).getButton().doClick();
		// Opening the web page popup closes the webcam popup.
		assertNull(home.pnlCam);
		UrlPanel url = home.pnlUrl;
		waitFor("web page", () -> url.mPane.getText().contains("Welcome home"));
	}

	@Test
	public void defaultOpenPopupFollowsReportsAndIcon() throws Exception {
		licensed();
		// The default-open popup is looked up by its key: central unit 1, function 2, number 6.
		DimPanel spots = (DimPanel) home.tabel.mPages.get(0).pnlPopUps.get(new HashKey(1, 2, 6));
		assertTrue(spots.isVisible());
		unit.report(1, 2, 6, 70);
		waitFor("level 70", () -> "70%".equals(spots.btnLevel.mText));
		// Choosing another icon category hides the popup.
		home.IconBtns[3].doClick();
		assertFalse(spots.isVisible());
	}

	@Test
	public void popupsCloseOnPageClickAndAfterTenSeconds() throws Exception {
		licensed();
		item(0, 1).getButton().doClick();
		DimPanel dim = home.pnlDim;
		// A release on the page closes the popup and removes it from the page.
		release(home.Pages[0], 5, 5);
		assertNull(home.pnlDim);
		assertNull(dim.getParent());
		item(0, 1).getButton().doClick();
		assertNotNull(home.pnlDim);
		// An open popup closes by itself after ten seconds.
		Thread.sleep(10500);
		assertNull(home.pnlDim);
	}

	@Test
	public void pagesNavigate() throws Exception {
		licensed();
		// Left from page 0 wraps round to page 2, and Right comes back to 0.
		home.btnLeft.doClick();
		assertEquals(2, home.mVisiblePage);
		home.btnRight.doClick();
		assertEquals(0, home.mVisiblePage);
		assertTrue(home.Pages[0].isVisible());
		// This item targets page 1, so clicking it shows page 1 and hides page 0.
		item(0, 6).getButton().doClick(); // page link to Bedroom
		assertEquals(1, home.mVisiblePage);
		assertTrue(home.Pages[1].isVisible() && !home.Pages[0].isVisible());
		// The corner button is found by its 70 by 58 size and opens the overview on page 3.
		for (JButton b : find(home.mainpanel, JButton.class))
			if (b.getWidth() == 70 && b.getHeight() == 58)
				b.doClick(); // the corner button
		assertEquals(3, home.mVisiblePage);
		assertTrue(home.Pages[3].isVisible());
		// The third overview tile opens page 2 and marks its page button.
		find(home.Pages[3], PageIconButton.class).get(2).doClick();
		assertEquals(2, home.mVisiblePage);
		assertTrue(home.PageBtns[2].mState);
	}

	@Test
	public void iconBarFiltersItems() throws Exception {
		licensed();
		assertTrue(item(0, 0).getButton().isVisible());
		// The mood item is hidden at first, while the relay is shown.
		assertFalse(item(0, 3).getButton().isVisible());
		home.IconBtns[2].doClick(); // moods
		assertTrue(item(0, 3).getButton().isVisible());
		// Category 2 shows the mood item and hides the relay together with its label.
		assertFalse(item(0, 0).getButton().isVisible() || item(0, 0).mLabel.isVisible());
		home.IconBtns[7].doClick(); // overview: all
		// Category 7 shows every item on every page.
		assertTrue(item(0, 0).getButton().isVisible() && item(0, 3).getButton().isVisible() && item(1, 0).getButton().isVisible());
	}

	@Test
	public void wipeScreenCoversForThirtySeconds() throws Exception {
		licensed();
		// The button is found by its text on the overview page.
		for (JButton b : find(home.Pages[3], JButton.class))
			if ("Wipe Screen".equals(b.getText()))
				b.doClick();
		assertTrue(home.wipe.isVisible());
		// The cover hides again after thirty seconds.
		Thread.sleep(30500);
		assertFalse(home.wipe.isVisible());
	}

	@Test
	public void clockShowsTimeAndRightClickMinimises() throws Exception {
		licensed();
		waitFor("time", () -> home.lblTime.getText().matches("\\d{1,2}:\\d\\d:\\d\\d"));
		// A right click on the clock iconifies the parent frame.
		home.lblTime.dispatchEvent(new MouseEvent(home.lblTime, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
		assertEquals(Frame.ICONIFIED, home.mParent.getState());
	}

	@Test
	public void silentCentralUnitIsReconnectedAndFetchedAgain() throws Exception {
		unit = new Unit();
		// The unit stays silent after the group request, so the validator's passes, sped up here
		// by interrupts, end in a communication error.
		unit.answer = false;
		home = home(unit, Home.LIC_FULL);
		unit.next(9);
		for (int i = 0; i < 12 && log.indexOf("No central unit connected") < 0; i++) {
			home.validator.interrupt();
			Thread.sleep(400);
		}
		waitLog("Communication Error; No central unit connected");
		log.setLength(0);
		// After reconnecting, the port waits for a licence again and the levels go back to -1, so
		// the unit counts 2 connections.
		waitLog("Received Startcontrole"); // reconnected
		waitLog("Port not activated");
		assertEquals(2, unit.connections);
		assertEquals(-1, item(0, 0).getLevel());
		unit.answer = true;
		unit.send(frame((byte) 0, 0x0E, Home.LIC_FULL));
		unit.next(9);
		// After the new licence the states are fetched again and the error is cleared.
		waitFor("states again", () -> item(0, 0).getLevel() == 0 && home.mError == 0);
	}

	@Test
	public void stopClosesThePort() throws Exception {
		licensed();
		home.Stop();
		waitLog("GUI Stopping...");
		// Stop must close the unit's connection and end the updater thread.
		waitFor("port closed", () -> unit.closed);
		assertFalse(home.updator.isAlive());
	}
}
