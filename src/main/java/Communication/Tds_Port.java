package Communication;

import Tables.GuiTable;

import lorsalor.Home;
import lorsalor.LicenseData;
import lorsalor.ReportData;
import lorsalor.UByte;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Deze klasse kan informatie versturen naar de TDS15100 server en rapporten van
 * de TDS15100 server opvangen
 */
public class Tds_Port {
   final byte CCTRLM = 0;
   final byte CCTSLL = 0x01;
   final byte CCTGLL = 0x02;
   final byte CCTLFN = 0x03;
   final byte CCTORP = 0x08;
   final byte CCTWRF = 0x04;
   final byte CCTAIT = 0x05;
   final byte CCTGEL = 0x06;
   final byte CCTSEL = 0x07;

   final byte CCTFGG = 0x09;
   final byte CCTEOR = 0x10;
   final byte CCTKAL = 0x0B;
   final byte CCTLOG = 0x0C;
   final byte CCTSIG = 0x0D;
   final byte CCTLIC = 0x0E;

   private boolean mStop = false;
   String mServerName;
   int mServerPort;

   boolean RecAckn = false;
   static Object Ack = new Object();
   public GuiTable table = null;
   boolean mSerialPort = false;

   boolean RecStarted = false;
   private boolean mActivated = false;
   int mActNr = 0;
   byte mExor;
   int mOldActNr = 0;

   // Hier worden de rapporten in opgeslagen
   private Vector mData = new Vector();

   OutputStream outputStream = null;
   InputStream inputStream = null;

   String mOption;
   Socket sock = null;
   DataOutputStream outp = null;
   public DataInputStream inp = null;

   ArrayList<Byte> RecBuff = new ArrayList<Byte>();
   ExtendedReportListener extReport;
   LicenseListener licReport;
   Thread mainThread;

   /**
    * Deze klasse kan informatie versturen naar de TDS15100 server en rapporten
    * van de TDS15100 server opvangen
    * 
    * @param SrvName
    *           - Naam van TDS15100 server
    * @param SrvPort
    *           - Poort van TDS15100 server
    * @param opt
    *           - Controle activatie
    */
   public Tds_Port(String SrvName, int SrvPort, String opt) {
      mServerName = SrvName;
      mServerPort = SrvPort;
      mOption = opt;
      mainThread = Thread.currentThread();
      mSerialPort = false;
   }

   /**
    * Deze klasse kan informatie versturen naar de TDS15100 server via een
    * seriele verbinding en rapporten van de TDS15100 server opvangen
    * 
    * @param portNr
    *           - Seriel port nummer
    * @param opt
    *           - Controle activatie
    */
   public Tds_Port(int portNr, String opt) {
      mServerPort = portNr;
      mOption = opt;
      mainThread = Thread.currentThread();
      mSerialPort = true;
   }

   /**
    * Maak de verbinding met de TDS15100 server
    * 
    * @return boolean
    *         <li> KLAAR: True, 
    *         <li> NIET KLAAR: False
    */
   public boolean Connect() {
      if (mSerialPort) {
         if (mServerPort == -1) {
            return true;
         }
         return false;
      }

      if (sock != null && sock.isConnected()) {
         return true;
      }
      try {
         if (sock == null) {
            sock = new Socket(mServerName, mServerPort);
         }
         outp = new DataOutputStream(sock.getOutputStream());
         inp = new DataInputStream(sock.getInputStream());
         Thread wacht = new Thread(new SocketListener(this), "SocketListener");
         wacht.start();
         return true;
      }
      catch (UnknownHostException e) {
         Home.Log("Socket error: The host was not found");
      }
      catch (Exception ee) {
         Home.Log("TdsPort.Connect Socket error: ");
         ee.printStackTrace();
      }

      return false;
   }

   /**
    * Bepaal of de verbinding tot stand is gekomen met de TDS15100 server
    * 
    * @return boolean
    *         <li> VERBONDEN: True, 
    *         <li> NIET VERBONDEN: False
    */
   public boolean Connected() {
      if (!mSerialPort) {
         if (sock != null && sock.isConnected()) {
            return true;
         }
         return false;
      }
      else {
         return Connect();
      }
   }

