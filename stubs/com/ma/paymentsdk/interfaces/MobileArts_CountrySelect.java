// Stand-in for the payment SDK's country picker callback (not available): the picked ISO country code and calling code.
package com.ma.paymentsdk.interfaces;

public interface MobileArts_CountrySelect {
    void onCountrySelected(String country_code, String calling_code);
}
