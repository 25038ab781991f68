/*
 * Renders the shared head includes for the import schedule pages. First, three meta tags go to
 * sitemesh through captureMeta. After that come stylesheet, favicon and script references, each
 * URL built with resource() from a directory and a file name. The order is fixed: stylesheets,
 * then the favicon, then scripts. jQuery core comes before the jQuery plugins and the application
 * scripts that follow it.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_shared_ImportScheduleIncludesTemplate_gsp extends GroovyPage {
public static final Map JSP_TAGS = new HashMap()
public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
public static final long LAST_MODIFIED = 1738852501935L
public static final String EXPRESSION_CODEC = 'none'
public static final String STATIC_CODEC = 'none'
public static final String OUT_CODEC = 'none'
public static final String TAGLIB_CODEC = 'none'

String getGroovyPageFileName() { return "/WEB-INF/grails-app/views/shared/_ImportScheduleIncludesTemplate.gsp" }

Object run() {
Writer out = getOut()
Writer expressionOut = getExpressionOut()
registerSitemeshPreprocessMode()
printHtmlPart(0)
// captureMeta passes each meta tag to sitemesh instead of printing it directly, and
// printHtmlPart(0) separates the three tags.
invokeTag('captureMeta','sitemesh',2,['gsp_sm_xmlClosingForEmptyTag':("/"),('http-equiv'):("Content-Type"),('content'):("text/html; charset=UTF-8")],-1)
printHtmlPart(0)
invokeTag('captureMeta','sitemesh',3,['gsp_sm_xmlClosingForEmptyTag':("/"),('http-equiv'):("pragma"),('content'):("no-cache")],-1)
printHtmlPart(0)
invokeTag('captureMeta','sitemesh',4,['gsp_sm_xmlClosingForEmptyTag':("/"),('http-equiv'):("expires"),('content'):("-1")],-1)
printHtmlPart(1)
expressionOut.print(resource(dir:'css',file:'headerbar.css'))
// Part 2 recurs between each pair of stylesheet URLs, so all the stylesheet references share one
// piece of markup. Part 3 ends the first group.
printHtmlPart(2)
expressionOut.print(resource(dir:'css',file:'commandbar.css'))
printHtmlPart(2)
expressionOut.print(resource(dir:'css',file:'stdctrls.css'))
printHtmlPart(2)
expressionOut.print(resource(dir:'css',file:'importschedule.css'))
printHtmlPart(3)
expressionOut.print(resource(dir:'images',file:'favicon.ico'))
printHtmlPart(4)
// The jQuery UI theme stylesheet is read from the css/sp-theme directory rather than plain css.
expressionOut.print(resource(dir:'css/sp-theme',file:'jquery-ui-1.10.4.custom.css'))
printHtmlPart(2)
expressionOut.print(resource(dir:'css',file:'jquery.selectBoxIt.css'))
printHtmlPart(2)
expressionOut.print(resource(dir:'css',file:'ui.dropdownchecklist.themeroller.css'))
printHtmlPart(2)
expressionOut.print(resource(dir:'css',file:'tablesorter.css'))
printHtmlPart(5)
// jQuery core must load first, because jquery-migrate, jQuery UI, touch-punch and the selectBoxIt,
// dropdownchecklist and tablesorter plugins after it all extend the jQuery object.
expressionOut.print(resource(dir:'js',file:'jquery-1.10.2.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'jquery-migrate-1.2.1.min.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'jquery-ui-1.10.4.custom.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'jquery.ui.touch-punch.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'jquery.selectBoxIt.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'ui.dropdownchecklist-1.4-min.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'raphael-min.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'jquery.tablesorter.min.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'jquery.tablesorter.widgets.min.js'))
printHtmlPart(6)
// The application scripts come after every library script, and importschedule.js is emitted last.
expressionOut.print(resource(dir:'js',file:'tea.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'jsoop.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'almrp.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'si.js'))
printHtmlPart(6)
expressionOut.print(resource(dir:'js',file:'importschedule.js'))
printHtmlPart(7)
}

/**
 * JSP_TAGS is created empty and is never filled in this class, so no JSP tag libraries are
 * registered for this page.
 */
protected void init() {
this.jspTags = JSP_TAGS
}

}
