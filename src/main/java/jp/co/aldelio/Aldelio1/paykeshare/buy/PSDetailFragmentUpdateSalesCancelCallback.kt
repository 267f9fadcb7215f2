/*
 * Receives the reply to the sales-cancel request made by its listener, reaching the fragment
 * through that listener. A detached fragment makes it return at once; otherwise it logs success,
 * or logs failure followed by the error, and changes no views.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

internal class PSDetailFragmentUpdateSalesCancelCallback(private val listener : PSDetailFragmentUpdateSalesCancelListener) : (Request, Response, Result<Json, FuelError>) ->Unit{
    override fun invoke(request: Request, response: Response, result: Result<Json, FuelError>) {
        if (!listener.fragment.isAdded) return
        when(result){
            is Result.Success ->{
                listener.fragment.showLog("updateSalesCancel Success")
            }
            is Result.Failure ->{
                listener.fragment.showLog("updateSalesCancel Fail")
                listener.fragment.showLog(result.error)
            }
        }
    }
}
