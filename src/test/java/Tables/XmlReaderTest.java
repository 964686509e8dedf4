/*
 * Tests XmlReader against GUI files generated by Support.gui, which can replace text in the file
 * in old/new pairs. The tests cover a missing file, the demo or normal choice, which items are
 * kept, how motor numbers are read, and how GuiTable counts down the evaluation days from the file
 * date.
 */
package Tables;

import static org.junit.Assert.*;

import lorsalor.Support;

import java.util.Date;

import org.junit.Test;

public class XmlReaderTest {

	@Test
	public void missingFileGivesNoTable() {
		// A path that does not exist gives null rather than an empty table.
		assertNull(new XmlReader("no such dir/output.gui").Read());
	}

	@Test
	public void checkBytesChooseDemoOrNormalMode() throws Exception {
		// The second argument of gui selects a demo file, which GetValue reports as true; the
		// normal file has 3 pages and the server 127.0.0.1.
		assertTrue(new XmlReader(Support.gui(1, true).getPath()).Read().GetValue());
		GuiTable normal = new XmlReader(Support.gui(1, false).getPath()).Read();
		assertFalse(normal.GetValue());
		assertEquals("127.0.0.1", normal.mServerName);
		assertEquals(3, normal.mPages.size());
	}

	@Test
	public void badItemsAreSkippedAndMotorNumbersMasked() throws Exception {
		// Each pair replaces the first text with the second. The mood item gets function 0 and the
		// flag item loses its lvl attribute, so both are dropped and page 0 keeps 5 items. Motor
		// number 65537 is read as 1, while 65536 stays as written.
		GuiTable t = new XmlReader(Support.gui(1, false,
				"fnc=\"8\"", "fnc=\"0\"", // the mood item
				"ld=\"5\" lvl=\"0\"", "ld=\"5\"", // the flag item, without lvl
				"fnc=\"6\" ld=\"1\"", "fnc=\"6\" ld=\"65537\"",
				"fnc=\"6\" ld=\"2\"", "fnc=\"6\" ld=\"65536\"",
				"name=\"Blind\" ld=\"1\"", "name=\"Blind\" ld=\"65537\"").getPath()).Read();
		assertEquals(5, t.mPages.get(0).mItems.size());
		for (Item it : t.mPages.get(0).mItems)
			assertTrue(it.mFnc != 8 && it.mFnc != 15);
		assertEquals(1, t.mPages.get(1).mItems.get(0).mLd);
		assertEquals(65536, t.mPages.get(1).mItems.get(1).mLd);
		assertEquals("Blind", t.mMotors.get(1).mName);
	}

	@Test
	public void evaluationDaysCountDownFromTheFileDate() {
		// Each whole 24 hours since the file date takes one day off 3 (1 h gives 3, 30 h 2, 50 h
		// 1, 80 h 0, 100 h -1), and a date an hour in the future gives -1.
		long hour = 60 * 60 * 1000, now = System.currentTimeMillis();
		int[] hours = { 1, 30, 50, 80, 100, -1 };
		int[] days = { 3, 2, 1, 0, -1, -1 };
		for (int i = 0; i < hours.length; i++)
			assertEquals(days[i], new GuiTable(false, new Date(now - hours[i] * hour)).GetEvaluation());
	}
}
