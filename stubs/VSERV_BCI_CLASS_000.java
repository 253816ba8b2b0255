import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Stand-in for the ad SDK's wrapper around the game's start and end: it shows no ad. At the start
 * it creates and starts the game's loop; at the end it destroys the MIDlet and tells the host.
 */
public class VSERV_BCI_CLASS_000
{
	private motohunt midlet;

	public VSERV_BCI_CLASS_000( MIDlet midlet )
	{
		this.midlet = (motohunt) midlet;
	}

	public void showAtStart()
	{
		midlet.VSERV_BCI_orgApp_Start_000();

		try
		{
			midlet.VSERV_BCI_orgApp_Start_001();
		}
		catch ( MIDletStateChangeException ex )
		{
		}
	}

	public void showAtEnd()
	{
		try
		{
			midlet.destroyApp( true );
		}
		catch ( MIDletStateChangeException ex )
		{
		}

		midlet.notifyDestroyed();
	}
}
