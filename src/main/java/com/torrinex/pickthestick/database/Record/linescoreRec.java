/*
 * Holds one game's inning state and line-score figures and flattens them into caret-separated
 * text.
 */
package com.torrinex.pickthestick.database.Record;

public record linescoreRec(
        int gameId,
        int inning,
        int currentInning,
        String description,
        String inningState,
        int isTop,
        int homeRuns,
        int homeHits,
        int homeErrs,
        int homeLob,
        int awayRuns,
        int awayHits,
        int awayErrs,
        int awayLob) {

    /**
     * Joins all fourteen components with '^' in declaration order: the game and inning numbers,
     * the description and inningState text, isTop, then runs, hits, errors and left-on-base for
     * home and then for away.
     */
    public String message() {
        return String.format("%d^%d^%d^%s^%s^%d^%d^%d^%d^%d^%d^%d^%d^%d",
                gameId,
                inning,
                currentInning,
                description,
                inningState,
                isTop,
                homeRuns,
                homeHits,
                homeErrs,
                homeLob,
                awayRuns,
                awayHits,
                awayErrs,
                awayLob
        );
    }
}
