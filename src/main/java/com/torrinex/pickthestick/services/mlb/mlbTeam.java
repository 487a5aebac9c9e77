/*
 * Creating an instance immediately loads division data by running an mlbDivision load from its
 * constructor.
 */
package com.torrinex.pickthestick.services.mlb;

import com.torrinex.rabbitMQ.Send;

public class mlbTeam {

    private  static final Send _sender = new Send();

    public mlbTeam() {
        mlbDivision dv = new mlbDivision();
        dv.load();
    }
}