   /**
    * Sluit de connectie met de TDS15100 server
    */
   public void Close() {
      mActivated = false;
      if (mSerialPort) {
         return;
      }
      try {
         if (sock.isConnected()) {
            sock.shutdownInput();
            sock.shutdownOutput();
            sock.close();
            try {
               Thread.sleep(1000);
            }
            catch (InterruptedException e) {
            }
            sock = null;
            Home.Log("TDSport.Close: Socket closed!");
         }
      }
      catch (Exception e) {
         Home.Log("Close connection: " + e.getMessage() + " - "
               + e.getLocalizedMessage());
      }
   }

   /**
    * Stuur een "FuntieControle - Zet Status" naar de TDS15100 server
    * 
    * @param cen
    *           Centrale waarvan de status gezet moet worden
    * @param Fnc
    *           Functie waarvan de status gezet moet worden
    * @param Number
    *           Nummer van de functie
    * @param setting
    *           Instelling voor de status van de functie
    * @param lic
    *           Als de licentie niet actief is dan gaat het commando niet
    *           doorgestuurd worden
    * @return int
    *         <li> Alles is goed terug gekomen of niet verzonden: 0, 
    *         <li> Geen verbinding met de TDS15100: -1, 
    *         <li> Geen respons van de TDS15100: -2, 
    *         <li> fout in de software: -3
    */
   public int FunctionSet(byte cen, int Fnc, int Number, byte setting,
         boolean lic) {
      return FunctionSet(cen, Fnc, Number, setting, null, lic);
   }

   /**
    * Stuur een "FuntieControle - Zet Status" naar de TDS15100 server
    * 
    * @param cen
    *           Centrale waarvan de status gezet moet worden
    * @param Fnc
    *           Functie waarvan de status gezet moet worden
    * @param Number
    *           Nummer van de functie
    * @param setting
    *           Instelling voor de status van de functie
    * @param data
    *           Additionele data in een byte[]
    * @param lic
    *           Als de licentie niet actief is dan gaat het commando niet
    *           doorgestuurd worden
    * @return int
    *         <li> Alles is goed terug gekomen of niet verzonden: 0, 
    *         <li> Geen verbinding met de TDS15100: -1, 
    *         <li> Geen respons van de TDS15100: -2, 
    *         <li> fout in de software: -3
    */
   public int FunctionSet(byte cen, int Fnc, int Number, byte setting,
         byte[] data, boolean lic) {
      if (!lic || !mActivated) {
         return 0;
      }
      if (mSerialPort) {
         if (mServerPort == -1) {
            return 0;

         }
      }
      byte[] SndBuffer = null;
      int ext = 0;
      if (data != null) {
         ext = data.length;
      }
      SndBuffer = new byte[6 + ext];
      SndBuffer[0] = CCTSEL;
      SndBuffer[1] = cen;
      SndBuffer[2] = (byte) Fnc;
      SndBuffer[3] = (byte) ((Number & 0xFF00) >> 8);
      SndBuffer[4] = (byte) (Number & 0xFF);
      SndBuffer[5] = setting;
      if (data != null) {
         for (int i = 0; i < data.length; i++) {
            SndBuffer[6 + i] = data[i];
         }
      }
      return MessageToTDS(SndBuffer);
   }

   /**
    * Vraag de status van een functie op bij de TDS15100 server.
    * 
    * @param cen
    *           Centrale waarvan de status opgevraagd moet worden
    * @param Fnc
    *           Functie waarvan de status opgevraagd moet worden
    * @param Number
    *           Nummer van de functie
    * @return int
    *         <li> Alles is goed terug gekomen of niet verzonden: 0, 
    *         <li> Geen verbinding met de TDS15100: -1, 
    *         <li> Geen respons van de TDS15100: -2, 
    *         <li> fout in de software: -3
    */
   public int FunctionGet(byte cen, int Fnc, int Number) {
      if (mSerialPort) {
         if (mServerPort == -1) {
            return 0;

         }
      }
      if (!mActivated) {
         return 0;
      }

      byte[] SndBuffer = new byte[5];
      SndBuffer[0] = CCTGEL;
      SndBuffer[1] = cen;
      SndBuffer[2] = (byte) Fnc;
      SndBuffer[3] = (byte) ((Number & 0xFF00) >> 8);
      SndBuffer[4] = (byte) (Number & 0xFF);
      return MessageToTDS(SndBuffer);
   }

