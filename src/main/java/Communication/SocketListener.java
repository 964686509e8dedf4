/*
 * Reads the port's input stream on its own thread in chunks of up to 11000 bytes, passes each
 * chunk and its byte count to the port, and closes the port on end of stream or error.
 */
package Communication;

import lorsalor.Home;

public class SocketListener extends Thread
{
	Tds_Port mPort;
	public SocketListener(Tds_Port port)
	{
		mPort = port;
	}
	@Override
	public void run()
	{
		try {
			while (true){
				// A new buffer on each pass means the next read never writes into an array already
				// handed to CharsRcv.
				byte[] b = new byte[11000];
				int answer = mPort.inp.read(b);
				if (answer==-1 || (answer<b.length && b[answer]==-1)){
					break;
				}
				mPort.CharsRcv(b, answer);	
			}
		Home.Log("Closing socket; end of stream");
		mPort.Close();
		}
		catch (Exception e)
		{
			Home.Log("Closing socket; stop receiving: "+e.getMessage()+" - "+e.getLocalizedMessage());
			mPort.Close();
		}
	}
}
