package com.raldatra.android.feature.multi_currency.exception;

// Thrown when no currency rates are stored locally.
public class CurrencyRatesUnavailableException extends Exception {

}
