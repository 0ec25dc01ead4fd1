/*
 * Exposes per-site branding and feature configuration as one object, mostly read from Android
 * resources through VHXApplication on every access, while the `by lazy` values are read once and
 * then cached. Several flags hand a resource default to a stored preference lookup, so the
 * preference can override the build setting. Free versus paid access, decided by isFree, shapes
 * the subscription ids, trial lengths and restore button. The subscriptions map,
 * freeSubscriptionId and the trial lengths are mutable shared state that other code must fill
 * before productName, freeTrial and freeSubscriptionProductUri give meaningful results.
 */
package tv.vhx.util

import android.graphics.Color
import java.util.Locale
import tv.vhx.Preferences
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.product.OTTProduct
import tv.vhx.extension.removeHttp

object Branded {

    val productId: Long
        get() = VHXApplication.getInt(R.integer.productId).toLong()

    /**
     * Empty string until subscriptions holds an entry under productId.
     */
    val productName: String
        get() = subscriptions[productId]?.title ?: ""

    // Falls back to the product id when the site is free
    var freeSubscriptionId: Long? = null
        get() = field ?: productId.takeIf { isFree }

    /**
     * Enum valueOf matches the constant name exactly, so the resource must read "google" or
     * "amazon" or an IllegalArgumentException is thrown.
     */
    val storeType: StoreType
        get() = StoreType.valueOf(VHXApplication.getString(R.string.storeType))

    /**
     * Linked map keeps insertion order; keyed by product id.
     */
    val subscriptions: MutableMap<Long, OTTProduct> = linkedMapOf()

    /**
     * Computed once on first access, so a later change to the access-type preference does not
     * change it, unlike freeSubscriptionId, whose getter re-evaluates isFree each time.
     */
    val paidSubscriptionId: Long? by lazy { productId.takeIf { isPaid } }

    /**
     * Locale.US keeps the formatted digits ASCII regardless of device locale.
     */
    val freeSubscriptionProductUri: String
        get() = String.format(Locale.US, "https://api.vhx.tv/products/%d", freeSubscriptionId)

    val siteId: Int
        get() = VHXApplication.getInt(R.integer.siteId)

    val siteKey: String
        get() = VHXApplication.getString(R.string.siteKey)

    val appName: String
        get() = VHXApplication.getString(R.string.appName)

    val appNameShort: String
        get() = VHXApplication.getString(R.string.appNameShort)

    val appId: String
        get() = VHXApplication.getString(R.string.appId)

    val ottVersion: String
        get() = VHXApplication.getString(R.string.ottVersion)

    val customCountryCode: String
        get() = VHXApplication.getString(R.string.customCountryCode)

    /**
     * The resource access type is passed to the preference lookup, and only a result of
     * AccessType.free counts as free.
     */
    val isFree: Boolean
        get() = Preferences.with(VHXApplication.context)
            .getAccessType(AccessType.valueOf(VHXApplication.getString(R.string.access))) == AccessType.free

    val isPaid: Boolean
        get() = !isFree

    val isTestSite: Boolean
        get() = VHXApplication.getBoolean(R.bool.testSite)

    val disablePassword: Boolean
        get() = Preferences.with(VHXApplication.context).getDisablePassword(VHXApplication.getBoolean(R.bool.disablePasswords))

    val facebookAppId: String?
        get() = VHXApplication.getString(R.string.facebookAppId).takeIf { it.isNotBlank() }

    /**
     * The stored disable flag, defaulting to false, forces never regardless of the resource
     * policy.
     */
    val welcomeGatePolicy: WelcomeGatePolicy
        get() = if (VHXApplication.preferences.getDisableWelcomeGate(false))
            WelcomeGatePolicy.never
        else
            WelcomeGatePolicy.valueOf(VHXApplication.getString(R.string.welcomeGatePolicy))

    val siteDomain: String
        get() = VHXApplication.getString(R.string.siteDomain).removeHttp()

    val oauthClientId: String by lazy { VHXApplication.getString(R.string.oauthClientId) }

