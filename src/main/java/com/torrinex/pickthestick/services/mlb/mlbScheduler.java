package com.torrinex.pickthestick.services.mlb;

import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Starts the Quartz jobs: GameJob under the job name "today" (today's games) every minute and
 * TeamJob (standings) every hour, each fired at once, running until the process is stopped.
 */
public class mlbScheduler {

    public static void main(String[] args) throws SchedulerException {
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        // Job names must be unique in the default group. Scheduling "today" or "team" a second
        // time in the same scheduler throws.
        scheduler.scheduleJob(JobBuilder.newJob(GameJob.class).withIdentity("today").build(),
                TriggerBuilder.newTrigger().startNow().withSchedule(SimpleScheduleBuilder.repeatMinutelyForever()).build());
        scheduler.scheduleJob(JobBuilder.newJob(TeamJob.class).withIdentity("team").build(),
                TriggerBuilder.newTrigger().startNow().withSchedule(SimpleScheduleBuilder.repeatHourlyForever()).build());
        // No trigger fires before start(). main then returns, while Quartz's worker threads keep
        // the process running.
        scheduler.start();
    }
}
