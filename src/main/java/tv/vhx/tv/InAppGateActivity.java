/*
 * Runs a Leanback guided-step wizard that makes the viewer subscribe, take a free account, sign in
 * or restore a store purchase, and then returns a "logged" flag to the caller. FirstStepFragment
 * lists the plans from the static subscriptions list, or a single free-account row when AVOD is
 * enabled, and records the chosen product in subId before pushing SecondStepFragment. That step
 * checks the name and email, stores them in Preferences and the static lName/lEmail, and asks the
 * server through brandedCallback whether the email already has an account. An unknown email leads
 * to a billing purchase, a free-account post or a restore prompt. A known email requests a sign-in
 * link; its 405 answer shows FourthStepFragment and starts a CheckThread. Purchase and restore
 * posts end in purchaseCallback, whose success feeds listener, which sends analytics and calls
 * dismiss. The fragments reach this activity by casting getActivity(), so they only work while
 * hosted here.
 */
package tv.vhx.tv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepFragment;
import android.support.v17.leanback.widget.GuidanceStylist.Guidance;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedActionsStylist;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.AnalyticsClient;
import tv.vhx.api.BrandedLogin;
import tv.vhx.api.CheckThread;
import tv.vhx.api.CustomerResponse;
import tv.vhx.api.LoginResponse;
import tv.vhx.api.RestClient;
import tv.vhx.api.TokenHolder;
import tv.vhx.browse.HomeActivity;
import tv.vhx.dialog.SubscribeDialog;
import tv.vhx.inapp.PaymentListener;
import tv.vhx.inapp.PurchaseData;
import tv.vhx.inapp.Subscription;
import tv.vhx.inapp.SubscriptionHandler;
import tv.vhx.util.LoggerHelper;
import tv.vhx.util.ToastHelper;

public class InAppGateActivity extends LeanbackActivity implements PaymentListener {


    /**
     * GuidedAction ids shared by every step fragment; click handlers compare action.getId()
     * against them, so each value must stay distinct from the others.
     */
    private static final int MONTHLY_BUTTON = 2;

    private static final int YEARLY_BUTTON = 3;

    private static final int SIGN_IN_BUTTON = 4;

    private static final int PURCHASE_EMAIL = 5;

    private static final int FORCE_BUY = 6;
    private static final int FORCE_SEND = 16;

    private static final int FREE_ACCOUNT = 1;

    private static final int NO_SUBSCRIPTION = 7;

    private static final int RESTORE_BUTTON = 8;

    private static final int RESEND_BUTTON = 9;

    /**
     * Static and public, so it outlives any one activity. FirstStepFragment builds its plan rows
     * from it and restorePressed reads it; an empty list shows "Store Unavailable" in the first
     * step and the Play-unavailable dialog on restore.
     */
    public static ArrayList<Subscription> subscriptions = new ArrayList<>();

    /**
     * Built once in onCreate from the svod_id integer resource and passed to checkBrandedEmail; it
     * is static, so later instances reuse the value already built.
     */
    private static String productUrl;

    /**
     * Compared in brandedCallback, in purchaseCallback's failure handling and in listener to
     * choose messages and the analytics event; restorePressed sets it to RESTORE.
     */
    private static SubscribeDialog.Step step;

    /**
     * Store product id of the plan picked in the first step, or null for a free account;
     * brandedCallback passes it to buy when no purchase exists yet.
     */
    private String subId;

    /**
     * Sent back as the "logged" extra by dismiss; set true when a login email request succeeds,
     * the status check succeeds, or Preferences already reports a login on resume.
     */
    private boolean gotLogged;

    /**
     * Fallback email used by the body builders when the Preferences subscription email is blank
     * after trimming; it is static, so a value set by one step fragment is visible to the
     * activity.
     */
    private static String lEmail;

    /**
     * Fallback name, used the same way as lEmail.
     */
    private static String lName;
    /**
     * Created in onCreate; getPurchases, buy, onActivityResult and onDestroy all go through it for
     * store billing.
     */
    private SubscriptionHandler subscriptionHandler;

    /**
     * Set to this in onCreate; listener uses it for the analytics event, and getLoginBody uses it
     * for the client id and secret lookups.
     */
    private Context context;

    /**
     * The one status poller started from emailCallback; it is cancelled before a new one is made,
     * so a resend never leaves two running.
     */
    private CheckThread checkThread;

    /**
     * Loading overlay inflated in onCreate; startLoading and hideLoading toggle it, and each
     * callback hides it when its request ends.
     */
    private View spinner;

    /**
     * Set to true when the user accepts the restore prompt shown by brandedCallback.
     */
    private boolean restoringFromPurchase;

    /**
     * Final step, shown once the server has emailed a sign-in link; its only action sends the same
     * login request again to emailCallback.
     */
    public static class FourthStepFragment extends GuidedStepFragment {

        @Override
        public int onProvideTheme() {
            return R.style.AppTheme_LeanbackWizard;
        }

        @NonNull
        @Override
        public Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
            String title = "Check your inbox";
            // Shows the subscription email saved in Preferences by the name/email step, which is
            // also the address getLoginBody sends.
            String description = String.format("We’ve emailed %1$s a link to sign in. Tap it and you’ll be signed into the app automatically!",
                    Preferences.with(getActivity()).getSubscriptionEmail());
            return new Guidance(title, description, "", null);
        }

        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            GuidedAction resendEmail = new GuidedAction.Builder(getActivity())
                    .id(RESEND_BUTTON)
                    .title("Resend Email")
                    .build();

