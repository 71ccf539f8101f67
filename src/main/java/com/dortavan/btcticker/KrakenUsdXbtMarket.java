/*
 * Configures the USD/XBT market, id 7, whose output always shows two decimals, so a stored
 * 15223000 prints as "152.23".
 */
package com.dortavan.btcticker;

class KrakenUsdXbtMarket extends Market {

    KrakenUsdXbtMarket() {
        super();
        setMarketId(7);
        setCode("KrakenUSDXBT");
        setDisplayName("Kraken USD/XBT");
        setExchangeName("Kraken");
        setOutputFormat("#,##0.00", 2);
        setInputFormat("#,###.##");
        setCurrencyCode("USD");
        setPairName("USD/XBT");
        setPriceScale(100000);
    }

}
