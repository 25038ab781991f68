/*
 * Stand-in for the Grails application configuration. Its packageNames() name where the BootStrap,
 * UrlMappings and controllers are; it registers the dispatcher of the UrlMappings, runs
 * BootStrap.init once the context is up (its properties set to the beans of the same name) and
 * BootStrap.destroy when the context closes.
 */
package grails.boot.config

import javax.servlet.DispatcherType
import org.grails.web.GrailsDispatcher
import org.springframework.boot.web.servlet.FilterRegistrationBean
import org.springframework.context.event.ApplicationContextEvent
import org.springframework.context.ApplicationListener
import org.springframework.context.annotation.Bean
import org.springframework.context.event.ContextClosedEvent
import org.springframework.context.event.ContextRefreshedEvent
import org.springframework.web.context.WebApplicationContext

class GrailsAutoConfiguration implements ApplicationListener<ApplicationContextEvent> {
    private Object bootStrap

    Collection<String> packageNames() {
        [getClass().package.name]
    }

    Class<?> artefact(String name) {
        for (String pkg : packageNames()) {
            try {
                return Class.forName("${pkg}.${name}", true, getClass().classLoader)
            } catch (ClassNotFoundException ignored) {
            }
        }
        null
    }

    @Bean
    FilterRegistrationBean<GrailsDispatcher> grailsDispatcher() {
        def registration = new FilterRegistrationBean<GrailsDispatcher>(new GrailsDispatcher(this))
        registration.setDispatcherTypes(DispatcherType.REQUEST, DispatcherType.ERROR)
        registration
    }

    void onApplicationEvent(ApplicationContextEvent event) {
        if (event instanceof ContextRefreshedEvent && bootStrap == null && event.applicationContext instanceof WebApplicationContext) {
            def created = artefact('BootStrap')?.newInstance()
            if (created != null) {
                def context = event.applicationContext
                created.metaClass.properties*.name.findAll { context.containsBean(it) }.each {
                    created[it] = context.getBean(it)
                }
                bootStrap = created
                created.init((context as WebApplicationContext).servletContext)
            }
        } else if (event instanceof ContextClosedEvent && bootStrap != null) {
            bootStrap.destroy()
            bootStrap = null
        }
    }
}
