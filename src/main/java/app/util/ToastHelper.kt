package app.util

import app.billing.ui.BaseBillingActivity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.view.Gravity
import android.widget.Toast

/**
 * Helper functions to handle toasts
 */
object ToastHelper {
    /**
     * Enqueues a toast with the given [text] and [duration]
     */
    fun makeToast(context: Context, text: String, duration: Int): Toast {
        // With no previous toast, a new toast is always returned.
        return showToast(context, text, duration, null)
    }
    
    /**
     * Enqueues a toast with the given [text] and [duration]
     */
    fun showToast(context: Context, text: String, duration: Int, lastToast: Toast?): Toast {
        var toast: Toast
        var base: BaseBillingActivity? = null
        // check if we want to show a toast on an activity:
        // if so, we want a base billing activity, so we have access to billing status
        // and bottom container
        if (context is BaseBillingActivity) {
            base = context
        }
        
        // create the toast
        toast = Toast.makeText(context, text, duration)
        // decide if we want to show the toast above the bottom container on the main screen
        val bannerShown =
            base?.adsRemoved == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        // Only for a BaseBillingActivity whose ads are not removed, on API 28 or later. Everywhere
        // else the toast keeps its default position.
        if (base != null && bannerShown) {
            // decide how far above the view we want the toast to be shown grounded to specific sizes:
            // height below 400dp: show 32dp up
            // height between 400-720dp: show 50dp up
            // height more than 720: show 90dp up
            val screenHeight = Resources.getSystem().displayMetrics.heightPixels / context.resources.displayMetrics.density
            // Height is in dp. For example, 2280 px at density 3.0 gives 760 dp, so the toast
            // rises 90 dp. Exactly 400 dp falls through to the final 50.
            val dpHeight = if (screenHeight < 400f) 32f else
                if (screenHeight > 400f && screenHeight <= 720f) 50f else if (screenHeight > 720f) 90f else
                    50f
            // compensate the height in px rather than dp
            // 0.5 magic number used to round the number on cast to int
            val offset =
                (dpHeight * context.resources.displayMetrics.density + 0.5f).toInt()
            // set gravity to our banner
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, toast.yOffset + offset - 25)
            // cancel the last known toast
            // The activity's previous toast is cancelled so the two do not stack. The activity
            // then stores the new toast, the one returned below.
            base.toast?.cancel()
            base.toast = toast // keep the last toast
            return reuseToast(lastToast, toast, text)
        }
        
        // reuse toast if we could
        return reuseToast(lastToast, toast, text)
    }
    
    /**
     * Reuses the given [lastToast] if possible, otherwise returns the given [toast]
     */
    private fun reuseToast(lastToast: Toast?, toast: Toast, text: String): Toast {
        // reuse toast if we could
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && lastToast != null) {
            // Below API 28 an existing toast is updated in place, copying text, duration and
            // position from the new one, instead of queuing another.
            lastToast.setText(text)
            lastToast.duration = toast.duration
            lastToast.setGravity(toast.gravity, toast.xOffset, toast.yOffset)
            lastToast
        } else {
            // On API 28 and later, or when there is no previous toast, the new toast is returned.
            toast.setText(text)
            toast // otherwise return the new toast
        }
    }
}
