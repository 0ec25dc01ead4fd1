/*
 * Runs the roadblock gate. When its view is created, it opens a parental step or the start step,
 * depending on the event name passed in its arguments. It then routes each step event posted by
 * its child fragments to one of three places: the auth or subscription gate, a web page or view
 * intent, or back to the settings screen as a fragment result. Each link-opening branch removes
 * this fragment and then pops the parent back stack. The sign-up path also listens for the auth
 * gate's result so it can continue to subscription or close the gate stack.
 */
package tv.vhx.ui.access

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.setFragmentResult
import io.reactivex.Single
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.Screen
import tv.vhx.controllers.UserController
import tv.vhx.routing.ParentalStepGate
import tv.vhx.ui.subscription.stepviews.StartStepFragment
import tv.vhx.util.Branded
import tv.vhx.util.ui.WebViewActivity

class RoadblockGateFragment : GateFragment() {
    companion object {
        /**
         * Step event value that turns on browsing and leaves the gate by popping the parent back
         * stack.
         */
        const val BROWSE_REQUESTED = "RoadblockGateFragment.browse"
    }

    /**
     * Passed to StartStepFragment.newInstance when no recognised event name arrives in the
     * arguments.
     */
    override val startStepScreen: Screen = Screen.ROADBLOCK

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationButtons(false, VHXApplication.preferences.isBrowsingEnabled)

        // The safe call lets a layout without the blur view skip this step.
        view.findViewById<View>(R.id.gate_fragment_blur_view)?.let {
            it.visibility = View.GONE
        }

        // Register event listener for step events
        setupStepEventListener()

