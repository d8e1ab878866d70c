package app.support

import android.view.View

/** True when the view is laid out right to left. */
val View.isRtl: Boolean
    get() = ViewUtils.isRtl(this)
