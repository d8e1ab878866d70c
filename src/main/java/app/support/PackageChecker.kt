package app.support

import android.content.Context
import app.theme.ThemePackManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Checks asynchronously whether a given package is available.
 */
object PackageChecker {

    /**
     * Launches a coroutine to check [packageName] and invokes
     * [onFinished] on the main thread with the result.
     */
    @JvmStatic
    fun checkInstalled(
        context: Context,
        packageName: String,
        onFinished: (Boolean) -> Unit,
    ) {
        // Each call gets its own scope, so concurrent checks never cancel one another.
        val scope = CoroutineScope(Dispatchers.Default + Job())
        scope.launch(Dispatchers.Default) {
            val result = ThemePackManager.isAvailable(context, packageName)
            withContext(Dispatchers.Main) {
                onFinished.invoke(result)
                // Cancels this call's scope once the result is delivered; nothing else holds or
                // cancels it.
                scope.cancel()
            }
        }
    }
}
