/*
 * Renders a server settings page as HTML. The head pulls in schedule includes, sets a title and
 * writes three links to zenribexQuery actions. The body wraps a form for the TTServer controller
 * that shows a header and command bar, the server's uuid and host name, any flash message, a table
 * built by the cxn_sqlite_table tag, one table per connection listing its projects, and then
 * dialogs. Static HTML parts and tag calls write to the output in the order they are called, so
 * they must keep their sequence.
 */
package unnamed

import org.grails.gsp.GroovyPage

public class gsp_ALMRPWeb_TTServerindex_gsp extends GroovyPage {
public String getGroovyPageFileName() { "/WEB-INF/grails-app/views/TTServer/index.gsp" }
public Object run() {
Writer out = getOut()
Writer expressionOut = getExpressionOut()
registerSitemeshPreprocessMode()
printHtmlPart(0)
printHtmlPart(1)
createTagBody(1, {->
printHtmlPart(2)
invokeTag('import_schedule_includes','almrp',6,[:],-1)
printHtmlPart(2)
createTagBody(2, {->
createClosureForHtmlPart(3, 3)
invokeTag('captureTitle','sitemesh',7,[:],3)
})
invokeTag('wrapTitleTag','sitemesh',7,[:],2)
printHtmlPart(2)
invokeTag('set','g',8,['var':("entityName"),'value':(message(code: 'ttproject.label', default: 'TTProject'))],-1)
printHtmlPart(4)
invokeTag('createLink','g',12,['controller':("zenribexQuery"),'action':("sichangepassword")],-1)
printHtmlPart(5)
invokeTag('createLink','g',13,['controller':("zenribexQuery"),'action':("sichangebinding")],-1)
printHtmlPart(6)
invokeTag('createLink','g',14,['controller':("zenribexQuery"),'action':("keepalive")],-1)
printHtmlPart(7)
})
invokeTag('captureHead','sitemesh',19,[:],1)
printHtmlPart(8)
createTagBody(1, {->
printHtmlPart(2)
createTagBody(2, {->
printHtmlPart(9)
invokeTag('header_bar','almrp',22,['userSessionInfo':(userSessionInfo),'helpTopicId':('TestTrackDatabases')],-1)
printHtmlPart(9)
invokeTag('command_bar','almrp',23,['delete':("false"),'save':("false"),'saveandclose':("true"),'close':("true")],-1)
printHtmlPart(10)
invokeTag('hiddenField','g',25,['name':("scheduleMode"),'value':(scheduleMode)],-1)
printHtmlPart(11)
expressionOut.print(serverInstance?.uuid?.encodeAsHTML())
printHtmlPart(12)
invokeTag('get_host_name','almrp',28,['ipaddress':(serverInstance?.ipAddress)],-1)
printHtmlPart(13)
// The message block is skipped when flash.isFlashSi is set, because in that case flash.message is
// passed as testResults to the table below instead.
if((flash.message || flash.error) && !flash.isFlashSi) {
printHtmlPart(14)
// A bind error wins over flash.error, and flash.error wins over flash.message, so only one of the
// three is shown.
if(flash.siBindError) {
printHtmlPart(15)
invokeTag('cxn_sqlite_bind_error','almrp',32,[:],-1)
printHtmlPart(14)
}
else {
printHtmlPart(15)
if(flash.error) {
printHtmlPart(16)
invokeTag('inline_error_message','almrp',36,['message':(flash.error),'cssClasses':("importschedule-error-box")],-1)
printHtmlPart(15)
}
else {
printHtmlPart(17)
expressionOut.print(flash.message.encodeAsHTML())
printHtmlPart(18)
}
printHtmlPart(14)
}
printHtmlPart(19)
}
printHtmlPart(20)
// A server in flash overrides the siServer model value and also turns on useSi, even when
// serverInstance.useSi is false.
invokeTag('cxn_sqlite_table','almrp',45,['useSi':(flash.flashSiServer != null || serverInstance?.useSi),'siHost':(serverInstance?.ipAddress),'siServer':(flash.flashSiServer ? flash.flashSiServer : siServer),'testResults':(flash.isFlashSi ? flash.message : null),'siBindError':(flash.siBindError)],-1)
printHtmlPart(21)
int i=0
for( connectionInstance in (connectionList) ) {
printHtmlPart(15)
// Picks the projects whose cxnUuid equals this connection's uuid, so a connection with no matching
// projects gets an empty list.
invokeTag('set','g',48,['var':("projectNames"),'value':(projectInstanceList.findAll { pi -> pi.cxnUuid == connectionInstance.uuid }?.collect { pi -> pi?.name })],-1)
printHtmlPart(15)
invokeTag('cxn_table','almrp',49,['cxn':(connectionInstance),'showItems':("true"),'itemsTitle':("Projects"),'itemNames':(projectNames)],-1)
printHtmlPart(15)
// Clears projectNames after each table so the last connection's names do not stay in page scope
// after the loop.
invokeTag('set','g',50,['var':("projectNames"),'value':([])],-1)
printHtmlPart(14)
i++
}
printHtmlPart(22)
invokeTag('cxn_sqlite_dialogs','almrp',54,[:],-1)
printHtmlPart(23)
invokeTag('about_almrp_dialog','almrp',56,[:],-1)
printHtmlPart(24)
})
invokeTag('form','g',58,['controller':("TTServer")],2)
printHtmlPart(8)
})
invokeTag('captureBody','sitemesh',59,[:],1)
printHtmlPart(25)
}
public static final Map JSP_TAGS = new HashMap()
/**
 * Every instance shares the same static map of JSP tags.
 */
protected void init() {
	this.jspTags = JSP_TAGS
}
public static final String CONTENT_TYPE = "text/html;charset=UTF-8"
public static final long LAST_MODIFIED = 1738852501935L
/**
 * With every codec set to none, nothing is encoded automatically, which is why the uuid and
 * flash.message are passed through encodeAsHTML by hand.
 */
public static final String EXPRESSION_CODEC = "none"
public static final String STATIC_CODEC = "none"
public static final String OUT_CODEC = "none"
public static final String TAGLIB_CODEC = "none"
}
