package jp.co.aldelio.Aldelio1.common.model

/**
 * A point in time as the API gives token expiries: whole seconds since the epoch.
 */
class DateTime(val dateTime: Long) {
    companion object {
        fun now(): DateTime = DateTime(System.currentTimeMillis() / 1000)
    }
}
