package com.zenribex.almrp.web

import org.springframework.stereotype.Controller

/**
 * Answers the pages' own requests; keepalive keeps the session of an open page.
 */
@Controller
class ZenribexQueryController {
    def beforeInterceptor = [action: { LoginController.signedIn(this) }]

    def keepalive() {
        render(text: 'OK', contentType: 'text/plain')
    }
}
