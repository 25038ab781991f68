package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPImportable
import com.zenribex.almrp.importing.ImportArgs
import groovy.json.JsonOutput
import groovy.util.logging.Slf4j
import org.quartz.CronScheduleBuilder
import org.quartz.Job
import org.quartz.JobBuilder
import org.quartz.JobExecutionContext
import org.quartz.JobKey
import org.quartz.Scheduler
import org.quartz.TriggerBuilder
import org.quartz.TriggerKey
import org.quartz.impl.StdSchedulerFactory
import org.quartz.impl.matchers.GroupMatcher
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/**
 * The import schedules: one Quartz cron trigger per scheduled importable, made from its
 * fetchCronExpression and replaced when its schedule changes. A firing enqueues the importable's
 * import with the import dispatcher.
 */
@Slf4j
@Service
class ImportScheduleService {
    static final String GROUP = 'imports'

    @Autowired
    ConfigStoreService configStoreService

    @Autowired
    ImportDispatcherService importDispatcherService

    private Scheduler scheduler

    /** Starts the scheduler and schedules every importable of the store. */
    synchronized void start() {
        scheduler = new StdSchedulerFactory().scheduler
        scheduler.context.put('importScheduleService', this)
        scheduler.start()
        configStoreService.store.productInfoSet.getImportables(SPImportable).each { schedule(it) }
    }

    synchronized void shutdown() {
        scheduler?.shutdown()
        scheduler = null
    }

    /**
     * Replaces the importable's trigger with one from its schedule; an importable that is disabled or
     * imported manually keeps none. False when its schedule makes no trigger.
     */
    synchronized boolean schedule(SPImportable importable) {
        String iid = importable.internalId
        scheduler.deleteJob(new JobKey(iid, GROUP))
        String cron = importable.enabled && importable.frequency ? importable.fetchCronExpression() : null
        if (cron == null) {
            return true
        }
        try {
            scheduler.scheduleJob(JobBuilder.newJob(ImportJob).withIdentity(iid, GROUP).build(),
                    TriggerBuilder.newTrigger().withIdentity(iid, GROUP).withSchedule(CronScheduleBuilder.cronSchedule(cron)).build())
            log.info("Import of ${importable.name} scheduled: ${cron}")
            true
        } catch (Exception e) {
            log.error("Import of ${importable.name} could not be scheduled with '${cron}': ${e.message}")
            false
        }
    }

    /**
     * Sets the importable's schedule from the fields of the schedule form (named '<field>_<internalId>')
     * and replaces its trigger (false when its schedule makes none). A disabled importable keeps its settings.
     */
    boolean update(SPImportable item, Map params) {
        def field = { name -> params["${name}_${item.internalId}".toString()] }
        item.enabled = field('enabled') != null
        String frequency = field('frequency')
        if (item.enabled && frequency) {
            String kind = frequency.toLowerCase()
            boolean everyHour = frequency == 'Daily' && field('daily_mode') == 'hours'
            boolean onThe = frequency == 'Monthly' && field('monthly_mode') == 'the'
            item.frequency = frequency
            item.startTime = frequency == 'Manually' || everyHour ? null
                    : time(field("startTime_${kind}_hour"), field("startTime_${kind}_minute"), field("startTime_${kind}_AMPM"))
            item.everyHour = everyHour ? field('every_hour') as Integer : null
            item.days = frequency == 'Weekly' ? values(field('weekly_days')).toString() : null
            item.onThisDay = frequency == 'Monthly' && !onThe ? field('monthly_day_dd') as Integer : null
            item.onTheFrequency = onThe ? field('first_second_dd') : null
            item.day = onThe ? field('monthly_weekday') : null
            item.months = frequency == 'Monthly' ? (values(field('monthly_months')) ?: 'null').toString() : null
        }
        schedule(item)
    }

    private static List values(value) {
        value == null ? [] : value instanceof String[] ? value as List : [value]
    }

    private static Date time(hour, minute, String ampm) {
        Calendar calendar = Calendar.instance
        calendar.set(Calendar.HOUR, (hour as int) % 12)
        calendar.set(Calendar.MINUTE, minute as int)
        calendar.set(Calendar.AM_PM, ampm == 'PM' ? Calendar.PM : Calendar.AM)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        calendar.time
    }

    /** The items' frequency and daily settings for the schedule page's script: JSON by internalId, in Base64. */
    static String encode(List<SPImportable> items) {
        JsonOutput.toJson(items.collectEntries { item ->
            Calendar start = item.startTimeAsCalendar
            [(item.internalId): [frequency: item.frequency ?: 'Manually', everyHour: item.everyHour, hour: start.get(Calendar.HOUR) ?: 12,
                                 minute: start.get(Calendar.MINUTE), ampm: start.get(Calendar.AM_PM) == Calendar.AM ? 'AM' : 'PM']]
        }).getBytes('UTF-8').encodeBase64().toString()
    }

    /** The next fire time of each scheduled importable, by its internalId. */
    synchronized Map<String, Date> nextFireTimes() {
        scheduler.getTriggerKeys(GroupMatcher.triggerGroupEquals(GROUP)).collectEntries { TriggerKey key ->
            [(key.name): scheduler.getTrigger(key)?.nextFireTime]
        }
    }

    String cronExpression(String iid) {
        scheduler.getTrigger(new TriggerKey(iid, GROUP))?.cronExpression
    }

    /** Enqueues the import of the importable with the internalId. */
    void enqueue(String iid, String username) {
        SPImportable importable = configStoreService.store.productInfoSet.getImportableByIid(SPImportable, iid)
        if (importable != null) {
            importDispatcherService.enqueue(new ImportArgs(iid, importable.getClass(), importable.name, username, false, false))
        }
    }

    /** The job of a trigger: enqueues the import of the importable the trigger is named after. */
    static class ImportJob implements Job {
        void execute(JobExecutionContext context) {
            (context.scheduler.context.get('importScheduleService') as ImportScheduleService).enqueue(context.jobDetail.key.name, null)
        }
    }
}
