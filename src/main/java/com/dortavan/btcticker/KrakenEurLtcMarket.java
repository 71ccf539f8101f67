/*
 * Configures the EUR/LTC market, id 5, which shows three decimals and stores prices as units times
 * 100000.
 */
package com.dortavan.btcticker;

class KrakenEurLtcMarket extends Market {
	
	KrakenEurLtcMarket() {
		super();
		setMarketId(5);
		setCode("KrakenEURLTC");
		setDisplayName("Kraken EUR/LTC");
		setExchangeName("Kraken");
		setOutputFormat("#,##0.000", 3);
		setInputFormat("#,###.###");
		setCurrencyCode("EUR");
		setPairName("EUR/LTC");
		setPriceScale(100000);
	}

}
