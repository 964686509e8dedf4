package lorsalor;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

/**
 * Test helpers: GUI files made from the sample, the central unit's side of the port's frames,
 * and the program's log.
 */
public class Support {
	public static final StringBuffer log = new StringBuffer();
	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) { out.write(b); log.append((char) b); }
		}, true));
	}

	/** The sample GUI file with its central unit at this port and the replacements made, scrambled
	 * with its check bytes (matching in demo mode). */
	public static File gui(int port, boolean demo, String... replace) throws Exception {
		byte[] in = Files.readAllBytes(new File("GUI Data/output.gui").toPath());
		byte[] x = new byte[in.length - 3];
		for (int i = 0; i < x.length; i++)
			x[i] = (byte) (in[i] ^ 0xff);
		String xml = new String(x, StandardCharsets.UTF_8).replaceFirst("portnr=\"\\d+\"", "portnr=\"" + port + "\"");
		for (int i = 0; i < replace.length; i += 2)
			xml = xml.replace(replace[i], replace[i + 1]);
		byte[] buf = xml.getBytes(StandardCharsets.UTF_8);
		long ch = 0;
		for (int i = 0; i < buf.length; i++) {
			ch = (i % 7 == 0) ? ch - buf[i] : ch + buf[i];
			if (ch < 0) ch = 0;
			if (ch > 10000000000L) ch = 1000000;
		}
		while (ch < 1000000) ch *= 27;
		byte c1 = (byte) (ch / buf.length), c2 = (byte) (ch % buf.length), c3 = (byte) ((10 * c1 + 7 * c2) / 2);
		byte[] out = Arrays.copyOf(buf, buf.length + 3);
		out[buf.length] = (byte) (demo ? c1 : c1 + 1);
		out[buf.length + 1] = c2;
		out[buf.length + 2] = c3;
		for (int i = 0; i < out.length; i++)
			out[i] ^= 0xff;
		File f = File.createTempFile("output", ".gui");
		f.deleteOnExit();
		Files.write(f.toPath(), out);
		return f;
	}

	/** A frame as Tds_Port builds it: start, length, command and data, checksum; XOR'ed from the
	 * command on. */
	public static byte[] frame(byte exor, int... bytes) {
		byte[] f = new byte[bytes.length + 3];
		f[0] = 2;
		f[1] = (byte) (bytes.length + 2);
		byte sum = (byte) (2 + f[1]);
		for (int i = 0; i < bytes.length; i++) {
			f[2 + i] = (byte) (bytes[i] ^ exor);
			sum += (byte) bytes[i];
		}
		f[f.length - 1] = (byte) (sum ^ exor);
		return f;
	}

	public static void waitFor(String what, BooleanSupplier cond) {
		Thread.interrupted();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			try {
				if (cond.getAsBoolean())
					return;
				Thread.sleep(50);
			}
			catch (RuntimeException | InterruptedException e) {} // e.g. a page still loading
		}
		fail("timed out waiting for " + what);
	}

	public static void waitLog(String text) {
		waitFor("log " + text, () -> log.indexOf(text) >= 0);
	}

	/** A Home on a new frame, connected to the unit and licensed with lic. */
	public static Home home(Unit unit, int lic, String... replace) throws Exception {
		log.setLength(0);
		JFrame frame = new JFrame();
		frame.setLayout(null);
		Home home = new Home(gui(unit.port(), false, replace).getPath(), frame);
		waitLog("Received Startcontrole");
		waitLog("Port not activated"); // the updater's first cycle is over
		unit.send(frame((byte) 0, 0x0E, lic));
		waitLog("GUI Ready to run");
		return home;
	}

	/** The components of this type under c. */
	public static <T> java.util.List<T> find(java.awt.Container c, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (java.awt.Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof java.awt.Container)
				found.addAll(find((java.awt.Container) k, type));
		}
		return found;
	}

	public static void stop(Home home) {
		home.mStop = true;
		home.validator.interrupt();
		home.Stop();
		home.mParent.dispose();
	}

	/**
	 * The central unit's side: sends the start control, acknowledges and queues every frame it
	 * reads (decoded), and answers gets with reports of its state.
	 */
	public static class Unit extends Thread {
		public final ServerSocket server;
		public final byte exor = 0x5A;
		public final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
		public final Hashtable<String, int[]> state = new Hashtable<String, int[]>();
		public volatile boolean answer = true;
		public volatile int connections = 0;
		public volatile boolean closed = false;
		OutputStream out;

		public Unit() throws Exception {
			server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			setDaemon(true);
			start();
		}

		public int port() {
			return server.getLocalPort();
		}

		public void run() {
			try {
				while (true) {
					Socket s = server.accept();
					connections++;
					closed = false;
					DataInputStream in = new DataInputStream(s.getInputStream());
					out = s.getOutputStream();
					// an activation number whose four bytes XOR to exor
					send(frame((byte) 0, 0x0D, 0x11, 0x22, 0x33, 0x11 ^ 0x22 ^ 0x33 ^ exor));
					try {
						while (true) {
							int b = in.read();
							if (b < 0)
								break;
							if (b != 2)
								continue;
							int len = in.readUnsignedByte();
							byte[] f = new byte[len + 1];
							f[0] = 2;
							f[1] = (byte) len;
							in.readFully(f, 2, len - 1);
							byte sum = 0;
							for (int i = 2; i <= len; i++)
								f[i] ^= exor;
							for (int i = 0; i < len; i++)
								sum += f[i];
							if (sum != f[len])
								continue;
							send(new byte[] { '\r' });
							frames.add(f);
							if (answer && f[2] == 6)
								report(f[3], f[4] & 0xff, ((f[5] & 0xff) << 8) | (f[6] & 0xff));
							for (int i = 5; answer && f[2] == 9 && i + 1 < len; i += 2)
								report(f[3], f[4] & 0xff, ((f[i] & 0xff) << 8) | (f[i + 1] & 0xff));
						}
					}
					catch (Exception e) {}
					closed = true;
				}
			}
			catch (Exception e) {}
		}

		public synchronized void send(byte[] b) throws Exception {
			out.write(b);
			out.flush();
		}

		/** Stores the state of the output and sends its report; missing state bytes are 0. */
		public void report(int cen, int fnc, int nr, int... data) throws Exception {
			if (data.length > 0)
				state.put(cen + "/" + fnc + "/" + nr, data);
			int[] s = state.getOrDefault(cen + "/" + fnc + "/" + nr, new int[0]);
			int[] r = new int[26];
			r[0] = 0x10;
			r[1] = cen;
			r[2] = fnc;
			r[3] = nr >> 8;
			r[4] = nr & 0xff;
			System.arraycopy(s, 0, r, 6, s.length);
			send(frame(exor, r));
		}

		/** The next frame received with this command. */
		public byte[] next(int cmd) {
			Thread.interrupted();
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
				try {
					byte[] f = frames.poll(100, java.util.concurrent.TimeUnit.MILLISECONDS);
					if (f != null && f[2] == cmd)
						return f;
				}
				catch (InterruptedException e) {}
			}
			fail("no frame with command " + cmd);
			return null;
		}
	}
}
