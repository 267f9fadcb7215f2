/*
 * Updates the fragment's countdown text once per tick, reaching the fragment through the fetch
 * handler that started the timer; onFinish only logs.
 */
package jp.co.aldelio.Aldelio1.paykeshare.buy

internal class PSDetailFragmentFetchDataCallback(private val fetchData: PSDetailFragmentFetchData) :
    PSDetailFragment.CountDownTimer.OnTickCallback {
    override fun onFinish() {
        fetchData.fragment.showLog("timer finished.")
    }

    override fun onTick(millisUntilFinished: Long) {
        // At or past the deadline it sets canResale, which the next fetch uses to offer resale,
        // and shows the expired label.
        if (millisUntilFinished <= 0) {
            fetchData.fragment.canResale = true
            fetchData.fragment.timerText.text = "期限切れ"
            return
        }
        // The first two characters hold the day count, the part after the separator the time
        val dms = fetchData.fragment.dataFormat.format(millisUntilFinished)
        val day = if (dms.substring(0, 2) != "00") dms.substring(0, 2) + "d" else null
        val timeFormatted = "Time limit $day ${dms.substring(3)}"
        fetchData.fragment.timerText.text = timeFormatted
    }
}
