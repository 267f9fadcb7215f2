// Part of the stand-in backend (StubServer.kt): the endpoints of the profile screens.
package jp.co.aldelio.stub

object ProfileRoutes {
    fun install() {
    }
}
