// Part of the stand-in backend (StubServer.kt): the endpoints of the wish list, want list and coupon screens.
package jp.co.aldelio.stub

object ListRoutes {
    fun install() {
    }
}
