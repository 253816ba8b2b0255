/*
 * Walks each row of the main menu: wrapping with UP and DOWN, the load game list built from the
 * stage reached, options that flip sound and save state, the stored high scores, scrolling
 * instructions and moving credits, each returning to the menu with its own row selected.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest
{
	private static final int UP = Canvas.UP, DOWN = Canvas.DOWN;

	@Test
	public void upAndDownWrapAndFireOrLeftSoftKeyChooses()
	{
		Phone.menu();
		Phone.press( Phone.key( UP ) );
		assertEquals( 6, Phone.selected() );
		// From row 6, three DOWNs wrap through 0 and 1 to 2; SOFT1 then chooses row 2 as FIRE
		// would.
		Phone.press( Phone.key( DOWN ), 3 );
		assertEquals( 2, Phone.selected() );
		Phone.press( Phone.SOFT1 );
		assertEquals( 16, Phone.state() );

		Phone.choose( 3 );
		assertEquals( 11, Phone.state() );
	}

	@Test
	public void loadGameListsTheReachedLevelsAndStartsTheChosenOne()
	{
		Phone.menu();
		// Stage 3 gives one row for each level from 2 to 3 after exit, so two DOWNs pick "level
		// 3".
		Phone.loop().stage = 3;
		Phone.choose( 1 );
		assertArrayEquals( new String[] { "exit", "level 2", "level 3" }, (String[]) Phone.get( Phone.menuView(), "items" ) );
		Phone.press( Phone.key( DOWN ), 2 );
		Phone.press( Phone.FIRE );
		assertTrue( Phone.playing() );
		Phone.shows( Phone.gameView() );
		assertEquals( 3, Phone.game( "level" ) );
	}

	@Test
	public void loadGameBelowLevelTwoListsOnlyExitWhichGoesBack()
	{
		Phone.menu();
		// With stage 1 there is no level to load, and firing exit returns to the main menu on row
		// 1.
		Phone.loop().stage = 1;
		Phone.choose( 1 );
		assertArrayEquals( new String[] { "exit" }, (String[]) Phone.get( Phone.menuView(), "items" ) );
		Phone.paint();
		Phone.press( Phone.FIRE );
		assertEquals( 15, Phone.state() );
		assertEquals( 1, Phone.selected() );
	}

	@Test
	public void optionsFlipTheSoundAndExitSavesTheState()
	{
		Phone.menu();
		GameLoop loop = Phone.loop();
		boolean sound = loop.soundEnabled;
		// Stage 5 is set before exit so that the saved state can be told apart from the zeroed
		// fields below.
		loop.stage = 5;
		Phone.choose( 2 );
		Phone.press( Phone.FIRE );
		assertEquals( !sound, loop.soundEnabled );
		Phone.press( Phone.key( DOWN ) );
		Phone.press( Phone.FIRE );
		assertEquals( 15, Phone.state() );
		assertEquals( 2, Phone.selected() );

		// Clearing both fields first means loadGameState must restore them from what exit saved.
		loop.stage = 0;
		loop.soundEnabled = sound;
		assertTrue( new HighScoreStore().loadGameState( loop ) );
		assertEquals( 5, loop.stage );
		assertEquals( !sound, loop.soundEnabled );
	}

	@Test
	public void hiscoresShowTheStoredTableAndAnyKeyReturns()
	{
		// Saves a table with a single entry before opening hiscores, so the rows past it read back
		// null.
		HighScoreStore store = new HighScoreStore();
		store.setCapacity( 14 );
		store.names[0] = "abc";
		store.scores[0] = 57;
		store.saveHighScores();
		Phone.choose( 3 );
		HighScoreStore shown = (HighScoreStore) Phone.get( Phone.menuView(), "highScores" );
		assertEquals( "abc", shown.names[0] );
		assertEquals( 57, shown.scores[0] );
		assertNull( shown.names[1] );
		Phone.paint();
		Phone.press( Phone.key( Canvas.LEFT ) );
		assertEquals( 15, Phone.state() );
		assertEquals( 3, Phone.selected() );
	}

	@Test
	public void instructionsScrollWithinTheTextOfFourteenColumns()
	{
		Phone.choose( 4 );
		assertEquals( 7, Phone.state() );
		// After UP the offset is 20, each DOWN adds one, and a hundred more presses stop at 80.
		Phone.press( Phone.key( UP ) );
		Phone.paint();
		assertEquals( 20, Phone.getInt( Phone.menuView(), "scrollOffset" ) );
		Phone.press( Phone.key( DOWN ) );
		Phone.paint();
		assertEquals( 21, Phone.getInt( Phone.menuView(), "scrollOffset" ) );
		Phone.press( Phone.key( DOWN ), 100 );
		Phone.paint();
		assertEquals( 80, Phone.getInt( Phone.menuView(), "scrollOffset" ) );
		Phone.press( Phone.FIRE );
		assertEquals( 15, Phone.state() );
		assertEquals( 4, Phone.selected() );
	}

	@Test
	public void creditsMoveTheAddressLineAndAnyKeyReturns()
	{
		Phone.choose( 5 );
		assertEquals( 8, Phone.state() );
		// Two paints in a row give different scrollX values, so each paint moves the line.
		Phone.paint();
		int first = Phone.getInt( Phone.menuView(), "scrollX" );
		Phone.paint();
		assertTrue( first != Phone.getInt( Phone.menuView(), "scrollX" ) );
		Phone.press( Phone.key( UP ) );
		assertEquals( 15, Phone.state() );
		assertEquals( 5, Phone.selected() );
	}
}
