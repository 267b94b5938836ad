/*
 * Adds nothing; inherits every static SharedPrefs helper under another name.
 */
package unnamed;

public class SpUtils extends SharedPrefs {
}
