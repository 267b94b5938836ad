/*
 * Builds news-feed URLs for a stock by turning a numeric market type into a builder and letting
 * that builder fill a string-resource template with a market string, a stock code and a
 * caller-given suffix. createUrlBuilder maps the market type to a market string, or returns a
 * specialised builder directly for a few types. A commodity stock code overrides the plain mapping
 * with OptionUrlBuilder. Every concrete builder extends NewsUrlBuilder, whose constructor loads
 * the template and creates a JsonNewsParser. The builders are non-static inner classes, so they
 * need a NewsUrlFactory instance, which Tj and Vl use to reach stripDigits.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;

public class NewsUrlFactory {
	/**
	 * Shared state for all builders; buildUrl fills the template's three slots in the order
	 * market, code, then the argument passed in.
	 */
	public abstract class UrlBuilder {
		public String template;
		public StructParser helper;
		public EQBasicStockInfo stockInfo;
		public String market;
		public String suffix;

		public abstract String buildUrl(String arg1);
	}

	/**
	 * Covers precious-metal codes and reduces any stock code to one of a few short metal codes.
	 */
	public class GoldUrlBuilder extends NewsUrlBuilder {
		public GoldUrlBuilder(Context context, EQBasicStockInfo stockInfo,
				String market) {
			super(context, stockInfo, market);
		}

		@Override
		public String buildUrl(String suffix) {
			String url = null;
			if (this.stockInfo != null && this.stockInfo.stockCode != null) {
				boolean isTD = false;
				// Checks run in order AG, AU, PD, PT, so "AGAU" becomes AG, and a code matching
				// none also becomes AG.
				String code = this.stockInfo.stockCode.toUpperCase();
				if (code.contains("AG")) {
					if (TextUtils.equals(this.stockInfo.market, "81")) {
						code = "AGTD";
						isTD = true;
					} else {
						code = "AG";
					}
				} else if (code.contains("AU")) {
					code = "AU";
				} else if (code.contains("PD")) {
					code = "PD";
				} else if (code.contains("PT")) {
					code = "PT";
				} else {
					code = "AG";
				}

				String codeSuffix = "VI" + code;
				// Only the silver T+D case, AG on stock market "81", keeps the bare code "AGTD";
				// every other code gets a VI prefix, for example AU becomes "VIAU".
				String codeStr = isTD ? code : codeSuffix;
				// On stock market "81", tab types 28 and 29 switch to their own resource
				// templates, which are filled with only the suffix. Other tab types fall through
				// to the normal template.
				if (TextUtils.equals(this.stockInfo.market, "81")) {
					if (TabStateHolder.getCurrentTabType() == 28) {
						url = String.format(
								StringResourceManager.getString(R.string.hs_gg_jiepan_url),
								suffix);
						return url;
					} else if (TabStateHolder.getCurrentTabType() == 29) {
						url = String.format(
								StringResourceManager.getString(R.string.hs_gg_jingping_url),
								suffix);
						return url;
					}
				}

				url = String.format(this.template, this.market, codeStr, suffix);
			}

			return url;
		}
	}

	public class NewsUrlBuilder extends UrlBuilder {
		public NewsUrlBuilder(Context context, EQBasicStockInfo stockInfo,
				String market) {
			super();
			// Subclasses inherit this template, helper and market and override only how the code
			// slot is built.
			this.template = StringResourceManager.getString(R.string.hs_gg_news_url);
			this.stockInfo = stockInfo;
			this.suffix = ".json";
			this.market = market;
			this.helper = new JsonNewsParser();
		}

		@Override
		public String buildUrl(String suffix) {
			// Returns null when there is no stock info; otherwise the stock code goes into the URL
			// unchanged.
			return this.stockInfo != null ? String.format(this.template,
					new Object[] { this.market,
							this.stockInfo.stockCode, suffix }) : null;
		}
	}

	public class OptionUrlBuilder extends NewsUrlBuilder {
		public OptionUrlBuilder(Context context, EQBasicStockInfo stockInfo,
				String market) {
			super(context, stockInfo, market);
		}

		@Override
		public String buildUrl(String suffix) {
			// Every "0Y" is removed and "VI" is prepended, so "@CL0Y" becomes "VI@CL".
			return this.stockInfo == null || this.stockInfo.stockCode == null
					? null
					: String.format(this.template, this.market, "VI"
							+ this.stockInfo.stockCode.replace("0Y", ""),
							suffix);
		}
	}

	public class TjUrlBuilder extends NewsUrlBuilder {
		public TjUrlBuilder(Context context, EQBasicStockInfo stockInfo,
				String market) {
			super(context, stockInfo, market);
		}

		@Override
		public String buildUrl(String suffix) {
			String url = null;
			if (this.stockInfo != null && this.stockInfo.stockCode != null) {
				// Upper-casing comes first so that lower-case "tj" is also removed, for example
				// "tjAG1" becomes "TJAG1", then "AG1", "AG" and finally "VIAG".
				String code = this.stockInfo.stockCode.toUpperCase();
				url = String.format(this.template, this.market,
						"VI" + NewsUrlFactory.this.stripDigits(((code))
								.replace("TJ", ""), ""), suffix);
			}

			return url;
		}
	}

	public class VlUrlBuilder extends NewsUrlBuilder {
		public VlUrlBuilder(Context context, EQBasicStockInfo stockInfo,
				String market) {
			super(context, stockInfo, market);
		}

		@Override
		public String buildUrl(String suffix) {
			String url = null;
			if (this.stockInfo != null && this.stockInfo.stockCode != null) {
				// Upper-cases the code, drops all digits and prepends "VI", so "ag9" becomes
				// "VIAG".
				String code = this.stockInfo.stockCode;
				url = String.format(this.template, this.market,
						"VI" + NewsUrlFactory.this.stripDigits((code).toUpperCase(),
								""), suffix);
			}

			return url;
		}
	}

	public UrlBuilder createUrlBuilder(Context context, int marketType,
			EQBasicStockInfo stockInfo) {
		UrlBuilder builder = null;
		String market = null;
		// Types 41, 65–67, 81 and 218 return a specialised builder with market "vl" at once and
		// skip the commodity check below. Unlisted types fall back to "hs".
		switch (marketType) {
			case 16 : 
			case 32 : 
			case 217 : {
				market = "hs";
				break;
			}
			case 19 : 
			case 35 : 
			case 181 : {
				market = "zq";
				break;
			}
			case 20 : 
			case 36 : 
			case 180 : {
				market = "jj";
				break;
			}
			case 41 : {
				return new TjUrlBuilder(context, stockInfo, "vl");
			}
			case 48 : {
				market = "field";
				break;
			}
			case 65 : 
			case 66 : 
			case 67 : {
				return new VlUrlBuilder(context, stockInfo, "vl");
			}
			case 73 : 
			case 177 : 
			case 178 : 
			case 179 : {
				market = "hk";
				break;
			}
			case 81 : 
			case 218 : {
				return new GoldUrlBuilder(context, stockInfo, "vl");
			}
			case 88 : 
			case 176 : {
				market = "qqzs";
				break;
			}
			case 97 : 
			case 98 : 
			case 99 : {
				market = "wh";
				break;
			}
			case 129 : {
				market = "gzqh";
				break;
			}
			case 168 : 
			case 169 : 
			case 170 : 
			case 171 : 
			case 184 : 
			case 185 : 
			case 186 : 
			case 188 : 
			case 189 : {
				market = "us";
				break;
			}
			case 208 : {
				market = "gn";
				break;
			}
			default : {
				market = "hs";
				break;
			}
		}

		// Every case that reaches this point has set market. A commodity code switches to
		// OptionUrlBuilder with "vl" whatever the market type was. Null stock info still yields a
		// NewsUrlBuilder, whose buildUrl then returns null.
		if (stockInfo == null || !this.isCommodityCode(stockInfo.stockCode)) {
			if (market != null) {
				builder = new NewsUrlBuilder(context, stockInfo, market);
			}
		} else {
			builder = new OptionUrlBuilder(context, stockInfo, "vl");
		}

		return builder;
	}

	/**
	 * Matches the trimmed code exactly and case-sensitively against eleven fixed codes; null or
	 * empty input gives false.
	 */
	public boolean isCommodityCode(String stockCode) {
		boolean isCommodity = false;
		if (!TextUtils.isEmpty(stockCode)) {
			String code = stockCode.trim();
			isCommodity = code.equals("@CL0Y") || code.equals("@GC0Y")
					|| code.equals("@HG0Y") || code.equals("@SI0Y")
					|| code.equals("BO0Y") || code.equals("C0Y")
					|| code.equals("S0Y") || code.equals("SM0Y")
					|| code.equals("TT0Y") || code.equals("W0Y")
					|| code.equals("YO0Y") ? true : false;
		}

		return isCommodity;
	}

	/**
	 * Removes every ASCII digit. The second argument is only checked for null and is never
	 * inserted, so null for either argument returns the code unchanged.
	 */
	private String stripDigits(String code, String replacement) {
		return code != null && replacement != null ? code.replaceAll(
				"[0-9]", "") : code;
	}
}
