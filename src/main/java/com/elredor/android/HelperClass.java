/*
 * Formatting helpers that turn API values into display strings: dates go from year-first to
 * day-first order, and numeric amounts get a currency label, digit grouping and two decimals
 * unless the value is whole.
 */
package com.elredor.android;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HelperClass {
    /**
     * DateFormat.parse reads from the start of the string and may ignore trailing text, so a
     * timestamp with a time part still parses on its leading date. Input that fails to parse
     * returns the placeholder "Date". Null input is not caught.
     */
    public static String DateConverter(String dateFromJSON){

        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = formatter.parse(dateFromJSON);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
            return dateFormatter.format(date);
        } catch (ParseException e) {
            return "Date";
        }
    }

    /**
     * Example with label "X": "1500" formats as "1,500.00"; being whole, it drops its last three
     * characters to "X 1,500". "1234.5" keeps "X 1,234.50". Grouping and decimal marks follow the
     * default locale. Empty or "null" input returns a single space, null input is not guarded, and
     * non-numeric text throws NumberFormatException.
     */
    public static String CurrencyConverter(String value, String currencyName){
        String CurrencyValue=" ";

        if(!value.equals("null") && !value.equals("")) {
            double TempValue = Double.parseDouble(value);
            String val = String.format("%,.2f", TempValue);

            if (TempValue - (long) TempValue == 0)
                CurrencyValue = currencyName + " " + val.substring(0,val.length()-3);
            else
                CurrencyValue = currencyName + " " + val;
        }
        return CurrencyValue;
    }
}
