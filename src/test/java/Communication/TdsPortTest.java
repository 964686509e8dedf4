/*
 * Tests Tds_Port framing in both directions. Frames reach the port either directly through
 * CharsRcv or over a socket from Support.Unit, and frames the port sends are read back with
 * unit.next. Received frames end up on the port's queue as LicenseData or ReportData in arrival
 * order, and pop reads them. Sending depends on activation, which only a licence answer of 1 or 2
 * gives. The last test pins the value conversions with worked input and output pairs.
 */
package Communication;

import static lorsalor.Support.frame;
import static org.junit.Assert.*;

import lorsalor.LicenseData;
import lorsalor.ReportData;
import lorsalor.Support;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;

public class TdsPortTest {

	/**
	 * Feeds the whole array to the port as one read of f.length bytes.
	 */
	static void receive(Tds_Port port, byte[] f) {
		port.CharsRcv(f, f.length);
	}

	/** A port that received the start control, whose exor is 0x5A. */
	static Tds_Port started() {
		// The port is built without Connect, so frames reach it only through receive.
		Tds_Port port = new Tds_Port("localhost", 0, "normal1");
		// 0x11 ^ 0x22 ^ 0x33 is 0, so the fourth value is 0x5A, the exor the assertion then
		// expects.
		receive(port, frame((byte) 0, 0x0D, 0x11, 0x22, 0x33, 0x11 ^ 0x22 ^ 0x33 ^ 0x5A));
		assertEquals(0x5A, port.mExor);
		return port;
	}

	@Test(timeout = 20000)
	public void framesAreBuiltWithLengthChecksumAndExor() throws Exception {
		Support.Unit unit = new Support.Unit();
		unit.answer = false;
		Tds_Port port = new Tds_Port("127.0.0.1", unit.port(), "normal1");
		assertTrue(port.Connect());
		// Waits until the port holds the same exor as the unit, because the report frames sent
		// further down are XOR'ed with unit.exor.
		Support.waitFor("start control", () -> port.mExor == unit.exor);
		assertEquals(0, port.FunctionSet((byte) 1, 2, 0x0102, (byte) 40, true));
		assertTrue(unit.frames.isEmpty()); // not activated: nothing is sent
		// A licence answer of 2 activates the port, so the sets that follow are sent.
		unit.send(frame((byte) 0, 0x0E, 2));
		Support.waitFor("licence", () -> port.IsActivated());
		assertEquals(0, port.FunctionSet((byte) 1, 217, 0x0102, (byte) 2, new byte[] { 10, 20, 30 }, true));
		// The command 7 frame carries central unit 1, function 217, number 0x0102 as two bytes
		// with the high byte first, the byte 2, and then the three data bytes.
		assertArrayEquals(frame((byte) 0, 7, 1, 217, 1, 2, 2, 10, 20, 30), unit.next(7));
		assertEquals(0, port.FunctionSet((byte) 1, 1, 3, (byte) 103, false));
		assertEquals(0, port.FunctionLog(20, 255));
		assertArrayEquals(frame((byte) 0, 3, 20, 255), unit.next(3)); // the set without licence was not sent
		ArrayList<Integer> lds = new ArrayList<Integer>();
		for (int i = 0; i < 150; i++)
			lds.add(i + 0x100);
		// The 150 numbers are split over two command 9 frames. The first holds 100 two-byte
		// numbers, length 3 + 200 + 2 = 205, which is read with & 0xff because it is negative as a
		// byte. The second holds the other 50, length 105, and starts with number 0x100 + 100.
		assertEquals(0, port.FunctionGroupGet((byte) 1, 2, lds));
		byte[] first = unit.next(9), second = unit.next(9);
		assertEquals(3 + 200 + 2, first[1] & 0xff);
		assertEquals(3 + 100 + 2, second[1]);
		assertEquals(0x100 + 100, ((second[5] & 0xff) << 8) | (second[6] & 0xff));
		ByteArrayOutputStream many = new ByteArrayOutputStream(); // more than a read's 11000 bytes
		for (int i = 0; i < 1100; i++)
			many.write(frame(unit.exor, 0x10, 1, 1, i >> 8, i & 0xff, 0, 1));
		unit.send(many.toByteArray());
		// The licence answer received earlier is still the first item in the queue.
		assertTrue(port.pop() instanceof LicenseData);
		for (int i = 0; i < 1100; i++)
			assertEquals(i, ((ReportData) port.pop()).mLd);
		port.Close();
	}

