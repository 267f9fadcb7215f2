/*
 * Groups the app's shared helpers by topic: connectivity, multipart upload, category and avatar
 * images, money text, JSON-to-model mapping, screen metrics, relative times, toasts and the
 * want-map screen state. Most are plain lookups. ImageUploader hands its HTTP work to OkHttp's
 * threads and brings results back to the main thread. WantMapStat keeps its values for the life of
 * the process.
 */
package jp.co.aldelio.Aldelio1.common.utils

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import java.io.IOException
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.reflect.KClass

import jp.co.aldelio.Aldelio1.R

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

import timber.log.Timber

/**
 * Only ImageUploader's client and WantMapStat keep state between calls.
 */
object Utils {

    object Connectivity {
        fun isConnected(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no network, and the == true comparison turns
            // that into false.
            return manager.activeNetworkInfo?.isConnected == true
        }
    }

    /**
     * Posts a multipart body built by the caller. The completion gets the reply body and runs on
     * the main thread, only when the server accepted the upload; failures are logged.
     */
    object ImageUploader {
        /**
         * One client is shared by all uploads and created on the first upload.
         */
        private val client by lazy { OkHttpClient() }

        fun upload(url: String, requestBody: RequestBody, completion: (data: String?) -> Unit) {
            val request = okhttp3.Request.Builder().url(url).post(requestBody).build()
            client.newCall(request).enqueue(object : Callback {
                // Network failures are only logged and the completion is never called, so callers
                // must not wait for it.
                override fun onFailure(call: Call, e: IOException) {
                    Timber.w(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read before the success check so the failure log can include it.
                    // The body can be read only once.
                    val body = response.body()?.string()
                    if (response.isSuccessful) {
                        // OkHttp calls onResponse on its own thread, so the completion is posted
                        // to the main looper.
                        Handler(Looper.getMainLooper()).post { completion(body) }
                    } else {
                        // Replies other than 2xx are logged with their code and body, and the
                        // completion is not called.
                        Timber.w("upload failed: %d %s", response.code(), body)
                    }
                }
            })
        }

        fun uploadImage(url: String, requestBody: RequestBody, completion: (data: String?) -> Unit) {
            upload(url, requestBody, completion)
        }
    }

    /**
     * Category id to its marker/list image and its name; ids not listed fall back to "others".
     */
    object Map {
        fun getCategoryImage(categoryId: String): Int {
            // Ids are compared as exact strings, so "02" or " 2" fall back to the others image.
            return when (categoryId) {
                "2" -> R.drawable.ic_category_food
                "5" -> R.drawable.ic_category_cosmetics
                "13" -> R.drawable.ic_category_toys
                "23" -> R.drawable.ic_category_medicine
                "coupon" -> R.drawable.ic_category_coupon
                else -> R.drawable.ic_category_others
            }
        }

        fun getCategoryName(categoryId: String): String {
            return when (categoryId) {
                "2" -> "Food"
                "5" -> "Cosmetics and perfume"
                "13" -> "Games and toys"
                "23" -> "Medicine"
                "coupon" -> "Coupons"
                else -> "Others"
            }
        }
    }

    object Money {
        /**
         * Plain numeric text with no grouping, so the result parses back with toFloat(): whole
         * numbers for yen, two decimals for any other unit. For example 1200.4 in "jpy" gives
         * "1200".
         */
        fun parseJpyMoney(price: Float, unit: String): String {
            // Locale.US keeps a period as the decimal sign whatever the device locale, so toFloat
            // can parse the text. Lowercasing lets "JPY" match as well.
            return if (unit.toLowerCase(Locale.US) == "jpy") {
                // %.0f rounds half up, so 1200.5 gives "1201".
                String.format(Locale.US, "%.0f", price)
            } else {
                // For example, 100 in "usd" gives "100.00".
                String.format(Locale.US, "%.2f", price)
            }
        }
    }

    object Object {
        /**
         * Maps the JSON object onto the model through Gson (field names or @SerializedName).
         */
        fun <T : Any> toClassObject(json: JSONObject, kClass: KClass<T>): T? {
            // The object goes through its JSON text, and a new Gson is made on each call.
            return Gson().fromJson(json.toString(), kClass.java)
        }

        @JvmName("toClassObjectOf")
        fun <T : Any> JSONObject.toClassObject(kClass: KClass<T>): T? {
            return toClassObject(this, kClass)
        }
    }

    object Size {
        fun getScale(activity: AppCompatActivity): Int {
            // Density 2.625 rounds to 3, and 1.5 rounds to 2.
            return activity.resources.displayMetrics.density.roundToInt()
        }

        fun getScreenWidth(activity: AppCompatActivity): Int {
            return activity.resources.displayMetrics.widthPixels
        }

        fun getScreenHeight(activity: AppCompatActivity): Int {
            return activity.resources.displayMetrics.heightPixels
        }
    }

    object Thumbnail {
        /**
         * Default profile image for gender "1" (male) or "2" (female), anonymous otherwise.
         */
        fun showThumbnailByGender(gender: String, userId: String): Int {
            return when (gender) {
                "1" -> R.drawable.ic_avatar_male
                "2" -> R.drawable.ic_avatar_female
                else -> R.drawable.ic_avatar_anonymous
            }
        }
    }

    object Time {
        /**
         * Text such as "5 minutes ago" for time (seconds since the epoch, as the API sends it)
         * measured from now (milliseconds).
         */
        fun getTimestampText(context: Context, now: Long, time: Long): String {
            // time is converted to milliseconds to match now. For example, time 1000 with now
            // 1300000 gives a span of 5 minutes.
            return DateUtils.getRelativeTimeSpanString(time * 1000, now, DateUtils.MINUTE_IN_MILLIS).toString()
        }
    }

    object Toast {
        fun makeText(context: Context, text: String) {
            android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * State of the want-list map screen: whether it is shown, and the tab last opened.
     */
    object WantMapStat {
        /**
         * Process-wide. The values change only through the setters and are lost when the process
         * ends.
         */
        private var active = false
        private var openTabPage = 0

        fun setActive(active: Boolean) {
            this.active = active
        }

        fun setOpenTabPage(page: Int) {
            openTabPage = page
        }
    }
}
