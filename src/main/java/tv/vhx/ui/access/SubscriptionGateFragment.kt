/*
 * Runs the subscription purchase flow as a gate of steps. It opens a plans step, behind a parental
 * gate when that is enabled, then reacts to step events posted through the child fragment manager
 * and routes to sign-up, sign-in, receipt association or success steps. When a plan is chosen, the
 * fragment keeps its BuyInfo: a logged-in user buys at once, while a logged-out user is sent to
 * sign up and the purchase waits for the auth result "GateFragment.allSet". buy() starts billing,
 * records analytics and moves to receipt association when a receipt comes back.
 */
package tv.vhx.ui.access

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentTransaction
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.analytics.Screen
import tv.vhx.api.analytics.bigpicture.BigPictureEvent
import tv.vhx.api.analytics.bigpicture.VxPaymentError
import tv.vhx.billing.BillingProduct
import tv.vhx.billing.BillingViewModel
import tv.vhx.billing.PurchaseResult
import tv.vhx.billing.SubscriptionsBillingProducts
import tv.vhx.controllers.UserController
import tv.vhx.interactors.parentalgate.ParentalGateInteractor
import tv.vhx.routing.ParentalStepGate
import tv.vhx.ui.subscription.stepviews.PlansStepFragment
import tv.vhx.ui.subscription.stepviews.StepFragment
import tv.vhx.ui.subscription.stepviews.SuccessStepFragment
import tv.vhx.util.Branded
import tv.vhx.util.Device

class SubscriptionGateFragment : GateFragment() {

    companion object {
        // FragmentResults
        const val ASSOCIATION_REQUESTED = "GateFragment.associationRequested" // posted when user wants to associate
        const val ACCOUNT_REQUIRED = "SubscriptionGateFragment.accountRequired" // posted when account is needed
    }

    /**
     * Holds the plan from the latest "GateFragment.skuPurchaseRequested" event. It survives the
     * detour through the auth gate so that the auth result listener can still buy it.
     */
    var buyInfo: BuyInfo? = null
        private set

    /**
     * The enabled flag is fixed at construction, so this callback intercepts back presses only on
     * TV. A logged-in user on the plans step closes the whole gate stack; every other case is
     * handed to the activity.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(Device.isTv()) {
        override fun handleOnBackPressed() {
            // Disabled before delegating, so the activity's back press does not dispatch into this
            // callback again, and enabled again after it for the next press.
            isEnabled = false
            if (VHXApplication.preferences.isLoggedIn() && findTopStepFragment() is PlansStepFragment) {
                closeGateStack()
            } else {
                activity?.onBackPressed()
                isEnabled = true
            }
        }
    }

    /**
     * Each read returns the same shared BillingViewModel object, so the purchase call and the
     * product lookup in buy() use one instance.
     */
    private val billingViewModel: BillingViewModel
        get() = BillingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering with this fragment as the lifecycle owner ties the callback to the
        // fragment's lifecycle, so it is dropped when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, onBackPressedCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancel is offered only to logged-out users, while the negative button always starts out
        // visible.
        val shouldShowCancel = !VHXApplication.preferences.isLoggedIn()
        updateNavigationButtons(showCancel = shouldShowCancel, showNegative = true)
        setupStepEventListener()
        setupAuthResultListener()

