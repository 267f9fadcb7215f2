/*
 * Handles the reply to the open-for-resale POST sent by the click listener, reaching the fragment
 * through it. Nothing happens once the fragment is detached; otherwise success or failure is only
 * logged, with the error on failure, and no view or fragment state changes.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal class PSDetailFragmentOpenForResaleCallback(private val listener: PSDetailFragmentOpenForResaleClickListener) :
    (Request, Response, Result<Json, FuelError>) -> Unit {
    override fun invoke(request: Request, response: Response, result: Result<Json, FuelError>) {
        if (!listener.fragment.isAdded) return
        when(result){
            is Result.Success ->{
                listener.fragment.showLog("OpenForResale Success")
            }
            is Result.Failure ->{
                listener.fragment.showLog("OpenForResale Fail")
                listener.fragment.showLog(result.error)
            }
        }
    }
}
