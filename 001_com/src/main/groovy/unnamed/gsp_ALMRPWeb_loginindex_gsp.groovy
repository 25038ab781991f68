/*
 * Renders the login page as HTML by writing numbered static HTML parts in sequence, with
 * stylesheet, script and image resource URLs and tag output in between. Two closures build the
 * head and the body, and the sitemesh tags captureHead and captureBody capture them. Both closures
 * use flash.error to choose the markup, and the body adds a hidden field for each dashboard value
 * that is present. A submit button posts to the handleLogin action.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_loginindex_gsp extends GroovyPage {
public static final Map JSP_TAGS = new HashMap()
public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
public static final long LAST_MODIFIED = 1738852501435
public static final String EXPRESSION_CODEC = 'none'
public static final String STATIC_CODEC = 'none'
public static final String OUT_CODEC = 'none'
public static final String TAGLIB_CODEC = 'none'

    String getGroovyPageFileName() { '/WEB-INF/grails-app/views/login/index.gsp' }
    /**
     * Output order follows call order, so moving a print call moves its markup in the page.
     */
    Object run() {
        Writer out = getOut()
        Writer expressionOut = getExpressionOut()
        registerSitemeshPreprocessMode()
        printHtmlPart(0)
        createTagBody(1, {->
            printHtmlPart(1)
            invokeTag('captureMeta', 'sitemesh', 4, ['gsp_sm_xmlClosingForEmptyTag': (''), 'http-equiv': ('Content-Type'), 'content': ('text/html; charset=UTF-8')], -1)
            printHtmlPart(2)
            expressionOut.print(resource(dir: 'css', file: 'laltt.css'))
            printHtmlPart(3)
            expressionOut.print(resource(dir: 'images', file: 'favicon.ico'))
            printHtmlPart(4)
            expressionOut.print(resource(dir: 'css/sp-theme', file: 'jquery-ui-1.10.4.custom.css'))
            printHtmlPart(5)
            expressionOut.print(resource(dir: 'js', file: 'jquery-1.10.2.js'))
            printHtmlPart(6)
            expressionOut.print(resource(dir: 'js', file: 'jquery-ui-1.10.4.custom.js'))
            printHtmlPart(6)
            expressionOut.print(resource(dir: 'js', file: 'jquery.ui.touch-punch.js'))
            printHtmlPart(7)
            createTagBody(2, {->
                createClosureForHtmlPart(8, 3)
                invokeTag('captureTitle', 'sitemesh', 11, [:], 3)
            })
            invokeTag('wrapTitleTag', 'sitemesh', 11, [:], 2)
            printHtmlPart(9)
            // Groovy truth applies here, so a null or empty error string takes the else branch and
            // prints part 11.
            if (flash.error) {
                printHtmlPart(10)
            } else {
                printHtmlPart(11)
            }
            printHtmlPart(12)
            if (flash.error) {
                // This writes the error's length, not its text; for example "Bad password" prints
                // 12.
                expressionOut.print(flash.error.length())
            } else {
                printHtmlPart(13)
            }
            printHtmlPart(14)
        })
        invokeTag('captureHead', 'sitemesh', 45, [:], 1)
        printHtmlPart(15)
        createTagBody(1, {->
            printHtmlPart(16)
            // The check is a null check only, so an empty string still produces a hidden field.
            if (dashboard_uuid != null) {
                printHtmlPart(17)
                invokeTag('hiddenField', 'g', 52, ['name': ('dashboard_uuid'), 'value': (dashboard_uuid)], -1)
                printHtmlPart(18)
            }
            // Part 18 is printed whether or not the block above ran.
            printHtmlPart(18)
            if (dashboard_id != null) {
                printHtmlPart(17)
                invokeTag('hiddenField', 'g', 55, ['name': ('dashboard_id'), 'value': (dashboard_id)], -1)
                printHtmlPart(18)
            }
            printHtmlPart(19)
            expressionOut.print(resource(dir: 'images', file: 'DataWarehouse_loginlogo.png'))
            printHtmlPart(20)
            if (flash.error) {
                printHtmlPart(21)
                // HTML-encoding shows any markup in the message as text and keeps it from being
                // rendered.
                expressionOut.print(flash.error.encodeAsHTML())
                printHtmlPart(22)
            }
            printHtmlPart(23)
            invokeTag('actionSubmit', 'g', 93, ['value': ('Log In'), 'action': ('handleLogin')], -1)
            printHtmlPart(24)
            invokeTag('app_copyright_short', 'almrp', 101, [:], -1)
            printHtmlPart(25)
        })
        invokeTag('captureBody', 'sitemesh', 104, ['class': ('sc-view login-body background-gradient')], 1)
        printHtmlPart(26)
    }
    /**
     * Every instance gets the same static JSP_TAGS map.
     */
    protected void init() {
        this.jspTags = JSP_TAGS
    }
}
