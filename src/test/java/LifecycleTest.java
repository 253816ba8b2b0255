/*
 * Checks that pauseApp stops the loop thread and startApp builds a new loop holding the saved
 * stage and sound setting, then that twenty start and stop pairs in quick succession all finish.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LifecycleTest
{
	@Test
	public void pauseStopsTheLoopAndStartRunsTheGameAgainWithTheSavedState() throws InterruptedException
	{
		Phone.startToMenu();
		GameLoop paused = Phone.loop();
		paused.stage = 4;
		// Row 2 opens options; FIRE flips the sound, and DOWN then FIRE leaves, saving stage 4
		// along with it.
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

		GameLoop loop = Phone.loop();
		Thread quick = new Thread( () -> {
			for ( int i = 0; i < 20; i++ )
			{
				loop.start();
				loop.stop();
			}
		} );
		quick.start();
		quick.join( 10000 );
		assertFalse( "a stop right after a start ends the new loop", quick.isAlive() );
	}
}
