// Part of the stand-in backend (StubServer.kt): the endpoints of the search screens.
package jp.co.aldelio.stub

object SearchRoutes {
    fun install() {
    }
}
