/*
 * Configures the market with id 8, the last slot of Market.markets, showing exactly two decimals,
 * with prices stored as units times 100000.
 */
package com.dortavan.btcticker;

class BtceUsdBtcMarket extends Market {

    BtceUsdBtcMarket() {
        super();
        setMarketId(8);
        setCode("BtceUSDBTC");
        setDisplayName("BTC-e USD/BTC");
        setExchangeName("BTC-e");
        setOutputFormat("#,##0.00", 2);
        setInputFormat("#,###.##");
        setCurrencyCode("USD");
        setPairName("USD/BTC");
        setPriceScale(100000);
    }

}
