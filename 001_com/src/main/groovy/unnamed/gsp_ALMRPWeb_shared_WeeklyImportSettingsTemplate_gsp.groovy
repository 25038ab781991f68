/*
 * Renders the weekly import schedule controls for one model item. One part is a start-time picker
 * read from model.calendar, and the other is a row of day-of-week branches driven by
 * model.item.days. The item's internalId is HTML-encoded and inserted between fixed HTML parts, so
 * each item gets its own field names and ids. The display value is also placed between those
 * parts. A page variable, isdisabled, is set first and printed later, while the three selects take
 * the same enabled flag through their disabled attribute.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_shared_WeeklyImportSettingsTemplate_gsp extends GroovyPage {
    public static final Map JSP_TAGS = new HashMap()
    public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
    public static final long LAST_MODIFIED = 1738852501935L
    public static final String EXPRESSION_CODEC = 'none'
    public static final String STATIC_CODEC = 'none'
    public static final String OUT_CODEC = 'none'
    public static final String TAGLIB_CODEC = 'none'
    String getGroovyPageFileName() { "/WEB-INF/grails-app/views/shared/_WeeklyImportSettingsTemplate.gsp" }
    public Object run() {
        Writer out = getOut()
        Writer expressionOut = getExpressionOut()
        registerSitemeshPreprocessMode()
        printHtmlPart(0)
        // This must run before isdisabled is printed further down. An enabled item gets an empty
        // string, so nothing is added to the markup; a disabled item gets DISABLED.
        invokeTag('set','g',1,['var':("isdisabled"),'value':((model.item.enabled) ? "" : "DISABLED")],-1)
        printHtmlPart(1)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(2)
        expressionOut.print(model.display)
        printHtmlPart(3)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(4)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(5)
        // Calendar.HOUR is 0 at twelve o'clock, and 0 is not in the 1..12 list, so it is mapped to
        // 12. For example, 00:30 shows 12 here with AM below, and 13:05 shows 1 with PM.
        invokeTag('select','g',11,['name':("startTime_weekly_hour_${model.item.internalId?.encodeAsHTML()}"),'id':("startTime_weekly_hour_${model.item.internalId?.encodeAsHTML()}"),'from':((1..12)),'value':((model.calendar.get(Calendar.HOUR) == 0 ? 12 : model.calendar.get(Calendar.HOUR))),'disabled':(!model.item.enabled)],-1)
        printHtmlPart(6)
        // The optionValue closure pads only the labels to two digits, so 7 shows as 07. The
        // submitted values stay the plain integers 0..59, taken straight from Calendar.MINUTE.
        invokeTag('select','g',18,['name':("startTime_weekly_minute_${model.item.internalId?.encodeAsHTML()}"),'id':("startTime_weekly_minute_${model.item.internalId?.encodeAsHTML()}"),'from':((0..59)),'optionValue':({return it < 10 ? "0" + it.toString() : it.toString()}),'value':((model.calendar.get(Calendar.MINUTE))),'disabled':(!model.item.enabled)],-1)
        printHtmlPart(7)
        // Calendar.AM_PM fixes the half of the day. Together with the hour and minute selects
        // above, it reproduces the calendar's time of day in 12-hour form.
        invokeTag('select','g',24,['name':("startTime_weekly_AMPM_${model.item.internalId?.encodeAsHTML()}"),'id':("startTime_weekly_AMPM_${model.item.internalId?.encodeAsHTML()}"),'from':((["AM","PM"])),'value':((model.calendar.get(Calendar.AM_PM) == Calendar.AM ? 'AM' : 'PM')),'disabled':(!model.item.enabled)],-1)
        printHtmlPart(8)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(2)
        expressionOut.print(model.display)
        printHtmlPart(9)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(10)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(11)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(12)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(13)
        // This prints the isdisabled value set at the top, either an empty string or DISABLED,
        // straight into the surrounding static markup.
        expressionOut.print(isdisabled)
        printHtmlPart(14)
        // A null days value takes the same branch as a list that contains MON, so Monday is the
        // only day picked when nothing is stored. An empty list takes the else branch instead.
        if(model.item.days == null || model.item.days?.contains('MON')) {
            printHtmlPart(15)
        }
        else {
            printHtmlPart(16)
        }
        printHtmlPart(17)
        // The remaining days use only the safe-navigation operator, so a null days value sends
        // each of them to its else branch. Each contains call looks for the exact upper-case code.
        if(model.item.days?.contains('TUE')) {
            printHtmlPart(18)
        }
        else {
            printHtmlPart(19)
        }
        printHtmlPart(17)
        if(model.item.days?.contains('WED')) {
            printHtmlPart(20)
        }
        else {
            printHtmlPart(21)
        }
        printHtmlPart(17)
        if(model.item.days?.contains('THU')) {
            printHtmlPart(22)
        }
        else {
            printHtmlPart(23)
        }
        printHtmlPart(17)
        if(model.item.days?.contains('FRI')) {
            printHtmlPart(24)
        }
        else {
            printHtmlPart(25)
        }
        printHtmlPart(17)
        if(model.item.days?.contains('SAT')) {
            printHtmlPart(26)
        }
        else {
            printHtmlPart(27)
        }
        printHtmlPart(17)
        if(model.item.days?.contains('SUN')) {
            printHtmlPart(28)
        }
        else {
            printHtmlPart(29)
        }
        printHtmlPart(30)
    }
    protected void init() {
        this.jspTags = JSP_TAGS
    }
}
