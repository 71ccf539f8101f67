/*
 * Describes one trading market and converts its prices between a stored long and text. Subclass
 * constructors fill the fields through the package-private setters, and the static instances sit
 * in markets in id order. A stored price is the unit price times priceScale, and Long.MIN_VALUE
 * means no price: formatting turns it into an empty string, and parsePrice returns it for empty or
 * unreadable text. Both formats use US symbols, with a comma for grouping and a period for
 * decimals.
 */
package com.dortavan.btcticker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import unnamed.ChangeDirection;

public class Market {
	public static final Market mtGoxUsdBtc = new MtGoxUsdBtcMarket();
	public static final Market bitstampUsdBtc = new BitstampUsdBtcMarket();
    public static final Market krakenEurXbt = new KrakenEurXbtMarket();
    public static final Market krakenLtcXbt = new KrakenLtcXbtMarket();
    public static final Market krakenEurLtc = new KrakenEurLtcMarket();
    public static final Market krakenUsdLtc = new KrakenUsdLtcMarket();
    public static final Market krakenUsdXbt = new KrakenUsdXbtMarket();
    public static final Market btceUsdBtc = new BtceUsdBtcMarket();
    /**
     * Ids run 1 to 8 in this order, and forId(n) returns markets[n - 1], so reordering entries
     * remaps ids.
     */
    public static final Market[] markets = {
    	mtGoxUsdBtc,
    	bitstampUsdBtc,
    	krakenEurXbt,
    	krakenLtcXbt,
    	krakenEurLtc,
    	krakenUsdLtc,
    	krakenUsdXbt,
    	btceUsdBtc
	};
	private long marketId;
	private String exchangeName;
	private String code;
	private String displayName;
	private String pairName;
	private String currencyCode;
	/**
	 * Stored price per unit; every market here uses 100000, so 1.00 unit is stored as 100000.
	 */
	private long priceScale;
	private DecimalFormat outputFormat;
	private DecimalFormat inputFormat;
	private int fractionDigits;
	
	Market() {
	}
	
	void setCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}
	
	public String getExchangeName() {
		return exchangeName;
	}
	
	void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	void setMarketId(long marketId) {
		this.marketId = marketId;
	}
	
	public long getMarketId() {
		return marketId;
	}
	
	public String getPairName() {
		return pairName;
	}
	
	void setPairName(String pairName) {
		this.pairName = pairName;
	}
	
	public String getCurrencyCode() {
		return currencyCode;
	}
	
	void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	
	/**
	 * Minimum and maximum fraction digits are both set, so output always shows exactly that many
	 * decimals; with 2, the value 3.456 becomes "3.46".
	 */
	void setOutputFormat(String format, int fractionDigits) {
		this.outputFormat = new DecimalFormat(format, DecimalFormatSymbols
				.getInstance(Locale.US));
		this.outputFormat.setMinimumFractionDigits(fractionDigits);
		this.outputFormat.setMaximumFractionDigits(fractionDigits);
		this.fractionDigits = fractionDigits;
	}
	
	public int getFractionDigits() {
		return fractionDigits;
	}
	
	void setInputFormat(String format) {
		this.inputFormat = new DecimalFormat(format, DecimalFormatSymbols
				.getInstance(Locale.US));
	}
	
	void setPriceScale(long priceScale) {
		this.priceScale = priceScale;
	}
	
	public String formatPrice(long price, boolean input) {
		return formatWith(price, input? inputFormat:outputFormat);
	}

	/**
	 * Converts to float units first, so 15223000 becomes 152.23, which the output format prints as
	 * "152.23".
	 */
	private String formatWith(long price, NumberFormat fmt) {
		String result = "";
		if (price != Long.MIN_VALUE) {
			float unitPrice = toUnits(price);
			result = fmt.format(unitPrice);
		}
		return result;
	}
	
	/**
	 * The sign comes from dir alone: UP adds "+", DOWN adds "-", and ANY adds "±" only when
	 * neutralChange is set. Null or any other direction adds no sign. With UP, a change of 150000
	 * prints as "+1.50".
	 */
	public String formatSigned(long change, ChangeDirection dir, boolean neutralChange,
			boolean input) {
		String result = "";
		if (change != Long.MIN_VALUE) {
			String price = formatWith(change, input? inputFormat:outputFormat);
			String sign = "";
			if (dir != null) {
				switch(dir) {
				case ANY:
					if (neutralChange) {
						sign = "\u00b1";
					}
					break;
				case UP:
					sign = "+";
					break;
				case DOWN:
					sign = "-";
					break;
				}
			}
			result = sign + price;
		}
		return result;
	}

	public long parsePrice(String priceStr) {
		long result = Long.MIN_VALUE;
		// Null or empty text returns Long.MIN_VALUE without logging; unparseable text logs a
		// warning and returns the same value.
		if (priceStr != null && priceStr.length() != 0) {
			try {
				// Parsing stops at the first character that does not fit the pattern, so "12.5abc"
				// reads as 12.5.
				Number pv = outputFormat.parse(priceStr);
				double dpv = pv.doubleValue();
				// With scale 100000, "1,234.56" becomes 123456000; the product is rounded, so "600.05"
				// gives 60005000.
				result = Math.round(dpv * priceScale);
			} catch (ParseException e) {
				//unparseable, log and ignore
				TickerApp.logger.warnWithThrowable("unable to decode price", e);
			}
		}
		return result;
	}

	/**
	 * round price to preferred precision 
	 */
	public long roundPrice(long price) {
		// Integer division truncates toward zero to whole units, so 15223000 becomes 15200000 and
		// -15223000 becomes -15200000.
		return (price / priceScale) * priceScale;
	}
	
	/**
	 * convert from internal long price to units;
	 * example: 15223000 -> 152.23
	 */
	public float toUnits(long price) {
		// Multiplying by 1.f makes the division use floats; plain long division would turn
		// 15223000 into 152.
		return price * 1.f / priceScale;
	}
	
	/**
	 * convert from units (e.g. 152.23) price to the internal long price (e.g. 15223000)
	 */
	public long fromUnits(float val) {
		// The cast truncates toward zero, unlike the rounding in parsePrice.
		return (long)(val * priceScale);
	}

	/**
	 * returns market by market id starting from 1
	 */
	public static Market forId(long marketId) {
		// Ids below 1 or above markets.length throw IllegalArgumentException with the id as its
		// message.
		if (marketId < 1 || marketId > markets.length) {
			throw new IllegalArgumentException(marketId + "");
		}
		return markets[(int)marketId - 1];
	}
	
}
