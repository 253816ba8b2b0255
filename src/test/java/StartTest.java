/*
 * Starts the MIDlet to its splash and checks that FIRE goes to state 21, after which the loop
 * thread reaches the main menu on row 0 with seven rows and its images loaded.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void splashThenLogoThenMainMenu()
	{
		Phone.start();
		Phone.shows( Phone.menuView() );
		Phone.press( Phone.FIRE );
		assertEquals( 21, Phone.state() );
		Phone.waitFor( "the main menu", () -> Phone.state() == 15 );
		assertEquals( 0, Phone.selected() );
		assertEquals( 7, Phone.getInt( Phone.menuView(), "itemCount" ) );
		assertNotNull( Phone.get( Phone.menuView(), "menuBackground" ) );
		assertNotNull( ( (TitleSprite) Phone.get( Phone.menuView(), "titleSprite" ) ).image );
	}
}
