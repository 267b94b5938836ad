/*
 * Receives an updated cookie string for the user's info.
 */
package unnamed;

public interface CookieUpdateListener {
	public void notityUserInfoCookieUpdate(String cookie);
}