        // The event name "GateFragment.signUpRequested" is the one the step listener maps to a new
        // PlansStepFragment.
        openFirstStep {
            PlansStepFragment().apply {
                eventName = "GateFragment.signUpRequested"
            }
        }
    }

    override fun openFirstStep(getFirstStep: () -> StepFragment) {
        // With the parental gate on, getFirstStep is called only to read its eventName, which is
        // passed to the gate as previousStepEvent; the built step itself is discarded. The else-if
        // covers exactly the remaining case.
        val isParentalGateEnabled = ParentalGateInteractor.isParentalGateEnabled()
        if (isParentalGateEnabled) {
            super.openFirstStep { ParentalStepGate().apply { previousStepEvent = getFirstStep().eventName } }
        } else if (!isParentalGateEnabled) {
            super.openFirstStep(getFirstStep)
        }
    }

    override fun navigateTo(stepFragment: StepFragment, launchAnimation: LaunchAnimation): FragmentTransaction {
        // Success and receipt association are treated as the end of the flow, so both cancel and
        // negative buttons are hidden there and shown on every other step.
        val navigationComplete = stepFragment is SuccessStepFragment || stepFragment is ReceiptAssociationStepFragment
        updateNavigationButtons(showCancel = !navigationComplete, showNegative = !navigationComplete)

        return super.navigateTo(stepFragment, launchAnimation)
    }

    private fun setupStepEventListener() {
        // The listener is bound to viewLifecycleOwner, so it is removed with the view. A missing
        // string, or an event not listed below, is ignored.
        childFragmentManager.setFragmentResultListener("GateFragment.stepEvent", viewLifecycleOwner) { _, outputBundle ->
            outputBundle.getString("GateFragment.stepEvent")?.let { event ->
                when (event) {
                    ASSOCIATION_REQUESTED -> navigateTo(ReceiptAssociationStepFragment())
                    "GateFragment.associationError" -> setVisibleNavButtons(positive = null, negative = NavButton.FINISH_LATER)
                    "GateFragment.restoreRequested" -> navigateTo(AuthGateFragment.newInstance(AuthGateFragment.FirstStep.ACCOUNT_SETUP))
                    "GateFragment.receiptAssociated" -> navigateTo(SuccessStepFragment())
                    "GateFragment.retryAssociationLater" -> getView(NavButton.FINISH_LATER)?.callOnClick()
                    "GateFragment.userRetried" -> setVisibleNavButtons(positive = null, negative = null)
                    "GateFragment.signUpRequested" -> navigateTo(PlansStepFragment())
                    "GateFragment.signInRequested" -> navigateTo(AuthGateFragment.newInstance(AuthGateFragment.FirstStep.SIGN_IN))
                    // On SKU tapped keep buyInfo and complete the purchase, but if the user is not logged in the purchase will be attempted
                    // after authentication is complete.
                    "GateFragment.skuPurchaseRequested" -> {
                        // If the bundle has no buyInfo, this stores null and a logged-in user then
                        // gets no purchase.
                        buyInfo = outputBundle.getParcelable("SubscriptionGateFragment.buyInfo")
                        if (VHXApplication.preferences.isLoggedIn()) {
                            buyInfo?.let { buy(it.sku) }
                        } else {
                            navigateToAuthGate(AuthGateFragment.FirstStep.SIGN_UP)
                        }
                    }
                    ACCOUNT_REQUIRED -> navigateTo(AuthGateFragment.newInstance(AuthGateFragment.FirstStep.SIGN_UP))
                    "GateFragment.allSet" -> closeGateStack()
                }
            }
        }
    }

    private fun setupAuthResultListener() {
        // Auth results arrive through the parent fragment manager, while step events arrive
        // through the child manager. Only "GateFragment.allSet" is acted on.
        parentFragmentManager.setFragmentResultListener(
            "AuthGateFragment.authResult",
            viewLifecycleOwner
        ) { _, outputBundle ->
            when (outputBundle.get("AuthGateFragment.authResult")) {
                // On authentication complete, if the current user is not a subscriber, complete the purchase. Otherwise close the gate stack.
                "GateFragment.allSet" -> {
                    // A non-subscriber without a stored buyInfo gets neither a purchase nor a
                    // closed gate.
                    if (!UserController.isSubscriber()) {
                        buyInfo?.let { info ->
                            findViewById<View>(R.id.progress_overlay)?.visibility =
                                View.VISIBLE
                            buy(info.sku)
                        }
                    } else {
                        closeGateStack()
                    }
                }
            }
        }
    }

    /**
     * Returns null when the fragment has no activity. Otherwise the subscription is added to
     * compositeDisposable so that it is disposed along with it.
     */
    private fun buy(subscriptionSku: String): Disposable? =
        activity?.let { activity ->
            val currentScreen = currentScreen
            AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_STARTED, currentScreen)
            billingViewModel.buy(activity, subscriptionSku, Branded.productId)
                .subscribe { result, _ ->
                    findViewById<View>(R.id.progress_overlay)?.visibility = View.GONE
                    // A non-null value is the receipt. It is stored for analytics before the user
                    // is moved on to associate it.
                    result?.value?.let {
                        AnalyticsClient.lastReceiptData = it
                        AnalyticsClient.sendEvent(PlatformEventType.CONVERSION, currentScreen)
                        navigateTo(ReceiptAssociationStepFragment())
                    }
                    // Report the transaction outcome for the purchased plan
                    val billingProducts: SubscriptionsBillingProducts? =
                        billingViewModel.subscriptionsLiveData.value

                    var product: BillingProduct? = null
                    // Only the monthly and yearly SKUs map to a product, so any other SKU sends no
                    // transaction event.
                    when (subscriptionSku) {
                        Branded.monthlySubscriptionId -> product = billingProducts?.monthly
                        Branded.yearlySubscriptionId -> product = billingProducts?.yearly
                    }
                    product?.let { prod ->
                        val amount = prod.price?.let {
                            // Every non-digit is stripped: "$9.99" becomes 999 and "1,299.00"
                            // becomes 129900. A price with no digits gives null, which becomes 0.
                            Regex("[^0-9]").replace(it, "")
                                .toLongOrNull()
                        } ?: 0L
                        // SUCCESS maps to no error, CANCELED maps to Cancelled and every other
                        // type maps to Unknown. success is true exactly when error is null.
                        val error = when(result.type) {
                            PurchaseResult.Type.SUCCESS -> null
                            PurchaseResult.Type.CANCELED -> VxPaymentError.Cancelled
                            else ->  VxPaymentError.Unknown
                        }
                        val payload = BigPictureEvent.TransactionCompleted(
                            amount = amount,
                            currencyCode = prod.currencyCode ?: "",
                            appId = Branded.productId,
                            error = error,
                            success = error == null
                        )
                        AnalyticsClient.sendEvent(payload)
                    }
                }
                .addTo(compositeDisposable)
        }

    /**
     * Fixed at PLAN_SELECTION. buy() reads it once, so the start and conversion events report the
     * same screen.
     */
    private val currentScreen: Screen
        get() = Screen.PLAN_SELECTION
}
