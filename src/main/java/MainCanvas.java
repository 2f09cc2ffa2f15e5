/*
 * A full-screen Nokia canvas whose paint draws nothing; it mainly holds static values other
 * classes read: default screen size and row layout, held-key and status flags, and key-code
 * constants that MenuWidget.handleKey uses as switch labels.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class MainCanvas extends FullCanvas
{
	public static int lastKey = -1;
	public static int screenHeight = 176;
	public static int screenWidth = 240;
	public static int heldKey = -1;
	public static int rowHeight = 21;
	public static int columnCount =2;
	public static int padding = 16;
	public static boolean enabled = true;
	/**
	 * Digit, star and pound codes are the character codes of those keys (48 is '0', 42 is '*', 35
	 * is '#'); the negative codes below are used for navigation, fire and soft keys.
	 */
	static final byte KEY_NUM0 = 48;
	static final byte KEY_NUM1 = 49;
	static final byte KEY_NUM2 = 50;
	public final byte KEY_NUM3 = 51;
	static final byte KEY_NUM4 = 52;
	static final byte KEY_NUM5 = 53;
	static final byte KEY_NUM6 = 54;
	static final byte KEY_NUM7 = 55;
	static final byte KEY_NUM8 = 56;
	static final byte KEY_NUM9 = 57;
	static final byte KEY_STAR = 42;
	static final byte KEY_POUND = 35;
	static final byte KEY_UP = -1;
	static final byte KEY_DOWN = -2;
	static final byte KEY_LEFT = -3;
	static final byte KEY_RIGHT = -4;
	static final byte KEY_FIRE = -5;
	static final byte KEY_SOFT_LEFT = -6;
	public static final byte KEY_SOFT_RIGHT = -7;
	public static boolean upHeld = false;
	public static boolean downHeld = false;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean loading = false;
    public static boolean charging = false;
    public static boolean initialized = false;
    public static boolean fireHeld = false;
    public Command leftCommand;
    public Command rightCommand;

    @Override
    protected void paint( Graphics g )
    {
    }

}