	@Test
	public void reportsAreDecodedAndBadChecksumsDropped() {
		Tds_Port port = started();
		receive(port, frame((byte) 0, 0x0E, 2)); // the licence answer is not XOR'ed
		LicenseData lic = (LicenseData) port.pop();
		assertEquals(2, lic.mLic);
		assertTrue(port.IsActivated());
		byte[] bad = frame((byte) 0x5A, 0x10, 1, 2, 0, 7, 0, 99);
		// With its last byte changed the frame no longer matches its checksum and is dropped, so
		// the next pop returns the good frame that follows.
		bad[bad.length - 1]++;
		receive(port, bad);
		// The bytes 0x01, 0x2C give number 300, 3 is the error, and 250 and 5 are the data, read
		// as unsigned values.
		receive(port, frame((byte) 0x5A, 0x10, 1, 200, 0x01, 0x2C, 3, 250, 5));
		ReportData rep = (ReportData) port.pop();
		assertEquals(1, rep.mCen);
		assertEquals(200, rep.mFnc);
		assertEquals(300, rep.mLd);
		assertEquals(3, rep.mError);
		assertArrayEquals(new short[] { 250, 5 }, rep.mData);
		int[] longer = new int[6 + 140]; // a length byte above 127
		longer[0] = 0x10;
		longer[1] = 1;
		// 146 values: command 0x10, central unit 1, then zeros, which leaves 140 data values after
		// function, number and error.
		receive(port, frame((byte) 0x5A, longer));
		receive(port, frame((byte) 0x5A, 0x10, 1, 2, 0, 7, 0, 99));
		assertEquals(140, ((ReportData) port.pop()).mData.length);
	}

	@Test
	public void onlyFullOrTestLicenceActivates() {
		// Each licence value 0 to 3 is queued, but only 1 and 2 activate the port.
		for (int lic = 0; lic < 4; lic++) {
			Tds_Port port = started();
			receive(port, frame((byte) 0, 0x0E, lic));
			assertEquals(lic == 1 || lic == 2, port.IsActivated());
			assertEquals(lic, ((LicenseData) port.pop()).mLic);
		}
	}

	@Test
	public void valuesConvert() {
		Tds_Port port = new Tds_Port("localhost", 0, "normal1");
		// Worked pairs: 127 gives 50 percent (127 * 100 / 255 is 49.8) and 100 gives 39. The dim
		// value 3 and the percentage 255 map onto each other, and 101 percent gives 0. A sensor
		// value of 2930 gives 20.0 degrees and back, and 32766 passes through unchanged. Humidity
		// is kept as is, with 45.6 rounded to 46. Lux 80 gives 99.0 and 250 stays 250. Each
		// out-of-range input (81 degrees, 101 percent humidity, -1 lux) gives 32765.
		assertEquals(50, port.ConvertDimValToPerc(127));
		assertEquals(39, port.ConvertDimValToPerc(100));
		assertEquals(255, port.ConvertDimValToPerc(3));
		assertEquals(127, Tds_Port.ConvertPercToDimVal(50));
		assertEquals(3, Tds_Port.ConvertPercToDimVal(255));
		assertEquals(0, Tds_Port.ConvertPercToDimVal(101));
		assertEquals(20.0, port.ConvertSensValToTemp(2930), 0);
		assertEquals(32766, port.ConvertSensValToTemp(32766), 0);
		assertEquals(2930, port.ConvertTempToSensVal(20.0));
		assertEquals(32765, port.ConvertTempToSensVal(81));
		assertEquals(45, port.ConvertSensValToHum(45));
		assertEquals(46, port.ConvertHumToSensVal(45.6));
		assertEquals(32765, port.ConvertHumToSensVal(101));
		assertEquals(99.0, Tds_Port.ConvertSensValToLux(80), 1e-9);
		assertEquals(250.0, Tds_Port.ConvertSensValToLux(250), 0);
		assertEquals(80, port.ConvertLuxToSensVal(99.0));
		assertEquals(32765, port.ConvertLuxToSensVal(-1));
	}
}
