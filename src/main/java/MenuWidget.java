/*
 * Draws a grid of text items under an optional wrapped title, and keeps a selected index that the
 * up and down keys move a whole row at a time while scrolling the visible window; a select key
 * reports the item to the static listener. Items are laid out row-major, so index = row * columns
 * + column. The constructor sizes the grid, wraps the title to the widget width, resets the
 * selection and activates the widget, which makes it the static focused one and, with autoLayout,
 * centres it horizontally.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuWidget
{
	public String items[];
	public String labels[];
	public int originX;
	public int originY;
	public int visibleRows;
	public int columns;
	public static GameListener listener;
	public int cellWidth;
	public int rowHeight;
	int selectedIndex = -1;
	/**
	 * First grid row drawn; rows scrollOffset to scrollOffset + visibleRows - 1 are shown.
	 */
	int scrollOffset;
	int rowCount;
	public boolean enabled = true;
	public boolean showFrame = true;
	public String[] titleLines = null;
	public boolean dimmed;
	int scrollY;
	int pendingScroll;
	public int itemCount;
	int cursorOffset;
	static MenuWidget focused;
	public byte alignment;
	public static final byte ALIGN_CENTER = 1;
	public static final byte ALIGN_LEFT = 0;
	int textColor = 0x000000;
	boolean active;
	boolean wrapAround;
	int scrollStep = 2;
	int[] itemX;
	int[] itemY;
	int[] itemWidth;
	int[] itemHeight;
	boolean dirty;
	boolean autoLayout = true;
	public int spacing = 1;
	static final Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );

	public MenuWidget( String title, String[] menuItems, int x, int y, int rows, int cols, int width )
	{
		items = menuItems;

		setup( ( items == null ) ? 0 : items.length, x, y, rows, cols );

		// This overrides the default of 35 from setup. It must come before the title wrap, whose
		// width comes from getWidth.
		cellWidth = width;
		if( title != null )
		{
			// The title wraps to the widget width less 16 pixels, e.g. 78 - 16 = 62 for two
			// 35-pixel columns.
			titleLines = GameScreen.wrapText( title, getWidth() - 16 );
		}

		reset();
		activate();
	}

	public void centerHorizontally()
	{
		originX = ( GameScreen.screenWidth - getWidth() ) / 2;
	}

	public void centerVertically()
	{
		originY = ( GameScreen.screenHeight - getHeight() ) / 2;
	}

	public void setItemBounds( int[] x, int[] y, int[] width, int[] height )
	{
		itemX = x;
		itemY = y;
		itemWidth = width;
		itemHeight = height;
	}

	public int getWidth()
	{
		// 35-pixel cells in 2 columns give 78.
		return cellWidth * columns + 8;
	}

	public int getHeight()
	{
		int titleHeight = 0;
		if( titleLines != null )
		{
			titleHeight = 14 * titleLines.length;
		}
		// Allows 14 pixels per title line plus 16 of margin; e.g. 3 rows of 19 with 2 title lines
		// give 57 + 28 + 16 = 101.
		return rowHeight * visibleRows + titleHeight + 16;
	}

	private void setup( final int itemnum, final int origX, final int origY, final int visibleRows, final int columns )
	{
		this.originX = origX;
		this.originY = origY;
		this.visibleRows = visibleRows;
		this.columns = columns;

		this.cellWidth = 35;
		this.rowHeight = 19;
		this.itemCount = itemnum;
		// Rounds up so a partial last row counts: 5 items in 2 columns give 5 / 2 = 2, bumped to
		// 3.
		rowCount = itemCount / this.columns;
		if( rowCount * this.columns < itemCount )
			rowCount++;
	}

	public void reset()
	{
		scrollOffset = 0;
		selectedIndex = 0;
	}

	protected final void notifySelected( int action, int index )
	{
		if( listener != null )
		{
			listener.onMenuAction( this, action, index );
		}
	}

	public void activate()
	{
		focused = this;
		setFocused( true );
	}

	public void setFocused( boolean value )
	{
		if( autoLayout )
		{
			centerHorizontally();
		}

		active = value;
	}

	public boolean isFocused()
	{
		return focused == this;
	}

	public void draw( Graphics g )
	{
		if( !active )
			return;

		int titleHeight = 0;
		if( titleLines != null )
		{
			titleHeight = titleLines.length * 14 + 2;
		}

		if( showFrame )
		{
			// The frame uses fixed screen coordinates, independent of originX, originY and the
			// widget size.
			GameScreen.fillColorRect( g, 0xB0FFFFFF, 20, 15, 85, 88 );
			GameScreen.fillColorRect( g, 0xFFFFFF00, 18, 12, 89, 3 );
			GameScreen.fillColorRect( g, 0xFFFFFF00, 18, 103, 89, 3 );
			GameScreen.fillColorRect( g, 0xFFFFFF00, 18, 12, 2, 92 );
			GameScreen.fillColorRect( g, 0xFFFFFF00, 105, 12, 2, 92 );
			GameScreen.fillColorRect( g, 0xFF000000, 20, 15, 85, 1 );
			GameScreen.fillColorRect( g, 0xFF000000, 20, 103, 85, 1 );

			GameScreen.fillColorRect( g, 0xFF000000, 20, 15, 1, 88 );
			GameScreen.fillColorRect( g, 0xFF000000, 104, 15, 1, 88 );
		}
		for( int row = scrollOffset; row < scrollOffset + visibleRows; row++ )
		{
			for( int column = 0; column < columns; column++ )
			{
				int x = originX + cellWidth * column;
				int y = originY + rowHeight * ( row - scrollOffset );
				int index = row * columns + column;
				if( items != null && index < items.length )
				{
					int alignOffset = 0;
					if( dimmed )
					{
						g.setColor( 0x000000 );
					}
					else
					{
						g.setColor( 0x998000 );
					}

					// Each setColor replaces the previous one, so the text ends up red when
					// selected, textColor otherwise, and white whenever the widget is disabled.
					if( selectedIndex == index )
					{
						g.setColor( 0xFF0000 );
					}
					else
					{
						g.setColor( this.textColor );
					}

					if( !enabled )
					{
						g.setColor( 0xFFFFFF );
					}

					if( alignment == ALIGN_CENTER )
					{
						// Centres across the full grid width less 5 pixels; e.g. a 70-pixel grid
						// and 40-pixel text give (70 - 40) / 2 - 5 = 10.
						alignOffset = ( cellWidth * columns - GameScreen.measureText( items[ index ], GameScreen.smallFont ) ) / 2 - 5;
					}

					g.drawString( items[ index ], x + 9 + alignOffset + 8, y + titleHeight - scrollY + 5, Graphics.LEFT | Graphics.TOP );
				}
			}
		}
		g.setClip( 0, 0, GameScreen.screenWidth, GameScreen.screenHeight );
	}

	public int getSelectedIndex()
	{
		if( itemCount > 0 && selectedIndex < itemCount )
		{
			return selectedIndex;
		}
		return -1;
	}

	public void handleKey( final int keyCode )
	{
		if( !enabled )
		{
			return;
		}

		// A select key reports action 0 for the current item; the switch below still runs for the
		// same key code.
		if( GameScreen.isSelectKey( keyCode ) && ( getSelectedIndex() >= 0 && getSelectedIndex() < itemCount ) )
		{
			notifySelected( 0, getSelectedIndex() );
		}

		switch( keyCode )
		{
			case MainCanvas.KEY_NUM8:
			case MainCanvas.KEY_DOWN:
				if( rowCount > 1 )
				{
					// Scrolls only when rows remain below the window and the selection is at or
					// past its middle; e.g. 5 rows, 3 visible, 2 columns, selection 2 at offset 0:
					// 1 >= 1, so the offset becomes 1 and the selection 4.
					if( rowCount - scrollOffset > visibleRows )
					{
						if( selectedIndex / columns - scrollOffset >= visibleRows / 2 )
						{
							scrollOffset++;
						}
					}
					if( selectedIndex < ( rowCount - 1 ) * columns )
					{
						selectedIndex += columns;
					}
					else if( !wrapAround )
					{
						// From the last row with wrapAround false, the selection goes back to the
						// first item and the window to the top.
						selectedIndex = 0;
						scrollOffset = 0;
					}
				}
				break;
			case MainCanvas.KEY_NUM2:
			case MainCanvas.KEY_UP:
				if( rowCount > 1 )
				{
					if( scrollOffset > 0 )
					{
						// Mirror of the down case: the window scrolls up while the selection sits
						// at or above its middle row.
						if( selectedIndex / columns - scrollOffset <= visibleRows / 2 )
						{
							scrollOffset--;
						}
					}
					if( selectedIndex >= columns )
					{
						selectedIndex -= columns;
					}
					else if( !wrapAround )
					{
						// Moving up from the top row goes to the first item of the last row.
						selectedIndex = ( rowCount - 1 ) * columns;
						// A grid shorter than the window stays at offset 0; otherwise the window
						// scrolls so the last row is its bottom row.
						if( visibleRows > rowCount )
						{
							scrollOffset = 0;
						}
						else
						{
							scrollOffset = rowCount - visibleRows;
						}
					}
				}
				break;
		}
	}
}
