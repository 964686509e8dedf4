/*
 * Callback that receives a licence value as a single byte.
 */
package Communication;

public interface LicenseListener
{
	void LicReceived(byte lic);
}
