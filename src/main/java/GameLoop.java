/*
 * Runs a background thread that, every tickMillis milliseconds, advances either the menu canvas or
 * the game screen, picked by mode. setGameMode, showMenu and showGameOver set mode and call
 * refreshScreen, which puts the matching view on the display; entering play also releases the
 * menu's images. start ends any earlier thread before starting a new one, and stop blocks until
 * that thread has finished. The loop reads mode inside the lock it waits on.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public class GameLoop implements Runnable
{
	public final int HIGHSCORE_CAPACITY;
	private motohunt midlet;
	private GameScreen gameView;
	private GameCanvas menuView;
	private short mode;
	public int stage;
	public boolean soundEnabled;
	public boolean active;
	private Thread thread;
	private volatile boolean stopRequested;
	private Object lock = new Object();
	public int tickMillis;

	public GameLoop( motohunt midlet )
	{
		this.HIGHSCORE_CAPACITY = 14;
		this.midlet = midlet;
		soundEnabled = true;
		active = true;
		stage = 0;
		menuView = new GameCanvas( this );

		// A failed load leaves stage at 0.
		if ( !menuView.loadGame() )
		{
			stage = 0;
		}

		// The game screen is given the menu canvas, so the canvas must be built first.
		gameView = new GameScreen( menuView, this );
		tickMillis = 100;
		thread = null;
		showMenu( (short) 0 );
	}

	public void setGameMode( boolean reset, short level )
	{
		if ( reset )
		{
			gameView.startLevel( level );
		}
		else
		{
			gameView.setTickRate();
		}

		mode = 1;
		refreshScreen();
	}

	public void showMenu( short choice )
	{
		menuView.enterMenu( choice );
		mode = 0;
		refreshScreen();
	}

	public void showGameOver( long score, boolean won )
	{
		menuView.enterGameOver( score, won );
		mode = 0;
		refreshScreen();
	}

	private void refreshScreen()
	{
		// Mode 0 is the menu and mode 1 is play; any other value changes nothing on the display.
		if ( mode == 0 )
		{
			Display.getDisplay( midlet ).setCurrent( menuView );
			menuView.applyDelay();
		}
		else if ( mode == 1 )
		{
			Display.getDisplay( midlet ).setCurrent( gameView );
			menuView.releaseImages();
			gameView.requestRedraw( true );
		}
	}

	public void playAlert( int type )
	{
		if ( soundEnabled )
		{
			if ( type == 0 )
			{
				AlertType.WARNING.playSound( Display.getDisplay( midlet ) );
			}
			else if ( type == 1 )
			{
				AlertType.ALARM.playSound( Display.getDisplay( midlet ) );
			}
			else if ( type == 2 )
			{
				AlertType.CONFIRMATION.playSound( Display.getDisplay( midlet ) );
			}
		}
	}

	public void start()
	{
		// Stopping first ensures any earlier loop thread has ended before a new one is created.
		stop();
		refreshScreen();
		stopRequested = false;
		thread = new Thread( this );
		thread.start();
	}

	public void showEndScreen()
	{
		VSERV_BCI_CLASS_000 obj = new VSERV_BCI_CLASS_000( midlet );
		obj.showAtEnd();
	}

	public void stop()
	{
		// Set before joining so run() leaves its loop; start() clears it before a new thread begins.
		stopRequested = true;

		if ( thread == null )
		{
			return;
		}
		else
		{
			// join is repeated until the thread is dead, because an interrupt can end a join
			// early.
			do
			{
				try
				{
					thread.join();
				}
				catch ( InterruptedException ex )
				{
				}
			}
			while ( thread.isAlive() );

			thread = null;
		}
	}

	public final void run()
	{
		while ( !stopRequested )
		{
			try
			{
				synchronized ( lock )
				{
					if ( mode == 0 )
					{
						menuView.updateFrame();
					}
					else if ( mode == 1 )
					{
						gameView.tick();
					}

					// The timed wait paces the loop; with the default 100 ms, one update is
					// followed by up to 100 ms of waiting.
					lock.wait( tickMillis );
				}
			}
			catch ( InterruptedException ex )
			{
				// After showing the end screen the loop continues unless a stop has been
				// requested.
				showEndScreen();
			}
		}
	}
}
