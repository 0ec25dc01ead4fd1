/*
 * Adapts the app's analytics events to the Branch SDK. The constructor attaches the Segment
 * anonymous id to Branch requests and turns on SDK logging when QA settings are on. The parse
 * methods turn registration, login and purchase-flow events into BranchEvent objects, and track
 * logs each one against the application context. identify and reset bind the Branch session to a
 * user id or log it out.
 */
package tv.vhx.api.analytics

import android.content.Context

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.CurrencyType

import tv.vhx.VHXApplication
import tv.vhx.api.analytics.models.LoginAnalyticsEvent
import tv.vhx.api.analytics.models.PurchaseFlowAnalyticsEvent
import tv.vhx.api.analytics.models.RegisteredAnalyticsEvent

class BranchAnalyticsIntegration(
    context: Context,
    segmentAnonymousId: String?
) : ThirdPartyAnalyticsIntegration<BranchEvent>() {

    private val applicationContext = context.applicationContext
    /**
     * Starts from the base class's value; the setter below keeps this copy and the SDK's tracking
     * switch in step.
     */
    private var trackingEnabled = super.isTrackingEnabled

    override var isTrackingEnabled: Boolean
        get() = trackingEnabled
        set(value) {
            // Branch takes the opposite flag, so enabling tracking passes false to
            // disableTracking.
            Branch.getAutoInstance(applicationContext).disableTracking(!value)
            trackingEnabled = value
        }

    init {
        // The backslash stops Kotlin from reading $segment_anonymous_id as a string template, so
        // the literal key is sent. Nothing is set when the id is null.
        segmentAnonymousId?.let { anonymousId ->
            Branch.getInstance(applicationContext).setRequestMetadata(
                "\$segment_anonymous_id",
                anonymousId
            )
        }

        if (VHXApplication.preferences.isQaSettingsEnabled) {
            Branch.enableLogging()
        }
    }

    /**
     * Registration and login ignore the event's contents and send only the standard event name.
     */
    override fun parseRegisteredEvent(event: RegisteredAnalyticsEvent): BranchEvent =
            BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION.name)

    override fun parseLoginEvent(event: LoginAnalyticsEvent): BranchEvent =
            BranchEvent(BRANCH_STANDARD_EVENT.LOGIN.name)

    /**
     * The when covers all four purchase-flow types, so this always builds an event despite the
     * nullable return type.
     */
    override fun parsePurchaseFlowEvent(event: PurchaseFlowAnalyticsEvent): BranchEvent? {
        return BranchEvent(
                when (event.type) {
                    PurchaseFlowAnalyticsEvent.Type.BEGIN_CHECKOUT -> BRANCH_STANDARD_EVENT.INITIATE_PURCHASE.name
                    PurchaseFlowAnalyticsEvent.Type.SUBSCRIBE -> BRANCH_STANDARD_EVENT.SUBSCRIBE.name
                    PurchaseFlowAnalyticsEvent.Type.PURCHASE -> BRANCH_STANDARD_EVENT.PURCHASE.name
                    PurchaseFlowAnalyticsEvent.Type.ADD_TO_CART -> BRANCH_STANDARD_EVENT.ADD_TO_CART.name
                }
        ).apply {
            setRevenue(event.price)
            // The currency code string is mapped to Branch's CurrencyType, and the term's name
            // serves as the description.
            setCurrency(CurrencyType.getValue(event.currencyCode))
            setDescription(event.term.name)
            // run yields what setCanonicalIdentifier returns, and that value becomes the content
            // item, carrying the product title and SKU.
            addContentItems(BranchUniversalObject().run {
                setTitle(event.productTitle)
                setCanonicalIdentifier(event.productSku)
            })
        }
    }

    override fun track(parsedEvents: List<BranchEvent>) {
        parsedEvents.forEach { it.logEvent(applicationContext) }
    }

    /**
     * Only the user id reaches Branch; the SSO id, email and name are ignored.
     */
    override fun identify(userId: String, ssoId: String?, email: String, name: String) {
        Branch.getInstance(applicationContext).setIdentity(userId)
    }

    override fun reset() {
        Branch.getInstance(applicationContext).logout()
    }
}
