/*
 * Renders an HTML fragment for editing the monthly schedule of one item, with a start time (hour,
 * minute, AM/PM), a choice between a day-of-month mode and an "on the Nth" mode, weekday
 * checkboxes and month checkboxes. It reads model.item (internalId, enabled, onTheFrequency,
 * onThisDay, day, months), model.display and model.calendar. The HTML-encoded internalId is
 * appended to every control name and id, so forms for several items can share one page. Fixed
 * markup comes from numbered printHtmlPart calls placed between expressions, so their order sets
 * the page layout. The isdisabled page variable is set first and reused by the plain inputs.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_shared_MonthlyImportSettingsTemplate_gsp extends GroovyPage {
    /**
     * Empty tag map that init hands to jspTags, so this page registers no JSP tag libraries.
     */
    public static final Map JSP_TAGS = new HashMap()
    public static final String CONTENT_TYPE = "text/html;charset=UTF-8"
    public static final long LAST_MODIFIED = 1738852501935L
    /**
     * With every codec set to "none", the page does not escape output itself, so each internalId
     * is passed through encodeAsHTML explicitly, while model.display is printed exactly as
     * supplied.
     */
    public static final String EXPRESSION_CODEC = "none"
    public static final String STATIC_CODEC = "none"
    public static final String OUT_CODEC = "none"
    public static final String TAGLIB_CODEC = "none"

    public String getGroovyPageFileName() {
        "/WEB-INF/grails-app/views/shared/_MonthlyImportSettingsTemplate.gsp"
    }
    public Object run() {
        // expressionOut carries the dynamic values and printHtmlPart writes the fixed markup
        // between them, so both must keep their relative order.
        Writer out = getOut()
        Writer expressionOut = getExpressionOut()
        registerSitemeshPreprocessMode()
        printHtmlPart(0)
        // isdisabled becomes '' for an enabled item and 'DISABLED' otherwise. It is printed
        // straight into the radio and checkbox markup below, while the g:select tags take the
        // boolean !model.item.enabled instead.
        invokeTag('set','g',1,['var':("isdisabled"),'value':((model.item.enabled) ? '' : 'DISABLED')],-1)
        printHtmlPart(1)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(2)
        expressionOut.print((model.display))
        printHtmlPart(3)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(4)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(5)
        // Calendar.HOUR runs 0 to 11, but the list offers 1 to 12, so 0 is shown as 12. For
        // example, 12:30 PM gives HOUR 0, which displays as 12, and AM_PM PM.
        invokeTag('select','g',11,['name':("startTime_monthly_hour_${model.item.internalId?.encodeAsHTML()}"),'id':("startTime_monthly_hour_${model.item.internalId?.encodeAsHTML()}"),'from':(1..12),'value':((model.calendar.get(Calendar.HOUR) == 0) ? 12 : model.calendar.get(Calendar.HOUR)),'disabled':(!model.item.enabled)],-1)
        printHtmlPart(6)
        // Labels below 10 get a leading zero, so 5 shows as "05" while its submitted value stays
        // 5. The selected value is the calendar minute, 0 to 59.
        invokeTag('select','g',18,['name':("startTime_monthly_minute_${model.item.internalId?.encodeAsHTML()}"),'id':("startTime_monthly_minute_${model.item.internalId?.encodeAsHTML()}"),'from':(0..59),'optionValue':({((it < 10) ? '0'+it.toString() : it.toString())}),'value':(model.calendar.get(Calendar.MINUTE)),'disabled':(!model.item.enabled)],-1)
        printHtmlPart(7)
        // Compares AM_PM against Calendar.AM to choose between the two list entries, so any other
        // value selects 'PM'.
        invokeTag('select','g',24,['name':("startTime_monthly_AMPM_${model.item.internalId?.encodeAsHTML()}"),'id':("startTime_monthly_AMPM_${model.item.internalId?.encodeAsHTML()}"),'from':(['AM','PM']),'value':((model.calendar.get(Calendar.AM_PM) ==  Calendar.AM) ? 'AM' : 'PM'),'disabled':(!model.item.enabled)],-1)
        printHtmlPart(8)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(2)
        expressionOut.print((model.display))
        printHtmlPart(9)
        // A null onTheFrequency means the day-of-month mode is active. The two branches differ
        // only in the fixed parts after each id (11/13 versus 14/15), which is how the mode radio
        // reflects the stored choice.
        if(true && (model.item.onTheFrequency == null)) {
            printHtmlPart(10)
            expressionOut.print(model.item.internalId?.encodeAsHTML())
            printHtmlPart(11)
            expressionOut.print(model.item.internalId?.encodeAsHTML())
            printHtmlPart(12)
            expressionOut.print(isdisabled)
            printHtmlPart(13)
        }
        else {
            printHtmlPart(10)
            expressionOut.print(model.item.internalId?.encodeAsHTML())
            printHtmlPart(14)
            expressionOut.print(model.item.internalId?.encodeAsHTML())
            printHtmlPart(12)
            expressionOut.print(isdisabled)
            printHtmlPart(15)
        }
        printHtmlPart(16)
        // onThisDay preselects a day from 1 to 31. Nothing here checks it against the length of a
        // month.
        invokeTag('select','g',41,['name':("monthly_day_dd_${model.item.internalId?.encodeAsHTML()}"),'id':("monthly_day_dd_${model.item.internalId?.encodeAsHTML()}"),'from':(1..31),'value':(model.item.onThisDay),'disabled':(!model.item.enabled)],-1)
        printHtmlPart(17)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(2)
        expressionOut.print((model.display))
        printHtmlPart(18)
        // Mirror of the earlier test, so exactly one of the two mode blocks gets its "set" markup.
        if(true && (model.item.onTheFrequency != null)) {
            printHtmlPart(19)
            expressionOut.print(model.item.internalId?.encodeAsHTML())
            printHtmlPart(20)
            expressionOut.print(model.item.internalId?.encodeAsHTML())
            printHtmlPart(21)
            expressionOut.print(isdisabled)
            printHtmlPart(22)
        }
        else {
            printHtmlPart(19)
            expressionOut.print(model.item.internalId?.encodeAsHTML())
            printHtmlPart(23)
            expressionOut.print(model.item.internalId?.encodeAsHTML())
            printHtmlPart(21)
            expressionOut.print(isdisabled)
            printHtmlPart(24)
        }
        printHtmlPart(25)
        // onTheFrequency must equal one of these strings exactly to be preselected. A null value
        // leaves the default option shown.
        invokeTag('select','g',59,['name':("first_second_dd_${model.item.internalId?.encodeAsHTML()}"),'id':("first_second_dd_${model.item.internalId?.encodeAsHTML()}"),'from':(['First','Second','Third','Fourth','Last']),'value':(model.item.onTheFrequency),'disabled':(!model.item.enabled)],-1)
        printHtmlPart(26)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(27)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(28)
        expressionOut.print(isdisabled)
        printHtmlPart(29)
        // Weekday flags are tested as the strings "2" through "7" and then "1", matching that
        // display order. If day is null, the safe call yields null and the unchecked branch is
        // printed.
        if(true && (model.item.day?.contains("2"))) {
            printHtmlPart(30)
        }
        else {
            printHtmlPart(31)
        }
        printHtmlPart(32)
        if(true && (model.item.day?.contains("3"))) {
            printHtmlPart(33)
        }
        else {
            printHtmlPart(34)
        }
        printHtmlPart(35)
        if(true && (model.item.day?.contains("4"))) {
            printHtmlPart(36)
        }
        else {
            printHtmlPart(37)
        }
        printHtmlPart(38)
        if(true && (model.item.day?.contains("5"))) {
            printHtmlPart(39)
        }
        else {
            printHtmlPart(40)
        }
        printHtmlPart(41)
        if(true && (model.item.day?.contains("6"))) {
            printHtmlPart(42)
        }
        else {
            printHtmlPart(43)
        }
        // Parts 38 and 41 are reused as separators between weekday boxes, so editing them changes
        // several places at once.
        printHtmlPart(38)
        if(true && (model.item.day?.contains("7"))) {
            printHtmlPart(44)
        }
        else {
            printHtmlPart(45)
        }
        printHtmlPart(41)
        if(true && (model.item.day?.contains("1"))) {
            printHtmlPart(46)
        }
        else {
            printHtmlPart(47)
        }
        printHtmlPart(48)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(2)
        expressionOut.print((model.display))
        printHtmlPart(49)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(50)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(51)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(52)
        expressionOut.print(model.item.internalId?.encodeAsHTML())
        printHtmlPart(53)
        expressionOut.print(isdisabled)
        printHtmlPart(54)
        // Month flags are three-letter uppercase tokens, tested with contains. If months is null,
        // every month falls into its unchecked branch.
        if(true && (model.item.months?.contains("JAN"))) {
            printHtmlPart(55)
        }
        else {
            printHtmlPart(56)
        }
        printHtmlPart(57)
        if(true && (model.item.months?.contains("FEB"))) {
            printHtmlPart(58)
        }
        else {
            printHtmlPart(59)
        }
        printHtmlPart(57)
        if(true && (model.item.months?.contains("MAR"))) {
            printHtmlPart(60)
        }
        else {
            printHtmlPart(61)
        }
        // Part 62 separates each month box from April through December, so a change to it affects
        // all of them.
        printHtmlPart(62)
        if(true && (model.item.months?.contains("APR"))) {
            printHtmlPart(63)
        }
        else {
            printHtmlPart(64)
        }
        printHtmlPart(62)
        if(true && (model.item.months?.contains("MAY"))) {
            printHtmlPart(65)
        }
        else {
            printHtmlPart(66)
        }
        printHtmlPart(62)
        if(true && (model.item.months?.contains("JUN"))) {
            printHtmlPart(67)
        }
        else {
            printHtmlPart(68)
        }
        printHtmlPart(62)
        if(true && (model.item.months?.contains("JUL"))) {
            printHtmlPart(69)
        }
        else {
            printHtmlPart(70)
        }
        printHtmlPart(62)
        if(true && (model.item.months?.contains("AUG"))) {
            printHtmlPart(71)
        }
        else {
            printHtmlPart(72)
        }
        printHtmlPart(62)
        if(true && (model.item.months?.contains("SEP"))) {
            printHtmlPart(73)
        }
        else {
            printHtmlPart(74)
        }
        printHtmlPart(62)
        if(true && (model.item.months?.contains("OCT"))) {
            printHtmlPart(75)
        }
        else {
            printHtmlPart(76)
        }
        printHtmlPart(62)
        if(true && (model.item.months?.contains("NOV"))) {
            printHtmlPart(77)
        }
        else {
            printHtmlPart(78)
        }
        printHtmlPart(62)
        if(true && (model.item.months?.contains("DEC"))) {
            printHtmlPart(79)
        }
        else {
            printHtmlPart(80)
        }
        // Closing markup for the whole fragment, written after the December box.
        printHtmlPart(81)
    }
    /**
     * Links the shared JSP_TAGS map to this page instance before rendering.
     */
    protected void init() {
        this.jspTags = JSP_TAGS
    }
}
