/*
 * Pairs a team id with a user id and renders them as teamId^userId text.
 */
package com.torrinex.pickthestick.database.Record;

public record favoriteRec(
        int teamId,
        int userId) {
    
    public String message() {
        return String.format("%d^%d",
                teamId,
                userId
                
        );
    }
}
