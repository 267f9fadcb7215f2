// Part of the stand-in backend (StubServer.kt): the endpoints of the scan tab and the map screens.
package jp.co.aldelio.stub

object MapRoutes {
    fun install() {
    }
}
