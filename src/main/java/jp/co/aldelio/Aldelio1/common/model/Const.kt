/*
 * Gathers fixed codes shared across the app: an API key, a platform code, language maps, and codes
 * for country, gender, age and sales status, plus review limits and store paths. Both language
 * maps use the keys "1" to "7", but for keys 3 and 4 lang gives "zh" and "tw" while columnLang
 * gives "zh-hans" and "zh-hant".
 */
package jp.co.aldelio.Aldelio1.common.model

object Const {

    // key of API
    const val ALDELIO_KEY = "12345"

    const val ANDROID = 1

    // Lang list
    val lang: HashMap<String, String> = hashMapOf<String, String>(
        "1" to "en", "2" to "ja", "3" to "zh", "4" to "tw", "5" to "ko", "6" to "th", "7" to "vi"
    )

    // Column lang list
    val columnLang: HashMap<String, String> = hashMapOf<String, String>(
        "1" to "en",
        "2" to "ja",
        "3" to "zh-hans",
        "4" to "zh-hant",
        "5" to "ko",
        "6" to "th",
        "7" to "vi"
    )

    // Country
    const val COUNTRY_CHINA = 1
    const val COUNTRY_TAIWAN = 2
    const val COUNTRY_HONGKONG = 3
    const val COUNTRY_USA = 4
    const val COUNTRY_JAPAN = 5
    const val COUNTRY_KOREA = 6
    const val COUNTRY_THAI = 7
    const val COUNTRY_VIETNAM = 8
    /**
     * At 99, this sits outside the 1–8 sequence, just as GENDER_OTHER sits outside 1–2.
     */
    const val COUNTRY_ETC = 99

    // Gender
    const val MALE = 1
    const val FEMALE = 2
    const val GENDER_OTHER = 99

    // Age
    const val AGE_ETC = 0
    /**
     * Each age code is the lower bound of a decade, such as 30 for the thirties, and AGE_ETC is 0.
     */
    const val AGE_TEEN = 10
    const val AGE_TWENTY = 20
    const val AGE_THIRTY = 30
    const val AGE_FORTY = 40
    const val AGE_FIFTY = 50
    const val AGE_SIXTY = 60

    // Max Review
    const val MAX_COMMENT = 10
    const val MAX_COMMENT_LENGHT = 64

    // Status of release
    const val BEFORE_SALES = 0
    const val ON_SALES = 1
    const val CANCEL = 2
    const val END_OF_SALES = 3
    const val END_OF_TRANSACTION = 4


    /**
     * These are relative paths. The first, fourth and fifth end in "/", while FAQ and use guide do
     * not.
     */
    const val STORE_MY_ORDER_URL =  "/sales/order/history/"
    const val STORE_FAQ =  "/faq"
    const val STORE_USE_GUIDE =  "/useguide"
    const val STORE_ADDRESS_BOOK_URL =  "/customer/address/"
    const val STORE_PAYMENT_METHODS_URL =  "/vault/cards/listaction/"

}
