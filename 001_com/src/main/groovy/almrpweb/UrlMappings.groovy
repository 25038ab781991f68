/*
 * Maps URLs to controller, optional action and id; the root opens the login page.
 */
package almrpweb

class UrlMappings {
    static mappings = {
        "/$controller/$action?/$id?"()
        "/"(controller: 'login')
    }
}
