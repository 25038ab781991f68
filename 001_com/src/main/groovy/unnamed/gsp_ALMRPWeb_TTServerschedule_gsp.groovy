/*
 * Renders the import-schedule page for one server record from binding values such as
 * serverInstance, scheduleMode, projectInstanceList, scheduleEncoded and userSessionInfo. Static
 * HTML chunks, identified by index, are printed in fixed order between tag calls. The head section
 * loads the schedule includes, sets the title, emits a keepalive link and sets entityName. The
 * body places the header bar, command bar, hidden mode field, server uuid, flash messages, host
 * name and schedule table inside one form. Sitemesh capture tags wrap the head and body.
 */
package unnamed

import org.grails.gsp.GroovyPage

class gsp_ALMRPWeb_TTServerschedule_gsp extends GroovyPage {

    public String getGroovyPageFileName() { "/WEB-INF/grails-app/views/TTServer/schedule.gsp" }
    public Object run() {
        Writer out = getOut()
        Writer expressionOut = getExpressionOut()
        registerSitemeshPreprocessMode()
        printHtmlPart(0)
        printHtmlPart(1)
        // Each body closure is registered under an index before the tag that consumes it, here
        // captureHead with body index 1.
        createTagBody(1, {->
            printHtmlPart(2)
            invokeTag('import_schedule_includes','almrp',7,[:],-1)
            printHtmlPart(2)
            createTagBody(2, {->
                createClosureForHtmlPart(3, 3)
                invokeTag('captureTitle','sitemesh',8,[:],3)
            })
            invokeTag('wrapTitleTag','sitemesh',8,[:],2)
            printHtmlPart(4)
            invokeTag('createLink','g',12,['controller':("zenribexQuery"),'action':("keepalive")],-1)
            printHtmlPart(5)
            invokeTag('set','g',17,['var':("entityName"),'value':(message(code: 'ttproject.label', default: 'TTProject'))],-1)
            printHtmlPart(6)
        })
        invokeTag('captureHead','sitemesh',18,[:],1)
        printHtmlPart(6)
        createTagBody(1, {->
            printHtmlPart(2)
            createTagBody(2, {->
                printHtmlPart(7)
                invokeTag('header_bar','almrp',21,['userSessionInfo':(userSessionInfo),'helpTopicId':("TestTrackImportSchedule")],-1)
                printHtmlPart(7)
                invokeTag('command_bar','almrp',22,['delete':("false"),'save':("true"),'saveandclose':("true"),'close':("true")],-1)
                printHtmlPart(8)
                invokeTag('hiddenField','g',25,['name':("scheduleMode"),'value':(scheduleMode)],-1)
                printHtmlPart(9)
                // With every codec set to "none", expressions are written unescaped, so
                // user-visible values are HTML-encoded explicitly here and for the flash message.
                expressionOut.print(serverInstance?.uuid?.encodeAsHTML())
                printHtmlPart(10)
                // When both are set, only the error is shown; flash.message prints only if no
                // error exists.
                if (flash.message || flash.error) {
                    printHtmlPart(11)
                    if (flash.error) {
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
                invokeTag('get_host_name','almrp',38,['ipaddress':(serverInstance?.ipAddress)],-1)
                printHtmlPart(17)
                // One table row source per project; scheduleEncoded carries the current schedule
                // state into the tag.
                invokeTag('schedule_table','almrp',41,['itemInstanceList':(projectInstanceList),'scheduleEncoded':(scheduleEncoded),'itemTitle':("Project")],-1)
                printHtmlPart(18)
                invokeTag('about_almrp_dialog','almrp',44,[:],-1)
                printHtmlPart(19)
            })
            // Body 2 becomes the form content, so every field above is submitted to the TTServer
            // controller.
            invokeTag('form','g',46,['controller':("TTServer"),'ID':("schedule-config-form")],2)
            printHtmlPart(6)
        })
        invokeTag('captureBody','sitemesh',47,[:],1)
        printHtmlPart(20)
    }
    /**
     * One empty map shared by every page instance; init points each instance at it.
     */
    public static final Map JSP_TAGS = new HashMap()
    protected void init() {
        this.jspTags = JSP_TAGS
    }
    public static final String CONTENT_TYPE = "text/html;charset=UTF-8"
    public static final long LAST_MODIFIED = 1738852501935L
    public static final String EXPRESSION_CODEC = "none"
    public static final String STATIC_CODEC = "none"
    public static final String OUT_CODEC = "none"
    public static final String TAGLIB_CODEC = "none"
}