   /**
    * Vraag de status van een groep functies op bij de TDS15100 server, in
    * berichten van maximaal 100 ordernummers.
    * 
    * @param cen
    *           Centrale waarvan de status opgevraagd moet worden
    * @param fnc
    *           Type functie
    * @param lds
    *           De ordernummers waarvan de status opgevraagd moet worden
    * @return int
    *         <li> Alles is goed terug gekomen of niet verzonden: 0, 
    *         <li> anders de OR van de foutcodes van de verzonden berichten
    */
   public int FunctionGroupGet(byte cen, int fnc, ArrayList<Integer> lds) {
      if (mSerialPort) {
         if (mServerPort == -1) {
            return 0;

         }
      }
      // Als de licentie niet actief is dan return....
      if (!mActivated) {
         return 0;
      }
      int result = 0;
      int teller = 0;

      while (teller < lds.size()) {
         byte[] SndBuffer = null;
         int i;
         if (lds.size() - teller > 100) {
            SndBuffer = new byte[3 + 2 * 100];
         }
         else {
            SndBuffer = new byte[3 + 2 * (lds.size() - teller)];
         }

         SndBuffer[0] = CCTFGG;
         SndBuffer[1] = cen;
         SndBuffer[2] = (byte) fnc;

         for (i = 0; i < lds.size() - teller && i < 100; i++) {
            int ld = lds.get(i + teller);
            SndBuffer[2 * i + 3] = (byte) ((ld & 0xFF00) >> 8);
            SndBuffer[2 * i + 4] = (byte) (ld & 0xFF);
         }
         teller += i;

         result |= MessageToTDS(SndBuffer);
      }

      return result;
   }

   public int FunctionLog(int Fnc, int State) {
      if (mSerialPort) {
         if (mServerPort == -1) {
            return 0;

         }
      }
      // Als de licentie niet actief is dan return....
      if (!mActivated) {
         return 0;
      }

      byte[] SndBuffer = new byte[3];
      SndBuffer[0] = CCTLFN;
      SndBuffer[1] = (byte) Fnc;
      SndBuffer[2] = (byte) State;
      return MessageToTDS(SndBuffer);
   }

   public void stop() {
      mStop = true;
      synchronized (mData) {
         mData.notify();
      }
   }

   /**
    * Haal de volgende ontvangen data van de TDS15100 server op. Wacht tot er
    * data is of tot stop() aangeroepen wordt.
    * 
    * @return Object
    *         - De rapportdata in een ReportData class
    *         - De licentiedata in een LicenseData class
    *         - null als er gestopt is
    */
   public Object pop() {
      synchronized (mData) {
         while (!mStop) {
            if (mData.size() > 0) {
               return mData.remove(0);
            }

            try {
               mData.wait(); // Blijf wachten bij de mData vector!
            }
            catch (InterruptedException e) {
            }
         }
      }
      mStop = false;
      return null;
   }

   public boolean IsActivated() {
      return mActivated;
   }

   private int MessageToTDS(byte[] bytes) {
      if (sock != null) {
         return SendMessToTDS(bytes);
      }
      return -1;
   }

   // parameter functie verzenden bericht naar tds
   private int SendMessToTDS(byte[] bytes) {
      mainThread = Thread.currentThread();
      try {
         short lengte = (short) (bytes.length + 2);
         byte[] tosend;
         RecAckn = false;
         tosend = new byte[lengte + 1];
         for (int i = 0; i < 3; i++) {
            tosend[0] = 2;
            tosend[1] = (byte) lengte;
            byte ChSum = (byte) (2 + (byte) lengte);
            for (int j = 0; j < lengte - 2; j++) {
               tosend[2 + j] = (byte) (bytes[j] ^ mExor);
               ChSum += bytes[j];
            }
            tosend[lengte] = (byte) (ChSum ^ mExor);

            Send(tosend);
            // Wachttijd
            try {
               Thread.sleep(300);
            }
            catch (InterruptedException e) {
            }

            if (RecAckn) {
               break;
            }
         }
         if (!RecAckn) {
            return -2;// Geen ack
         }
         return 0; // Alles is ok
      }
      catch (Exception e) {
         Home.Log("Exit SendMessToTDS: " + e.getMessage() + " - "
               + e.getLocalizedMessage());
         return -3;
      }
   }

