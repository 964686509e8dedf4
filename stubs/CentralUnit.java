// Stand-in for the installation's central unit (a device, not rebuilt here). It speaks Tds_Port's
// frames on 127.0.0.1, keeps 20 state bytes per output, answers sets, gets, group gets and logs
// with reports, and always refuses a licence request.
// Start from the repository root: java stubs/CentralUnit.java PORT [STATE-FILE]
// A state file line seeds one output: cen fnc nr byte0 byte1 ...

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a separate thread for every accepted loopback connection. On that thread, serve first sends
 * a start-control frame with four random bytes, and the XOR of those bytes becomes the
 * connection's key. It then reads frames, removes the key, drops any frame whose byte sum does not
 * match its last byte, acknowledges the rest with a bare carriage return and passes them to
 * handle. Set commands change the per-output bytes through set. report copies those bytes under
 * the class lock, which state and set also hold, so all connections share one store.
 */
public class CentralUnit {
   static final byte CCTLFN = 0x03;
   static final byte CCTGEL = 0x06;
   static final byte CCTSEL = 0x07;
   static final byte CCTFGG = 0x09;
   static final byte CCTSIG = 0x0D;
   static final byte CCTLIC = 0x0E;
   static final byte CCTEOR = 0x10;
   static final int[] MODES = { 94, 95, 96, 105, 106, 107 };

   // 20 state bytes per output, keyed "cen fnc nr"
   static final Map<String, byte[]> state = new HashMap<String, byte[]>();