    val oauthClientSecret: String by lazy { VHXApplication.getString(R.string.oauthClientSecret) }

    val platformId: Int by lazy { VHXApplication.getInt(R.integer.platformId) }

    /**
     * Blank on free sites, which makes subscriptionIds drop it.
     */
    val monthlySubscriptionId: String
        get() = if (isFree) "" else VHXApplication.getString(R.string.monthlySubscriptionId)

    val yearlySubscriptionId: String
        get() = if (isFree) "" else VHXApplication.getString(R.string.yearlySubscriptionId)

    /**
     * Evaluated once, and each blank or null id becomes null through takeIf and is dropped by
     * setOfNotNull; a paid Google site with monthly "m" and an empty yearly id yields {"m"}.
     */
    val subscriptionIds: Set<String> by lazy {
        setOfNotNull(
            monthlySubscriptionId.takeIf { it.isNotBlank() },
            yearlySubscriptionId.takeIf { it.isNotBlank() },
            amazonParentSubscriptionId.takeIf { !it.isNullOrBlank() }
        )
    }

    /**
     * Only paid sites whose store type is amazon get a parent subscription id.
     */
    val amazonParentSubscriptionId: String?
        get() = if (!isFree && storeType == StoreType.amazon)
            VHXApplication.getString(R.string.amazonParentSubscriptionId)
        else
            null

    val autoplay: Boolean
        get() = VHXApplication.getBoolean(R.bool.autoplay)

    val backgroundAudioEnabled: Boolean
        get() = VHXApplication.getBoolean(R.bool.backgroundAudio)

    val enableLoopPlaybackUi: Boolean
        get() = VHXApplication.getBoolean(R.bool.enableLoopPlaybackUI)

    val enableThemeSwitch: Boolean
        get() = VHXApplication.getBoolean(R.bool.enableThemeSwitch)

    val theme: Theme
        get() = Theme.valueOf(VHXApplication.getString(R.string.theme))

    val isLightThemeDefault: Boolean
        get() = theme == Theme.light

    /**
     * Analytics default to on unless the app is made for kids.
     */
    val enableAnalyticsTools: Boolean
        get() = VHXApplication.preferences.getEnableAnalytics(!madeForKids)

    /**
     * Defaults to opted out whenever a non-blank support email is configured.
     */
    val zendeskOptOut: Boolean
        get() = VHXApplication.preferences.getZendeskOptOut(!supportEmail.isBlank())

    val madeForKids: Boolean
        get() = VHXApplication.getBoolean(R.bool.madeForKids)

    val disableSignUp: Boolean
        get() = VHXApplication.preferences.getDisableSignUp(VHXApplication.getBoolean(R.bool.disableSignUp))

    /**
     * Shown only for paid sites where sign-up is not disabled.
     */
    val hasRestoreButton: Boolean
        get() = isPaid && !disableSignUp

    val branchKey: String?
        get() = VHXApplication.getString(R.string.branchKey).takeIf { it.isNotBlank() }

    val appsFlyerKey: String?
        get() = VHXApplication.getString(R.string.appsflyerDevKey).takeIf { it.isNotBlank() }

    val segmentWriteKey: String?
        get() = VHXApplication.getString(R.string.segmentWriteKey).takeIf { it.isNotBlank() }

    val segmentHeartbeatFrequency: Int by lazy { VHXApplication.getInt(R.integer.segmentHeartbeatFrequency) }

    val segmentSendUserId: Boolean by lazy { VHXApplication.getBoolean(R.bool.segmentSendUserId) }

    /**
     * The stored value is kept but reads as 0 while the site is free; the same holds for the
     * yearly length, so freeTrial is false on free non-Amazon installs.
     */
    var svodMonthlyFreeTrialLength: Int = 0
        get() = if (isFree) 0 else field

    var svodYearlyFreeTrialLength: Int = 0
        get() = if (isFree) 0 else field

