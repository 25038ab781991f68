/*
 * Maps URLs to controller, optional action and id, the root to the index view, and 500 and 404
 * errors to their views.
 */
package dorralor

class UrlMappings {

    static mappings = {
        "/$controller/$action?/$id?"{
            constraints {
                // apply constraints here
            }
        }

        "/"(view:"/index")
        "500"(view:'/error')
        "404"(view:'/notFound')
    }
}
