package Communication;

import java.util.EventObject;

/**
 * One frame received from the central unit: start byte, length, command, data and checksum.
 */
public class ReportEvent extends EventObject
{
	public byte[] mData;

	public ReportEvent(Object source, byte[] data)
	{
		super(source);
		mData = data;
	}
}
