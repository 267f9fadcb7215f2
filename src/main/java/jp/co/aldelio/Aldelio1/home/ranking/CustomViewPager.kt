/*
 * A ViewPager whose swiping can be switched off. While isEnable is false, both touch handlers
 * return false without calling ViewPager, so drags are neither intercepted nor consumed by the
 * pager.
 */
package jp.co.aldelio.Aldelio1.home.ranking

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomViewPager(context: Context, attrs: AttributeSet?) :
    ViewPager(context, attrs) {
    private var isEnable: Boolean = true

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (this.isEnable) {
            super.onTouchEvent(ev);
        } else {
            false;
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (this.isEnable) {
            super.onInterceptTouchEvent(ev);
        } else {
            false;
        }
    }

    /**
     * This flag gates touch input only; setCurrentItem still changes pages.
     */
    fun setPagingEnabled(isEnable: Boolean) {
        this.isEnable = isEnable;
    }
}
