/*
 * The constructor builds the GameScreen and fetches the Display, so startApp only shows it;
 * pauseApp opens the pause menu only during play, and quit exits through the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
	public static GameScreen	mainScreen;
	public static Display		display;
	public static MainMidlet	instance;

	public MainMidlet()
	{
		instance = this;
		mainScreen = new GameScreen();
		display = Display.getDisplay( this );
	}

	protected void startApp()
	{
		display.setCurrent( mainScreen );
	}

	protected void pauseApp()
	{
		if( mainScreen != null && GameScreen.gameState == GameScreen.STATE_PLAYING )
		{
			mainScreen.showPauseMenu();
		}
	}

	protected void destroyApp( boolean flag )
	{
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
