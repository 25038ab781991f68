/*
 * Renders the SCM server index view as a GroovyPage. run() writes numbered static HTML fragments
 * and calls tag libraries in template order. Head content (schedule includes, title, keepalive
 * link, entityName) is captured for the sitemesh layout. The body wraps a form bound to the
 * SCMServer controller that shows header and command bars, the server's uuid and host, any flash
 * error or message, and one table per connection with its mainline names.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_SCMServerindex_gsp extends GroovyPage {
public String getGroovyPageFileName() { "/WEB-INF/grails-app/views/SCMServer/index.gsp" }
public Object run() {
Writer out = getOut()
Writer expressionOut = getExpressionOut()
registerSitemeshPreprocessMode()
printHtmlPart(0)
// Body closure 1 is registered here and consumed by the captureHead call below, whose last
// argument refers back to it.
createTagBody(1, {->
printHtmlPart(1)
invokeTag('import_schedule_includes','almrp',5,[:],-1)
printHtmlPart(1)
createTagBody(2, {->
createClosureForHtmlPart(2, 3)
invokeTag('captureTitle','sitemesh',6,[:],3)
})
invokeTag('wrapTitleTag','sitemesh',6,[:],2)
printHtmlPart(3)
invokeTag('createLink','g',10,['controller':("zenribexQuery"),'action':("keepalive")],-1)
printHtmlPart(4)
invokeTag('set','g',15,['var':("entityName"),'value':(message(code: 'mainline.label', 'default': 'Mainline'))],-1)
printHtmlPart(5)
})
invokeTag('captureHead','sitemesh',16,[:],1)
printHtmlPart(5)
createTagBody(1, {->
printHtmlPart(1)
createTagBody(2, {->
printHtmlPart(6)
invokeTag('header_bar','almrp',19,['userSessionInfo':(userSessionInfo),'helpTopicId':("SurroundDatabases")],-1)
printHtmlPart(6)
invokeTag('command_bar','almrp',20,['delete':("false"),'save':("false"),'saveandclose':("true"),'close':("true")],-1)
printHtmlPart(7)
invokeTag('hiddenField','g',22,['name':("scheduleMode"),'value':(scheduleMode)],-1)
printHtmlPart(8)
// EXPRESSION_CODEC is 'none', so the uuid is HTML-encoded explicitly; a null instance or uuid
// prints through safe navigation.
expressionOut.print(SCMServerInstance?.uuid?.encodeAsHTML())
printHtmlPart(9)
invokeTag('get_host_name','almrp',26,['ipaddress':(SCMServerInstance?.ipAddress)],-1)
printHtmlPart(10)
// A flash error takes precedence; the plain message is shown only when no error is set.
if(true && (flash.message || flash.error)) {
printHtmlPart(11)
if(true && (flash.error)) {
printHtmlPart(12)
invokeTag('inline_error_message','almrp',30,['message':(flash.error),'cssClasses':("importschedule-error-box")],-1)
printHtmlPart(11)
}
else {
printHtmlPart(13)
expressionOut.print(flash.message.encodeAsHTML())
printHtmlPart(14)
}
printHtmlPart(15)
}
printHtmlPart(16)
int status = 0
for(connectionInstance in (connectionList)) {
printHtmlPart(12)
// Collects names of mainlines whose cxnUuid equals this connection's uuid, e.g. two matches give a
// two-name list.
invokeTag('set','g',39,['var':("mainlineNames"),'value':(mainlineInstanceList?.findAll({ mli -> mli.cxnUuid == connectionInstance.uuid })?.collect({ mli -> mli?.name }))],-1)
printHtmlPart(12)
invokeTag('cxn_table','almrp',40,['cxn':(connectionInstance),'showItems':("true"),'itemsTitle':("Mainlines"),'itemNames':(mainlineNames)],-1)
printHtmlPart(12)
// Clears mainlineNames after each table is rendered.
invokeTag('set','g',41,['var':("mainlineNames"),'value':([])],-1)
printHtmlPart(11)
status++
}
printHtmlPart(17)
invokeTag('about_almrp_dialog','almrp',45,[:],-1)
printHtmlPart(18)
})
invokeTag('form','g',47,['controller':("SCMServer")],2)
printHtmlPart(5)
})
invokeTag('captureBody','sitemesh',48,[:],1)
printHtmlPart(19)
}
public static final Map JSP_TAGS = new HashMap()
protected void init() {
	this.jspTags = JSP_TAGS
}
public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
public static final long LAST_MODIFIED = 1738852501451L
public static final String EXPRESSION_CODEC = 'none'
public static final String STATIC_CODEC = 'none'
public static final String OUT_CODEC = 'none'
public static final String TAGLIB_CODEC = 'none'
}
