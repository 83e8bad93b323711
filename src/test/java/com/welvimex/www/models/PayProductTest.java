/*
 * Pins how PayProduct.setCurrencySymbol takes the symbol from a formatted price: the non-digit
 * text before or after the number, without the separating space. It also pins what later calls
 * with empty, null or digit-free input do.
 */
package com.welvimex.www.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayProductTest {

    /**
     * Applies each formatted string in turn to one product, so the later calls show whether they
     * overwrite an earlier symbol.
     */
    private static String symbol(String... formatted) {
        PayProduct p = new PayProduct();
        for (String f : formatted) {
            p.setCurrencySymbol(f);
        }
        return p.getCurrencySymbol();
    }

    @Test
    public void currencySymbolIsTheNonDigitPartBeforeOrAfterTheNumber() {
        assertEquals("$", symbol("$0.99"));
        assertEquals("US$", symbol("US$ 4.99"));
        assertEquals("₽", symbol("₽ 127.34"));
        assertEquals("€", symbol("1,99 €"));
        assertEquals("zł", symbol("12,50 zł"));
    }

    @Test
    public void currencySymbolKeepsTheLastOneForEmptyInputAndIsEmptyWithoutDigits() {
        assertEquals("$", symbol("$0.99", ""));
        assertEquals("$", symbol("$0.99", null));
        // A string with no digits gives an empty symbol, not the whole text.
        assertEquals("", symbol("free"));
    }
}
