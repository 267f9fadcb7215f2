// Part of the stand-in backend (StubServer.kt): the endpoints of the share market (browse, item detail, buy, sell, my deals, share profiles).
package jp.co.aldelio.stub

object ShareRoutes {
    fun install() {
    }
}
