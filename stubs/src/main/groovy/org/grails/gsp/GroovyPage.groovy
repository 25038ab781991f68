/*
 * Stand-in for the Grails page base class of the precompiled page classes. A page runs with its
 * model (and flash, params, request, session) as variables, a missing variable reads as null. Its
 * static HTML parts come from '<pageclass>_html.data' beside the class (an int count, then that many
 * UTF strings). Tag bodies are closures that write to the page's writer; the g: tags the pages use,
 * the sitemesh capture tags (written out as the tag they capture) and the tags of the application's
 * tag libraries (the bean named '<namespace>TagLib') are run by invokeTag.
 */
package org.grails.gsp

import grails.util.Holders
import java.util.concurrent.ConcurrentHashMap

abstract class GroovyPage extends Script {
    private static final Map<Class, List<String>> HTML_PARTS = new ConcurrentHashMap<Class, List<String>>()
    private static Properties views
    Map jspTags
    protected PageWriter pageOut
    private final Map<Integer, Closure> bodies = [:]

    /** Runs the page class that gsp/views.properties names for the view or template path; false when there is none. */
    static boolean render(String path, Map variables, Writer writer) {
        if (views == null) {
            Properties loaded = new Properties()
            InputStream stream = GroovyPage.getResourceAsStream('/gsp/views.properties')
            if (stream != null) {
                stream.withStream { loaded.load(it) }
            }
            views = loaded
        }
        String className = views.getProperty("/WEB-INF/grails-app/views${path}.gsp")
        if (className == null) {
            return false
        }
        GroovyPage page = Class.forName(className, true, GroovyPage.classLoader).newInstance() as GroovyPage
        page.binding = new Binding(new HashMap(variables))
        page.@pageOut = writer instanceof PageWriter ? writer as PageWriter : new PageWriter(writer)
        page.init()
        page.run()
        page.@pageOut.flush()
        true
    }

    /** The view path of a template: '/shared/HeaderBarTemplate' is '/shared/_HeaderBarTemplate'. */
    static String templatePath(String template, String controller) {
        String path = template.startsWith('/') ? template : "/${controller}/${template}"
        path.replaceFirst('/([^/]*)$', '/_$1')
    }

    static String createLink(Map attrs, String contextPath) {
        // Grails builds links by reversing the URL mappings; here a link is always
        // contextPath/controller, then /action and /id when given, with params appended as a query
        // string.
        String url = "${contextPath}/${attrs.controller}${attrs.action ? '/' + attrs.action : ''}${attrs.id != null ? '/' + attrs.id : ''}"
        Map query = attrs.params as Map
        query ? url + '?' + query.collect { k, v -> "${URLEncoder.encode(k.toString(), 'UTF-8')}=${URLEncoder.encode(String.valueOf(v), 'UTF-8')}" }.join('&') : url
    }

    protected void init() {
    }

    def getProperty(String name) {
        if (getMetaClass().hasProperty(this, name)) {
            return getMetaClass().getProperty(this, name)
        }
        getBinding().variables[name]
    }

    Writer getOut() {
        pageOut
    }

    Writer getExpressionOut() {
        pageOut
    }

    void registerSitemeshPreprocessMode() {
    }

    void printHtmlPart(int index) {
        List<String> parts = HTML_PARTS.computeIfAbsent(getClass()) { Class page ->
            InputStream stream = page.getResourceAsStream("${page.simpleName}_html.data")
            DataInputStream data = new DataInputStream(stream)
            try {
                (0..<data.readInt()).collect { data.readUTF() }
            } finally {
                data.close()
            }
        }
        pageOut.write(parts[index])
    }

    void createTagBody(int index, Closure body) {
        bodies[index] = body
    }

    void createClosureForHtmlPart(int part, int index) {
        bodies[index] = { -> printHtmlPart(part) }
    }

    String resource(Map attrs) {
        "${getBinding().variables.request?.contextPath ?: ''}/${attrs.dir}${attrs.file ? '/' + attrs.file : ''}"
    }

    /** The message of a code: its default text. */
    String message(Map attrs) {
        // Grails looks the code up in the application's message bundles and uses the default only
        // when no message is found; here the code is ignored and the default is returned, which is
        // null if none was given.
        attrs.default
    }

    /** A field of a bean, HTML-encoded. */
    String fieldValue(Map attrs) {
        // Grails' fieldValue also shows a rejected value from the bean's errors and formats the
        // value; here the property is only read and escaped.
        escape(attrs.bean?."${attrs.field}")
    }

    String createLink(Map attrs) {
        createLink(attrs, getBinding().variables.request?.contextPath ?: '')
    }

    void invokeTag(String name, String namespace, int line, Map attrs, int bodyIndex) {
        Closure body = bodyIndex >= 0 ? bodies[bodyIndex] : null
        if (namespace == 'sitemesh') {
            sitemeshTag(name, attrs, body)
        } else if (namespace == 'g') {
            grailsTag(name, attrs, body)
        } else {
            def tagLib = Holders.grailsApplication.mainContext.getBean("${namespace}TagLib")
            Closure tag = (tagLib[name] as Closure).clone() as Closure
            tag.resolveStrategy = Closure.DELEGATE_FIRST
            tag.delegate = new TagContext(page: this)
            tag.maximumNumberOfParameters > 1 ? tag.call(attrs, body) : tag.call(attrs)
        }
    }

