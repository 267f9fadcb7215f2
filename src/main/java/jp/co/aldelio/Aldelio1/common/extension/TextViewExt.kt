/*
 * Sets a TextView's text from the translator, using its tag as the key; untagged views are left
 * alone.
 */
package jp.co.aldelio.Aldelio1.common.extension

import android.widget.TextView
import jp.co.aldelio.Aldelio1.common.utils.Translates

fun TextView.translate(translator: Translates) {
    this.tag?.let {
        this.text = translator.print(it.toString())
    }
}