   private void Send(byte[] tosend) {
      if (mSerialPort) {// Hier komt de versturing naar deze alternatieve
                        // controller!!!
         try {
            outputStream.write(tosend);
         }
         catch (IOException e) {
         }
      }
      else {
         try {
            outp.write(tosend);
         }
         catch (Exception e) {
            Home.Log("Execption in TdsPort.Send");
            e.printStackTrace();
            Close();
         }
      }
   }

   public void CharsRcv(byte[] bytes, int number) {
      for (int i = 0; i < number; i++) {
         CharRcv(bytes[i]);
      }
   }

   public void CharRcv(byte RecByte) {
      try {
         if (!RecStarted) {
            if (RecByte == 2) // DE START VAN HET BERICHT
            {
               RecStarted = true;
               RecBuff.add(new Byte(RecByte));
            }
            else if (RecByte == '\n' || RecByte == '\r') {
               RecAckn = true;
               // verzendende thread uit slapen halen...
               mainThread.interrupt();
            }
         }
         else {
            if (RecBuff.size() >= 2) {
               if (!mActivated) {
                  RecBuff.add(new Byte(RecByte));
               }
               else {
                  RecBuff.add(new Byte((byte) (RecByte ^ mExor)));
               }
            }
            else {
               RecBuff.add(new Byte(RecByte));
            }

            if (RecBuff.size() > 2) {
               if (RecBuff.size() > (RecBuff.get(1) & 0xFF)) // HET
                                                    // BERICHT
                                                    // IS
                                                    // COMPLEET
               {
                  if (ChSum()) // CHECKSUM IS OKE
                  {
                     RecStarted = false;
                     switch (RecBuff.get(2)) {
                     case CCTSIG: {
                        mOldActNr = mActNr;
                        mActNr = (UByte.ByteToShort(RecBuff.get(3)) << 24)
                              | (UByte.ByteToShort(RecBuff.get(4)) << 16)
                              | (UByte.ByteToShort(RecBuff.get(5)) << 8)
                              | (UByte.ByteToShort(RecBuff.get(6)));
                        mExor = (byte) (RecBuff.get(3)
                              ^ RecBuff.get(4) ^ RecBuff.get(5) ^ RecBuff.get(6));
                        Home.Log("Received Startcontrole = " + mExor);
                        ConnectionActivator cAct = new ConnectionActivator(
                              mActNr);
                        Thread trh = new Thread(cAct);
                        trh.start();
                        break;
                     }
                     case CCTWRF:
                     {
                        break;
                     }
                     case CCTEOR: // RAPPORT
                     {
                        try {
                           byte[] bytes = new byte[RecBuff.size()];
                           for (int i = 0; i < RecBuff.size(); i++) {
                              bytes[i] = RecBuff.get(i);
                           }
                           OnExtendedReport(new ReportEvent(this, bytes));
                        }
                        catch (Exception ee) {
                           Home.Log("ERROR in CharRcv, ON EXTENDED REPORT: RecByte="
                                 + RecByte
                                 + " RecBuf="
                                 + RecBuff.size() + " error=");
                           ee.printStackTrace();
                        }
                        break;
                     }
                     case CCTLIC: // lic
                     {
                        Home.Log("Received Licence");
                        byte[] bytes = new byte[RecBuff.size()];
                        for (int i = 0; i < RecBuff.size(); i++) {
                           bytes[i] = RecBuff.get(i);
                        }
                        try {
                           OnLicReport(new ReportEvent(this, bytes));
                        }
                        catch (Exception eee) {
                           Home.Log("Error Receiving Licence: " + eee.getMessage()
                                 + " - " + eee.getLocalizedMessage());
                        }

                        break;
                     }
                     default:
                        Home.Log("Unknow Receiving: " + RecBuff.get(2));
                        break;
                     }
                     // Character buffer leeg maken
                     RecBuff.clear();
                  }
                  else {
                     Home.Log("Error: Communication problem, Checksum foutief");
                     RecStarted = false;
                     RecBuff.clear();
                  }
               }
            }
         }
      }
      catch (Exception e) {
         Home.Log("ERROR in CharRcv: RecByte=" + RecByte
               + " RecBuf=" + RecBuff.size() + " error=");
         e.printStackTrace();
      }
   }

