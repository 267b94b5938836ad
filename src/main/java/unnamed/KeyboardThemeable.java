/*
 * Lets a keyboard view apply its theme and receive a key listener.
 */
package unnamed;

public interface KeyboardThemeable{

	public void initTheme();
	
	public void setOnHexinKeyListener(MultiTypeSoftKeyboard.HexinKeyListener listener);
}
