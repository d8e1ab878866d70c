/*
 * Drives a two-stage store load for the theme screen and reports progress through a state value
 * and a finish callback. setOnFinished stores the callback and, if no load is running, starts the
 * quick stage on the IO dispatcher. The quick stage lists theme packs and stops with a toast when
 * offline; otherwise it refreshes the product repository, calls the callback and starts the full
 * stage. The full stage refreshes everything again and checks purchases, then resets the state to
 * STATE_NONE and calls and clears the callback. Every state change runs on the main dispatcher
 * under a lock on state and is forwarded to the registered Boolean observers.
 */
package com.teltario.themeapp

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.catalog.Product
import app.product.data.ProductRepository
import app.product.data.RemoteThemeData
import app.support.AppLog
import app.support.AppLog.LogTag
import app.support.ToastUtils
import app.theme.ThemePackManager
import billing.PurchaseCache
import billing.PurchaseManager
import com.teltario.themeapp.semantic.SetupSemanticDataWorker
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThemeViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Load stages: STATE_NONE means idle, and a running load is in STATE_PARTIALLY_FINISH when
         * the repository already has data or in STATE_FINISH when it has none.
         */
        private const val STATE_NONE = 0
        private const val STATE_PARTIALLY_FINISH = 1
        private const val STATE_FINISH = 2
    }

    private val appContext get() = getApplication<Application>().applicationContext

    private val observers = ArrayList<(Boolean) -> Unit>()

    /**
     * Observed forever, so it keeps notifying for the view model's whole life; observers get true
     * only for STATE_FINISH, and false for both idle and the partial stage.
     */
    private val state = MutableLiveData(STATE_NONE).apply {
        observeForever { s ->
            synchronized(observers) {
                val finished = s != null && STATE_FINISH == s
                for (observer in observers) observer(finished)
            }
        }
    }

    /**
     * Set by setOnFinished and read in refresh; a success leaves it in place, while a failure or
     * the end of the full stage clears it after calling it.
     */
    private val onFinished = AtomicReference<(() -> Unit)?>(null)

    fun addObserver(observer: (Boolean) -> Unit) {
        synchronized(observers) {
            observers += observer
        }
    }

    fun removeObserver(observer: (Boolean) -> Unit) {
        synchronized(observers) {
            observers -= observer
        }
    }

    /**
     * Replaces any earlier callback even while a load is running; in that case the running load
     * calls the new callback and no second load starts.
     */
    fun setOnFinished(onFinished: () -> Unit) {
        this.onFinished.set(onFinished)
        viewModelScope.launch(Dispatchers.Main) {
            if (beginInit()) {
                withContext(Dispatchers.IO) {
                    initStoreQuickly()
                }
            }
        }
    }

    /**
     * True from the moment beginInit starts a load until refresh(false) puts the state back to
     * STATE_NONE.
     */
    fun isBusy(): Boolean {
        synchronized(state) {
            return state.value != STATE_NONE
        }
    }

    /**
     * Appends the return value only when it is neither null nor Unit; the quick stage passes the
     * Job returned by launchSetState here.
     */
    private fun logTiming(tag: LogTag, taskName: String, startTime: Long, returnValue: Any?) {
        val timeSpan = System.currentTimeMillis() - startTime
        AppLog.debug(tag, "$taskName: $timeSpan ms" + if (returnValue == null || returnValue is Unit) "" else "; return = $returnValue")
    }

    // Business Methods //

    private inner class ResultListener : (PurchaseCache?) -> Unit {
        override fun invoke(data: PurchaseCache?) {
            onEvent(data)
        }

        /**
         * The purchase data is ignored: loaded product details end the full stage through
         * refresh(false), the same way an unavailable billing service does.
         */
        fun onEvent(data: PurchaseCache?) {
            refresh(false)
        }
    }

    private fun checkPurchase() {
        if (PurchaseManager.isAvailable()) {
            val instance = PurchaseManager.getInstance()
            if (null != instance) {
                instance.loadProductDetails(ResultListener())
            } else {
                refresh(false)
            }
        } else {
            refresh(false)
        }
    }

    /**
     * The check and the set happen under one lock, so two callers never both see STATE_NONE; only
     * the caller that gets true runs the quick stage.
     */
    private fun beginInit(): Boolean {
        synchronized(state) {
            val needInit = STATE_NONE == state.value
            if (needInit) state.value = if (ProductRepository.hasData()) STATE_PARTIALLY_FINISH else STATE_FINISH
            return needInit
        }
    }

    /**
     * Both branches do the same work, and the enabled branch only adds timing. checkPurchase ends
     * the load either directly or once product details come back.
     */
    private suspend fun initStoreFully() {
        val logTag = LogTag.StoreFragment
        if (logTag.isEnabled) {
            val timeStart = System.currentTimeMillis()
            ProductRepository.refreshAll(appContext)
            checkPurchase()
            logTiming(logTag, "Initialize store completely", timeStart, null)
        } else {
            ProductRepository.refreshAll(appContext)
            checkPurchase()
        }
    }

    /**
     * Sets the state again from the now refreshed repository, for example STATE_FINISH if the
     * quick refresh left it without data, then moves to IO for the full stage.
     */
    private fun launchSetState() = viewModelScope.launch(Dispatchers.Main) {
        synchronized(state) {
            state.value = if (ProductRepository.hasData()) STATE_PARTIALLY_FINISH else STATE_FINISH
        }
        withContext(Dispatchers.IO) {
            initStoreFully()
        }
    }

    private suspend fun initStoreQuickly() {
        val logTag = LogTag.StoreFragment
        if (logTag.isEnabled) {
            val timeStart = System.currentTimeMillis()
            ThemePackManager.listPacks(appContext, Product.ProductType.Theme)
            // When offline, refresh(false) resets the state to STATE_NONE and calls and clears the
            // callback, so a later setOnFinished can try again; the full stage never runs.
            if (!RemoteThemeData.isNetworkConnected(appContext)) {
                withContext(Dispatchers.Main) {
                    ToastUtils.show(appContext, R.string.asus_theme_chooser_httpError)
                    refresh(false)
                }
                logTiming(logTag, "Initialize store quickly", timeStart, null)
                return
            }
            // The second argument is passed only on this quick pass; the full stage calls
            // refreshAll without it.
            ProductRepository.refreshAll(appContext, true)
            refresh(true)
            val returnValue = launchSetState()
            logTiming(logTag, "Initialize store quickly", timeStart, returnValue)
        } else {
            ThemePackManager.listPacks(appContext, Product.ProductType.Theme)
            if (!RemoteThemeData.isNetworkConnected(appContext)) {
                withContext(Dispatchers.Main) {
                    ToastUtils.show(appContext, R.string.asus_theme_chooser_httpError)
                    refresh(false)
                }
                return
            }
            ProductRepository.refreshAll(appContext, true)
            refresh(true)
            launchSetState()
        }
    }

    /**
     * Success keeps the callback so the full stage can call it again. Failure, and the end of a
     * load, reset the state first, so the callback already sees isBusy() return false.
     */
    private fun refresh(success: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            if (success) {
                onFinished.get()?.invoke()
            } else {
                synchronized(state) {
                    state.value = STATE_NONE
                }
                onFinished.getAndSet(null)?.invoke()
            }
        }
        // Runs on every call, success or failure, alongside the main-dispatcher coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            ProductRepository.prefetch(appContext)
            SetupSemanticDataWorker.scheduleWork(appContext)
        }
    }
}
