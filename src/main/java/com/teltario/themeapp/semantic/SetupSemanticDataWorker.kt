package com.teltario.themeapp.semantic

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.product.data.ProductRepository
import app.support.AppLog
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit

/**
 * Builds the semantic search data (SemanticManager.initialize) off the main thread once the
 * catalogs are loaded. Scheduled after a catalog refresh and after boot or an app update.
 */
class SetupSemanticDataWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object {
        private const val WORK_NAME = "setup_semantic_data"

        @JvmStatic
        fun scheduleWork(context: Context) = schedule(context, 0L)

        /** Replaces any pending run, so only the latest schedule runs. */
        @JvmStatic
        fun schedule(context: Context, delayMs: Long) {
            try {
                val request = OneTimeWorkRequest.Builder(SetupSemanticDataWorker::class.java)
                    .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                    .build()
                WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request)
            } catch (e: IllegalStateException) {
                // WorkManager is not initialized in this process.
                AppLog.error(AppLog.LogTag.Semantic, "Fail to schedule semantic setup. ${e.message}")
            }
        }
    }

    override fun doWork(): Result {
        // prefetch initializes and releases SemanticManager when catalogs are loaded.
        runBlocking {
            ProductRepository.prefetch(applicationContext)
        }
        return Result.success()
    }
}
