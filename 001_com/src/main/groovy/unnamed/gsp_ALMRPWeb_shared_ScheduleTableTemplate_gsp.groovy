/*
 * Renders a Grails GSP view as an HTML schedule table: static markup comes from numbered HTML
 * parts, and values from the model are written between them. The loop over model.itemInstanceList
 * emits one row per item, and a per-item page variable ties that row's element ids together. After
 * the loop comes a single set of schedule controls (frequency, time, day), rendered once whatever
 * the list size.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_shared_ScheduleTableTemplate_gsp extends GroovyPage {
/**
 * Returns the view path this page renders.
 */
public String getGroovyPageFileName() { "/WEB-INF/grails-app/views/shared/_ScheduleTableTemplate.gsp" }
public Object run() {
Writer out = getOut()
Writer expressionOut = getExpressionOut()
registerSitemeshPreprocessMode()
printHtmlPart(0)
expressionOut.print(model.scheduleEncoded )
printHtmlPart(1)
expressionOut.print(model.itemTitle?.encodeAsHTML())
printHtmlPart(2)
int i = 0
for( itemInstance in model.itemInstanceList  ) {
printHtmlPart(3)
// Items with a null serverUuid emit only parts 3 and 23, so they get no row.
if(itemInstance.serverUuid != null) {
printHtmlPart(4)
// Stores the HTML-encoded internalId in itemIid, which the lines below reuse as the same id in
// several places in the row; a null internalId leaves itemIid null.
invokeTag('set','g',18,['var':("itemIid"),'value':(itemInstance?.internalId?.encodeAsHTML())],-1)
printHtmlPart(5)
expressionOut.print(itemIid)
printHtmlPart(6)
expressionOut.print(itemIid)
printHtmlPart(7)
expressionOut.print(itemIid)
printHtmlPart(8)
expressionOut.print(itemInstance?.name?.encodeAsHTML())
printHtmlPart(9)
// One specific item name is shown as "Server database"; every other name is HTML-encoded as usual.
expressionOut.print(itemInstance?.name == "QA Wizard Pro Server" ? "Server database" :itemInstance?.name?.encodeAsHTML())
// Part 10 is written only for items not marked discovered.
if(!itemInstance.discovered) {
printHtmlPart(10)
}
printHtmlPart(11)
// The enabled flag is written as "1" or "0" here and as a "checked" attribute below; null counts
// as disabled.
expressionOut.print(itemInstance?.enabled ? "1" : "0")
printHtmlPart(12)
expressionOut.print(itemInstance?.internalId?.encodeAsHTML())
printHtmlPart(13)
expressionOut.print(itemIid)
printHtmlPart(14)
expressionOut.print(itemInstance?.enabled ? "checked" : "")
printHtmlPart(15)
expressionOut.print(itemInstance?.internalId?.encodeAsHTML())
printHtmlPart(16)
expressionOut.print(itemInstance?.internalId?.encodeAsHTML())
printHtmlPart(17)
expressionOut.print(itemInstance?.frequencySortKey?.toString())
printHtmlPart(18)
expressionOut.print(itemIid)
printHtmlPart(19)
// A null or empty frequency falls back to "Manually" through Groovy truth.
expressionOut.print(itemInstance?.frequency ?: "Manually")
printHtmlPart(20)
expressionOut.print(itemInstance?.internalId?.encodeAsHTML())
printHtmlPart(21)
expressionOut.print(itemIid)
printHtmlPart(22)
}
printHtmlPart(23)
i++
}
printHtmlPart(24)
// Names of these controls end in _ITemplate; the frequency list matches the "Manually" fallback
// used for rows.
invokeTag('select','g',63,['name':("frequency_ITemplate"),'from':(["Manually","Daily","Weekly","Monthly"]),'value':("Manually")],-1)
printHtmlPart(25)
// Hours 1 to 12 plus the AM/PM select give a 12-hour clock.
invokeTag('select','g',77,['name':("startTime_daily_hour_ITemplate"),'id':("startTime_daily_hour_ITemplate"),'from':(1..12),'value':(1)],-1)
printHtmlPart(26)
// Labels pad minutes below 10, so 5 shows "05" and 42 shows "42", while the values stay 0 to 59.
invokeTag('select','g',84,['name':("startTime_daily_minute_ITemplate"),'id':("startTime_daily_minute_ITemplate"),'from':(0..59),'optionValue':({ it < 10 ? new String("0") +it.toString() : it.toString() }),'value':(0)],-1)
printHtmlPart(27)
invokeTag('select','g',90,['name':("startTime_daily_AMPM_ITemplate"),'id':("startTime_daily_AMPM_ITemplate"),'from':(["AM","PM"]),'value':("AM")],-1)
printHtmlPart(28)
// Labels are singular only for 1 ("Every 1 hour"), else plural ("Every 3 hours"); it starts at 12
// and disabled.
invokeTag('select','g',103,['name':("every_hour_ITemplate"),'id':("every_hour_ITemplate"),'from':(1..23),'optionValue':({ it== 1 ? new String("Every ") +it.toString()+new String(" hour"):new String("Every ")+it.toString()+new String(" hours") }),'value':(12),'disabled':("true")],-1)
printHtmlPart(29)
invokeTag('select','g',114,['name':("startTime_weekly_hour_ITemplate"),'id':("startTime_weekly_hour_ITemplate"),'from':(1..12),'value':(1)],-1)
printHtmlPart(30)
invokeTag('select','g',120,['name':("startTime_weekly_minute_ITemplate"),'id':("startTime_weekly_minute_ITemplate"),'from':(0..59),'optionValue':({ it < 10 ? new String("0") +it.toString() : it.toString() }),'value':(0)],-1)
printHtmlPart(31)
invokeTag('select','g',125,['name':("startTime_weekly_AMPM_ITemplate"),'id':("startTime_weekly_AMPM_ITemplate"),'from':(["AM","PM"]),'value':("AM")],-1)
printHtmlPart(32)
invokeTag('select','g',149,['name':("startTime_monthly_hour_ITemplate"),'id':("startTime_monthly_hour_ITemplate"),'from':(1..12),'value':(1)],-1)
printHtmlPart(33)
invokeTag('select','g',155,['name':("startTime_monthly_minute_ITemplate"),'id':("startTime_monthly_minute_ITemplate"),'from':(0..59),'optionValue':({ it < 10 ? new String("0") +it.toString() : it.toString() }),'value':(0)],-1)
printHtmlPart(34)
invokeTag('select','g',160,['name':("startTime_monthly_AMPM_ITemplate"),'id':("startTime_monthly_AMPM_ITemplate"),'from':(["AM","PM"]),'value':("AM")],-1)
printHtmlPart(35)
invokeTag('select','g',170,['name':("monthly_day_dd_ITemplate"),'id':("monthly_day_dd_ITemplate"),'from':(1..31),'value':(1)],-1)
printHtmlPart(36)
// Starts disabled, with "First" selected.
invokeTag('select','g',180,['name':("first_second_dd_ITemplate"),'id':("first_second_dd_ITemplate"),'from':(["First", "Second", "Third", "Fourth", "Last"]),'value':("First"),'disabled':("true")],-1)
printHtmlPart(37)
}
/**
 * Shared by every instance and assigned to jspTags in init.
 */
public static final Map JSP_TAGS = new HashMap()
protected void init() {
	this.jspTags = JSP_TAGS
}
public static final String CONTENT_TYPE = "text/html;charset=UTF-8"
public static final long LAST_MODIFIED = 1738852501935L
/**
 * With every codec set to "none", values are escaped only where encodeAsHTML is called explicitly.
 */
public static final String EXPRESSION_CODEC = "none"
public static final String STATIC_CODEC = "none"
public static final String OUT_CODEC = "none"
public static final String TAGLIB_CODEC = "none"
}
