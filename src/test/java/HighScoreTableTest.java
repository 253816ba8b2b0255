/*
 * Ends fifteen games with scores 5000 to 5140 in steps of ten and checks that the table keeps the
 * fourteen highest, 5140 down to 5010, and that a score of 10 skips name entry.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTableTest
{
	@Test
	public void namesStopAtThreeLettersAndTheTableKeepsTheFourteenHighest()
	{
		for ( int i = 0; i < 15; i++ )
		{
			long score = 5000 + 10 * i;
			Phone.menu();
			Phone.onEventThread( () -> Phone.loop().showGameOver( score, false ) );
			// The fourth FIRE adds no letter, since names stop at three.
			Phone.press( Phone.FIRE, 4 );
			assertEquals( "aaa", GameOverTest.name() );
			GameOverTest.endName();
		}
		HighScoreStore table = GameOverTest.table();
		for ( int i = 0; i < 14; i++ )
		{
			assertEquals( "aaa", table.names[i] );
			assertEquals( 5140 - 10 * i, table.scores[i] );
		}

		Phone.onEventThread( () -> Phone.loop().showGameOver( 10, false ) );
		assertFalse( (Boolean) Phone.get( Phone.menuView(), "newHighScore" ) );
		Phone.press( Phone.FIRE );
		assertEquals( 15, Phone.state() );
		assertEquals( 5010, GameOverTest.table().scores[13] );
	}
}
