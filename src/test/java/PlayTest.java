/*
 * Plays real games through Phone's key and tick helpers: a new game's level title and pause,
 * steering, throttle limits and the one-missile rule, scoring hits and saving only a higher
 * completed stage, the in-game menu that restores play, and pausing with SOFT2.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest
{
	@Test
	public void newGameBlinksLevelOneThenThePlayerSteersSpeedsAndFires()
	{
		Phone.choose( 0 );
		assertTrue( Phone.playing() );
		Phone.shows( Phone.gameView() );
		assertEquals( 1, Phone.game( "level" ) );
		assertEquals( 6, Phone.game( "lives" ) );
		assertTrue( Phone.flag( "showingTitle" ) && Phone.flag( "paused" ) );
		Phone.tick( 21 );
		assertFalse( Phone.flag( "paused" ) );

		// While LEFT is held heroDirection is 0; on release it goes back to 1.
		Phone.onEventThread( () -> Phone.gameView().keyPressed( Phone.key( Canvas.LEFT ) ) );
		assertEquals( 0, Phone.game( "heroDirection" ) );
		Phone.onEventThread( () -> Phone.gameView().keyReleased( Phone.key( Canvas.LEFT ) ) );
		assertEquals( 1, Phone.game( "heroDirection" ) );
		// Each throttle press moves it by two: UP from 6 gives 4, and DOWN brings it back to 6.
		Phone.press( Phone.key( Canvas.UP ) );
		assertEquals( 4, Phone.game( "throttle" ) );
		Phone.press( Phone.key( Canvas.DOWN ) );
		assertEquals( 6, Phone.game( "throttle" ) );

		Phone.press( Phone.FIRE );
		assertTrue( Phone.sprite( "missile" ).visible );
		Phone.tick( 1 );
		// The second FIRE leaves the flying missile at depth 8 instead of launching another.
		Phone.press( Phone.FIRE );
		assertEquals( "one missile at a time", 8, Phone.sprite( "missile" ).depth );
	}

	@Test
	public void throttleStaysBetweenFullSpeedAndSlowest()
	{
		Phone.play();
		// Phone.play has already pressed UP three times, 6 to 4 to 2 to 0, so a fourth stays at 0;
		// four DOWNs would reach 8 but stop at 6.
		Phone.press( Phone.key( Canvas.UP ) );
		assertEquals( 0, Phone.game( "throttle" ) );
		Phone.press( Phone.key( Canvas.DOWN ), 4 );
		assertEquals( 6, Phone.game( "throttle" ) );
	}

	@Test
	public void bikesHitScoreAndTheCompletedLevelIsSavedAsTheHighestStage()
	{
		Phone.menu();
		// Stage 0 means completing level 1 must save stage 2.
		Phone.loop().stage = 0;
		Phone.play();
		// scoreBefore keeps the score from the tick before a bike vanished, so the difference is
		// what that hit earned.
		int[] scoreBefore = new int[1];
		Phone.playUntil( () -> {
			scoreBefore[0] = Phone.game( "score" );
			Phone.hunt();
		}, () -> !Phone.sprites( "motos" )[0].visible || !Phone.sprites( "motos" )[1].visible );
		assertTrue( Phone.game( "score" ) - scoreBefore[0] >= 100 );

		Phone.playUntil( Phone::hunt, () -> Phone.flag( "levelComplete" ) );
		assertEquals( 2, Phone.game( "level" ) );
		assertEquals( 2, Phone.loop().stage );
		Phone.loop().stage = 0;
		assertTrue( new HighScoreStore().loadGameState( Phone.loop() ) );
		assertEquals( 2, Phone.loop().stage );

		Phone.press( Phone.key( Canvas.LEFT ) );
		assertFalse( Phone.flag( "levelComplete" ) );
		assertTrue( Phone.flag( "showingTitle" ) );
		// With stage at 5, finishing level 2 must leave it at 5.
		Phone.loop().stage = 5;
		Phone.tick( 21 );
		Phone.playUntil( Phone::hunt, () -> Phone.flag( "levelComplete" ) );
		assertEquals( "a lower level is not saved", 5, Phone.loop().stage );
	}

	@Test
	public void leftSoftKeyOpensTheMenuWhoseFirstRowRestoresTheGame()
	{
		Phone.play();
		// SOFT1 opens the menu with playerChoice 1; firing the first row brings back the same
		// score and lives, still paused until SOFT2.
		Phone.playUntil( Phone::hunt, () -> Phone.game( "score" ) > 0 );
		int score = Phone.game( "score" ), lives = Phone.game( "lives" );
		Phone.press( Phone.SOFT1 );
		assertFalse( Phone.playing() );
		assertEquals( 15, Phone.state() );
		assertEquals( 1, Phone.getInt( Phone.menuView(), "playerChoice" ) );
		Phone.paint();
		Phone.press( Phone.FIRE );
		assertTrue( Phone.playing() );
		assertEquals( score, Phone.game( "score" ) );
		assertEquals( lives, Phone.game( "lives" ) );
		assertTrue( Phone.flag( "paused" ) );
		Phone.press( Phone.SOFT2 );
		assertFalse( Phone.flag( "paused" ) );

		Phone.press( Phone.SOFT1 );
		Phone.press( Phone.key( Canvas.UP ) );
		Phone.press( Phone.FIRE );
		assertEquals( "main menu", 0, Phone.getInt( Phone.menuView(), "playerChoice" ) );
	}

	@Test
	public void rightSoftKeyPausesWithABlinkingMessageAndResumes()
	{
		Phone.choose( 0 );
		// SOFT2 during the level title does not keep the game paused once 21 ticks have run.
		Phone.press( Phone.SOFT2 );
		Phone.tick( 21 );
		assertFalse( "the level title ends by itself", Phone.flag( "showingTitle" ) || Phone.flag( "paused" ) );
		Phone.press( Phone.SOFT2 );
		assertTrue( Phone.flag( "paused" ) );
		// While paused, ticks still advance phaseTicks.
		Phone.tick( 2 );
		assertTrue( Phone.game( "phaseTicks" ) > 0 );
		Phone.press( Phone.SOFT2 );
		assertFalse( Phone.flag( "paused" ) );
	}
}
