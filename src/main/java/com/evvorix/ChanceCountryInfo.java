/*
 * Pairs a country code with a float chance value; neither field has a default.
 */
package com.evvorix;

public class ChanceCountryInfo {
    public String countryCode;
    public float chance;
}
