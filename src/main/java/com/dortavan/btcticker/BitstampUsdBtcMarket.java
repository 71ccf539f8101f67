/*
 * Configures the market with id 2, which Market.forId finds at index 1, with two-decimal US-format
 * prices stored as units times 100000.
 */
package com.dortavan.btcticker;

class BitstampUsdBtcMarket extends Market {
    BitstampUsdBtcMarket() {
        super();
        setMarketId(2);
        setCode("BitstampUSDBTC");
        setDisplayName("Bitstamp USD/BTC");
        setExchangeName("Bitstamp");
        setOutputFormat("#,##0.00", 2);
        setInputFormat("#,###.##");
        setCurrencyCode("USD");
        setPairName("USD/BTC");
        setPriceScale(100000L);
    }
}
