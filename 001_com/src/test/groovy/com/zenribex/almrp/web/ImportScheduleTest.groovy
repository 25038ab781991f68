/*
 * Boots the web application on a fresh conf folder holding one login and a TT server with two
 * manually imported projects, and signs in once. It then posts schedule forms to /TTServer and
 * reads the resulting cron expressions and next fire times from ImportScheduleService. A default
 * CookieManager carries the login session across every post. Each test schedules a different
 * project, so the two tests do not depend on running order.
 */
package com.zenribex.almrp.web

import almrpweb.Application
import com.zenribex.almrp.config.SPImportable
import grails.boot.GrailsApp
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test

/** Runs ALMRPWeb on a store with a TT server and two projects, signed in, and uses the schedule pages over HTTP. */
class ImportScheduleTest {
    static final String SERVER = '5f0c2a4e-7d1b-4c1e-9a57-1b2c3d4e5f60'
    /**
     * Each id is SERVER, two underscores, then a project uuid ending in 1 or 2. The final
     * character also names the project "Project 1" or "Project 2".
     */
    static final List<String> IIDS = (1..2).collect { "${SERVER}__a1a1a1a1-0000-4000-8000-00000000000${it}".toString() }
    static def app

    @BeforeClass
    static void start() {
        // Removes any store left in the shared working directory by other test classes.
        new File('conf').deleteDir()
        new File('conf').mkdirs()
        // Colon-separated user line. Its first two fields are the name and password the login
        // below posts.
        new File('conf/lsusers.txt').text = 'admin:secret:Ada:Admin:admin\n'
        // Each project starts enabled, discovered and imported Manually. Its uuid is the iid with
        // the "SERVER__" prefix removed.
        String projects = IIDS.collect { iid -> """<ttProject><name>Project ${iid[-1]}</name><enabled>true</enabled><fullImport>false</fullImport>
<discovered>true</discovered><frequency>Manually</frequency><uuid>${iid - (SERVER + '__')}</uuid><serverUuid>${SERVER}</serverUuid><lastImportInfo/></ttProject>""" }.join('')
        new File('conf/almrpstore.xml').text = """<?xml version="1.0" encoding="utf-8"?><configStore version="1"><boundLicenseServer/><dataWarehouse/>
<productInfo><productServers><ttServer><ipAddress>127.0.0.1</ipAddress><uuid>${SERVER}</uuid><port>99</port><useSi>true</useSi>
<discovered>true</discovered></ttServer></productServers><connections/><importables>${projects}</importables></productInfo></configStore>"""
        // Installed before the login post so the session cookie is kept for all later requests.
        CookieHandler.default = new CookieManager(null, CookiePolicy.ACCEPT_ALL)
        app = GrailsApp.run(Application, '--server.port=0')
        post('/login/handleLogin', [username: 'admin', password: 'secret'])
    }

    @AfterClass
    static void stop() {
        app?.close()
        // Resets the JVM-wide handler so later test classes do not inherit this session.
        CookieHandler.default = null
    }

    /**
     * A list value becomes repeated pairs, e.g. days ['MON','WED'] gives
     * weekly_days_x=MON&weekly_days_x=WED. Values are URL-encoded and keys are not. Reading
     * inputStream throws for an error status, failing the test.
     */
    static String post(String path, Map fields) {
        HttpURLConnection connection = new URL("http://localhost:${app.webServer.port}${path}").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.withWriter { out -> out << fields.collect { k, v -> [v].flatten().collect { "${k}=${URLEncoder.encode(it.toString(), 'UTF-8')}" } }.flatten().join('&') }
        connection.inputStream.text
    }

    /**
     * Form fields for one importable at the given 12-hour hour, minute 30, PM. days may be one
     * string or a list.
     */
    static Map weekly(String iid, String hour, days) {
        ["scheduled_${iid}": '1', "enabled_${iid}": '1', "frequency_${iid}": 'Weekly', "startTime_weekly_hour_${iid}": hour,
         "startTime_weekly_minute_${iid}": '30', "startTime_weekly_AMPM_${iid}": 'PM', "weekly_days_${iid}": days]
    }

    /**
     * Read in the tests as the property schedules.
     */
    static ImportScheduleService getSchedules() {
        app.getBean(ImportScheduleService)
    }

    @Test
    void savedScheduleMakesTriggerAndChangeReplacesIt() {
        String page = post('/TTServer', [_action_schedule: 'schedule', uuid: SERVER, save: 'Save'] + weekly(IIDS[0], '9', ['MON', 'WED']))
        assert page.contains('The import schedule is saved.')
        // Hour 9 PM becomes 21, giving seconds 0, minute 30 and the listed days.
        assert schedules.cronExpression(IIDS[0]) == '0 30 21 ? * MON,WED'
        // Monthly on "the Last" weekday 6 at 12:05 AM. Midnight maps to hour 0, and the
        // day-of-week field becomes 6L.
        post('/TTServer', [_action_schedule: 'schedule', uuid: SERVER, save: 'Save', ("scheduled_${IIDS[0]}".toString()): '1',
                           ("enabled_${IIDS[0]}".toString()): '1', ("frequency_${IIDS[0]}".toString()): 'Monthly',
                           ("startTime_monthly_hour_${IIDS[0]}".toString()): '12', ("startTime_monthly_minute_${IIDS[0]}".toString()): '5',
                           ("startTime_monthly_AMPM_${IIDS[0]}".toString()): 'AM', ("monthly_mode_${IIDS[0]}".toString()): 'the',
                           ("first_second_dd_${IIDS[0]}".toString()): 'Last', ("monthly_weekday_${IIDS[0]}".toString()): '6'])
        assert schedules.cronExpression(IIDS[0]).split() as List == ['0', '5', '0', '?', '*', '6L']
        // Posting only the scheduled flag, without enabled or frequency, removes the trigger, so
        // no cron expression is left.
        post('/TTServer', [_action_schedule: 'schedule', uuid: SERVER, save: 'Save', ("scheduled_${IIDS[0]}".toString()): '1'])
        assert schedules.cronExpression(IIDS[0]) == null
    }

    @Test
    void importSchedulePageListsNextFireTime() {
        post('/TTServer', [_action_schedule: 'schedule', uuid: SERVER, save: 'Save'] + weekly(IIDS[1], '6', 'FRI'))
        Date next = schedules.nextFireTimes()[IIDS[1]]
        // Calendar uses the default time zone, so 6 PM on Friday is checked as local Friday 18:00.
        Calendar fire = Calendar.instance
        fire.time = next
        assert fire.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && fire.get(Calendar.HOUR_OF_DAY) == 18
        // The schedule page must show that same time formatted by
        // SPImportable.formatDateAsLongString.
        assert post('/importSchedule/index', [:]).contains(SPImportable.formatDateAsLongString(next))
    }
}
