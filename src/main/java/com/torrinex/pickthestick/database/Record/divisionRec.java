/*
 * Holds one division row and renders it as caret-separated text.
 */
package com.torrinex.pickthestick.database.Record;

public record divisionRec(
        int divisionId,
        String divisionName,
        String divisionAbbr,
        String shortName,
        int league) {
    
    /**
     * The fields appear in declaration order, for example 5^Name^AB^Short^1.
     */
    public String message() {
        return String.format("%d^%s^%s^%s^%d",
                divisionId(),
                divisionName,
                divisionAbbr,
                shortName(),
                league
        );
    }
}