   // ------------------------------------------------------------------------------
   // Procedure: ChSum
   // ------------------------------------------------------------------------------
   private boolean ChSum() {
      try {
         byte sum = 0x00;
         for (int i = 0; i < RecBuff.size() - 1; i++) {
            sum += RecBuff.get(i);
         }
         if (sum == RecBuff.get(RecBuff.size() - 1)) {
            return true;
         }
         else {
            return false;
         }
      }
      catch (Exception e) {
         System.out.println("ERROR in ChSum");
         return false;
      }

   }

   public void OnExtendedReport(ReportEvent rep) {
      // Centrale[1byte]/
      // Functie[1byte]/
      // order[2byte]/
      // ErrorCode[1byte]/
      // S1[1byte]
      // S2[1byte]
      // ..
      // SN[1byte]

      byte cen = rep.mData[3];

      // Get functietype
      int fnc = rep.mData[4];
      if (fnc < 0) {
         fnc += 256;
      }

      // get order nummer
      int ldL = rep.mData[6];
      if (ldL < 0) {
         ldL += 256;
      }
      int ldH = rep.mData[5];
      if (ldH < 0) {
         ldH += 256;
      }
      int ld = (ldH << 8) | ldL;

      // Get error code
      int err = rep.mData[7];
      if (err < 0) {
         err += 256;
      }

      short[] data = new short[rep.mData.length - 9];
      for (int i = 0; i < data.length; i++) {
         if (rep.mData[i + 8] < 0) {
            data[i] = (short) (rep.mData[i + 8] + 256);
         }
         else {
            data[i] = rep.mData[i + 8];
         }
      }

      synchronized (mData) {
         ReportData repData = new ReportData(rep.mData[3], fnc, ld, err,
               data);
         mData.add(repData);
         mData.notify();
      }
   }

   private void OnLicReport(ReportEvent rep) {
      if (rep.mData[3] != 2 && rep.mData[3] != 1) {
         mActivated = false;
      }
      else {
         mActivated = true;
      }

      synchronized (mData) {
         LicenseData licData = new LicenseData(rep.mData[3]);
         mData.add(licData);
         mData.notify();
      }
   }

   private void CreateLog(int cen, int Fnc, int Number,
         byte setting, byte[] data) {
   }

   public void addExtendedReportListener(ExtendedReportListener rep) {
      extReport = rep;
   }

   public void addLicenseListener(LicenseListener lic) {
      licReport = lic;
   }

   /**
    * ConvertDimValToPerc: Converteer DimVal (0-255) naar Perc. DimVal=3 is een
    * speciale status en geeft 255 als Perc.
    * 
    * @param val
    *           DimVal
    * @return Perc DimVal
    */
   public int ConvertDimValToPerc(int val) {
      int[] PrcTo256 = new int[] { 0, 2, 5, 7, 10, 12, 15, 17, 20, 22, 25, 28,
            30, 33, 35, 38, 40, 43, 45, 48, 51, 53, 56, 58, 61, 63, 66, 68, 71,
            73, 76, 79, 81, 84, 86, 89, 91, 94, 96, 99, 102, 104, 107, 109,
            112, 114, 117, 119, 122, 124, 127, 130, 132, 135, 137, 140, 142,
            145, 147, 150, 153, 155, 158, 160, 163, 165, 168, 170, 173, 175,
            178, 181, 183, 186, 188, 191, 193, 196, 198, 201, 204, 206, 209,
            211, 214, 216, 219, 221, 224, 226, 229, 232, 234, 237, 239, 242,
            244, 247, 249, 252, 255 };
      for (int i = 0; i < PrcTo256.length; i++) {
         if (val == PrcTo256[i]) {
            return i;
         }
      }
      if (val == 3) {
         return 255;
      }
      return Math.round(val * 100f / 255f);
   }

