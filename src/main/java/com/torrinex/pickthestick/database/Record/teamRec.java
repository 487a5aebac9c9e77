/*
 * Holds one team's names, league and division ids and standings, and renders them as
 * caret-separated text.
 */
package com.torrinex.pickthestick.database.Record;

public record teamRec(
        int teamId,
        String teamName,
        String teamCode,
        String teamAbbr,
        String shortName,
        int league,
        int division,
        int wins,
        int losses,
        String pct,
        String gb) {

    public String message() {
        // Joins the eleven components with '^' in declaration order; league uses %s, which prints
        // the int as %d would, and pct and gb are passed through as stored strings.
        return String.format("%d^%s^%s^%s^%s^%s^%d^%d^%d^%s^%s",
                teamId,
                teamName,
                teamCode,
                teamAbbr,
                shortName,
                league,
                division,
                wins,
                losses,
                pct,
                gb
        );
    }
}
