/*
 * Tests the value texts SensPanel shows for each sensor type. text sets the value, builds a panel
 * and reads its name label, and sensor and the Sensor constructors supply the cases. The expected
 * strings cover units, decimals, padding, dropped units and the special values that show words.
 */
package lorsalor;

import static org.junit.Assert.assertEquals;

import Tables.Sensor;

import org.junit.Test;

public class SensPanelTest {

	static String text(Sensor s, double value) {
		s.mValue = value;
		// The page argument is null, since only RefreshData's text is read here.
		SensPanel p = new SensPanel(null, s, 1, false, 5);
		p.RefreshData();
		// Drops the one-letter name and the two characters after it, the label reading like
		// "Climate: 20.0 °C" in HomeTest.
		return p.lblName.getText().substring(3);
	}

	static Sensor sensor(int type) {
		// One two-element zero array serves for all four array arguments.
		int[] z = new int[2];
		return new Sensor("S", type, 1, z, z, z, z);
	}

	@Test
	public void valueTextsFollowTheSensorType() {
		assertEquals("20.5 \u00b0C", text(sensor(1), 20.5));
		assertEquals("45 %", text(sensor(2), 45));
		// Lux 80 gives 99, 24 gives 3.0 and 2 gives 0.12; 32766 shows "Sens?" and 32600 shows
		// "Error".
		assertEquals("99 Lux", text(sensor(3), 80));
		assertEquals("3.0 Lux", text(sensor(3), 24));
		assertEquals("0.12 Lux", text(sensor(3), 2));
		assertEquals("Sens?", text(sensor(1), 32766));
		assertEquals("Error", text(sensor(2), 32600));
		int[] z = new int[2];
		Sensor analog = new Sensor("A", 7, 1, z, z, z, z, 0, 100, "V", 1, 0);
		// Over the range 0 to 100, 1023 gives 100.0 and 511.5 gives 50.0 padded to the same width;
		// 1024 shows "error".
		assertEquals("100.0V", text(analog, 1023));
		assertEquals(" 50.0V", text(analog, 511.5));
		assertEquals("error ", text(analog, 1024));
		Sensor below = new Sensor("B", 7, 1, z, z, z, z, -50, 50, "V", 1, 0); // a range below zero
		assertEquals("-50.0V", text(below, 0));
		below.mDecimals = 2;
		// 511 / 1023 * 100 - 50 is -0.049, shown as -0.05 with two decimals.
		assertEquals("-0.05V", text(below, 511));
		Sensor pulse = new Sensor("P", 9, 1, z, z, z, z, 10, "m3", "l/h", 1, false, 1, 3);
		// 123 shows as 12.3 with one decimal, and 32000 and 32763 show as words.
		assertEquals("12.3m3", text(pulse, 123));
		assertEquals("1234.5", text(pulse, 12345)); // too long: the unit is dropped
		pulse.mDecimals = 2;
		assertEquals("  HIGH", text(pulse, 32000));
		assertEquals("Wait.", text(pulse, 32763));
	}
}
