/**
 * Receives menu events: the menu, an action code and an item index.
 */
public interface GameListener
{
	void onMenuAction( Object menu, int action, int index );
}
