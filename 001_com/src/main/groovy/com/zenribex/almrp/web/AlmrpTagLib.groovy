package com.zenribex.almrp.web

import com.zenribex.almrp.config.SPImportInfo
import grails.util.Holders
import org.springframework.stereotype.Component

/**
 * The almrp: tags of the pages; the ones with a shared template render it.
 */
@Component
class AlmrpTagLib {
    /**
     * Because of this namespace, pages call these tags as almrp:name.
     */
    static namespace = 'almrp'

    /**
     * Passes the session info and help topic through unchanged and adds the version from the
     * application metadata.
     */
    def header_bar = { attrs ->
        out << render(template: '/shared/HeaderBarTemplate', model: [userSessionInfo: attrs.userSessionInfo,
                helpTopicId: attrs.helpTopicId, appVersion: Holders.grailsApplication.metadata.applicationVersion])
    }

    /** Buttons of the page's form: save, saveandclose, delete and close where their flag is true; leftlinks are [label, path] pairs. */
    def command_bar = { attrs ->
        out << '<div class="command-bar">'
        attrs.leftlinks.each { out << "<a class=\"command-link\" href=\"${request.contextPath}/${it[1]}\">${it[0].encodeAsHTML()}</a>" }
        [delete: 'Delete', save: 'Save', saveandclose: 'Save and Close', close: 'Close'].each { name, label ->
            if (attrs[name] in [true, 'true']) {
                // The button's name is submitted as a request parameter, so controllers tell the
                // buttons apart by testing params.save, params.close and so on. Labels come from
                // the fixed map above, so they are written without encoding.
                out << "<input type=\"submit\" class=\"command-button\" name=\"${name}\" id=\"${name}\" value=\"${label}\" />"
            }
        }
        out << '</div>'
    }

    /**
     * If the message is missing or empty, nothing is written.
     */
    def inline_error_message = { attrs ->
        if (attrs.message) {
            // All attributes, not just message, become the template's model.
            out << render(template: '/shared/InlineErrorMessageTemplate', model: attrs)
        }
    }

    /**
     * Ignores its attributes and always shows the same text with the si-bind-error class.
     */
    def cxn_sqlite_bind_error = { attrs ->
        out << render(template: '/shared/InlineErrorMessageTemplate', model: [cssClasses: 'si-bind-error',
                message: 'The import service is bound to another server. Change its binding to use it from this server.'])
    }

    /**
     * Writes two dialog containers that start hidden. Nothing in them depends on the attributes.
     */
    def cxn_sqlite_dialogs = { attrs ->
        out << '''<div id="si-change-password-dialog" title="Change Import Service Password" style="display:none">
<label>New password <input type="password" id="si-new-password" /></label></div>
<div id="si-change-binding-dialog" title="Change Import Service Binding" style="display:none">
<p>Bind the import service to this server?</p></div>'''
    }

    /**
     * The attributes are passed to the template unchanged as its model; cxn_sqlite_table below
     * does the same.
     */
    def cxn_table = { attrs ->
        out << render(template: '/shared/CxnTableTemplate', model: attrs)
    }

    def cxn_sqlite_table = { attrs ->
        out << render(template: '/shared/CxnSqliteTableTemplate', model: attrs)
    }

    /** The server's status icon: failed when its server database connection has an error, undetermined when not discovered. */
    def server_connection_status = { attrs ->
        if (attrs.server != null) {
            // The bean is looked up on every call. A null connection is treated as having no error
            // by the safe navigation below.
            def cxn = Holders.grailsApplication.mainContext.getBean('configStoreService').store.productInfoSet.getServerDbCxn(attrs.server)
            // Any non-null errorcode counts as a failure, including 0. Example: errorcode and
            // errormsg both null with discovered true gives passed; no connection and not
            // discovered gives undetermined.
            String state = cxn?.errorcode != null || cxn?.errormsg != null ? 'failed' : attrs.server.discovered ? 'passed' : 'undetermined'
            // The state picks the image, for example images/connection_failed.png, and also serves
            // as its alt text.
            out << "<img class=\"server-connection-status\" src=\"${resource(dir: 'images', file: "connection_${state}.png")}\" alt=\"${state}\" />"
        }
    }

    def about_almrp_dialog = { attrs ->
        out << "<div id=\"about-almrp-dialog\" title=\"About ALM Reporting\" style=\"display:none\"><p>Version ${Holders.grailsApplication.metadata.applicationVersion?.encodeAsHTML()}</p><p>"
        out << copyright() << '</p></div>'
    }

    def app_copyright_short = { attrs ->
        out << copyright()
    }

    /**
     * Returns markup, not plain text, so callers must not encode it again.
     */
    private static String copyright() {
        "Copyright &copy; ${Calendar.getInstance().get(Calendar.YEAR)} Zenribex"
    }

    def import_schedule_includes = { attrs ->
        out << render(template: '/shared/ImportScheduleIncludesTemplate')
    }

    /** The schedule table of the items, then each item's weekly and monthly settings, shown for its frequency. */
    def schedule_table = { attrs ->
        out << render(template: '/shared/ScheduleTableTemplate', model: attrs)
        attrs.itemInstanceList.findAll { it.serverUuid != null }.each { item ->
            ['Weekly', 'Monthly'].each { frequency ->
                out << render(template: "/shared/${frequency}ImportSettingsTemplate", model: [item: item,
                        calendar: item.startTimeAsCalendar, display: item.frequency == frequency ? 'block' : 'none'])
            }
        }
    }

    /**
     * The duration attribute is coerced to Long before SPImportInfo formats it.
     */
    def format_duration = { attrs ->
        out << SPImportInfo.getDurationDisplayString(attrs.duration as Long).encodeAsHTML()
    }

    /** The host name of the stored address, or the address as given when it does not resolve. */
    def get_host_name = { attrs ->
        String name = attrs.ipaddress ?: ''
        try {
            // A name that is not set is never looked up and renders as empty text. getByName
            // followed by hostName does a reverse lookup, which falls back to the address text
            // when it finds no name.
            if (name) name = InetAddress.getByName(name).hostName
        } catch (UnknownHostException ignored) {
        }
        out << name.encodeAsHTML()
    }
}
