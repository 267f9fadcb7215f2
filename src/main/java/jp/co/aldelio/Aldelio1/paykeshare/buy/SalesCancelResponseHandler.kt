/*
 * Adapts the Fuel response callback type to the detail fragment's sales-cancel handling by passing
 * every reply on unchanged.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

/**
 * Result of the sales-cancel request sent by SalesCancelClickListener; handled the same way as
 * PSDetailFragmentUpdateSalesCancelCallback, which it hands on to.
 */
internal class SalesCancelResponseHandler(fragment: PSDetailFragment) : (Request, Response, Result<Json, FuelError>) -> Unit {

    /**
     * Built once per handler, wrapping a new listener for the same fragment.
     */
    private val callback = PSDetailFragmentUpdateSalesCancelCallback(PSDetailFragmentUpdateSalesCancelListener(fragment))

    override fun invoke(req: Request, res: Response, result: Result<Json, FuelError>) {
        callback.invoke(req, res, result)
    }
}
