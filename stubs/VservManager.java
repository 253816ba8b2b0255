import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad SDK's start-up manager: it shows no ad. Its start screen is over at once,
 * and it hands on to the MIDlet's startMainApp, as the SDK does once its screen is done.
 */
public class VservManager
{
	private motohunt midlet;

	public VservManager( MIDlet midlet, Hashtable config )
	{
		this.midlet = (motohunt) midlet;
	}

	public void showAtStart()
	{
		midlet.startMainApp();
	}
}