            actions.add(resendEmail);

        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            ((InAppGateActivity)getActivity()).startLoading();
            // The spinner is shown for any click, but only the resend id issues a request;
            // emailCallback hides the spinner again on both success and failure.
            if (action.getId() == RESEND_BUTTON) {
                RestClient.getApiService().getLogin(((InAppGateActivity)getActivity()).getLoginBody(),((InAppGateActivity)getActivity()).emailCallback);
            }

        }
    }

    /**
     * Sign-in choices for subscription (non-AVOD) mode: open ActivationActivity for an existing
     * account, or restore a store purchase.
     */
    public static class ThirdStepFragment extends GuidedStepFragment {

        private GuidedAction enterUseremail;

        @Override
        public int onProvideTheme() {
            return R.style.AppTheme_LeanbackWizard;
        }

        @NonNull
        @Override
        public Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
            String title = "Sign in to " + getString(R.string.svod_title);
            String description = "";
            return new Guidance(title, description, "", null);
        }

        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            String linkPattern = "https?://(.*).vhx.tv";

            String support = getString(R.string.svod_link);

            // Lower-cases the link, then the regex keeps only what it captures between the scheme
            // and the domain suffix; a link that does not match is returned unchanged apart from
            // case.
            support = support.toLowerCase().replaceAll(linkPattern, "$1");

            GuidedAction login = new GuidedAction.Builder(getActivity())
                    .id(SIGN_IN_BUTTON)
                    .title("Sign In With Existing Account")
                    .build();

            actions.add(login);

            GuidedAction restore = new GuidedAction.Builder(getActivity())
                    .title("Restore Google Play Purchase")
                    .id(RESTORE_BUTTON)
                    .build();

            ((InAppGateActivity)getActivity()).purchases = ((InAppGateActivity)getActivity()).getPurchases(false);
            // The activity's purchase list has just been reloaded with auto-renewing entries only;
            // the restore row is offered only when AVOD is off.
            if (!Preferences.with(getActivity()).isAVODEnabled()) {
                actions.add(restore);
            }
        }

        @Override
        public long onGuidedActionEditedAndProceed(GuidedAction action) {
            return super.onGuidedActionEditedAndProceed(action);

        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            ((InAppGateActivity)getActivity()).startLoading();
            // Sign-in hands over to ActivationActivity, and onResume later closes the gate if
            // Preferences reports a login. Restore reloads purchases with canceled ones included,
            // then restorePressed decides what to send.
            if (action.getId() == SIGN_IN_BUTTON) {
                startActivity(new Intent(getActivity(), ActivationActivity.class));
            } else if (action.getId() == RESTORE_BUTTON) {
                ((InAppGateActivity)getActivity()).purchases = ((InAppGateActivity)getActivity()).getPurchases(true);
                ((InAppGateActivity)getActivity()).restorePressed();
            }
        }
    }

    /**
     * Pushed by purchaseCallback when the server answers 404; it asks the user to confirm name and
     * email, then posts the first purchase again with those details as a new customer.
     */
    public static class Second404StepFragment extends GuidedStepFragment {

        private GuidedAction enterUsername;

        private GuidedAction enterUseremail;

        @Override
        public int onProvideTheme() {
            return R.style.AppTheme_LeanbackWizard;
        }

        @NonNull
        @Override
        public Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
            String title = "Restore Purchase";
            String description = "Please confirm your name and email.";
            return new Guidance(title, description, "", null);
        }

        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            // Both fields are prefilled from the Preferences subscription values, so a retry shows
            // what was entered before.
            enterUsername = new GuidedAction.Builder(getActivity())
                    .title("Name")
                    .descriptionInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                    .descriptionEditable(true)
                    .description(Preferences.with(getActivity()).getSubscriptionName())
                    .build();

            // The PURCHASE_EMAIL id is what onGuidedActionEditedAndProceed checks to know the user
            // finished editing the email field.
            enterUseremail = new GuidedAction.Builder(getActivity())
                    .editable(true)
                    .title("Email")
                    .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    .descriptionEditable(true)
                    .description(Preferences.with(getActivity()).getSubscriptionEmail())
                    .id(PURCHASE_EMAIL)
                    .build();

            actions.add(enterUsername);
            actions.add(enterUseremail);

        }

        @Override
        public long onGuidedActionEditedAndProceed(GuidedAction action) {
            String email = String.valueOf(enterUseremail.getDescription()).replaceAll(" ", "");

            enterUseremail.setDescription(email);

            String name = String.valueOf(enterUsername.getDescription());

            long ret;

            // Submission only happens when editing the email field finishes; the name and email
            // checks return early with a toast and send nothing.
            if (action.getId() == PURCHASE_EMAIL) {
                if (name == null || name.isEmpty()) {
                    Toast.makeText(getActivity(), "Name is invalid", Toast.LENGTH_SHORT).show();
                    return -3;
                }
                if (!isEmailValid(email)) {
                    Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                    return -3;
                }

                // Canceled purchases are included here, since a lapsed subscription can still be
                // registered to the account.
                InAppGateActivity iaga = (InAppGateActivity) getActivity();
                iaga.purchases = iaga.getPurchases(true);

                // Stored both statically and in Preferences before the post, because
                // getPurchaseBody reads Preferences first and falls back to lName/lEmail.
                lName = name;
                lEmail = email;
                Preferences.with(getActivity()).setSubscriptionEmail(email);
                Preferences.with(getActivity()).setSubscriptionName(name);

                // Only the first purchase is posted, without the restore flag, so the body carries
                // the name and email; with no purchases nothing is sent.
                if (!iaga.purchases.isEmpty()) {
                    RestClient.getApiService().postPurchase(iaga.getPurchaseBody(iaga.purchases.get(0), false), iaga.purchaseCallback);
                }

                ret = -3;
            } else {
                ret = super.onGuidedActionEditedAndProceed(action);
            }

            return ret;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            ((InAppGateActivity)getActivity()).startLoading();
            // An action with the FORCE_BUY id stores the current field values and runs the same
            // email check as SecondStepFragment, landing in brandedCallback.
            if (action.getId() == FORCE_BUY) {
                ((InAppGateActivity)getActivity()).purchases = ((InAppGateActivity)getActivity()).getPurchases(false);
                String name = String.valueOf(enterUsername.getDescription());
                String email = String.valueOf(enterUseremail.getDescription());

                lName = name;
                lEmail = email;

                Preferences.with(getActivity()).setSubscriptionName(name);
                Preferences.with(getActivity()).setSubscriptionEmail(email);

                RestClient.getApiService().checkBrandedEmail(email, productUrl, ((InAppGateActivity)getActivity()).brandedCallback);
            }
        }
    }

    /**
     * Name and email step reached from the first step for both paid plans and the free account;
     * its title and description switch on AVOD mode.
     */
    public static class SecondStepFragment extends GuidedStepFragment {

        private GuidedAction enterUsername;

        private GuidedAction enterUseremail;

        @Override
        public int onProvideTheme() {
            return R.style.AppTheme_LeanbackWizard;
        }

        @NonNull
        @Override
        public Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
            boolean isAvod = Preferences.with(getActivity()).isAVODEnabled();
            String title = isAvod ? "Let's get started!" : ("Create an account for " + getString(R.string.svod_title));
            String description = isAvod ? "We need a few things to get you signed up" : "You’re almost ready to start watching. Please let us know your name and email.";
            return new Guidance(title, description, "", null);
        }

        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

            enterUsername = new GuidedAction.Builder(getActivity())
                    .title("Name")
                    .descriptionInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                    .descriptionEditable(true)
                    .description(Preferences.with(getActivity()).getSubscriptionName())
                    .build();

            enterUseremail = new GuidedAction.Builder(getActivity())
                    .editable(true)
                    .title("Email")
                    .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                    .descriptionEditable(true)
                    .description(Preferences.with(getActivity()).getSubscriptionEmail())
                    .id(PURCHASE_EMAIL)
                    .build();

            // Debug actions are built but not shown
            GuidedAction fakePurchase = new GuidedAction.Builder(getActivity())
                    .id(FORCE_BUY)
                    .title("Force Purchase (DEBUG)")
                    .build();

            GuidedAction forceSend = new GuidedAction.Builder(getActivity())
                    .id(FORCE_SEND)
                    .title("Force Send (DEBUG)")
                    .build();

            // Only the name and email rows are added to the list.
            actions.add(enterUsername);
            actions.add(enterUseremail);

        }

        @Override
        public long onGuidedActionEditedAndProceed(GuidedAction action) {
            // Same cleaning as in Second404StepFragment: spaces are removed and the field is
            // updated to the cleaned email.
            String email = String.valueOf(enterUseremail.getDescription()).replaceAll(" ", "");

            enterUseremail.setDescription(email);

            String name = String.valueOf(enterUsername.getDescription());

            long ret;

            // Only finishing the email field submits; editing the name field takes the default
            // path.
            if (action.getId() == PURCHASE_EMAIL) {
                if (name == null || name.isEmpty()) {
                    Toast.makeText(getActivity(), "Name is invalid", Toast.LENGTH_SHORT).show();
                    return -3;
                }
                if (!isEmailValid(email)) {
                    Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                    return -3;
                }

                ((InAppGateActivity)getActivity()).purchases = ((InAppGateActivity)getActivity()).getPurchases(true);

                // Saved in both places because brandedCallback and getLoginBody read the
                // Preferences email, while the body builders fall back to these statics when
                // Preferences is blank.
                lName = name;
                lEmail = email;
                Preferences.with(getActivity()).setSubscriptionName(name);
                Preferences.with(getActivity()).setSubscriptionEmail(email);

                ((InAppGateActivity)getActivity()).startLoading();
                // Asks how many accounts already match this email for the product; brandedCallback
                // branches on that count, using the purchase list loaded just above.
                RestClient.getApiService().checkBrandedEmail(email, productUrl, ((InAppGateActivity)getActivity()).brandedCallback);

                ret = -3;
            } else {
                ret = super.onGuidedActionEditedAndProceed(action);
            }

            return ret;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Handles an action with the FORCE_BUY id the same way as finishing the email field,
            // but without validation and loading only auto-renewing purchases.
            if (action.getId() == FORCE_BUY) {
                ((InAppGateActivity)getActivity()).purchases = ((InAppGateActivity)getActivity()).getPurchases(false);
                String name = String.valueOf(enterUsername.getDescription());
                String email = String.valueOf(enterUseremail.getDescription());

                lName = name;
                lEmail = email;

                Preferences.with(getActivity()).setSubscriptionName(name);
                Preferences.with(getActivity()).setSubscriptionEmail(email);

                RestClient.getApiService().checkBrandedEmail(email, productUrl, ((InAppGateActivity)getActivity()).brandedCallback);
            }
            // An action with the FORCE_SEND id posts the first purchase, canceled ones included,
            // directly to purchaseCallback, skipping the email check.
            if (action.getId() == FORCE_SEND) {
                ((InAppGateActivity)getActivity()).purchases = ((InAppGateActivity)getActivity()).getPurchases(true);
                if (!((InAppGateActivity)getActivity()).purchases.isEmpty()) {
                    RestClient.getApiService().postPurchase(((InAppGateActivity)getActivity()).getPurchaseBody(((InAppGateActivity)getActivity()).purchases.get(0),false), ((InAppGateActivity)getActivity()).purchaseCallback);
                }
            }
        }
    }

    /**
     * Entry step listing the plans, or a free account, plus sign-in; a click stores the chosen
     * product id in the activity's subId and pushes the name/email step.
     */
    public static class FirstStepFragment extends GuidedStepFragment {

        private String monthlyId;

        private String yearlyId;

        @Override
        public int onProvideTheme() {
            return R.style.AppTheme_LeanbackWizard;
        }

        @NonNull
        @Override
        public Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {

            String title = "Subscribe to " + getString(R.string.svod_title);
            String grace = "You need to be a subscriber to enjoy this video.\nGet unlimited access on all your devices by subscribing.";
            // Support address comes from LeanbackActivity and is appended below the pitch after
            // blank lines.
            String needHelp = "\n\n\n\nHaving trouble? Email " + LeanbackActivity.getSupportEmail(getActivity());

            String description = String.format(grace + needHelp, getString(R.string.svod_title));

            Drawable icon = null;

            return new Guidance(title, description, "", icon);
        }

        @Override
        public GuidedActionsStylist onCreateButtonActionsStylist() {
            GuidedActionsStylist stylist = super.onCreateButtonActionsStylist();

            return stylist;
        }

        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {


            // AVOD mode shows only a free-account row and never reads the subscriptions list.
            if (Preferences.with(getActivity()).isAVODEnabled()) {
                GuidedAction title = new GuidedAction.Builder(getActivity())
                        .title("Free Account")
                        .description("Watch for free with limited ads")
                        .id(FREE_ACCOUNT)
                        .build();

                actions.add(title);

            } else {
                // A null or empty store list gives one NO_SUBSCRIPTION row, which
                // onGuidedActionClicked deliberately ignores.
                if (subscriptions == null || subscriptions.isEmpty()) {
                    GuidedAction title = new GuidedAction.Builder(getActivity())
                            .title("Store Unavailable")
                            .description("Please Sign In to Google Play")
                            .id(NO_SUBSCRIPTION)
                            .build();

                    actions.add(title);
                } else {
                    int monthlyTrial = 0;
                    int yearlyTrial = 0;

                    Calendar today;
                    int month;
                    int day;
                    int year;
                    String startingDate;
                    String finalText;
                    // Each store entry is compared with the monthly_id and yearly_id resources; a
                    // match adds a row with MONTHLY_BUTTON or YEARLY_BUTTON and saves its id for
                    // the click handler, and any other entry is skipped.
                    for (Subscription s : subscriptions) {
                        Context context = getActivity();
                        String monthlyTitle = context.getResources().getString(R.string.monthly_id);
                        if (!monthlyTitle.equals(s.getId())) {

                            monthlyTitle = context.getResources().getString(R.string.yearly_id);
                            if (monthlyTitle.equals(s.getId())) {
                                yearlyId = s.getId();
                                yearlyTrial = context.getResources().getInteger(R.integer.svod_yearly_free_trial_length);
                                today = Calendar.getInstance();
                                // The trial length in days is added to today's date to give the
                                // first billed day; with no trial the date and trial text are left
                                // out.
                                today.add(Calendar.DAY_OF_MONTH, yearlyTrial);
                                month = 0;
                                day = 0;
                                year = 0;
                                startingDate = "";
                                finalText = "Yearly";

                                if (yearlyTrial > 0) {
                                    // Calendar.MONTH is zero-based, hence the +1; the date prints
                                    // unpadded as month/day/year, e.g. a 7-day trial begun on the
                                    // 28th of a 31-day month shows the 4th of the following month.
                                    month = today.get(Calendar.MONTH) + 1;
                                    day = today.get(Calendar.DAY_OF_MONTH);
                                    year = today.get(Calendar.YEAR);
                                    startingDate = String.format(Locale.US, " starting %d/%d/%d", month, day, year);
                                    finalText += ", " + yearlyTrial + " day trial";
                                }

                                // With price "4.99", currency "USD" and a 7-day trial this gives
                                // "4.99/year USD starting M/D/YYYY" under the title "Yearly, 7 day
                                // trial"; with no trial it is just "4.99/year USD".
                                String description = String.format(Locale.US, "%s/year %s%s", s.getPrice(), s.getCurrencyCode(), startingDate);

                                GuidedAction title = new GuidedAction.Builder(getActivity())
                                        .id(YEARLY_BUTTON)
                                        .title(finalText)
                                        .description(description)
                                        .build();
                                actions.add(title);

                            }

                        } else {
                            monthlyId = s.getId();
                            monthlyTrial = context.getResources().getInteger(R.integer.svod_monthly_free_trial_length);
                            today = Calendar.getInstance();
                            today.add(Calendar.DAY_OF_MONTH, monthlyTrial);
                            month = 0;
                            day = 0;
                            year = 0;
                            startingDate = "";
                            finalText = "Monthly";

                            if (monthlyTrial > 0) {
                                month = today.get(Calendar.MONTH) + 1;
                                day = today.get(Calendar.DAY_OF_MONTH);
                                year = today.get(Calendar.YEAR);
                                startingDate = String.format(Locale.US, " starting %d/%d/%d", month, day, year);
                                finalText += ", " + monthlyTrial + " day trial";
                            }

                            String description = String.format(Locale.US, "%s/month %s%s", s.getPrice(), s.getCurrencyCode(), startingDate);
                            GuidedAction title = new GuidedAction.Builder(getActivity())
                                    .id(MONTHLY_BUTTON)
                                    .title(finalText)
                                    .description(description)
                                    .build();

                            actions.add(title);

                        }
                    }

                }
        }

            // The sign-in row is always added last; in subscription mode it also mentions
            // restoring, which ThirdStepFragment offers.
            GuidedAction.Builder login = new GuidedAction.Builder(getActivity())
                    .id(SIGN_IN_BUTTON)
                    .title("Sign In");
            if (!Preferences.with(getActivity()).isAVODEnabled()) {
                login.description("Or Restore Purchase");
            }
            actions.add(login.build());


        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Sign-in opens ThirdStepFragment over the whole content view in subscription mode, or
            // goes straight to ActivationActivity in AVOD mode.
            if (action.getId() == SIGN_IN_BUTTON) {
                if (!Preferences.with(getActivity()).isAVODEnabled())
                    add(getFragmentManager(), new ThirdStepFragment(), android.R.id.content);
                else
                    startActivity(new Intent(getActivity(), ActivationActivity.class));
            }
            else if (action.getId() == FREE_ACCOUNT) {
                ((InAppGateActivity) getActivity()).subId = null;
                // subId is cleared because a free account has no store product; brandedCallback
                // then posts a free-account body instead of buying.
                GuidedStepFragment.add(getFragmentManager(), new SecondStepFragment(), R.id.tv_ias_id);

            } else if (action.getId() != NO_SUBSCRIPTION) {
                ((InAppGateActivity)getActivity()).subId = action.getId() == MONTHLY_BUTTON ? monthlyId : yearlyId;
                GuidedStepFragment.add(getFragmentManager(), new SecondStepFragment(), R.id.tv_ias_id);
            }
        }
    }

    /**
     * JSON fragment of name and email with a trailing comma, so it can be placed in front of
     * further keys in the request bodies.
     */
    private final String userJson = "\"name\": \"%s\", \"email\": \"%s\", ";

    private final String customersJson = "{\"product\": \"https://api.vhx.tv/products/%d\", %s  \"billing\": { \"package_name\": \"%s\", \"subscription_id\": \"%s\", \"token\": \"%s\"} }";

    /**
     * Last purchase list loaded from the store; brandedCallback buys when it is empty and offers a
     * restore otherwise, and paymentSuccessful adds a new purchase when it is empty.
     */
    private ArrayList<PurchaseData> purchases = new ArrayList<>();

    /**
     * Receives the server's answer on whether the entered email already has an account for the
     * product.
     */
    private final retrofit.Callback<BrandedLogin> brandedCallback = new retrofit.Callback<BrandedLogin>() {
        @Override
        public void success(BrandedLogin brandedLogin, Response response) {
            hideLoading();


            // A count of zero means no existing account. During a sign-in step that is an error;
            // otherwise AVOD posts a free account, no store purchase starts a purchase, and an
            // existing purchase brings up the restore prompt.
            if (brandedLogin.count == 0) {
                if (step == SubscribeDialog.Step.SIGN_IN || step == SubscribeDialog.Step.PLAN_SIGN_IN) {
                    ToastHelper.showToast(InAppGateActivity.this, R.string.email_not_subscribed);
                    return;
                } else {
                    if (Preferences.with(InAppGateActivity.this).isAVODEnabled()) {
                        RestClient.getApiService().postPurchase(getFreeAccountBody(), purchaseCallback);
                    } else {
                        if (purchases.isEmpty()) {
                            buy(subId, Preferences.with(InAppGateActivity.this).getSubscriptionEmail(), InAppGateActivity.this);
                        } else {
                            String message = "You appear to already have a subscription to " + getString(R.string.svod_title) + ". Would you like to restore your account?";
                            // Accepting the prompt reuses the restore path, which posts the first
                            // purchase without name and email.
                            AlertDialog.Builder builder = new AlertDialog.Builder(InAppGateActivity.this, R.style.DarkDialog).setTitle("Existing subscription found").setMessage(message).setCancelable(false).setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    restoringFromPurchase = true;
                                    restorePressed();
                                }
                            });
                            // This later setCancelable(true) replaces the false set above, so the
                            // dialog closes with back as well as with Cancel.
                            builder.setCancelable(true).setNegativeButton("Cancel", null);
                            builder.show();
                        }
                    }
                }
            } else {
                // An existing account gets a sign-in link instead; the expected answer arrives in
                // emailCallback's failure handler as status 405.
                RestClient.getApiService().getLogin(getLoginBody(), emailCallback);
            }

        }


        // A failure with no HTTP response is a connection problem, and the toast tells apart no
        // network from an unreachable server; any HTTP error status shows the retry support
        // dialog.
        @Override
        public void failure(RetrofitError error) {
            hideLoading();
            ToastHelper.debugToast(InAppGateActivity.this, error.getMessage());

            error.printStackTrace();

            if (error.getResponse() == null) {
                ToastHelper.showToast(InAppGateActivity.this, isNetworkAvailable() ? R.string.could_not_reach_server : R.string.no_internet_connection);
            } else {
                supportDialog(R.string.tv_please_try_again);
            }
        }
    };

    /**
     * Handles the sign-in link request made on an existing email, from the name/email step or the
     * resend button.
     */
    private final retrofit.Callback<TokenHolder> emailCallback = new retrofit.Callback<TokenHolder>() {
        @Override
        public void success(TokenHolder tokenHolder, Response response) {
            // On success the loading overlay is hidden and the user is marked as logged for
            // dismiss.
            spinner.setVisibility(View.GONE);
            gotLogged = true;

        }


        @Override
        public void failure(RetrofitError error) {

            ToastHelper.debugToast(InAppGateActivity.this,error.getMessage());
            spinner.setVisibility(View.GONE);
            if (error.getResponse() == null) {
                ToastHelper.showToast(InAppGateActivity.this, isNetworkAvailable() ? R.string.could_not_reach_server : R.string.no_internet_connection);
            } else if (error.getResponse().getStatus() == 405) {
                // Status 405 is the normal "link sent" outcome: show the inbox step, store the
                // user details and email from the body, and begin polling.
                waitingEmail();
                    LoginResponse response = (LoginResponse) error.getBodyAs(LoginResponse.class);
                    Preferences.with(InAppGateActivity.this).setUserDetails(response.user);
                    Preferences.with(InAppGateActivity.this).setUserEmail(Preferences.with(InAppGateActivity.this).getSubscriptionEmail());
                    // The first character of the returned status path is dropped before storing,
                    // e.g. "/status/abc" becomes "status/abc".
                    String statusUrl = response.statusUrl.substring(1);

                    Preferences.with(InAppGateActivity.this).setStatusUrl(statusUrl);

                // Any earlier poller is cancelled first, so resending the email leaves only one
                // CheckThread; the new one reports to listener.
                if (checkThread != null ) {
                    checkThread.cancel();
                }
                checkThread = new CheckThread(InAppGateActivity.this, getLoginBody(), statusUrl, listener);

                checkThread.start();


            } else {
                supportDialog(R.string.tv_please_try_again);
                error.printStackTrace();
            }
        }
    };

    /**
     * Handles the result of every purchase, restore and free-account post.
     */
    private final retrofit.Callback<CustomerResponse> purchaseCallback = new retrofit.Callback<CustomerResponse>() {
        @Override
        public void success(CustomerResponse customerResponse, Response response) {
            hideLoading();
            Preferences.with(InAppGateActivity.this).setToken(customerResponse.getTokenHolder());
            // Token, user id from the response headers, name and email are all saved before
            // listener.success, which closes the gate.
            Preferences.with(InAppGateActivity.this).setUserID(response.getHeaders());
            Preferences.with(InAppGateActivity.this).setUserName(customerResponse.name);
            Preferences.with(InAppGateActivity.this).setUserEmail(customerResponse.email);
            listener.success();
        }

        @Override
        public void failure(RetrofitError error) {
            String name = Preferences.with(InAppGateActivity.this).getSubscriptionName();
            String email = Preferences.with(InAppGateActivity.this).getSubscriptionEmail();

            ToastHelper.debugToast(InAppGateActivity.this, error.getMessage());

            hideLoading();
            error.printStackTrace();

            if (error.getResponse() == null) {
                ToastHelper.showToast(InAppGateActivity.this, isNetworkAvailable() ? R.string.could_not_reach_server : R.string.no_internet_connection);
            } else if (error.getResponse().getStatus() == 404) {
                GuidedStepFragment.add(getFragmentManager(), new Second404StepFragment(), android.R.id.content);
            } else if (step == SubscribeDialog.Step.RESTORE && error.getResponse().getStatus() == 402) {
                supportDialog(R.string.subscription_expired);
            } else {
                supportDialog(R.string.tv_please_try_again);
            }
        }
    };

    /**
     * Billing callback after a completed store purchase: the purchase is recorded when the list is
     * empty and posted with name and email for account creation.
     */
    @Override
    public void paymentSuccessful(PurchaseData purchaseData) {
        // An existing first entry is not replaced, but the new purchase is the one posted.
        if (purchases.isEmpty()) {
            purchases.add(purchaseData);
        }
        RestClient.getApiService().postPurchase(getPurchaseBody(purchaseData,false), purchaseCallback);
    }

    @Override
    public void paymentCanceled() {
        hideLoading();
    }


    @Override
    public void paymentFailed() {
        hideLoading();
        ToastHelper.debugToast(this, "PaymentFailed");
        supportDialog(R.string.tv_please_try_again);
    }

    /**
     * Reads current store purchases; with acceptCanceled false, entries that no longer auto-renew
     * are dropped. Any exception, including a billing failure, gives an empty list instead.
     */
    private ArrayList<PurchaseData> getPurchases (boolean acceptCanceled) {
        ArrayList<PurchaseData> purchases1;
        try {
            purchases1 = subscriptionHandler.getPurchases();
            if (!acceptCanceled) {
                // i-- keeps the index on the element that shifted into the removed slot, e.g.
                // [renew, lapsed, lapsed, renew] removes at index 1 twice and leaves [renew,
                // renew].
                for (int i = 0; i < purchases1.size(); i++) {
                    if (!purchases1.get(i).autoRenewing) {
                        purchases1.remove(i--);
                    }
                }
            }
        } catch (Exception e) {
            purchases1 = new ArrayList<>();
        }
        return purchases1;
    }

    /**
     * Sets up the layered layout, the billing handler and the first screen; the order matters
     * because callbacks expect spinner to exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (subscriptionHandler == null)
            subscriptionHandler = new SubscriptionHandler(this);
        FrameLayout view = findViewById(android.R.id.content);

        FrameLayout parent = new FrameLayout(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        parent.setLayoutParams(params);
        parent.setId(R.id.tv_ias_id);

        // The step container with id tv_ias_id goes in at index 0, under the overlay added last;
        // plan steps use this container, while sign-in, 404 and inbox steps go on
        // android.R.id.content.
        view.addView(parent, 0);

        gotLogged = false;

        if (productUrl == null) {
            productUrl = "https://api.vhx.tv/products/" + this.getResources().getInteger(R.integer.svod_id);
        }

        context = this;

        // Devices reporting this hardware feature skip the wizard and run ActivationActivity for
        // request code 2000, handled in onActivityResult.
        if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv"))
        {
            startActivityForResult(new Intent(this, ActivationActivity.class),2000);
        }
        else if (savedInstanceState == null) {
            // The first step is added only on a fresh start; after recreation the fragment manager
            // restores the steps.
            GuidedStepFragment.addAsRoot(this, new FirstStepFragment(), parent.getId());

        }

        // The overlay is inflated, hidden and then added as the last child so it draws above the
        // wizard.
        spinner = getLayoutInflater().inflate(R.layout.loading_overlay, null);
        hideLoading();
        view.addView(spinner,view.getChildCount());

    }

    /**
     * Completion hook for both CheckThread and purchaseCallback; failure does nothing, so a failed
     * check leaves the current step on screen.
     */
    private final CheckThread.CheckThreadListener listener = new CheckThread.CheckThreadListener() {
        @Override
        public void success() {
            String event = (context instanceof HomeActivity) ? "video" : "home";

            // Plan and purchase steps count as a conversion, every other step as an
            // authentication, each tagged "video" when context is a HomeActivity and "home"
            // otherwise.
            if (step == SubscribeDialog.Step.MONTHLY || step == SubscribeDialog.Step.YEARLY || step == SubscribeDialog.Step.REGISTER_PURCHASE) {
                AnalyticsClient.sendEvent(context, "conversion", event);
            } else {
                AnalyticsClient.sendEvent(context, "authentication", event);
            }

            LoggerHelper.debugLog(InAppGateActivity.this, "listener success");
            gotLogged = true;
            dismiss();
        }

        @Override
        public void failure() {

        }
    };

    /**
     * Both helpers assume onCreate has already inflated spinner.
     */
    private void hideLoading() {
        spinner.setVisibility(View.GONE);
    }

    private void startLoading() {
        spinner.setVisibility(View.VISIBLE);
    }


    /**
     * Routes the activation result and forwards billing results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2000 is the activation screen started in onCreate: success closes the gate
        // through dismiss, anything else finishes without setting a result here.
        if (requestCode == 2000) {

            if (resultCode == RESULT_OK) {
                LoggerHelper.debugLog(this, "2000 activity result");

                dismiss();
            } else {
                // Transition-aware finish exists only from Lollipop on; older versions use plain
                // finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        } else {
            if (subscriptionHandler != null) {
                subscriptionHandler.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts a store purchase; any exception is turned into paymentFailed, which hides the spinner
     * and shows the support dialog.
     */
    private void buy (String productId, String email, final PaymentListener listener) {
        try {
            subscriptionHandler.buy(this,productId,email,listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.paymentFailed();
            }
        }
    }

    /**
     * Covers returning from ActivationActivity: when Preferences already reports a login, the gate
     * closes with logged set to true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Preferences.with(this).isLoggedIn()) {

            gotLogged = true;
            dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptionHandler != null) {
            subscriptionHandler.onDestroy();
        }
    }

    /**
     * Always reports RESULT_OK; callers learn whether a login happened from the "logged" extra.
     */
    private void dismiss() {
        Intent data = new Intent();
        data.putExtra("logged", gotLogged);
        setResult(RESULT_OK, data);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Pushes the inbox step only when it is not already on top, so repeated 405 answers from the
     * resend button do not stack copies.
     */
    private void waitingEmail() {
        if (!(GuidedStepFragment.getCurrentGuidedStepFragment(InAppGateActivity.this.getFragmentManager()) instanceof InAppGateActivity.FourthStepFragment)) {
            InAppGateActivity.FourthStepFragment fragment = new InAppGateActivity.FourthStepFragment();
            GuidedStepFragment.add(InAppGateActivity.this.getFragmentManager(), fragment, android.R.id.content);
        }
    }

    private static boolean isEmailValid(String email) {
        return Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}", email);
    }

    /**
     * JSON login request with the subscription email from Preferences plus the client id and
     * secret; it is used for the resend button, brandedCallback and CheckThread. It returns null
     * if building the bytes throws.
     */
    private TypedInput getLoginBody() {
        TypedByteArray byteArray = null;
        // Prepares a Looper when the calling thread has none before Preferences is read.
        if(Looper.myLooper() == null) {
            Looper.prepare();
        }

        try {
            String userJson = "{\"user\": {\"email\": \"" + Preferences.with(this).getSubscriptionEmail() + "\"}," +
                    " \"client_id\": \"" + getClientId(context) + "\"," +
                    " \"client_secret\": \"" + getClientSecret(context) + "\"}";

            byteArray = new TypedByteArray("application/json", userJson.getBytes("UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteArray;
    }

    /**
     * Free-account signup body: name and email come from Preferences, or from lName/lEmail when
     * those are blank after trimming, followed by the product URL built from svod_id and plan
     * "free".
     */
    private TypedInput getFreeAccountBody() {
        TypedByteArray byteArray = null;
        if(Looper.myLooper() == null) {
            Looper.prepare();
        }

        try {
            String oldName = Preferences.with(this).getSubscriptionName().trim();
            String oldEmail = Preferences.with(this).getSubscriptionEmail().trim();

            String name = oldName.isEmpty() ? lName : oldName;
            String email = oldEmail.isEmpty() ? lEmail : oldEmail;

            // Here userJson still means the name/email field template; the local of the same name
            // is declared just below and shadows it from then on.
            String user = String.format(userJson, name, email);

            long productId = this.getResources().getInteger(R.integer.svod_id);

            String userJson = "{ %s \"product\": \"https://api.vhx.tv/products/%d\", \"plan\": \"free\"}";

            userJson = String.format(Locale.US, userJson, user, productId);

            byteArray = new TypedByteArray("application/json", userJson.getBytes("UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return byteArray;
    }

    /**
     * Body for posting a store purchase. AVOD mode sends the free-account body instead; otherwise
     * product URL, optional name/email and the billing package, product id and purchase token are
     * sent.
     */
    private TypedInput getPurchaseBody(PurchaseData data, boolean restore) {
        TypedByteArray byteArray = null;

        if (Preferences.with(this).isAVODEnabled()) {
            byteArray = (TypedByteArray) getFreeAccountBody();
        } else {
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }

            try {
                String oldName = Preferences.with(this).getSubscriptionName().trim();
                String oldEmail = Preferences.with(this).getSubscriptionEmail().trim();

                String name = oldName.isEmpty() ? lName : oldName;
                String email = oldEmail.isEmpty() ? lEmail : oldEmail;

                // A restore leaves out name and email, so the server has only the purchase data to
                // match the account on.
                String user = restore ? "" : String.format(userJson, name, email);

                // A blank name or email is shown in a toast through a main-thread Handler, since
                // this may run off the UI thread; the body is still built and sent.
                if (name.isEmpty() || email.isEmpty()) {
                    final String finalText = "Name: " + name + "\nEmail: " + email;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(InAppGateActivity.this, finalText, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                long productId = this.getResources().getInteger(R.integer.svod_id);

                String userJson = "{\"product\": \"https://api.vhx.tv/products/%d\", %s  \"billing\": { \"package_name\": \"%s\", \"subscription_id\": \"%s\", \"token\": \"%s\"} }";

                // Arguments fill the template in order: numeric product id, user fragment (empty
                // on restore), package name, store product id, purchase token.
                userJson = String.format(Locale.US, userJson, productId, user, data.packageName, data.productId, data.purchaseToken);

                byteArray = new TypedByteArray("application/json", userJson.getBytes("UTF-8"));

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        return byteArray;
    }

    /**
     * Restore flow: an empty store list shows the Play-unavailable dialog, no purchases shows the
     * not-found toast, and otherwise the first purchase is sent to the restore endpoint.
     */
    private void restorePressed() {
        try {
            purchases = getPurchases(true);
            if (subscriptions.isEmpty()) {
                supportDialog(R.string.google_play_unavailable);
            } else if (purchases.isEmpty()) {
                ToastHelper.showToast(this, R.string.subscription_not_found);
            } else {
                // step is set before the request so that purchaseCallback maps a 402 answer to the
                // expired-subscription dialog.
                step = SubscribeDialog.Step.RESTORE;
                RestClient.getApiService().restore(getPurchaseBody(purchases.get(0),true), purchaseCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
