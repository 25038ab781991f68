/*
 * Renders the license-server connection page as HTML by writing numbered static HTML parts
 * interleaved with model values such as userSessionInfo, lsHost, lsPort, the passwords and several
 * flags, plus flash-scope messages. The head and body are built as closures and handed to sitemesh
 * capture tags, so the meta tags, title and body go to the layout rather than being written
 * straight out. The body sits inside a POST form to the LSConnection controller and holds the
 * header bar, command bar, status messages, connection fields and dialogs. init assigns the shared
 * tag map before rendering.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_LSConnectionindex_gsp extends GroovyPage {
/**
 * Empty map that init installs as this page's jspTags.
 */
public static final Map JSP_TAGS = new HashMap()
public static final String CONTENT_TYPE = "text/html;charset=UTF-8"
public static final long LAST_MODIFIED = 1738852501451L
/**
 * With these codecs set to none, expressions are written unescaped, which is why the field and
 * message values below call encodeAsHTML themselves.
 */
public static final String EXPRESSION_CODEC = "none"
public static final String STATIC_CODEC = "none"
public static final String OUT_CODEC = "none"
public static final String TAGLIB_CODEC = "none"


public String getGroovyPageFileName() { "/WEB-INF/grails-app/views/LSConnection/index.gsp" }
public Object run() {
Writer out = getOut()
Writer expressionOut = getExpressionOut()
registerSitemeshPreprocessMode()
printHtmlPart(0)
// The closure is registered as tag body 1 and runs only when captureHead is invoked with body
// index 1 further down.
createTagBody(1, {->
printHtmlPart(1)
invokeTag('captureMeta','sitemesh',4,['gsp_sm_xmlClosingForEmptyTag':(""),'http-equiv':("Content-Type"),'content':("text/html; charset=UTF-8")],-1)
printHtmlPart(1)
invokeTag('captureMeta','sitemesh',5,['gsp_sm_xmlClosingForEmptyTag':(""),'http-equiv':("pragma"),'content':("no-cache")],-1)
printHtmlPart(1)
invokeTag('captureMeta','sitemesh',6,['gsp_sm_xmlClosingForEmptyTag':(""),'http-equiv':("expires"),'content':("-1")],-1)
printHtmlPart(2)
expressionOut.print(resource(dir: 'images', file: 'favicon.ico'))
printHtmlPart(3)
expressionOut.print(resource(dir: 'css', file: 'headerbar.css'))
printHtmlPart(4)
expressionOut.print(resource(dir: 'css', file: 'commandbar.css'))
printHtmlPart(4)
expressionOut.print(resource(dir: 'css', file: 'stdctrls.css'))
printHtmlPart(4)
expressionOut.print(resource(dir: 'css', file: 'connect.css'))
printHtmlPart(4)
expressionOut.print(resource(dir: 'css/sp-theme', file: 'jquery-ui-1.10.4.custom.css'))
printHtmlPart(4)
expressionOut.print(resource(dir: 'css', file: 'jquery.selectBoxIt.css'))
printHtmlPart(4)
expressionOut.print(resource(dir: 'css', file: 'ui.dropdownchecklist.themeroller.css'))
printHtmlPart(5)
expressionOut.print(resource(dir: 'js', file: 'jquery-1.10.2.js'))
printHtmlPart(6)
expressionOut.print(resource(dir: 'js', file: 'jquery-migrate-1.2.1.min.js'))
printHtmlPart(6)
expressionOut.print(resource(dir: 'js', file: 'jquery-ui-1.10.4.custom.js'))
printHtmlPart(6)
expressionOut.print(resource(dir: 'js', file: 'jquery.ui.touch-punch.js'))
printHtmlPart(6)
expressionOut.print(resource(dir: 'js', file: 'jquery.selectBoxIt.js'))
printHtmlPart(6)
expressionOut.print(resource(dir: 'js', file: 'ui.dropdownchecklist-1.4-min.js'))
printHtmlPart(6)
expressionOut.print(resource(dir: 'js', file: 'almrp.js'))
printHtmlPart(6)
expressionOut.print(resource(dir: 'js', file: 'si.js'))
printHtmlPart(6)
expressionOut.print(resource(dir: 'js', file: 'connect.js'))
printHtmlPart(7)
// URLs for the password-change, binding-change and keepalive actions of zenribexQuery are written
// between HTML parts so the page can call them.
invokeTag('createLink','g',27,['controller':("zenribexQuery"),'action':("sichangepassword")],-1)
printHtmlPart(8)
invokeTag('createLink','g',28,['controller':("zenribexQuery"),'action':("sichangebinding")],-1)
printHtmlPart(9)
invokeTag('createLink','g',29,['controller':("zenribexQuery"),'action':("keepalive")],-1)
printHtmlPart(10)
// Prints "true" only when a session exists and lsIsConfigured is truthy by Groovy truth; a null
// userSessionInfo or a false, null or empty lsIsConfigured gives "false".
expressionOut.print(userSessionInfo != null && lsIsConfigured ? "true" : "false")
printHtmlPart(11)
createTagBody(2, {->
createClosureForHtmlPart(12, 3)
invokeTag('captureTitle','sitemesh',35,[:],3)
})
invokeTag('wrapTitleTag','sitemesh',35,[:],2)
printHtmlPart(13)
})
invokeTag('captureHead','sitemesh',36,[:],1)
printHtmlPart(13)
createTagBody(1, {->
printHtmlPart(1)
createTagBody(2, {->
printHtmlPart(14)
invokeTag('header_bar','almrp',39,['userSessionInfo':(userSessionInfo),'helpTopicId':("ConfigureLicenseServer")],-1)
printHtmlPart(14)
// The save button's flag is passed lsIsConfigured as it stands, while delete, save-and-close and
// close use fixed strings.
invokeTag('command_bar','almrp',40,['delete':("false"),'save':(lsIsConfigured),'saveandclose':("true"),'close':("true")],-1)
printHtmlPart(15)
// When siBindError is set, the bind-error tag is shown instead of the message text; the same
// choice is repeated for flash.error below.
if(true && (flash.message)) {
printHtmlPart(16)
if(true && (flash.siBindError)) {
printHtmlPart(17)
invokeTag('cxn_sqlite_bind_error','almrp',80,[:],-1)
printHtmlPart(18)
}
else {
printHtmlPart(19)
expressionOut.print(flash.message?.encodeAsHTML())
printHtmlPart(20)
}
printHtmlPart(21)
}
printHtmlPart(22)
if(true && (flash.error)) {
printHtmlPart(16)
if(true && (flash.siBindError)) {
printHtmlPart(17)
invokeTag('cxn_sqlite_bind_error','almrp',95,[:],-1)
printHtmlPart(18)
}
else {
printHtmlPart(23)
expressionOut.print(flash.error?.encodeAsHTML())
printHtmlPart(20)
}
printHtmlPart(21)
}
printHtmlPart(24)
// Unlike the flash values, these model values are called without ?., so lsHost, lsPort and the
// passwords must be present in the model.
expressionOut.print(lsHost.encodeAsHTML())
printHtmlPart(25)
expressionOut.print(lsPort.encodeAsHTML())
printHtmlPart(26)
expressionOut.print( lsCommPassword.encodeAsHTML() )
printHtmlPart(27)
// Part 28 is shared with the lsImportEventTables check below, so both flags emit the same markup.
if(true && (lsUseSi)) {
printHtmlPart(28)
}
printHtmlPart(29)
expressionOut.print( lsSiPort.encodeAsHTML() )
printHtmlPart(30)
expressionOut.print( lsSiPassword.encodeAsHTML() )
printHtmlPart(31)
// With no session, ?. yields null, so part 32 is left out.
if(true && (userSessionInfo?.isAdmin)) {
printHtmlPart(32)
}
printHtmlPart(33)
if(true && (lsImportEventTables)) {
printHtmlPart(28)
}
printHtmlPart(34)
invokeTag('cxn_sqlite_dialogs','almrp',191,[:],-1)
printHtmlPart(35)
invokeTag('about_almrp_dialog','almrp',193,[:],-1)
printHtmlPart(36)
})
// Body 2 is the form content; no action is given, so the POST goes to the LSConnection controller
// alone.
invokeTag('form','g',195,['controller':("LSConnection"),'method':("POST")],2)
printHtmlPart(13)
})
// Wraps body 1 so the whole form is handed to sitemesh as the page body.
invokeTag('captureBody','sitemesh',196,[:],1)
printHtmlPart(37)
}
protected void init() {
	this.jspTags = JSP_TAGS
}
}
