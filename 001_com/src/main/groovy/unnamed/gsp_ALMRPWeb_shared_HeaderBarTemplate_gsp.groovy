/*
 * Renders the shared header bar as fixed HTML parts printed by index, with image URLs, controller
 * links and model values written between them. The user block depends on model.userSessionInfo and
 * holds two nested sections. The dashboard-editing section needs canEditDashboards. The admin
 * links inside it also need isAdmin.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_shared_HeaderBarTemplate_gsp extends GroovyPage {
public static final Map JSP_TAGS = new HashMap()
public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
public static final long LAST_MODIFIED = 1738852501935L
public static final String EXPRESSION_CODEC = 'none'
public static final String STATIC_CODEC = 'none'
public static final String OUT_CODEC = 'none'
public static final String TAGLIB_CODEC = 'none'

String getGroovyPageFileName() { return "/WEB-INF/grails-app/views/shared/_HeaderBarTemplate.gsp" }

Object run() {
Writer out = getOut()
Writer expressionOut = getExpressionOut()
registerSitemeshPreprocessMode()
printHtmlPart(0)
expressionOut.print(resource(dir:'images',file:'almrp_header_left.png'))
printHtmlPart(1)
// Parts 2 through 15 appear only when a session object is present. Without one, the bar holds only
// the left header image and the closing part 16.
if(true && (model.userSessionInfo != null)) {
printHtmlPart(2)
if(true && (model.userSessionInfo.canEditDashboards)) {
printHtmlPart(3)
expressionOut.print(resource(dir:'images',file:'r.gif'))
printHtmlPart(4)
// This check sits inside the canEditDashboards branch, so the import schedule, warehouse and
// LSConnection links need both flags.
if(true && (model.userSessionInfo.isAdmin)) {
printHtmlPart(5)
expressionOut.print(createLink(controller:'importSchedule',action:'index'))
printHtmlPart(6)
expressionOut.print(createLink(controller:'warehouse',action:'index'))
printHtmlPart(7)
expressionOut.print(createLink(controller:'LSConnection',action:'index'))
printHtmlPart(8)
}
printHtmlPart(9)
}
printHtmlPart(10)
// The expression codec is 'none', so this explicit encodeAsHTML call is what escapes the display
// name. The same holds for appVersion and helpTopicId below.
expressionOut.print(model.userSessionInfo.displayName?.encodeAsHTML())
printHtmlPart(11)
expressionOut.print(createLink(controller:'login',action:'logout'))
printHtmlPart(12)
expressionOut.print(model.appVersion?.encodeAsHTML())
printHtmlPart(13)
expressionOut.print(model.helpTopicId?.encodeAsHTML())
printHtmlPart(14)
expressionOut.print(resource(dir:'images',file:'onlinehelp.png'))
printHtmlPart(15)
}
printHtmlPart(16)
}

protected void init() {
this.jspTags = JSP_TAGS
}

}
