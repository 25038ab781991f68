/*
 * Renders the log viewer HTML page. The head carries no-cache metadata, an optional 30-second
 * auto-refresh, stylesheets, scripts and a keepalive link. A form then shows the log file name, a
 * log level choice when isALMRPLog is set, and the log text. Markup is printed from numbered HTML
 * parts in a fixed order, mixed with tag calls and expression output, so part indexes and call
 * order must stay in step. Names such as bRefresh, logfile, results and isALMRPLog are read from
 * the page binding.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_logViewerindex_gsp extends org.grails.gsp.GroovyPage {
public Object run() {
Writer out = getOut()
Writer expressionOut = getExpressionOut()
registerSitemeshPreprocessMode()
printHtmlPart(0)
printHtmlPart(1)
createTagBody(1, {->
printHtmlPart(2)
invokeTag('captureMeta','sitemesh',5,['gsp_sm_xmlClosingForEmptyTag':("/"),'http-equiv':("Content-Type"),'content':("text/html; charset=UTF-8")],-1)
printHtmlPart(2)
invokeTag('captureMeta','sitemesh',6,['gsp_sm_xmlClosingForEmptyTag':("/"),'http-equiv':("pragma"),'content':("no-cache")],-1)
printHtmlPart(2)
invokeTag('captureMeta','sitemesh',7,['gsp_sm_xmlClosingForEmptyTag':("/"),'http-equiv':("expires"),'content':("-1")],-1)
printHtmlPart(2)
// Only a value equal to true adds the refresh meta. Null or any other value leaves the page
// without auto-refresh.
if(bRefresh == true) {
printHtmlPart(3)
invokeTag('captureMeta','sitemesh',9,['gsp_sm_xmlClosingForEmptyTag':("/"),'http-equiv':("refresh"),'content':("30")],-1)
printHtmlPart(2)
}
printHtmlPart(4)
// Resource URLs are printed as they are, because the expression codec below is 'none'.
expressionOut.print(resource(dir:'images',file:'favicon.ico'))
printHtmlPart(5)
expressionOut.print(resource(dir:'css',file:'commandbar.css'))
printHtmlPart(6)
expressionOut.print(resource(dir:'css',file:'stdctrls.css'))
printHtmlPart(6)
expressionOut.print(resource(dir:'css',file:'headerbar.css'))
printHtmlPart(6)
expressionOut.print(resource(dir:'css/sp-theme',file:'jquery-ui-1.10.4.custom.css'))
printHtmlPart(6)
expressionOut.print(resource(dir:'css',file:'jquery.selectBoxIt.css'))
printHtmlPart(6)
expressionOut.print(resource(dir:'css',file:'logviewer.css'))
printHtmlPart(7)
expressionOut.print(resource(dir:'js',file:'jquery-1.10.2.js'))
printHtmlPart(8)
expressionOut.print(resource(dir:'js',file:'jquery-migrate-1.2.1.min.js'))
printHtmlPart(8)
expressionOut.print(resource(dir:'js',file:'jquery-ui-1.10.4.custom.js'))
printHtmlPart(8)
expressionOut.print(resource(dir:'js',file:'jquery.ui.touch-punch.js'))
printHtmlPart(8)
expressionOut.print(resource(dir:'js',file:'jquery.selectBoxIt.js'))
printHtmlPart(8)
expressionOut.print(resource(dir:'js',file:'almrp.js'))
printHtmlPart(8)
expressionOut.print(resource(dir:'js',file:'logviewer.js'))
printHtmlPart(9)
invokeTag('createLink','g',28,['controller':("zenribexQuery"),'action':("keepalive")],-1)
printHtmlPart(10)
// Prints the literal true or false into the page, so a null bRefresh becomes false rather than
// null.
expressionOut.print((bRefresh)?'true' : 'false')
printHtmlPart(11)
createTagBody(2, {->
createClosureForHtmlPart(12, 3)
invokeTag('captureTitle','sitemesh',33,[:],3)
})
invokeTag('wrapTitleTag','sitemesh',33,[:],2)
printHtmlPart(13)
})
invokeTag('captureHead','sitemesh',34,[:],1)
printHtmlPart(14)
createTagBody(1, {->
printHtmlPart(2)
createTagBody(2, {->
printHtmlPart(3)
invokeTag('header_bar','almrp',38,['userSessionInfo':(userSessionInfo),'helpTopicId':("ViewLog")],-1)
printHtmlPart(3)
// Save and save-and-close both take isALMRPLog, so those buttons follow whether the log level
// choice below is shown.
invokeTag('command_bar','almrp',39,['leftlinks':([]),'delete':("false"),'save':(isALMRPLog),'saveandclose':(isALMRPLog),'close':("true")],-1)
printHtmlPart(15)
// The safe-navigation call avoids an exception when logfile is null.
expressionOut.print(logfile?.encodeAsHTML())
printHtmlPart(16)
if(isALMRPLog) {
printHtmlPart(17)
expressionOut.print(com.zenribex.almrp.config.SPConfigConstants.LOGLEVEL_NORMAL)
printHtmlPart(18)
// Marks the matching option as selected. If logLevelValue matches neither constant, no option is
// preselected.
expressionOut.print((logLevelValue == com.zenribex.almrp.config.SPConfigConstants.LOGLEVEL_NORMAL)?'selected':'')
printHtmlPart(19)
expressionOut.print(com.zenribex.almrp.config.SPConfigConstants.LOGLEVEL_DEBUG)
printHtmlPart(18)
expressionOut.print((logLevelValue == com.zenribex.almrp.config.SPConfigConstants.LOGLEVEL_DEBUG)?'selected':'')
printHtmlPart(20)
}
printHtmlPart(21)
// Encoding makes markup inside the log show as text. There is no null guard here, so results must
// be set.
expressionOut.print(results.encodeAsHTML())
printHtmlPart(22)
invokeTag('about_almrp_dialog','almrp',58,[:],-1)
printHtmlPart(23)
})
// Wraps the body closure built above in a form aimed at the logViewer controller.
invokeTag('form','g',60,['controller':("logViewer")],2)
printHtmlPart(13)
})
invokeTag('captureBody','sitemesh',61,[:],1)
printHtmlPart(24)
}
/**
 * With every codec set to 'none', output is encoded only where encodeAsHTML is called.
 */
public static final String EXPRESSION_CODEC = 'none'
public static final String STATIC_CODEC = 'none'
public static final String OUT_CODEC = 'none'
public static final String TAGLIB_CODEC = 'none'
public static final Map JSP_TAGS = new HashMap()
protected void init() {
this.jspTags = JSP_TAGS
}
public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
public static final long LAST_MODIFIED = 1738852501451L
public String getGroovyPageFileName() { "/WEB-INF/grails-app/views/logViewer/index.gsp" }
}
