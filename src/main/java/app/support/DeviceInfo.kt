/*
 * Exposes device facts read from Android system properties and the package manager. Each lazy
 * property reads its value through readSystemProperty on first access and keeps it for the life of
 * the process. A failed read is logged and yields null, or 0 for the project id. Model flags
 * compare the build product or vendor CID case-insensitively, so a null value gives false. Checks
 * that take a Context query the package manager on every call and return false for a null context.
 */
package app.support

import android.content.Context

object DeviceInfo {
    private val projectId by lazy {
        try {
            // The value is parsed as hex, so "0a" gives 10. A missing property gives 0, and
            // non-hex text throws NumberFormatException, which the catch turns into 0.
            readSystemProperty("ro.boot.id.prj")?.toInt(16) ?: 0
        } catch (ex: Exception) {
            AppLog.errorWithThrowable(AppLog.LogTag.SystemUtils, "Failed to get system property: ro.boot.id.prj. ${ex.message}", ex)
            0
        }
    }

    private val product by lazy {
        readSystemProperty("ro.build.product")
    }

    private val bootBcId by lazy {
        readSystemProperty("ro.boot.id.bc")
    }

    // Reads a property through the hidden android.os.SystemProperties API
    private fun readSystemProperty(name: String): String? {
        return try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getDeclaredMethod("get", String::class.java)
            // SystemProperties.get is static, so the receiver passed to invoke is ignored. A cast
            // failure also falls into the catch.
            get.invoke(c, name) as String
        } catch (ex: Exception) {
            AppLog.errorWithThrowable(AppLog.LogTag.SystemUtils, "Fail to get system property: $name. ${ex.message}", ex)
            null
        }
    }

    private fun isAi2501Device(context: Context?): Boolean {
        // The product name must match and the feature checked in isRogDevice must be present.
        return isRogDevice(context) && "AI2501".equals(product, true)
    }

    @JvmStatic
    val isChinaCarrier by lazy {
        "cn".equals(sku, true) || "bby".equals(sku, true)
                || "cucc".equals(sku, true) || "cmcc".equals(sku, true)
    }

    @JvmStatic
    val isTimCarrier by lazy {
        "tim".equals(sku, true)
    }

    val vendorCid by lazy {
        readSystemProperty("ro.vendor.config.CID")
    }

    val alarmAlert by lazy {
        readSystemProperty("ro.config.alarm_alert")
    }

    val notificationSound by lazy {
        readSystemProperty("ro.config.notification_sound")
    }

    val ringtone by lazy {
        readSystemProperty("ro.config.ringtone")
    }

    // Vendor SKU first, falling back to the build SKU when missing or empty
    val sku by lazy {
        readSystemProperty("ro.vendor.build.asus.sku")?.ifEmpty { null }
            ?: readSystemProperty("ro.build.asus.sku")
    }

    fun getSystemFeatures(context: Context?): HashSet<String> {
        // A new set is built on each call, and it stays empty when the context, package manager or
        // feature array is null.
        val sf = HashSet<String>()
        if (context != null) {
            context.packageManager?.let {
                it.systemAvailableFeatures?.forEach { fInfo ->
                    sf.add(fInfo.name)
                }
            }
        }
        return sf
    }

    val isProjectIdAtLeast9 by lazy {
        // Because an unreadable id falls back to 0, this is false whenever the property can't be
        // read or parsed.
        projectId >= 9
    }

    private val isZs673Ks by lazy {
        "ZS673KS".equals(product, true)
    }

    private val isAi2201 by lazy {
        "AI2201".equals(product, true)
    }

    private val isAi2203 by lazy {
        "AI2203".equals(product, true)
    }

    private val isAi2205 by lazy {
        "AI2205".equals(product, true)
    }

    private val isAi2301 by lazy {
        "AI2301".equals(product, true)
    }

    val isZs600kl by lazy {
        "ZS600KL".equals(product, true)
    }

    private val isZs660kl by lazy {
        "ZS660KL".equals(product, true)
    }

    val isZs661ks by lazy {
        "ZS661KS".equals(product, true)
    }

    val isBatman by lazy {
        "BATMAN".equals(vendorCid, true)
    }

    val isDiablo by lazy {
        "DIABLO".equals(vendorCid, true)
    }

    /**
     * Devices and editions of the promotion and storage-migration page. Promotions stay off on
     * China carriers, where the store closes at once.
     */
    @JvmStatic
    fun isPromotionDisabled(): Boolean = isChinaCarrier

    @JvmStatic
    fun isRog3(): Boolean = isZs661ks

    @JvmStatic
    fun hasBuiltinPromotion(): Boolean = isZs673Ks

    @JvmStatic
    fun hasAlternativeBackground(): Boolean = isDiablo

    @JvmStatic
    fun needsStorageMigrationOnly(): Boolean = isZs660kl || isZs600kl

    fun isRogDevice(context: Context?): Boolean {
        return context?.packageManager?.hasSystemFeature("asus.software.zenui.rog") ?: false
    }

    fun isBcZero(context: Context?): Boolean {
        // bootBcId must equal "0" exactly, so isBcZero and isBcOne are never both true, and both
        // are false when the property is null.
        return isAi2501Device(context) && "0" == bootBcId
    }

    fun isBcOne(context: Context?): Boolean {
        return isAi2501Device(context) && "1" == bootBcId
    }

    fun isUserFeedbackEnabled(context: Context): Boolean {
        ApkUtils.getPackageInfo(context, "com.teltario.userfeedback", 0)?.let {
            // The package must report a version code of at least 1520200212. Otherwise, or when
            // the package info or applicationInfo is null, the result is false.
            if (ApkUtils.instance.getVersionCode(it) >= 1520200212L) {
                it.applicationInfo?.let { info ->
                    return info.enabled
                }
            }
        }
        return false
    }
}
