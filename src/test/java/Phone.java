import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game as the emulator starts it (MicroEmulator's headless host, the handset profile,
 * records in memory), one game a test JVM, and drives it with the handset's key codes. Keys, ticks
 * and paints run on the host's event thread, as the host's own key and paint events do.
 */
class Phone
{
	/**
	 * Raw key codes of the handset profile; arrows go through key(), which asks the canvas for its
	 * code.
	 */
	static final int FIRE = -5, SOFT1 = -20, SOFT2 = -21;
	static motohunt midlet;

	/** Starts the MIDlet and waits until its loop thread has put up the splash. */
	static void start()
	{
		Headless.main( new String[] { "--usesystemclassloader", "--device", System.getProperty( "device" ), "motohunt" } );
		midlet = (motohunt) MIDletBridge.getCurrentMIDlet();
		// Seeded once the MIDlet exists, so that every play test sees the same game.
		GameScreen.random.setSeed( 7 );
		waitFor( "the splash", () -> state() == 20 );
	}

	/** Starts the MIDlet and, with its loop thread running, leaves the splash for the main menu. */
	static void startToMenu()
	{
		start();
		press( FIRE );
		waitFor( "the main menu", () -> state() == 15 );
	}

	/** The main menu, with the loop stopped so that the test ticks the views itself. */
	static void menu()
	{
		if ( midlet == null )
		{
			start();
		}
		// Stops the loop thread, so that from here only the test ticks and paints the views.
		midlet.pauseApp();
		// Still on the splash: FIRE and one tick move past it.
		if ( state() == 20 )
		{
			press( FIRE );
			tick( 1 );
		}
		onEventThread( () -> loop().showMenu( (short) 0 ) );
	}

	/** Opens the main menu and chooses the row. */
	static void choose( int row )
	{
		menu();
		// Counts rows down from row 0, where showMenu( 0 ) leaves the selection.
		press( key( Canvas.DOWN ), row );
		press( FIRE );
	}

	/** Starts a new game and waits out the level title at full speed. */
	static void play()
	{
		choose( 0 );
		tick( 21 );
		// The throttle starts at 6 and each UP takes off 2: 6, 4, 2, 0, full speed.
		press( key( Canvas.UP ), 3 );
	}

	static GameLoop loop() { return (GameLoop) get( midlet, "lifecycleManager" ); }

	static GameCanvas menuView() { return (GameCanvas) get( loop(), "menuView" ); }

	static GameScreen gameView() { return (GameScreen) get( loop(), "gameView" ); }

	/**
	 * Mode 1 means the loop drives the game view; any other mode means the menu view.
	 */
	static boolean playing() { return getInt( loop(), "mode" ) == 1; }

	static int state() { return getInt( menuView(), "screenState" ); }

	static int selected() { return getInt( menuView(), "selectedIndex" ); }

	static int game( String name ) { return getInt( gameView(), name ); }

	static boolean flag( String name ) { return (Boolean) get( gameView(), name ); }

	static TitleSprite sprite( String name ) { return (TitleSprite) get( gameView(), name ); }

	static TitleSprite[] sprites( String name ) { return (TitleSprite[]) get( gameView(), name ); }

	static int key( int gameAction ) { return menuView().getKeyCode( gameAction ); }

	/** Waits until the host shows the view: Display.setCurrent takes effect on the event thread. */
	static void shows( Displayable view )
	{
		waitFor( "the view to show", () -> Display.getDisplay( midlet ).getCurrent() == view );
	}

	/** Presses and releases a key on the view that the loop drives. */
	static void press( int keyCode, int times )
	{
		for ( int i = 0; i < times; i++ )
		{
			press( keyCode );
		}
	}

	static void press( int keyCode )
	{
		onEventThread( () -> {
			// The game view needs the release too, or the key stays held; the menu view gets only
			// the press.
			if ( playing() )
			{
				gameView().keyPressed( keyCode );
				gameView().keyReleased( keyCode );
			}
			else
			{
				menuView().keyPressed( keyCode );
			}
		} );
	}

	/** Ticks the view that the loop would tick, as GameLoop.run does. */
	static void tick( int times )
	{
		for ( int i = 0; i < times; i++ )
		{
			onEventThread( () -> {
				if ( playing() )
				{
					gameView().tick();
				}
				else
				{
					menuView().updateFrame();
				}
			} );
		}
	}

	/** Paints the view that the loop drives into an image of the canvas's size. */
	static void paint()
	{
		onEventThread( () -> {
			Image screen = Image.createImage( menuView().getWidth(), menuView().getHeight() );
			if ( playing() )
			{
				gameView().paint( screen.getGraphics() );
			}
			else
			{
				menuView().paint( screen.getGraphics() );
			}
		} );
	}