   /**
    * ConvertPercToDimVal: Convert Perc DimVal (0-100) naar DimVal (0-255) 
    * Als Perc DimVal=255 dan is DimVal=3, een speciale status.
    * 
    * @param val Perc DimVal
    * @return DimVal
    */

   public static int ConvertPercToDimVal(int val) {
      int[] PrcTo256 = new int[] { 0, 2, 5, 7, 10, 12, 15, 17, 20, 22, 25, 28,
            30, 33, 35, 38, 40, 43, 45, 48, 51, 53, 56, 58, 61, 63, 66, 68, 71,
            73, 76, 79, 81, 84, 86, 89, 91, 94, 96, 99, 102, 104, 107, 109,
            112, 114, 117, 119, 122, 124, 127, 130, 132, 135, 137, 140, 142,
            145, 147, 150, 153, 155, 158, 160, 163, 165, 168, 170, 173, 175,
            178, 181, 183, 186, 188, 191, 193, 196, 198, 201, 204, 206, 209,
            211, 214, 216, 219, 221, 224, 226, 229, 232, 234, 237, 239, 242,
            244, 247, 249, 252, 255, 3 };
      if (val >= 0 && val <= 100) {
         return PrcTo256[val];
      }
      if (val == 255) {
         return 3;
      }
      return 0;
   }
   
   public double ConvertSensValToTemp(int val) {
      if (val < 32512) {
         double d = val / 10d - 273d;
         BigDecimal bd = new BigDecimal(d);
         bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
         d = bd.doubleValue();
         return d;
      }
      else {
         return val;
      }
   }

   
   public int ConvertTempToSensVal(double val) {
      if (val < -40.0 || val > 80.0) {
         return 32765;
      }
      else {
         return (int) (val * 10d + 273d * 10d);
      }
   }

   
   public int ConvertSensValToHum(int val) {
      return (int) (val);
   }

   public int ConvertHumToSensVal(double val) {
      if (val < 0 || val > 100) {
         return 32765;
      }
      else {
         return Math.round((float) val);
      }
   }

   public static double ConvertSensValToLux(int val) {
      if (val <= 240) {
         double lux = Math.pow(10d, (val / 40d)) - 1d;
         if (lux == 255) {
            lux = 254;
         }
         return lux;
      }
      else {
         return (double) val;
      }
   }

   public int ConvertLuxToSensVal(double val) {
      if (val < 0.0d) {
         return 32765;
      }
      else if (val > 999999.0d) {
         return 32765;
      }
      else {
         return (int) (40d * Math.log10(val + 1d));
      }
   }

   class ConnectionActivator implements Runnable {
      private int actNr = 0;

      public ConnectionActivator(int nr) {
         actNr = nr;
      }

      public void run() {
         Home.Log("Requesting License, mode = " + mOption);
         int tmpAct = mOldActNr;
         if (tmpAct == 0) {
            tmpAct = actNr;
         }
         String leesbaar = "TDS15100/" + mOption + "/" + tmpAct + "/";
         String licstring = leesbaar + actNr;

         String keystring = "PRIVATE_KEY_PLACEHOLDER";
         byte[] privateKeyBytes = Base64.decode(keystring);
         try {
            RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) KeyFactory
                  .getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(privateKeyBytes));

            Signature rsa = Signature.getInstance("SHA1withRSA");
            rsa.initSign(rsaPrivateKey);
            byte[] data = licstring.getBytes("ascii");
            rsa.update(data);

            byte[] sign = rsa.sign();
            String signstr = Base64.encodeBytes(sign, false);
            String result = leesbaar + ";" + signstr;

            byte[] tosend = new byte[result.length() + 1];
            tosend[0] = CCTSIG;
            byte[] resultBytes = result.getBytes("ascii");
            System.arraycopy(resultBytes, 0, tosend, 1, resultBytes.length);

            int err = MessageToTDS(tosend);
            if (err < 0) {
               Home.Log("Unable to send licence request: " + err);
            }
         }
         catch (Exception e) {

         }
      }
   }
}
