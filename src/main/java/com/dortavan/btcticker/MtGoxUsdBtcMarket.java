/*
 * Configures the market with id 1, the first entry of Market.markets, showing two-decimal prices
 * stored as units times 100000.
 */
package com.dortavan.btcticker;

class MtGoxUsdBtcMarket extends Market {
    MtGoxUsdBtcMarket() {
        super();
        setMarketId(1);
        setCode("MtGoxUSDBTC");
        setDisplayName("MtGox USD/BTC");
        setExchangeName("MtGox");
        setOutputFormat("#,##0.00", 2);
        setInputFormat("#,###.##");
        setCurrencyCode("USD");
        setPairName("USD/BTC");
        setPriceScale(100000L);
    }
}
