/*
 * Plays into trees until no lives are left, then checks name entry's letter grid and the name and
 * score it stores; a second test finishes the last level and passes through state 22 before name
 * entry, state 10.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameOverTest
{
	/**
	 * Reads the high scores back from storage into a fresh 14-row store, so the checks see what
	 * name entry saved.
	 */
	static HighScoreStore table()
	{
		HighScoreStore store = new HighScoreStore();
		store.setCapacity( 14 );
		store.loadHighScores();
		return store;
	}

	static String name() { return (String) Phone.get( Phone.menuView(), "text" ); }

	/** From the letter grid's first cell, down two rows and right to "-", then fire. */
	static void endName()
	{
		Phone.press( Phone.key( Canvas.DOWN ), 3 );
		Phone.press( Phone.key( Canvas.RIGHT ), 6 );
		Phone.press( Phone.FIRE );
	}

	@Test
	public void treesCostLivesUntilTheGameEndsInNameEntry()
	{
		Phone.play();
		Phone.playUntil( Phone::hunt, () -> Phone.game( "score" ) > 0 );
		int lives = Phone.game( "lives" );
		// Crashing pauses play; SOFT2 lifts the pause, and after six ticks exactly one life is
		// gone.
		Phone.playUntil( Phone::crash, () -> Phone.flag( "crashing" ) );
		assertTrue( Phone.flag( "paused" ) );
		Phone.press( Phone.SOFT2 );
		Phone.tick( 6 );
		assertEquals( lives - 1, Phone.game( "lives" ) );
		int score = Phone.game( "score" );
		Phone.playUntil( Phone::crash, () -> !Phone.playing() );
		assertEquals( 0, Phone.game( "lives" ) );
		Phone.shows( Phone.menuView() );
		assertEquals( 10, Phone.state() );
		assertTrue( (Boolean) Phone.get( Phone.menuView(), "newHighScore" ) );

		// FIRE takes the first cell's letter, RIGHT moves on and SOFT1 adds that one too, giving
		// "ab"; SOFT2 drops the b with the cursor still at index 1, and DOWN lands on l, index 11,
		// so grid rows are ten cells wide.
		Phone.press( Phone.FIRE );
		Phone.press( Phone.key( Canvas.RIGHT ) );
		Phone.press( Phone.SOFT1 );
		assertEquals( "ab", name() );
		Phone.press( Phone.SOFT2 );
		Phone.press( Phone.key( Canvas.DOWN ) );
		Phone.press( Phone.FIRE );
		assertEquals( "al", name() );
		// UP goes back ten to index 1 and LEFT to index 0, the first cell that endName starts
		// from.
		Phone.press( Phone.key( Canvas.UP ) );
		assertEquals( 1, Phone.selected() );
		Phone.press( Phone.key( Canvas.LEFT ) );
		endName();
		assertEquals( 15, Phone.state() );
		assertEquals( "al", table().names[0] );
		assertEquals( score, table().scores[0] );
	}

	@Test
	public void theLastLevelEndsWithTheFinalSplashBeforeNameEntry()
	{
		Phone.menu();
		Phone.loop().stage = 8;
		Phone.choose( 1 );
		// Stage 8 lists levels 2 to 8 after exit, so UP wraps from exit to level 8.
		Phone.press( Phone.key( Canvas.UP ) );
		Phone.press( Phone.FIRE );
		assertEquals( 8, Phone.game( "level" ) );
		Phone.tick( 21 );
		Phone.playUntil( Phone::hunt, () -> !Phone.playing() );
		assertEquals( 22, Phone.state() );
		Phone.paint();
		Phone.press( Phone.FIRE );
		assertEquals( 10, Phone.state() );
	}
}
