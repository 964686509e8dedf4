/*
 * Callback that receives one report as central unit, function, number, error and data values.
 */
package Communication;

public interface ExtendedReportListener
{
	void ReportOccurred(byte cen, int fnc, int nr, int err, short[] data);
}
