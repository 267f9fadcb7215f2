// Part of the stand-in backend (StubServer.kt): the endpoints of the home screens.
package jp.co.aldelio.stub

object HomeRoutes {
    fun install() {
    }
}
