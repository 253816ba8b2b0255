/*
 * Runs the game to the main menu with its loop thread live, wraps UP from row 0 to the last row,
 * 6, and checks that firing it stops and clears the thread and ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitRowStopsTheLoopAndEndsTheMidlet()
	{
		Phone.startToMenu();
		Thread thread = (Thread) Phone.get( Phone.loop(), "thread" );
		Phone.press( Phone.key( Canvas.UP ) );
		assertEquals( 6, Phone.selected() );
		Phone.press( Phone.FIRE );
		assertFalse( thread.isAlive() );
		assertNull( Phone.get( Phone.loop(), "thread" ) );
		assertNotSame( Phone.midlet, MIDletBridge.getCurrentMIDlet() );
	}
}
