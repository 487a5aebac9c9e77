/*
 * Quartz job whose execute only constructs an mlbTeam; nothing else is called on it and nothing is
 * logged.
 */
package com.torrinex.pickthestick.services.mlb;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamJob implements Job {
  
    private static Logger _log = LoggerFactory.getLogger(TeamJob.class);    
    
    public TeamJob() {    }

    public void execute(JobExecutionContext context) throws JobExecutionException {
        mlbTeam t = new mlbTeam();
    }
}
