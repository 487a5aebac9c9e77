/*
 * Holds one pick as four ids and renders them as caret-separated text in uid, tid, gid, pid order.
 */
package com.torrinex.pickthestick.database.Record;

public record pickRec(
        int uid,
        int tid,
        int gid,
        int pid) {

    public String message() {
        return String.format("%d^%d^%d^%d",
                uid,
                tid,
                gid,
                pid
        );
    }
}
