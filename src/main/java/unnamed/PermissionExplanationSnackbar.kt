package unnamed

import android.app.Activity
import com.google.android.material.snackbar.Snackbar

/** Why a permission is asked: a snackbar at the top of the page, made here and shown by the caller while the system asks. */
object PermissionExplanationSnackbar {
    fun showSnackbar(activity: Activity, text: String): Snackbar =
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE)
}
