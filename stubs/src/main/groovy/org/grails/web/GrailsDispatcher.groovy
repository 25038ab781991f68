/*
 * Stand-in for the Grails web layer: dispatches requests by the application's UrlMappings DSL
 * ("/$controller/$action?/$id?", "/"(view:), status codes to views) to controller beans named
 * '<controller>Controller' in the application's packages, binds action parameters by name from the
 * request parameters, and gives the controllers render, redirect, params, request, response,
 * session, flash and grailsApplication. An action named by a '_action_<name>' parameter is run in
 * place of the one in the URL, and a controller's beforeInterceptor ([action: closure, except:
 * names]) runs first, a false result ending the request. Flash values live for this request and the
 * next. Views are the precompiled pages that gsp/views.properties names, else HTML files under
 * 'views/' on the classpath.
 */
package org.grails.web

import grails.boot.config.GrailsAutoConfiguration
import grails.util.Holders
import groovy.util.logging.Slf4j
import org.grails.gsp.GroovyPage
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import javax.servlet.DispatcherType
import javax.servlet.Filter
import javax.servlet.FilterChain
import javax.servlet.RequestDispatcher
import javax.servlet.ServletRequest
import javax.servlet.ServletResponse
import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

@Slf4j
class GrailsDispatcher implements Filter {
    private static final ThreadLocal<Map> CURRENT = new ThreadLocal<Map>()
    private final GrailsAutoConfiguration application
    private final List<List> routes = []
    private final Map<Integer, Map> statusViews = [:]

    GrailsDispatcher(GrailsAutoConfiguration application) {
        this.application = application
        Closure mappings = application.artefact('UrlMappings')?.mappings
        if (mappings != null) {
            mappings = mappings.clone() as Closure
            mappings.resolveStrategy = Closure.DELEGATE_FIRST
            mappings.delegate = new MappingsBuilder(routes: routes, statusViews: statusViews)
            mappings.call()
        }
    }

