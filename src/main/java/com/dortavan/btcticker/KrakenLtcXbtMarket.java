/*
 * Sets up the market with id 4, which shows three decimals, uses LTC as currency code and stores
 * prices as units times 100000.
 */
package com.dortavan.btcticker;

/**
 * LTC/BTC market
 * 
 */
class KrakenLtcXbtMarket extends Market {
	
	KrakenLtcXbtMarket() {
		super();
		setMarketId(4);
		setCode("KrakenLTCXBT");
		setDisplayName("Kraken LTC/XBT");
		setExchangeName("Kraken");
		setOutputFormat("#,##0.000", 3);
		setInputFormat("#,###.###");
		setCurrencyCode("LTC");
		setPairName("LTC/XBT");
		setPriceScale(100000);
	}

}
