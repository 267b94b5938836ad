/*
 * Tests market-type codes given as decimal strings against fixed groups. The isInType methods scan
 * int arrays from MarketTypeGroups, and the type A, B and C lists are static and built lazily.
 * Whichever of the get or contains method for a group runs first fills that list, and both add the
 * same values. Single-code checks compare with literals.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StockCodeUtils {
	/**
	 * Each list stays null until the first get or contains call for its group.
	 */
	private static List<String> typeB;
	private static List<String> typeC;
	private static List<String> typeA;

	/**
	 * Null, empty or "--" gives false. Comparison is exact, so "041" or " 41" never matches the
	 * int 41.
	 */
	public static boolean isInTypeB(String code) {
		boolean found = false;
		if (!isBlankCode(code)) {
			int[] codes = MarketTypeGroups.groupB;
			int index = 0;
			int length = codes.length;
			// Each pass either steps to the next element or stops at the first match. Running past
			// the end returns false.
			while (true) {
				if (index < length) {
					if (!String.valueOf("" + (codes[index])).equals(code)) {
						++index;
						continue;
					} else {
						found = true;
					}
				}

				return found;
			}
		} else {
			return found;
		}
	}

	public static boolean isCode48(String code) {
		return String.valueOf(48).equals(code);
	}

	public static boolean isInTypeA(String code) {
		boolean found = false;
		if (!isBlankCode(code)) {
			int[] codes = MarketTypeGroups.groupA;
			int index = 0;
			int length = codes.length;
			while (true) {
				if (index < length) {
					if (!String.valueOf("" + (codes[index])).equals(code)) {
						++index;
						continue;
					} else {
						found = true;
					}
				}

				return found;
			}
		} else {
			return found;
		}
	}

	public static boolean isCode73(String code) {
		return TextUtils.equals(code , String.valueOf(73));
	}

	/**
	 * Behaves like isInTypeB but inlines the blank check.
	 */
	public static boolean isInTypeE(String code) {
		boolean found = false;
		if (!TextUtils.isEmpty(code) && !"--".equals(code)) {
			int[] codes = MarketTypeGroups.groupE;
			int index = 0;
			int length = codes.length;
			while (true) {
				if (index < length) {
					if (!String.valueOf("" + (codes[index])).equals(code)) {
						++index;
						continue;
					} else {
						found = true;
					}
				}

				return found;
			}
		} else {
			return found;
		}
	}

	public static boolean isCode41(String code) {
		return TextUtils.equals(code , String.valueOf(41));
	}

	/**
	 * Despite its name, this is also true for "48".
	 */
	public static boolean isCode16Or32(String code) {
		boolean is16 = TextUtils.equals(String.valueOf(16) , code);
		boolean is32 = TextUtils.equals(String.valueOf(32) , code);
		boolean is48 = StockCodeUtils.isCode48(code);
		return is16 || is32 ? true : is48;
	}

	/**
	 * Treats null, "" and the placeholder "--" as no code.
	 */
	private static boolean isBlankCode(String code) {
		return TextUtils.isEmpty(code) || TextUtils.equals(code , "--");
	}

	/**
	 * Returns a new array on each call, so changing it leaves the cached list alone.
	 */
	public static String[] getTypeBCodes() {
		if (StockCodeUtils.typeB == null) {
			StockCodeUtils.typeB = new ArrayList<String>();
			StockCodeUtils.typeB.add("41");
		}

		return StockCodeUtils.typeB.toArray(new String[0]);
	}

	public static String[] getTypeCCodes() {
		if (StockCodeUtils.typeC == null) {
			StockCodeUtils.typeC = new ArrayList<String>();
			StockCodeUtils.typeC.add("81");
		}

		return StockCodeUtils.typeC.toArray(new String[0]);
	}

	/**
	 * Returned in the order 218, 217, 97, 16, 32.
	 */
	public static String[] getTypeACodes() {
		if (StockCodeUtils.typeA == null) {
			StockCodeUtils.typeA = new ArrayList<String>();
			StockCodeUtils.typeA.add(String.valueOf(218));
			StockCodeUtils.typeA.add(String.valueOf(217));
			StockCodeUtils.typeA.add(String.valueOf(97));
			StockCodeUtils.typeA.add(String.valueOf(16));
			StockCodeUtils.typeA.add(String.valueOf(32));
		}

		return StockCodeUtils.typeA.toArray(new String[0]);
	}

	public static boolean containsTypeB(String code) {
		if (StockCodeUtils.typeB == null) {
			StockCodeUtils.typeB = new ArrayList<String>();
			StockCodeUtils.typeB.add(String.valueOf(41));
		}

		return StockCodeUtils.typeB.contains(code);
	}

	public static boolean containsTypeC(String code) {
		if (StockCodeUtils.typeC == null) {
			StockCodeUtils.typeC = new ArrayList<String>();
			StockCodeUtils.typeC.add(String.valueOf(81));
		}

		return StockCodeUtils.typeC.contains(code);
	}

	/**
	 * Exact, case-sensitive lookup; null input gives false because the list holds no null.
	 */
	public static boolean containsTypeA(String code) {
		if (StockCodeUtils.typeA == null) {
			StockCodeUtils.typeA = new ArrayList<String>();
			StockCodeUtils.typeA.add(String.valueOf(218));
			StockCodeUtils.typeA.add(String.valueOf(217));
			StockCodeUtils.typeA.add(String.valueOf(97));
			StockCodeUtils.typeA.add(String.valueOf(16));
			StockCodeUtils.typeA.add(String.valueOf(32));
		}

		return StockCodeUtils.typeA.contains(code);
	}

	/**
	 * Same scan as the other group checks, but it uses TextUtils.equals for the comparison.
	 */
	public static boolean isInTypeG(String code) {
		boolean found = false;
		if (!StockCodeUtils.isBlankCode(code)) {
			int[] codes = MarketTypeGroups.groupG;
			int index = 0;
			int length = codes.length;
			while (true) {
				if (index < length) {
					if (!TextUtils.equals(String.valueOf(codes[index]), code)) {
						++index;
						continue;
					} else {
						found = true;
					}
				}

				return found;
			}
		} else {
			return found;
		}
	}

	public static boolean isCode81(String code) {
		return "81".equals(code);
	}

	public static boolean isCode41Exact(String code) {
		return "41".equals(code);
	}

	public static boolean isCode218(String code) {
		return "218".equals(code);
	}

	public static boolean isCode217(String code) {
		return "217".equals(code);
	}

	public static boolean isCode16(String code) {
		return "16".equals(code);
	}

	public static boolean isCode32(String code) {
		return "32".equals(code);
	}
}
