/*
 * Renders an inline error message fragment by writing the fixed HTML parts in order. Between them
 * it inserts the model's CSS classes and the model's message. Only the message is HTML-encoded on
 * the way out.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_shared_InlineErrorMessageTemplate_gsp extends GroovyPage {
    public static final Map JSP_TAGS = new HashMap()
    public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
    public static final long LAST_MODIFIED = 1738852501935L
    public static final String EXPRESSION_CODEC = 'none'
    public static final String STATIC_CODEC = 'none'
    public static final String OUT_CODEC = 'none'
    public static final String TAGLIB_CODEC = 'none'
    String getGroovyPageFileName() { "/WEB-INF/grails-app/views/shared/_InlineErrorMessageTemplate.gsp" }
    public Object run() {
        Writer out = getOut()
        Writer expressionOut = getExpressionOut()
        registerSitemeshPreprocessMode()
        printHtmlPart(0)
        // All codecs here are 'none', so cssClasses reaches the page exactly as supplied. The
        // explicit encodeAsHTML on the message below is the only escaping in this template.
        expressionOut.print(model.cssClasses)
        printHtmlPart(1)
        expressionOut.print(model.message.encodeAsHTML())
        printHtmlPart(2)
    }
    protected void init() {
        this.jspTags = JSP_TAGS
    }
}