    /** Runs a body and gives what it wrote. */
    String capture(Closure body) {
        Writer target = pageOut.target
        StringWriter captured = new StringWriter()
        pageOut.target = captured
        try {
            body?.call()
        } finally {
            pageOut.target = target
        }
        captured.toString()
    }

    private void sitemeshTag(String name, Map attrs, Closure body) {
        String element = [captureHead: 'head', captureBody: 'body', wrapTitleTag: 'title', captureMeta: 'meta'][name]
        if (element == null) {
            body?.call()
            return
        }
        String closing = attrs.remove('gsp_sm_xmlClosingForEmptyTag') ?: ''
        pageOut.write("<${element}${attributes(attrs)}${body == null ? closing : ''}>")
        if (body != null) {
            body.call()
            pageOut.write("</${element}>")
        }
    }

    private void grailsTag(String name, Map attrs, Closure body) {
        switch (name) {
            case 'set':
                getBinding().variables[attrs.var] = attrs.containsKey('value') ? attrs.value : capture(body)
                break
            case 'createLink':
                pageOut.write(createLink(attrs))
                break
            case 'link':
                pageOut.write("<a href=\"${createLink(attrs)}\">")
                body?.call()
                pageOut.write('</a>')
                break
            case 'form':
                Map rest = attrs.findAll { !(it.key in ['controller', 'action', 'id', 'params', 'method']) }
                pageOut.write("<form action=\"${createLink(attrs)}\" method=\"${attrs.method ?: 'post'}\"${attributes(rest)}>")
                body?.call()
                pageOut.write('</form>')
                break
            case 'hiddenField':
                pageOut.write("<input type=\"hidden\" name=\"${attrs.name}\" id=\"${attrs.name}\" value=\"${escape(attrs.value)}\" />")
                break
            case 'actionSubmit':
                pageOut.write("<input type=\"submit\" name=\"_action_${attrs.action ?: attrs.value}\" value=\"${escape(attrs.value)}\" />")
                break
            case 'select':
                // Attributes not listed here, such as noSelection or multiple, which Grails turns
                // into extra options or behaviour, are written out as plain HTML attributes.
                Map rest = attrs.findAll { !(it.key in ['from', 'value', 'optionValue', 'optionKey', 'disabled']) }
                boolean disabled = attrs.disabled in [true, 'true']
                pageOut.write("<select${attributes(rest)}${disabled ? ' disabled="disabled"' : ''}>")
                attrs.from.each { option ->
                    def key = attrs.optionKey ? option[attrs.optionKey] : option
                    def label = attrs.optionValue instanceof Closure ? attrs.optionValue.call(option) : attrs.optionValue ? option[attrs.optionValue] : option
                    String selected = String.valueOf(key) == String.valueOf(attrs.value) ? ' selected="selected"' : ''
                    pageOut.write("<option value=\"${escape(key)}\"${selected}>${escape(label)}</option>")
                }
                pageOut.write('</select>')
                break
            default:
                // Only the g: tags handled above exist here, so any other g: tag that Grails
                // provides fails when the page renders.
                throw new IllegalArgumentException("g:${name} is not in the page stand-in")
        }
    }

    private static String attributes(Map attrs) {
        attrs.collect { k, v -> " ${k}=\"${escape(v)}\"" }.join('')
    }

    static String escape(value) {
        value == null ? '' : value.toString().replace('&', '&amp;').replace('<', '&lt;').replace('>', '&gt;').replace('"', '&quot;').replace("'", '&#39;')
    }
}

/** The page's writer; a body is captured by pointing it at another writer for a while. Null prints nothing. */
class PageWriter extends PrintWriter {
    PageWriter(Writer target) {
        super(target)
    }

    Writer getTarget() {
        out
    }

    void setTarget(Writer target) {
        out = target
    }

    void print(Object value) {
        if (value != null) {
            super.print(value)
        }
    }

    void print(String value) {
        if (value != null) {
            super.print(value)
        }
    }
}

/** What a tag library closure sees: out, render(template:, model:), createLink, resource and the page's variables. */
class TagContext {
    GroovyPage page

    Writer getOut() {
        page.out
    }

    String render(Map args) {
        StringWriter written = new StringWriter()
        Map variables = new HashMap(page.binding.variables)
        variables.putAll(args.model as Map ?: [:])
        variables.model = args.model ?: [:]
        GroovyPage.render(GroovyPage.templatePath(args.template.toString(), variables.params?.controller?.toString()), variables, written)
        written.toString()
    }

    String createLink(Map attrs) {
        page.createLink(attrs)
    }

    String resource(Map attrs) {
        page.resource(attrs)
    }

    def propertyMissing(String name) {
        page.getProperty(name)
    }
}
