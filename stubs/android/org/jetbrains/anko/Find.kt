// Replacement for Anko's find, which is not served: hands on to findViewById.
package org.jetbrains.anko

import android.view.View

inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id)
