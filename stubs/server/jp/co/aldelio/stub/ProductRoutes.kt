// Part of the stand-in backend (StubServer.kt): the endpoints of the product detail and price screens.
package jp.co.aldelio.stub

object ProductRoutes {
    fun install() {
    }
}