    void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) {
        HttpServletRequest request = req as HttpServletRequest
        HttpServletResponse response = res as HttpServletResponse
        if (request.dispatcherType == DispatcherType.REQUEST && request.getSession(false) != null) {
            request.session.setAttribute('flash', new FlashScope((request.session.getAttribute('flash') as FlashScope)?.getNext() ?: [:]))
        }
        if (request.dispatcherType == DispatcherType.ERROR) {
            Integer status = request.getAttribute(RequestDispatcher.ERROR_STATUS_CODE) as Integer
            // Grails UrlMappings can also send a status code to a controller and action; here only
            // a view is used, and a status mapped any other way goes on down the filter chain.
            if (statusViews[status]?.view && renderView(statusViews[status].view, [:], request, response)) {
                return
            }
        } else {
            String path = request.requestURI.substring(request.contextPath.length())
            for (List route : routes) {
                Map target = match(route[0] as List<String>, path.split('/').findAll(), route[1] as Map)
                if (target?.view && renderView(target.view, [:], request, response)) {
                    return
                }
                if (target?.controller && handle(target, request, response)) {
                    return
                }
            }
        }
        chain.doFilter(req, res)
    }

    private static Map match(List<String> pattern, List<String> path, Map target) {
        Map found = new LinkedHashMap(target)
        int i = 0
        for (String part : pattern) {
            def variable = part =~ /^\{(\w+)\}(\?)?$/
            if (variable.matches()) {
                if (i < path.size()) {
                    found[variable.group(1)] = URLDecoder.decode(path[i++], 'UTF-8')
                } else if (!variable.group(2)) {
                    return null
                }
            } else if (i < path.size() && path[i] == part) {
                i++
            } else {
                return null
            }
        }
        i == path.size() ? found : null
    }

    private boolean handle(Map target, HttpServletRequest request, HttpServletResponse response) {
        def context = Holders.grailsApplication.mainContext
        String beanName = "${target.controller}Controller"
        if (!context.containsBean(beanName)) {
            return false
        }
        def controller = context.getBean(beanName)
        if (!(controller.getClass().package.name in application.packageNames())) {
            return false
        }
        String action = request.parameterNames.toList().find { it.startsWith('_action_') }?.substring(8) ?: target.action ?: 'index'
        Method method = controller.getClass().declaredMethods.find { it.name == action && !it.synthetic }
        if (method == null) {
            return false
        }
        enhance(controller)
        Map params = [:]
        // params is a plain map of strings and string arrays, not Grails' parameter map, so nested
        // names such as 'a.b' and typed accessors such as params.int are not available.
        request.parameterMap.each { String name, String[] values -> params[name] = values.length == 1 ? values[0] : values }
        params.putAll(target.findAll { it.key != 'view' })
        CURRENT.set([request: request, response: response, params: params, rendered: false])
        try {
            Map before = controller.hasProperty('beforeInterceptor') ? controller.beforeInterceptor as Map : null
            if (before && !(action in [before.except].flatten()) && before.action.call() == false) {
                return true
            }
            // Action arguments are taken from params by parameter name with no type conversion,
            // unlike Grails, which converts them to each parameter's type; a non-String parameter
            // given a String makes invoke throw IllegalArgumentException.
            def result = method.invoke(controller, method.parameters.collect { params[it.name] } as Object[])
            if (!CURRENT.get().rendered && !response.committed && (result == null || result instanceof Map)) {
                renderView("/${target.controller}/${action}", result as Map ?: [:], request, response)
            }
        } catch (InvocationTargetException e) {
            throw e.cause
        } finally {
            CURRENT.remove()
        }
        true
    }

    private static synchronized void enhance(Object controller) {
        if (controller.metaClass instanceof ExpandoMetaClass) {
            return
        }
        def members = new ExpandoMetaClass(controller.getClass(), false, true)
        members.getRequest = { -> CURRENT.get().request }
        members.getResponse = { -> CURRENT.get().response }
        members.getParams = { -> CURRENT.get().params }
        members.getSession = { -> (CURRENT.get().request as HttpServletRequest).session }
        members.getFlash = { -> flash(CURRENT.get().request as HttpServletRequest) }
        members.getGrailsApplication = { -> Holders.grailsApplication }
        members.render = { Map args -> GrailsDispatcher.render(args) }
        members.redirect = { Map args -> GrailsDispatcher.redirect(args) }
        members.initialize()
        controller.metaClass = members
    }

    private static Map flash(HttpServletRequest request) {
        Map flash = request.session.getAttribute('flash') as Map
        if (flash == null) {
            flash = new FlashScope([:])
            request.session.setAttribute('flash', flash)
        }
        flash
    }

    static void render(Map args) {
        Map current = CURRENT.get()
        current.rendered = true
        HttpServletResponse response = current.response as HttpServletResponse
        if (args.status) {
            response.status = args.status as int
        }
        if (args.view) {
            renderView(args.view.toString().startsWith('/') ? args.view : "/${current.params.controller}/${args.view}",
                    args.model as Map ?: [:], current.request as HttpServletRequest, response)
            return
        }
        // Only view: and text: are rendered; other forms Grails supports, such as template:, reach
        // this point with no text and write the word 'null'.
        response.contentType = args.contentType ?: 'text/html;charset=UTF-8'
        response.writer.write(String.valueOf(args.text))
    }

    static void redirect(Map args) {
        Map current = CURRENT.get()
        current.rendered = true
        HttpServletRequest request = current.request as HttpServletRequest
        String url = args.uri ?: args.url ?: GroovyPage.createLink([controller: current.params.controller] + args, '')
        (current.response as HttpServletResponse).sendRedirect(url.startsWith('/') ? request.contextPath + url : url)
    }

    static boolean renderView(String view, Map model, HttpServletRequest request, HttpServletResponse response) {
        Map variables = new HashMap(model)
        variables.putAll(request: request, response: response, session: request.session, model: model,
                flash: flash(request), params: CURRENT.get()?.params ?: [:])
        StringWriter page = new StringWriter()
        if (GroovyPage.render(view, variables, page)) {
            response.contentType = 'text/html;charset=UTF-8'
            response.writer.write(page.toString())
            return true
        }
        InputStream html = GrailsDispatcher.getResourceAsStream("/views${view}.html")
        if (html == null) {
            return false
        }
        response.contentType = 'text/html;charset=UTF-8'
        response.outputStream << html
        html.close()
        true
    }
}

/** The flash: what is put is also kept for the next request. */
class FlashScope extends LinkedHashMap {
    final Map next = [:]

    FlashScope(Map values) {
        super(values)
    }

    Object put(Object key, Object value) {
        next.put(key, value)
        super.put(key, value)
    }
}

/** Reads the UrlMappings closure: each call names a path pattern or a status code. */
class MappingsBuilder {
    List<List> routes
    Map<Integer, Map> statusViews

    def propertyMissing(String name) {
        "{${name}}"
    }

    def methodMissing(String pattern, args) {
        Map target = args && args[0] instanceof Map ? args[0] as Map : [:]
        if (pattern ==~ /\d{3}/) {
            statusViews[pattern as Integer] = target
        } else {
            routes << [pattern.split('/').findAll(), target]
        }
    }
}
