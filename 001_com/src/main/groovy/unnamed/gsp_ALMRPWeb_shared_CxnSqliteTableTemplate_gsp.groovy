/*
 * Renders an HTML fragment for a SQLite-backed connection table by printing fixed HTML parts in a
 * set order, with HTML-encoded model values between them. Which parts print depends on useSi,
 * whether siServer is present, and whether testResults exist.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_shared_CxnSqliteTableTemplate_gsp extends GroovyPage {
    public static final Map JSP_TAGS = new HashMap()
    public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
    public static final long LAST_MODIFIED = 1738852501919L
    public static final String EXPRESSION_CODEC = 'none'
    public static final String STATIC_CODEC = 'none'
    public static final String OUT_CODEC = 'none'
    public static final String TAGLIB_CODEC = 'none'

    String getGroovyPageFileName() { '/WEB-INF/grails-app/views/shared/_CxnSqliteTableTemplate.gsp' }

    @Override
    protected void init() {
        jspTags = JSP_TAGS
    }

    def run() {

        Writer expressionOut = getExpressionOut()
        registerSitemeshPreprocessMode()
        printHtmlPart(0)

        // TABLE TEMPLATE: ALMRP CONNECTION [SQLITE DATA SOURCE]
        if (model.useSi) {
            printHtmlPart(1)
        } else {
            printHtmlPart(2)
        }
        printHtmlPart(3)
        expressionOut.print(model.siHost?.encodeAsHTML())
        printHtmlPart(4)
        if (model.siServer != null) {
            printHtmlPart(5)
            expressionOut.print(model.siServer?.port?.toString()?.encodeAsHTML())
            printHtmlPart(6)
        } else {
            printHtmlPart(7)
        }
        printHtmlPart(8)
        if (model.siServer != null) {
            printHtmlPart(9)
            // The decrypted server password goes into the page, HTML-encoded like the other
            // values.
            expressionOut.print(model.siServer?.getPasswordDecrypted()?.encodeAsHTML())
            printHtmlPart(10)
        } else {
            printHtmlPart(11)
        }
        printHtmlPart(12)

        // RENDER CONNECTION DETAILS IF CONNECTION TEST HAS BEEN RUN

        if (model.testResults != null) {
            printHtmlPart(13)

            // When siBindError is truthy, the almrp tag replaces the results text, wrapped in part
            // 13 on both sides.
            if (model.siBindError) {
                printHtmlPart(14)
                invokeTag('cxn_sqlite_bind_error','almrp',52,[:],-1)
                printHtmlPart(13)
            } else {
                printHtmlPart(15)
                expressionOut.print(model.testResults?.encodeAsHTML())
                printHtmlPart(16)
            }
            printHtmlPart(17)
        }
        // The closing part prints on every path.
        printHtmlPart(18)
    }
}
