/*
 * Configures the EUR/XBT market, id 3, which Market.forId finds at index 2, showing two decimals,
 * with prices stored as units times 100000.
 */
package com.dortavan.btcticker;

class KrakenEurXbtMarket extends Market {
    KrakenEurXbtMarket() {
        super();
        setMarketId(3);
        setCode("KrakenEURXBT");
        setDisplayName("Kraken EUR/XBT");
        setExchangeName("Kraken");
        setOutputFormat("#,##0.00", 2);
        setInputFormat("#,###.##");
        setCurrencyCode("EUR");
        setPairName("EUR/XBT");
        setPriceScale(100000L);
    }
}
