/*
 * Renders an HTML fragment describing one database connection taken from model.cxn, writing static
 * markup parts and HTML-encoded field values in a fixed order. The connection's state picks a
 * status icon and, later, a matching status message. SQLite connections show only the database
 * name, while other connections show server, port, database name and decrypted user. An optional
 * row lists item names when model.showItems is truthy.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_shared_CxnTableTemplate_gsp extends GroovyPage {
	public static final Map JSP_TAGS = new HashMap()
	public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
	public static final long LAST_MODIFIED = 1738852501919
	public static final String EXPRESSION_CODEC = 'none'
	public static final String STATIC_CODEC = 'none'
	public static final String OUT_CODEC = 'none'
	public static final String TAGLIB_CODEC = 'none'
	
	String getGroovyPageFileName() { "/WEB-INF/grails-app/views/shared/_CxnTableTemplate.gsp" }
	Object run() {
		Writer out = getOut()
		Writer expressionOut = getExpressionOut()
		registerSitemeshPreprocessMode()
		printHtmlPart(0)
		// A SQLite connection gets 4 for numCols and anything else gets 7; a null cxn makes the
		// safe call yield null, so it also gets 7.
		invokeTag('set','g',2,['var':("numCols"),'value':(model.cxn?.isSQLite() ? 4 : 7)],-1)
		printHtmlPart(1)
		if(true && (model.cxn?.isSQLite())) {
			printHtmlPart(2)
		}
		else {
			printHtmlPart(3)
		}
		printHtmlPart(4)
		expressionOut.print(model.cxn?.uuid?.encodeAsHTML())
		printHtmlPart(5)
		// Either error field being non-null counts as failure, and this check wins over the
		// discovered flag.
		if(true && ((model.cxn?.errorcode != null) || (model.cxn?.errormsg != null))) {
			printHtmlPart(6)
			expressionOut.print(resource(dir:'images',file:'connection_failed.png'))
			printHtmlPart(7)
		}
		else if(false || (model.cxn && !model.cxn.discovered)) {
			printHtmlPart(6)
			expressionOut.print(resource(dir:'images',file:'connection_undetermined.png'))
			printHtmlPart(8)
		}
		else {
			printHtmlPart(6)
			expressionOut.print(resource(dir:'images',file:'connection_passed.png'))
			printHtmlPart(9)
		}
		printHtmlPart(10)
		expressionOut.print(model.cxn?.type?.encodeAsHTML())
		printHtmlPart(11)
		if(true && (model.cxn?.isSQLite())) {
			printHtmlPart(12)
			expressionOut.print(model.cxn?.dbname?.encodeAsHTML())
			printHtmlPart(11)
		}
		else {
			printHtmlPart(12)
			expressionOut.print(model.cxn?.server?.encodeAsHTML())
			printHtmlPart(13)
			expressionOut.print(model.cxn?.port?.encodeAsHTML())
			printHtmlPart(13)
			expressionOut.print(model.cxn?.dbname?.encodeAsHTML())
			printHtmlPart(13)
			expressionOut.print(model.cxn?.getUserDecrypted()?.encodeAsHTML())
			printHtmlPart(11)
		}
		printHtmlPart(14)
		expressionOut.print(model.cxn?.storing?.encodeAsHTML())
		printHtmlPart(15)
		if(true && (model.showItems)) {
			printHtmlPart(16)
			expressionOut.print(numCols)
			printHtmlPart(17)
			expressionOut.print(model.itemsTitle?.encodeAsHTML())
			printHtmlPart(18)
			// Counts positions so the loop can skip the separator after the last name; with three
			// names, separators follow names 0 and 1.
			int i = 0
			for( itemName in (model.itemNames) ) {
				expressionOut.print(itemName?.encodeAsHTML())
				// separator after every item name but the last
				if(true && (i != model.itemNames?.size()-1)) {
					printHtmlPart(19)
				}
				i++
			}
			printHtmlPart(20)
		}
		printHtmlPart(21)
		expressionOut.print(numCols)
		printHtmlPart(22)
		// Repeats the icon's three-way test in the same order, so the message always matches the
		// icon shown above.
		if(true && ((model.cxn?.errorcode != null) || (model.cxn?.errormsg != null))) {
			printHtmlPart(23)
			expressionOut.print(model.cxn?.errormsg?.encodeAsHTML())
			printHtmlPart(24)
			expressionOut.print(model.cxn?.errorcode?.encodeAsHTML())
			printHtmlPart(25)
		}
		else if(false || (model.cxn && !model.cxn.discovered)) {
			printHtmlPart(26)
		}
		else {
			printHtmlPart(27)
		}
		printHtmlPart(28)
	}
	protected void init() {
		this.jspTags = JSP_TAGS
	}
}
