import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LifecycleTest
{
	@Test
	public void pauseStopsTheLoopAndStartRunsTheGameAgainWithTheSavedState()
	{
		Phone.startToMenu();
		GameLoop paused = Phone.loop();
		paused.stage = 4;
		Phone.press( Phone.key( Canvas.DOWN ), 2 );
		Phone.press( Phone.FIRE );
		Phone.press( Phone.FIRE );
		Phone.press( Phone.key( Canvas.DOWN ) );
		Phone.press( Phone.FIRE );
		Thread thread = (Thread) Phone.get( paused, "thread" );
		Phone.midlet.pauseApp();
		assertFalse( thread.isAlive() );

		Phone.midlet.startApp();
		GameLoop resumed = Phone.loop();
		assertNotSame( paused, resumed );
		assertTrue( ( (Thread) Phone.get( resumed, "thread" ) ).isAlive() );
		Phone.shows( Phone.menuView() );
		assertEquals( 4, resumed.stage );
		assertFalse( resumed.soundEnabled );
	}
}
