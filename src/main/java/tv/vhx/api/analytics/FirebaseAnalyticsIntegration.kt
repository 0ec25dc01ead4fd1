/*
 * Adapts the app's analytics events to Firebase Analytics. Construction initialises the Firebase
 * app and sets the site key as a default parameter on every logged event. The parse methods map
 * registration, login, purchase-flow, search and screen events to FirebaseEvent pairs of a name
 * and a bundle. track hands each pair to FirebaseAnalytics.logEvent. The tracking switch, identify
 * and reset go straight to the Firebase instance, which is looked up afresh on each use.
 */
package tv.vhx.api.analytics

import android.content.Context

import androidx.core.os.bundleOf

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

import tv.vhx.api.analytics.models.LoginAnalyticsEvent
import tv.vhx.api.analytics.models.PurchaseFlowAnalyticsEvent
import tv.vhx.api.analytics.models.RegisteredAnalyticsEvent
import tv.vhx.api.analytics.models.ScreenAnalyticsEvent
import tv.vhx.api.analytics.models.SearchAnalyticsEvent
import tv.vhx.util.Branded
import tv.vhx.util.Device

class FirebaseAnalyticsIntegration(
    context: Context
) : ThirdPartyAnalyticsIntegration<FirebaseEvent>() {

    companion object {
        const val CUSTOM_PARAM_METHOD = "method"
        const val CUSTOM_PARAM_ANONYMOUS = "anonymous"
        const val CUSTOM_PARAM_SITE = "site"
    }

    private val applicationContext = context.applicationContext
    /**
     * Starts from the base class's value and changes only through the isTrackingEnabled setter,
     * which also switches Firebase collection on or off.
     */
    private var trackingEnabled = super.isTrackingEnabled

    init {
        // Initialises Firebase before the first getFirebaseAnalytics call just below, which sets
        // the default parameters.
        FirebaseApp.initializeApp(applicationContext)

        // Set default parameter event set with site key
        getFirebaseAnalytics().setDefaultEventParameters(bundleOf(
             CUSTOM_PARAM_SITE to Branded.siteKey
        ))
    }

    private fun getFirebaseAnalytics() = FirebaseAnalytics.getInstance(applicationContext)

    override var isTrackingEnabled: Boolean
        get() = trackingEnabled
        set(value) {
            getFirebaseAnalytics().setAnalyticsCollectionEnabled(value)
            trackingEnabled = value
        }

    /**
     * Sends the store-and-device method, and sends anonymous as the fixed value 0 whatever the
     * event holds.
     */
    override fun parseRegisteredEvent(event: RegisteredAnalyticsEvent): FirebaseEvent =
            FirebaseEvent(FirebaseAnalytics.Event.SIGN_UP,
                bundleOf(
                    CUSTOM_PARAM_METHOD to getMethod(),
                    CUSTOM_PARAM_ANONYMOUS to 0
                )
            )

    override fun parseLoginEvent(event: LoginAnalyticsEvent): FirebaseEvent =
            FirebaseEvent(FirebaseAnalytics.Event.LOGIN,
                bundleOf(
                    CUSTOM_PARAM_METHOD to getMethod()
                )
            )

    override fun parsePurchaseFlowEvent(event: PurchaseFlowAnalyticsEvent): FirebaseEvent? {
        val name = when (event.type) {
            PurchaseFlowAnalyticsEvent.Type.BEGIN_CHECKOUT -> FirebaseAnalytics.Event.BEGIN_CHECKOUT
            PurchaseFlowAnalyticsEvent.Type.ADD_TO_CART -> FirebaseAnalytics.Event.ADD_TO_CART
            PurchaseFlowAnalyticsEvent.Type.PURCHASE -> FirebaseAnalytics.Event.PURCHASE
            // Subscriptions return null here, so no Firebase event is produced for them.
            PurchaseFlowAnalyticsEvent.Type.SUBSCRIBE -> return null
        }

        // Price and currency go at the top level of the bundle. The item details sit in a nested
        // bundle under ITEMS, with the term's category and name as the two item categories.
        return FirebaseEvent(
                name,
                bundleOf(
                    FirebaseAnalytics.Param.VALUE to event.price,
                    FirebaseAnalytics.Param.CURRENCY to event.currencyCode,
                    FirebaseAnalytics.Param.ITEMS to bundleOf(
                        FirebaseAnalytics.Param.ITEM_CATEGORY to event.term.category,
                        FirebaseAnalytics.Param.ITEM_CATEGORY2 to event.term.name,
                        FirebaseAnalytics.Param.ITEM_NAME to event.productTitle,
                        FirebaseAnalytics.Param.ITEM_ID to event.productSku
                    )
            ).apply {
                // A transaction id is added only to PURCHASE events, and only when the last
                // receipt exists and carries one; otherwise the event is logged without it.
                if (event.type == PurchaseFlowAnalyticsEvent.Type.PURCHASE) {
                    getLastReceiptData()?.let { receipt ->
                        receipt.transactionId?.let {
                            this.putString(FirebaseAnalytics.Param.TRANSACTION_ID, it)
                        }
                    }
                }
            })
    }

    /**
     * The search query is sent as the search term, and the screen event below sends the screen
     * name, each in a one-entry bundle.
     */
    override fun parseSearchEvent(event: SearchAnalyticsEvent): FirebaseEvent? =
        FirebaseEvent(FirebaseAnalytics.Event.SEARCH,
            bundleOf(
                FirebaseAnalytics.Param.SEARCH_TERM to event.query
            )
        )

    override fun parseScreenEvent(event: ScreenAnalyticsEvent): FirebaseEvent? =
        FirebaseEvent(FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to event.screenName
            )
        )

    /**
     * Events are logged one at a time in list order, each with its own name and bundle.
     */
    override fun track(parsedEvents: List<FirebaseEvent>) {
        parsedEvents.forEach {
            getFirebaseAnalytics().logEvent(it.eventName, it.properties)
        }
    }

    /**
     * Only the user id is passed to Firebase, and reset below clears it by setting null.
     */
    override fun identify(userId: String, ssoId: String?, email: String, name: String) {
        getFirebaseAnalytics().setUserId(userId)
    }

    override fun reset() {
        getFirebaseAnalytics().setUserId(null)
    }

    /**
     * Derives the method for sign-up and login from store and device. For example, a Google build
     * on a TV gives "OTT Android TV", and an Amazon build on a non-TV device gives "OTT Fire
     * Tablet". The when has no else branch, so it covers every store type.
     */
    private fun getMethod(): String {
        return when (Branded.storeType) {
            Branded.StoreType.google -> if (Device.isTv) "OTT Android TV" else "OTT Android"
            Branded.StoreType.amazon -> if (Device.isTv) "OTT Fire TV" else "OTT Fire Tablet"
        }
    }
}