	/** The way to steer for the target to come within 3 pixels of x: LEFT moves the world right. */
	static int toward( TitleSprite target, int x )
	{
		return target.x < x - 3 ? Canvas.LEFT : target.x > x + 3 ? Canvas.RIGHT : 0;
	}

	/** Holds LEFT or RIGHT, or lets go for 0. */
	static void hold( int gameAction )
	{
		// 0 releases with LEFT's code, whichever way was held.
		int keyCode = key( gameAction == 0 ? Canvas.LEFT : gameAction );
		onEventThread( () -> {
			if ( gameAction == 0 )
			{
				gameView().keyReleased( keyCode );
			}
			else
			{
				gameView().keyPressed( keyCode );
			}
		} );
	}

	/**
	 * One tick of play that steers round near trees, then lines the hero and then the missile up with
	 * the first bike in view.
	 */
	static void hunt()
	{
		// Above 0 the bike is not at full speed yet.
		if ( game( "throttle" ) > 0 )
		{
			press( key( Canvas.UP ) );
		}
		int heroX = sprite( "hero" ).x;
		TitleSprite[] trees = sprites( "trees" );
		TitleSprite missile = sprite( "missile" );
		TitleSprite[] motos = sprites( "motos" );
		for ( int i = 0; i < trees.length; i++ )
		{
			// A tree at depth 6 or more within 12 pixels of the hero: steer away from it and skip
			// the bikes this tick.
			if ( trees[i].visible && trees[i].depth >= 6 && Math.abs( trees[i].x - heroX ) <= 12 )
			{
				hold( trees[i].x < heroX ? Canvas.RIGHT : Canvas.LEFT );
				tick( 1 );
				return;
			}
		}
		// Only the first three bikes are hunted.
		for ( int m = 0; m < 3; m++ )
		{
			if ( motos[m].visible && motos[m].depth >= 0 )
			{
				hold( toward( motos[m], missile.visible ? missile.x : heroX ) );
				// Fires only while no missile is in flight and the bike is within 3 pixels of the
				// hero.
				if ( !missile.visible && Math.abs( motos[m].x - heroX ) <= 3 )
				{
					press( FIRE );
				}
				break;
			}
		}
		tick( 1 );
	}

	/** One tick of play that steers the hero into the nearest tree. */
	static void crash()
	{
		TitleSprite nearest = null;
		TitleSprite[] trees = sprites( "trees" );
		for ( int i = 0; i < trees.length; i++ )
		{
			// The tree with the largest depth is taken as the nearest.
			if ( trees[i].visible && ( nearest == null || trees[i].depth > nearest.depth ) )
			{
				nearest = trees[i];
			}
		}
		if ( nearest != null )
		{
			hold( toward( nearest, sprite( "hero" ).x ) );
		}
		tick( 1 );
	}

	/** Plays with the given move until the condition holds, at most 5000 ticks. */
	static void playUntil( Runnable move, BooleanSupplier condition )
	{
		// The condition is checked before each move, so one that already holds runs no tick.
		for ( int t = 0; !condition.getAsBoolean(); t++ )
		{
			if ( t == 5000 )
			{
				throw new AssertionError( "the game did not get there in 5000 ticks" );
			}
			move.run();
		}
	}

	/** Runs the action on the host's event thread and waits for it. */
	static void onEventThread( Runnable action )
	{
		Throwable[] failure = new Throwable[1];
		CountDownLatch done = new CountDownLatch( 1 );
		// The action's failure is kept and rethrown here, so it fails the test rather than the
		// event thread.
		Display.getDisplay( midlet ).callSerially( () -> {
			try
			{
				action.run();
			}
			catch ( Throwable ex )
			{
				failure[0] = ex;
			}
			// Counted down after the catch, so the wait ends even when the action throws.
			done.countDown();
		} );
		try
		{
			assertTrue( "the event thread ran the action", done.await( 10, TimeUnit.SECONDS ) );
		}
		catch ( InterruptedException ex )
		{
			throw new AssertionError( ex );
		}
		if ( failure[0] != null )
		{
			throw new AssertionError( failure[0] );
		}
	}

	static void waitFor( String what, BooleanSupplier condition )
	{
		long end = System.currentTimeMillis() + 10000;
		// Busy-waits with yield, for the host's thread to catch up, for at most ten seconds.
		while ( !condition.getAsBoolean() )
		{
			if ( System.currentTimeMillis() > end )
			{
				throw new AssertionError( "timed out waiting for " + what );
			}
			Thread.yield();
		}
	}

	static int getInt( Object target, String name ) { return ( (Number) get( target, name ) ).intValue(); }

	static Object get( Object target, String name )
	{
		try
		{
			// Looks only in the object's own class; a field declared in a superclass is not found.
			Field field = target.getClass().getDeclaredField( name );
			field.setAccessible( true );
			return field.get( target );
		}
		catch ( ReflectiveOperationException ex )
		{
			throw new AssertionError( ex );
		}
	}
}
