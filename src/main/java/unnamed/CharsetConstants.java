/*
 * Holds the charset name strings "utf-8" and "gb2312" as statics.
 */
package unnamed;

public class CharsetConstants {

	public static class CharsetNames {
		public static String utf8Name = "utf-8";
		public static String gb2312Name = "gb2312";
	}
}
