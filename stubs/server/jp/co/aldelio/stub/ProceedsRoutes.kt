// Part of the stand-in backend (StubServer.kt): the endpoints of the sales proceeds screens (bank transfer, buying points, usage fee).
package jp.co.aldelio.stub

object ProceedsRoutes {
    fun install() {
    }
}
