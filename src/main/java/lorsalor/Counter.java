/*
 * A Runnable that sleeps three hours and then ends the whole JVM with status 0. An interrupt
 * during the sleep ends run without exiting.
 */
package lorsalor;

public class Counter implements Runnable
{
	@Override
	public void run()
	{
		try
		{
			// Drie uur
			Thread.sleep(1000 * 60 * 60 * 3);
			
			System.exit(0);
		}
		catch (InterruptedException e){}
	}
}
