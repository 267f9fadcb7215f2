/*
 * Maps stored gender codes to a display label or to a translation key. Both lookups compare the
 * input string against the private codes of UNKNOWN, MALE and FEMALE.
 */
package jp.co.aldelio.Aldelio1.common.model

enum class SEX(private val sex: String) {

    UNKNOWN("0"),
    MALE("1"),
    FEMALE("2"),

    /**
     * Has no branch in either lookup, so "1000" falls through to the else case.
     */
    TABLET("1000");

    companion object {

        /**
         * Any code other than "0", "1" or "2", including an empty string, returns the guest label.
         */
        fun getSexString(sex: String): String {
            return when (sex) {

                UNKNOWN.sex -> {
                    "不明"
                }

                MALE.sex -> {
                    "男性"
                }
                FEMALE.sex -> {
                    "女性"
                }
                else -> {
                    "ゲスト"
                }
            }
        }

        /**
         * For example, "1" gives "qa_q1_b1". UNKNOWN and every unmatched code both give "guest".
         */
        fun getSexStringTranslate(sex: String): String {
            return when (sex) {

                UNKNOWN.sex -> {
                    "guest"
                }

                MALE.sex -> {
                    "qa_q1_b1"
                }
                FEMALE.sex -> {
                    "qa_q1_b2"
                }
                else -> {
                    "guest"
                }
            }
        }
    }
}