   public static void main(String[] args) throws IOException {
      if (args.length > 1) {
         BufferedReader r = new BufferedReader(new FileReader(args[1]));
         for (String line; (line = r.readLine()) != null;) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3) {
               continue;
            }
            byte[] s = state(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
            for (int i = 3; i < f.length && i < 23; i++) {
               s[i - 3] = (byte) Integer.parseInt(f[i]);
            }
         }
         r.close();
      }
      ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
      System.out.println("Central unit stand-in listening on 127.0.0.1:" + args[0]);
      while (true) {
         final Socket sock = server.accept();
         new Thread(new Runnable() {
            public void run() {
               try {
                  serve(sock);
               }
               catch (IOException e) {
                  System.out.println("Connection closed: " + e.getMessage());
               }
            }
         }).start();
      }
   }

   static synchronized byte[] state(int cen, int fnc, int nr) {
      String key = cen + " " + fnc + " " + nr;
      if (!state.containsKey(key)) {
         state.put(key, new byte[20]);
      }
      return state.get(key);
   }

   static void serve(Socket sock) throws IOException {
      DataInputStream in = new DataInputStream(sock.getInputStream());
      OutputStream out = sock.getOutputStream();
      byte[] act = new byte[4];
      new SecureRandom().nextBytes(act);
      byte exor = (byte) (act[0] ^ act[1] ^ act[2] ^ act[3]);
      System.out.println("Connected; start control, exor = " + exor);
      send(out, new byte[] { CCTSIG, act[0], act[1], act[2], act[3] }, (byte) 0);

      while (true) {
         int start = in.read();
         if (start < 0) {
            System.out.println("Connection closed");
            return;
         }
         if (start != 2) {
            continue;
         }
         int len = in.readUnsignedByte();
         byte[] frame = new byte[len + 1];
         frame[0] = 2;
         frame[1] = (byte) len;
         in.readFully(frame, 2, len - 1);
         byte sum = 0;
         for (int i = 2; i <= len; i++) {
            frame[i] ^= exor;
         }
         for (int i = 0; i < len; i++) {
            sum += frame[i];
         }
         if (sum != frame[len]) {
            System.out.println("Checksum error in " + hex(frame));
            continue;
         }
         System.out.println("Received " + hex(frame));
         synchronized (out) {
            out.write('\r');
         }
         handle(out, frame, len, exor);
      }
   }

   static void handle(OutputStream out, byte[] f, int len, byte exor) throws IOException {
      int cen = f[3] & 0xFF;
      int fnc = f[4] & 0xFF;
      switch (f[2]) {
      case CCTSIG:
         // No licence is ever granted; the runtime is not activated, so this is not XOR'ed.
         System.out.println("Licence request refused");
         send(out, new byte[] { CCTLIC, 0 }, (byte) 0);
         break;
      case CCTSEL: {
         int nr = ((f[5] & 0xFF) << 8) | (f[6] & 0xFF);
         set(state(cen, fnc, nr), fnc, f[7] & 0xFF, f, len);
         report(out, cen, fnc, nr, exor);
         break;
      }
      case CCTGEL:
         report(out, cen, fnc, ((f[5] & 0xFF) << 8) | (f[6] & 0xFF), exor);
         break;
      case CCTFGG:
         for (int i = 5; i + 1 < len; i += 2) {
            report(out, cen, fnc, ((f[i] & 0xFF) << 8) | (f[i + 1] & 0xFF), exor);
         }
         break;
      default: // CCTLFN and others: acknowledged only
         break;
      }
   }

   static synchronized void set(byte[] s, int fnc, int setting, byte[] f, int len) {
      switch (fnc) {
      case 2:
         s[0] = (byte) setting;
         break;
      case 6:
         if (setting == 6) {
            if (s[1] != 0) {
               s[1] = 0;
            }
            else {
               s[1] = 1;
               s[0] = (byte) (s[0] == 1 ? 2 : 1);
            }
         }
         break;
      case 20: {
         int target = ((s[2] & 0xFF) << 8) | (s[3] & 0xFF);
         if (setting == 21 || setting == 22) {
            target += setting == 21 ? 5 : -5;
            s[2] = (byte) (target >> 8);
            s[3] = (byte) target;
         }
         else if (setting == 25 || setting == 26 || setting == 93) {
            s[9] = (byte) setting;
         }
         else if (setting == 104) {
            s[12] = (byte) (s[12] == 0 ? 255 : 0);
         }
         else if (setting == 30) {
            int next = 0;
            for (int i = 0; i < MODES.length; i++) {
               if (MODES[i] == (s[10] & 0xFF)) {
                  next = (i + 1) % MODES.length;
               }
            }
            s[10] = (byte) MODES[next];
         }
         break;
      }
      case 31:
         if ((setting >= 0x24 && setting <= 0x2A) || (setting >= 0x47 && setting <= 0x49)) {
            s[0] = (byte) setting;
         }
         break;
      case 217:
         if (setting == 2 && len >= 11) {
            s[0] = f[8];
            s[1] = f[9];
            s[2] = f[10];
         }
         break;
      default:
         if (setting == 103) {
            s[0] = (byte) (s[0] == 0 ? 255 : 0);
         }
         else {
            s[0] = (byte) setting;
         }
         break;
      }
   }

   static void report(OutputStream out, int cen, int fnc, int nr, byte exor) throws IOException {
      byte[] s = state(cen, fnc, nr);
      byte[] bytes = new byte[6 + s.length];
      bytes[0] = CCTEOR;
      bytes[1] = (byte) cen;
      bytes[2] = (byte) fnc;
      bytes[3] = (byte) (nr >> 8);
      bytes[4] = (byte) nr;
      bytes[5] = 0;
      synchronized (CentralUnit.class) {
         System.arraycopy(s, 0, bytes, 6, s.length);
      }
      System.out.println("Report " + hex(bytes));
      send(out, bytes, exor);
   }

   // start byte, length, command and data, checksum; from the command on XOR'ed with exor
   static void send(OutputStream out, byte[] bytes, byte exor) throws IOException {
      int lengte = bytes.length + 2;
      byte[] tosend = new byte[lengte + 1];
      tosend[0] = 2;
      tosend[1] = (byte) lengte;
      byte sum = (byte) (2 + lengte);
      for (int j = 0; j < bytes.length; j++) {
         tosend[2 + j] = (byte) (bytes[j] ^ exor);
         sum += bytes[j];
      }
      tosend[lengte] = (byte) (sum ^ exor);
      synchronized (out) {
         out.write(tosend);
         out.flush();
      }
   }

   static String hex(byte[] b) {
      StringBuilder sb = new StringBuilder();
      for (byte x : b) {
         sb.append(String.format("%02X ", x));
      }
      return sb.toString().trim();
   }
}
