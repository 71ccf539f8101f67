/*
 * Configures the USD/LTC market, id 6, whose output always shows three decimals, so 1234.5 units
 * prints as "1,234.500".
 */
package com.dortavan.btcticker;

class KrakenUsdLtcMarket extends Market {

    KrakenUsdLtcMarket() {
        super();
        setMarketId(6);
        setCode("KrakenUSDLTC");
        setDisplayName("Kraken USD/LTC");
        setExchangeName("Kraken");
        setOutputFormat("#,##0.000", 3);
        setInputFormat("#,###.###");
        setCurrencyCode("USD");
        setPairName("USD/LTC");
        setPriceScale(100000);
    }

}
