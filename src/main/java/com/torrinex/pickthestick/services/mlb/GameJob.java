/*
 * Quartz job that runs an mlbGame load and then logs the job key and time. When the job is named
 * "today", it first sets the game date to the current local date as yyyy-MM-dd. Any other name
 * loads without setting a date.
 */
package com.torrinex.pickthestick.services.mlb;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameJob implements Job {
    
    private static Logger _log = LoggerFactory.getLogger(GameJob.class);   
    
    public GameJob() {    }
     
    public void execute(JobExecutionContext context) 
      throws JobExecutionException {
 
        JobKey jobKey = context.getJobDetail().getKey();       
        mlbGame gm = new mlbGame();
        if (jobKey.getName().equals("today")) {
            Calendar currentCal = Calendar.getInstance();
            Date currentDate = currentCal.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The date is set before load runs and uses the JVM's default time zone.
            gm.set_gameDate(sdf.format(currentDate));
        }
        gm.load(); 
        _log.info("GameJob says: " + jobKey + " executing at " + new Date());
    }
}
