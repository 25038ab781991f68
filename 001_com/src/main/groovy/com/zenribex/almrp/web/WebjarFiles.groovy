/*
 * Maps the old script and stylesheet paths the pages link to onto files in the webjars on the
 * classpath.
 */
package com.zenribex.almrp.web

import org.springframework.context.annotation.Configuration
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer

/**
 * Serves jQuery, jQuery Migrate and jQuery UI from their webjars under the names the pages use.
 */
@Configuration
class WebjarFiles implements WebMvcConfigurer {
    static final Map<String, String> FILES = [
            '/js/jquery-1.10.2.js'                       : 'jquery/1.10.2/jquery.js',
            '/js/jquery-migrate-1.2.1.min.js'            : 'jquery-migrate/1.2.1/jquery-migrate.min.js',
            '/js/jquery-ui-1.10.4.custom.js'             : 'jquery-ui/1.10.4/ui/jquery-ui.js',
            '/css/sp-theme/jquery-ui-1.10.4.custom.css'  : 'jquery-ui/1.10.4/themes/base/jquery-ui.css']

    void addViewControllers(ViewControllerRegistry registry) {
        // Each path is forwarded to /webjars/, so the browser keeps the old URL. Example:
        // /js/jquery-1.10.2.js serves jquery/1.10.2/jquery.js.
        FILES.each { path, file -> registry.addViewController(path).setViewName("forward:/webjars/${file}") }
    }

    void addResourceHandlers(ResourceHandlerRegistry registry) {
        // The theme stylesheet points at images next to it, so /css/sp-theme/images/ is served
        // from the jQuery UI base theme's images folder.
        registry.addResourceHandler('/css/sp-theme/images/**').addResourceLocations('classpath:/META-INF/resources/webjars/jquery-ui/1.10.4/themes/base/images/')
    }
}
