// Stand-in for Facebook's FacebookException (see LoginManager).
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