        // The four settings events and the two mobile link events each start a ParentalStepGate
        // that records the event name. Missing arguments give null, and any unlisted value also
        // falls to the start step.
        when (arguments?.get("ParentalStepGate.eventName")) {
            "help_center",
            "manage_account",
            "app_settings",
            "legal" -> {
                openFirstStep {
                    ParentalStepGate().also { gate ->
                        gate.previousStepEvent = arguments?.getString("ParentalStepGate.eventName")
                    }
                }
            }
            "ParentalStepGate.openWebLinkMobile" -> {
                openFirstStep {
                    ParentalStepGate().also { gate ->
                        gate.previousStepEvent = arguments?.getString("ParentalStepGate.eventName")
                        // Both link events copy the "uri" argument onto the gate, which is null if
                        // the argument is absent.
                        gate.extraUri = arguments?.getParcelable("uri")
                    }
                }
            }
            "ParentalStepGate.openExtraMobile" -> {
                openFirstStep {
                    ParentalStepGate().also { gate ->
                        gate.previousStepEvent = arguments?.getString("ParentalStepGate.eventName")
                        gate.extraUri = arguments?.getParcelable("uri")
                    }
                }
            }
            else -> {
                openFirstStep { StartStepFragment.newInstance(startStepScreen) }
            }
        }
    }

    /**
     * Handles step events
     */
    private fun setupStepEventListener() {
        // Bound to viewLifecycleOwner, so the listener lives only as long as the view. A bundle
        // without the event string is ignored.
        childFragmentManager.setFragmentResultListener("GateFragment.stepEvent", viewLifecycleOwner) { _, bundle ->
            bundle.getString("GateFragment.stepEvent")?.let {
                when (it) {
                    "GateFragment.signInRequested" -> {
                        navigateTo(AuthGateFragment.newInstance(AuthGateFragment.FirstStep.SIGN_IN))
                    }
                    "GateFragment.signUpRequested" -> {
                        // Unsent receipt data takes priority, so the user resumes association
                        // before any sign-up or subscription path.
                        if (VHXApplication.preferences.unsentReceiptData != null) {
                            navigateTo(AuthGateFragment.newInstance(AuthGateFragment.FirstStep.RESUME_ASSOCIATION))
                        } else if(Branded.isFree) {
                            // Registered before navigating, so the auth gate's result is caught
                            // when sign-up completes.
                            setupAuthResultListener()
                            navigateTo(AuthGateFragment.newInstance(AuthGateFragment.FirstStep.SIGN_UP))
                        } else {
                            navigateTo(SubscriptionGateFragment())
                        }
                    }
                    "GateFragment.restoreRequested" -> {
                        val authNavigateParams = AuthGateFragment.newInstance(AuthGateFragment.FirstStep.ACCOUNT_SETUP)
                        navigateTo(authNavigateParams)
                    }
                    BROWSE_REQUESTED -> {
                        // The flag stays in preferences, and popping returns to whatever screen
                        // sat below the gate.
                        VHXApplication.preferences.isBrowsingEnabled = true
                        parentFragmentManager.popBackStack()
                    }
                    "ParentalStepGate.accessLinkPrivacyPolicyRequested" -> {
                        context?.let { context ->
                            WebViewActivity.launchFor(context, Branded.privacyPolicyUrl)
                        }
                        // The removal and the pop are both queued on the parent manager, so this
                        // fragment is removed and the back stack entry is dropped.
                        parentFragmentManager.beginTransaction().remove(this@RoadblockGateFragment).commit()
                        parentFragmentManager.popBackStack()
                    }
                    "ParentalStepGate.accessLinkTosRequested" -> {
                        context?.let { context ->
                            WebViewActivity.launchFor(context, Branded.termsOfServiceUrl)
                        }
                        parentFragmentManager.beginTransaction().remove(this@RoadblockGateFragment).commit()
                        parentFragmentManager.popBackStack()
                    }
                    "ParentalStepGate.openWebLinkMobile" -> {
                        // The action string equals Intent.ACTION_VIEW. If homeActivity is null, no
                        // intent starts, but the gate still closes.
                        val uriOpenIntent = Intent("android.intent.action.VIEW")
                        uriOpenIntent.data = bundle.getParcelable("uri")
                        homeActivity?.startActivity(uriOpenIntent, null)
                        parentFragmentManager.beginTransaction().remove(this@RoadblockGateFragment).commit()
                        parentFragmentManager.popBackStack()
                    }
                    "ParentalStepGate.openExtraMobile" -> {
                        val uri: Uri? = bundle.getParcelable("uri")
                        homeActivity?.let {
                            val urlHandle = Intent(Intent.ACTION_VIEW, uri)
                            // The extra marks the intent as coming from this parental step before
                            // it is handed to the activity as an already-completed Single.
                            urlHandle.putExtra("ParentalStepGate.openExtraMobile", true)
                            urlHandle.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            it.navigateToAsyncIntent(Single.just(urlHandle))
                        }
                        parentFragmentManager.beginTransaction().remove(this@RoadblockGateFragment).commit()
                        parentFragmentManager.popBackStack()
                    } 
                    "help_center", "manage_account", "app_settings", "legal" -> {
                        // Settings events are passed back to the settings screen unchanged.
                        bundle.getString("GateFragment.stepEvent")?.let { event ->
                            setFragmentResult(bundle, event)
                        }
                    }
                    else -> {}
                }
            }
            
        }
    }

    /**
     * Stores the event under "SettingsFragment.settingsKey" in the incoming bundle and publishes
     * it under that same request key. Unlike the link branches, this only removes the fragment and
     * does not pop the back stack.
     */
    private fun setFragmentResult(bundle : Bundle, result : String) {
        bundle.putString("SettingsFragment.settingsKey", result)
        setFragmentResult("SettingsFragment.settingsKey", bundle)
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    /**
     * Listens for the auth step completing successfully and takes appropriate action
     */
    private fun setupAuthResultListener() {
        // Scoped to this fragment's lifecycle on the parent manager. Only the value
        // "GateFragment.allSet" acts, and any other result is ignored.
        parentFragmentManager.setFragmentResultListener(
            "AuthGateFragment.authResult",
            this
        ) { _, bundle ->
            bundle.get("AuthGateFragment.authResult")?.let {
                if (it == "GateFragment.allSet") {
                    // User is now authenticated: proceed to subscription if needed
                    if (Branded.isPaid && !UserController.isSubscriber) {
                        navigateTo(SubscriptionGateFragment())
                    } else {
                        closeGateStack()
                    }
                }
            }
        }
    }
}