    // Amazon installs read the flag from resources instead of the trial lengths
    val freeTrial: Boolean
        get() = if (VHXApplication.wasInstalledFromAmazon)
            /**
             * Otherwise any positive trial length counts, e.g. monthly 0 and yearly 7 gives true.
             */
            VHXApplication.getBoolean(R.bool.freeTrial)
        else
            svodMonthlyFreeTrialLength > 0 || svodYearlyFreeTrialLength > 0

    val continuousPlaybackEnabled: Boolean
        get() = VHXApplication.getBoolean(R.bool.continuousPlayback)

    val activateUrl: String
        get() = VHXApplication.res.getString(R.string.activate_url, siteDomain)

    val privacyPolicyUrl: String
        get() {
            val url = VHXApplication.getString(R.string.privacyPolicyUrl)
            return when (Device.type) {
                Device.Type.TV -> url.substringBefore("?", url)
                else -> url
            }
        }

    /**
     * Same TV query-string stripping as privacyPolicyUrl.
     */
    val termsOfServiceUrl: String
        get() {
            val url = VHXApplication.getString(R.string.termsOfServiceUrl)
            return when (Device.type) {
                Device.Type.TV -> url.substringBefore("?", url)
                else -> url
            }
        }

    val helpUrl: String
        get() = VHXApplication.res.getString(R.string.helpUrl)

    val subdomain: String
        get() = VHXApplication.getString(R.string.subdomain)

    val supportEmail: String
        get() = VHXApplication.getString(R.string.supportEmail)

    /**
     * Returns a color resource id, not a resolved color, unlike sidebarColor which returns a color
     * int.
     */
    val focusColor: Int
        get() = if (VHXApplication.preferences.forceCTAsWhiteBackground) R.color.white else R.color.focusColor

    val sidebarColor: Int
        get() = if (VHXApplication.preferences.forceCTAsWhiteBackground) Color.WHITE else VHXApplication.getColor(R.color.sidebarColor)

    val progressBarColor: Int
        get() = VHXApplication.getColor(R.color.progressBarColor)

    /**
     * Light-theme colors apply only off TV; TV always gets the dark variant.
     */
    val actionBarColor: Int
        get() = if (VHXApplication.preferences.useLightTheme && Device.type != Device.Type.TV) VHXApplication.getColor(R.color.lightActionBarColor) else
            VHXApplication.getColor(R.color.darkActionBarColor)

    val statusBarColor: Int
        get() = if (VHXApplication.preferences.useLightTheme && Device.type != Device.Type.TV) VHXApplication.getColor(R.color.lightStatusBarColor) else
            VHXApplication.getColor(R.color.darkStatusBarColor)

    /**
     * Null when CTAs are forced to white or when the color lookup throws, since runCatching turns
     * the failure into null.
     */
    val tvSidebarTextColor: Int?
        get() = if (VHXApplication.preferences.forceCTAsWhiteBackground) null else runCatching { VHXApplication.getColor(R.color.menuTextColor) }.getOrNull()

    /**
     * Cached after the first lookup, including a null result.
     */
    val tvIasGateTextColor: Int? by lazy { runCatching { VHXApplication.getColor(R.color.tvIasGateTextColor) }.getOrNull() }

    val disableMenuLabels: Boolean
        get() = VHXApplication.getBoolean(R.bool.disableMenuLabels)

    /**
     * Optional color: a failed lookup yields null instead of an exception, as for
     * lightTabBarColor.
     */
    val darkTabBarColor: Int?
        get() = runCatching { VHXApplication.getColor(R.color.darkTabBarColor) }.getOrNull()

    val lightTabBarColor: Int?
        get() = runCatching { VHXApplication.getColor(R.color.lightTabBarColor) }.getOrNull()


    /**
     * The value string equals the constant name; storeType parsing goes through valueOf on the
     * name.
     */
    enum class StoreType(val value: String) { google("google"), amazon("amazon") }

    enum class AccessType { free, paid }

    enum class Theme { dark, light }

    enum class WelcomeGatePolicy { never, always, first_launch }
}
