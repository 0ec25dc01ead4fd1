/*
 * Runs a multi-step modal in which a user picks a subscription plan, signs in by email, creates a
 * free account or restores an in-app purchase, with one child layout of the dialog shown at a
 * time. The step field selects the screen: setStep configures the layout for each Step, saves the
 * step through Preferences (getIASGStep) so restore and onResume can rebuild the dialog at the
 * same point, and animateLayout cross-fades to the new layout. User actions start Retrofit calls
 * through RestClient, and their callbacks drive the flow. brandedCallback checks whether the email
 * is known, emailCallback requests the sign-in email and starts a CheckThread that polls a status
 * URL, and purchaseCallback stores the returned account. Success from either path runs the
 * CheckThread listener, which moves to SUCCESS and dismisses after five seconds. Outcomes go to
 * the caller through SubscribeDialogResultListener.
 */
package tv.vhx.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

import tv.vhx.BaseActivity;
import tv.vhx.Preferences;
import tv.vhx.R;
import tv.vhx.api.AnalyticsClient;
import tv.vhx.api.BrandedLogin;
import tv.vhx.api.CheckThread;
import tv.vhx.api.CustomerResponse;
import tv.vhx.api.LoginResponse;
import tv.vhx.api.RestClient;
import tv.vhx.api.TokenHolder;
import tv.vhx.inapp.PaymentListener;
import tv.vhx.inapp.PurchaseData;
import tv.vhx.inapp.Subscription;
import tv.vhx.util.LoggerHelper;
import tv.vhx.util.SupportEmailHelper;
import tv.vhx.util.ToastHelper;
import tv.vhx.util.connectivity.NetworkHelper;

/**
 * Displays a modal and forces user to log-in or subscription, allows browsing of collections
 */

public class SubscribeDialog extends CustomDialog.Builder implements View.OnClickListener, TextWatcher, DialogInterface.OnKeyListener, TextView.OnEditorActionListener, PaymentListener {
    /**
     * Static, so every constructor call overwrites it for all instances; built from the svod_id
     * resource and sent with every email check.
     */
    private static String productUrl;
    private SubscribeDialogResultListener subscribeDialogResultListener;
    /**
     * current always holds the child layout that is visible; animateLayout is the only place that
     * changes it after construction.
     */
    private View subscribe, brandedSignIn, browse, freeAccount, monthly, yearly, signIn, link, current;
    /**
     * The child layouts that animateLayout swaps between; initViews hides all of them except
     * selectPlanLayout.
     */
    private View accountLine, signInLine, accountLayout, signInLayout, selectPlanLayout, successLayout, waitingLayout, brandedStartLayout;
    private CircularProgressView sendSpinner;
    private View close, back, contactSupport;
    private EditText accountName, accountEmail, signInEmail;
    private TextView accountContinue, resendEmail, emailSent, signInContinue, accountInvalid, signInInvalid;
    private TextView brandedStartMessage, subscribeMessage, successMessage;
    private TextView brandedStartTitle, subscribeTitle;
    private LoadingDialog loadingDialog;
    /**
     * At most one poller is meant to run: every assignment below is preceded by cancel() on the
     * old one, and setStep cancels it when leaving an activation step.
     */
    private CheckThread checkThread;
    /**
     * Starts at PLAN only until the factory calls setStep; show() reads it, so a dialog shown
     * before setStep would be judged as PLAN.
     */
    private Step step = Step.PLAN;
    /**
     * restoringFromPurchase is set true only by the existing-subscription alert, and makes a 404
     * from purchaseCallback resend the purchase with the form data. returningUser becomes true on
     * entering a sign-in step and is never reset, which picks the SUCCESS message.
     */
    private boolean restoringFromPurchase, returningUser;
    /**
     * Read by emailCallback to keep the send spinner visible for at least two seconds after
     * sendEmail started it.
     */
    private long spinnerStartedAt;
    /**
     * Never null after the constructor; onResume may replace it when plans arrive late.
     */
    private ArrayList<Subscription> subscriptions;
    /**
     * Only the first element is ever read; paymentSuccessful adds a purchase only when the list is
     * empty.
     */
    private final ArrayList<PurchaseData> purchases;
    /**
     * Set from the tapped plan view's tag and passed to onBuySubscription once the email check
     * finds no account.
     */
    private String subId;
    private SubscribeDialogSource source;
    private boolean isFullscreen = false;

    public SubscribeDialogSource getSource() {
        return source;
    }

    /**
     * Names containing ACTIVATION are the waiting-for-email steps; code tests that substring, so
     * any new step whose name contains it is treated as one and persisted.
     */
    public enum Step {BRANDED_START, RESTORE, REGISTER_PURCHASE, SIGN_IN, PLAN, MONTHLY, YEARLY, PLAN_SIGN_IN, SUCCESS, MONTHLY_ACTIVATION, YEARLY_ACTIVATION, SIGN_IN_ACTIVATION, PLAN_SIGN_IN_ACTIVATION, BROWSE, AVOD_ACCOUNT}

    public enum SubscribeDialogSource {HOME, VIDEO}

    /**
     * Builds the views and fills in the plans but leaves step at PLAN; newInstance calls setStep
     * afterwards to pick the first screen.
     */
    private SubscribeDialog(Context context, ArrayList<Subscription> subs, ArrayList<PurchaseData> purchases, boolean isFullscreen) {
        super(context, R.layout.subscribe_dialog, isFullscreen);
        this.isFullscreen = isFullscreen;

        // Sets initial state of the dialog
        subscriptions = subs != null ? subs : new ArrayList<Subscription>();
        // Stored as passed; later code calls isEmpty() and get(0) on it, so callers must pass a
        // list.
        this.purchases = purchases;

        productUrl = "https://api.vendor.example/products/" + context.getResources().getInteger(R.integer.svod_id);

        returningUser = false;

        // Must run before any line below that touches a view field, since the fields are null
        // until it assigns them.
        initViews();

        // selectPlanLayout is the only child left visible by initViews, so it is the layout the
        // first animateLayout fades out.
        current = selectPlanLayout;
        final String subTitle = "Subscribe to " + context.getString(R.string.svod_title);
        final String subMessage = String.format(context.getString(R.string.subscribe_message), context.getString(R.string.svod_title));
        subscribeTitle.setText(subTitle);
        brandedStartTitle.setText(subTitle);
        subscribeMessage.setText(subMessage);
        brandedStartMessage.setText(subMessage);

        // Only plans present in subscriptions become visible; with an empty list both plan tiles
        // keep their layout visibility.
        showPlans(context);

        accountName.addTextChangedListener(this);
        accountEmail.addTextChangedListener(this);
        signInEmail.addTextChangedListener(this);

        subscribe.setOnClickListener(this);
        brandedSignIn.setOnClickListener(this);
        browse.setOnClickListener(this);
        freeAccount.setOnClickListener(this);
        monthly.setOnClickListener(this);
        yearly.setOnClickListener(this);
        signIn.setOnClickListener(this);
        link.setOnClickListener(this);
        accountContinue.setOnClickListener(this);
        signInContinue.setOnClickListener(this);
        resendEmail.setOnClickListener(this);
        accountEmail.setOnEditorActionListener(this);
        signInEmail.setOnEditorActionListener(this);

        // These calls fire the text watchers registered above, but step is still PLAN, so
        // onTextChanged saves nothing back and only resets the account field's error marking.
        accountName.setText(Preferences.with(context).getSubscriptionName());
        accountEmail.setText(Preferences.with(context).getSubscriptionEmail());
        signInEmail.setText(Preferences.with(context).getSubscriptionEmail());

        // When logged in, the sign-in tile is dimmed, disabled and relabelled with the saved
        // email, so it cannot start PLAN_SIGN_IN.
        if (Preferences.with(context).isLoggedIn()) {
            signIn.setAlpha(0.5f);
            signIn.setEnabled(false);
            signIn.setBackgroundResource(R.drawable.md_transparent);
            ((TextView) signIn.findViewById(R.id.sign_in_plan_label)).setText(String.format(context.getString(R.string.signed_in_as), Preferences.with(context).getSubscriptionEmail()));
        } else {
            signIn.setAlpha(1f);
            signIn.setEnabled(true);
            signIn.setBackgroundResource(R.drawable.border_button);
            ((TextView) signIn.findViewById(R.id.sign_in_plan_label)).setText(context.getString(R.string.sign_in));
        }

        close.setOnClickListener(this);
        back.setOnClickListener(this);
        contactSupport.setOnClickListener(this);

        // With the dialog not cancelable, the back key reaches onKey and is turned into step
        // navigation instead of closing the dialog.
        setCancelable(false);
        setOnKeyListener(this);
    }

    /**
     * Picks plans by substring of the subscription id, so an id containing "monthly" fills the
     * monthly tile and one containing "yearly" fills the yearly tile; if several ids match, the
     * last one wins. Ids containing neither are ignored.
     */
    private void showPlans(Context context) {
        for (Subscription s : subscriptions) {
            if (s.getId().contains("monthly")) {

                final int monthlyFreeTrial = context.getResources().getInteger(R.integer.svod_monthly_free_trial_length);
                final Calendar today = Calendar.getInstance();
                // Calendar.add rolls over month and year, so a trial that runs past the end of a
                // month yields a date in the next month.
                today.add(Calendar.DAY_OF_MONTH, monthlyFreeTrial);

                final TextView title = (TextView) rootView.findViewById(R.id.monthly_title);
                final TextView desc = (TextView) rootView.findViewById(R.id.monthly_description);

                String planTitle = "Monthly";
                String startingDate = "";


                // A trial length of zero or less leaves the title as the plain plan name with no
                // starting date.
                if (monthlyFreeTrial > 0) {
                    planTitle += ", " + monthlyFreeTrial + " day trial";
                    // Calendar.MONTH is zero-based, hence the +1; e.g. a date in January gives 0 +
                    // 1 = 1, printed month/day/year.
                    startingDate = String.format(Locale.US, " starting %d/%d/%d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.YEAR));
                }

                title.setText(planTitle);

                // e.g. price "4.99", currency "USD" and no trial give "4.99/month USD"; with a
                // trial the " starting m/d/y" suffix follows the currency.
                String price = String.format(Locale.US, "%s/month %s%s", s.getPrice(), s.getCurrencyCode(), startingDate);
                desc.setText(price);

                // paymentPressed reads this tag back as the subscription id to buy.
                monthly.setTag(s.getId());
                monthly.setVisibility(View.VISIBLE);

            } else if (s.getId().contains("yearly")) {

                // Same as the monthly branch, using the yearly trial length and the yearly views.
                final int yearlyFreeTrial = context.getResources().getInteger(R.integer.svod_yearly_free_trial_length);
                final Calendar today = Calendar.getInstance();
                today.add(Calendar.DAY_OF_MONTH, yearlyFreeTrial);

                final TextView title = (TextView) rootView.findViewById(R.id.yearly_title);
                final TextView desc = (TextView) rootView.findViewById(R.id.yearly_description);

                String planTitle = "Yearly";
                String startingDate = "";

                if (yearlyFreeTrial > 0) {
                    planTitle += ", " + yearlyFreeTrial + " day trial";
                    startingDate = String.format(Locale.US, " starting %d/%d/%d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.YEAR));

                }
                title.setText(planTitle);

                String price = String.format(Locale.US, "%s/year %s%s", s.getPrice(), s.getCurrencyCode(), startingDate);
                desc.setText(price);

                yearly.setTag(s.getId());
                yearly.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The listener and source are set before setStep because setStep(BROWSE) calls dismiss(),
     * which reports to the listener at once. Instances made here are never fullscreen.
     */
    public static SubscribeDialog newInstance(Context context, ArrayList<Subscription> subs, ArrayList<PurchaseData> purchases, Step step, final SubscribeDialogSource source, final SubscribeDialogResultListener subscribeDialogResultListener) {

        final SubscribeDialog instance = new SubscribeDialog(context, subs, purchases, false);
        instance.subscribeDialogResultListener = subscribeDialogResultListener;
        instance.source = source;
        instance.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling reports onSubscribeCanceled only after five seconds, posted to the
                // main thread; the listener captured here is the one passed in, not the field.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != subscribeDialogResultListener) {
                            subscribeDialogResultListener.onSubscribeCanceled();
                        }
                    }
                }, DateUtils.SECOND_IN_MILLIS * 5);
            }
        });
        instance.setStep(step);

        return instance;
    }

    /**
     * Builds the dialog at the saved step and starts the restore request at once. With
     * restoringFromPurchase false, a 404 reply shows the registration form instead of resending
     * the purchase.
     */
    public static SubscribeDialog restore(Context context, ArrayList<Subscription> subs, ArrayList<PurchaseData> purchases, final SubscribeDialogSource source, final SubscribeDialogResultListener subscribeDialogResultListener) {

        SubscribeDialog instance = SubscribeDialog.newInstance(context, subs, purchases, Preferences.with(context).getIASGStep(), source, subscribeDialogResultListener);
        instance.restoringFromPurchase = false;
        instance.restorePressed();

        return instance;
    }

    public boolean isFullscreen() {
        return this.isFullscreen;
    }

    /**
     * Returns the dialog the caller should keep, or null. Logged in or browsing gives null. A
     * saved activation step makes sure a dialog exists and restarts polling. No dialog gives a new
     * one at the saved step or a default. An open dialog built without plans gets the plans when
     * they arrive.
     */
    public static SubscribeDialog onResume(SubscribeDialog currentSubscribeDialog, Context context, ArrayList<Subscription> subs, ArrayList<PurchaseData> purchases, final SubscribeDialogSource source, SubscribeDialogResultListener listener) {

        final Step step = Preferences.with(context).getIASGStep();
        // Either condition means no dialog is wanted; the passed dialog is not dismissed here,
        // only dropped from the return value.
        boolean willRedirect = Preferences.with(context).isLoggedIn() || step == SubscribeDialog.Step.BROWSE;

        if (context != null && !willRedirect) {
            // A saved activation step means a sign-in email was already requested, so polling
            // resumes with the status URL that emailCallback saved.
            if (step != null && step.name().contains("ACTIVATION")) {
                if (null == currentSubscribeDialog) {
                    currentSubscribeDialog = SubscribeDialog.newInstance(context, subs, purchases, step, source, listener);
                    currentSubscribeDialog.show();
                }

                // Cancel before replacing, so a resumed activity never leaves two pollers running
                // for the same dialog.
                if (currentSubscribeDialog.checkThread != null) {
                    currentSubscribeDialog.checkThread.cancel();
                }
                currentSubscribeDialog.checkThread = new CheckThread(context, currentSubscribeDialog.getLoginBody(), Preferences.with(context).getStatusUrl(), currentSubscribeDialog.listener);
                currentSubscribeDialog.checkThread.start();
            } else if (null == currentSubscribeDialog) {
                // A saved step wins; with none saved, the video source opens straight on the plans
                // and any other source opens on the branded start screen.
                Step initialStep = step;

                if (null == initialStep) {

                    if (source == SubscribeDialogSource.VIDEO) {
                        initialStep = SubscribeDialog.Step.PLAN;
                    } else {
                        initialStep = SubscribeDialog.Step.BRANDED_START;
                    }
                }
                // The "view" event is sent only when a new dialog is created here, not for a
                // dialog reused across resumes.
                AnalyticsClient.sendEvent(context, "view", source == SubscribeDialogSource.VIDEO ? "video" : "home");
                currentSubscribeDialog = SubscribeDialog.newInstance(context, subs, purchases, initialStep, source, listener);
                currentSubscribeDialog.show();
            } else if (currentSubscribeDialog.subscriptions.isEmpty() && subs != null) {
                // The plans arrived after the open dialog was built with none.
                currentSubscribeDialog.subscriptions = subs;
                currentSubscribeDialog.showPlans(context);
            }
        } else {
            // The given dialog is left as it is; the caller is expected to drop its reference.
            currentSubscribeDialog = null;
        }
        return currentSubscribeDialog;
    }

    /**
     * Looks up every view once and hides all child layouts except selectPlanLayout; hidden layouts
     * are also made non-focusable so they do not take focus.
     */
    private void initViews() {

        brandedStartLayout = rootView.findViewById(R.id.branded_start_layout);
        selectPlanLayout = rootView.findViewById(R.id.select_plan_layout);
        signInLayout = rootView.findViewById(R.id.signin_layout);
        accountLayout = rootView.findViewById(R.id.account_layout);
        successLayout = rootView.findViewById(R.id.success_layout);
        waitingLayout = rootView.findViewById(R.id.waiting_layout);

        brandedStartLayout.setVisibility(View.GONE);
        brandedStartLayout.setFocusable(false);
        accountLayout.setVisibility(View.GONE);
        accountLayout.setFocusable(false);
        signInLayout.setVisibility(View.GONE);
        signInLayout.setFocusable(false);
        successLayout.setVisibility(View.GONE);
        successLayout.setFocusable(false);
        waitingLayout.setVisibility(View.GONE);
        waitingLayout.setFocusable(false);

        subscribe = rootView.findViewById(R.id.branded_start_subscribe);
        brandedSignIn = rootView.findViewById(R.id.branded_start_sign_in);
        browse = rootView.findViewById(R.id.branded_start_browse);
        freeAccount = rootView.findViewById(R.id.free_account_plan);
        monthly = rootView.findViewById(R.id.monthly_plan);
        yearly = rootView.findViewById(R.id.yearly_plan);
        signIn = rootView.findViewById(R.id.sign_in_plan);
        link = rootView.findViewById(R.id.link_plan);
        accountLine = rootView.findViewById(R.id.account_email_line);
        signInLine = rootView.findViewById(R.id.signin_email_line);
        close = rootView.findViewById(R.id.subscribe_close);
        back = rootView.findViewById(R.id.subscribe_back);
        accountContinue = rootView.findViewById(R.id.account_continue);
        signInContinue = rootView.findViewById(R.id.signin_continue);

        resendEmail = rootView.findViewById(R.id.resend_email);
        emailSent = rootView.findViewById(R.id.email_sent);

        brandedStartTitle = rootView.findViewById(R.id.branded_start_title);
        brandedStartMessage = rootView.findViewById(R.id.branded_start_message);
        subscribeTitle = rootView.findViewById(R.id.subscribe_title);
        subscribeMessage = rootView.findViewById(R.id.subscribe_message);

        sendSpinner = rootView.findViewById(R.id.send_spinner);
        contactSupport = rootView.findViewById(R.id.contact_support);

        successMessage = rootView.findViewById(R.id.success_message);

        accountName = rootView.findViewById(R.id.account_name);
        accountEmail = rootView.findViewById(R.id.account_email);
        signInEmail = rootView.findViewById(R.id.signin_email);
        accountInvalid = rootView.findViewById(R.id.account_invalid);
        signInInvalid = rootView.findViewById(R.id.signin_invalid);
    }

    /**
     * Requires a network connection except on BRANDED_START, which can open offline. It then needs
     * AVOD mode, some plans, or a step other than PLAN. E.g. no network on PLAN shows only a
     * toast; network, no AVOD, no plans and PLAN shows the support dialog instead.
     */
    @Override
    public void show() {
        if (step == Step.BRANDED_START || NetworkHelper.isNetworkAvailable(dialog.getContext())) {
            if (Preferences.with(getContext()).isAVODEnabled() || !subscriptions.isEmpty() || step != Step.PLAN) {
                super.show();

                // Logs the API base URL at error level each time the dialog is shown.
                Log.e("SubscribeDialog", "Base URL: " + Preferences.with(dialog.getContext()).getBaseUrl());
            } else {
                supportDialog(R.string.google_play_unavailable);
            }
        } else {
            ToastHelper.showToast(getContext(), R.string.no_internet_connection);
        }
    }

    /**
     * Closes the loading dialog with the main dialog and reports the persisted step, which can be
     * null, rather than the field. On the first run it also records the install event and writes
     * the default settings once.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        dismissLoadingDialog();

        // Reads the saved value, so after setStep(BROWSE) the listener receives BROWSE, and after
        // a non-activation step it receives BROWSE or null depending on whether browsing is
        // enabled.
        Step step = Preferences.with(getContext()).getIASGStep();

        if (null != subscribeDialogResultListener) {
            subscribeDialogResultListener.onFinished(step);
        }

        if (Preferences.with(dialog.getContext()).isFirstTime()) {
            AnalyticsClient.sendEvent(dialog.getContext(), "install", "");
            Preferences.with(dialog.getContext()).setRanFirstTime();
            // Default settings for the first run
            Preferences.with(dialog.getContext()).setSyncOverWifiOnly(true);
            Preferences.with(dialog.getContext()).setReceiveNotifications(false);
            Preferences.with(dialog.getContext()).setContinuousPlayback(getContext().getResources().getBoolean(R.bool.svod_continuous_playback_enabled));


        }

    }

    /**
     * Moves an entry step to its waiting step, or any waiting, restore or register step to
     * SUCCESS. Steps not listed, such as PLAN or BRANDED_START, are left unchanged. AVOD_ACCOUNT
     * waits as PLAN_SIGN_IN_ACTIVATION, so back from there returns to PLAN_SIGN_IN.
     */
    private void nextStep() {
        switch (step) {
            case SIGN_IN:
                setStep(Step.SIGN_IN_ACTIVATION);
                break;
            case PLAN_SIGN_IN:
                setStep(Step.PLAN_SIGN_IN_ACTIVATION);
                break;
            case MONTHLY:
                setStep(Step.MONTHLY_ACTIVATION);
                break;
            case YEARLY:
                setStep(Step.YEARLY_ACTIVATION);
                break;
            case AVOD_ACCOUNT:
                setStep(Step.PLAN_SIGN_IN_ACTIVATION);
                break;
            case RESTORE:
            case REGISTER_PURCHASE:
            case YEARLY_ACTIVATION:
            case MONTHLY_ACTIVATION:
            case SIGN_IN_ACTIVATION:
            case PLAN_SIGN_IN_ACTIVATION:
                setStep(Step.SUCCESS);
                break;
        }
    }

    /**
     * Uses Context.getString with format arguments, so the resource's placeholders are filled from
     * args.
     */
    private String getString(int res, Object... args) {
        return dialog.getContext().getString(res, args);
    }

    private String getString(int res) {
        return dialog.getContext().getString(res);
    }

    private Context getContext() {
        return dialog.getContext();
    }

    /**
     * Central transition: it sets the step, prepares the target layout, saves the step to
     * Preferences, then cross-fades. Persistence keeps activation steps and BROWSE; every other
     * step saves BROWSE if browsing was enabled, otherwise null, and cancels any polling.
     */
    private void setStep(Step newStep) {
        step = newStep;
        // Runs before this call saves the new step, so the close button reflects the previously
        // saved step: hidden when none was saved.
        close.setVisibility(Preferences.with(dialog.getContext()).getIASGStep() == null ? View.GONE : View.VISIBLE);

        View next;
        switch (step) {
            case SIGN_IN:
            case PLAN_SIGN_IN:
                // Stays true for the rest of this instance, so SUCCESS later shows the
                // returning-user message.
                returningUser = true;
                AnalyticsClient.sendEvent(getContext(), "view", "login");

                // Refills the field from the saved email, which also fires onTextChanged and keeps
                // the button state current.
                signInEmail.setText(Preferences.with(getContext()).getSubscriptionEmail());
                updateContinueButtons();
                if (Preferences.with(getContext()).isAVODEnabled()) {
                    ((TextView) signInLayout.findViewById(R.id.signin_layout_title)).setText(getString(R.string.avod_signin_title, getString(R.string.svod_title)));
                    ((TextView) signInLayout.findViewById(R.id.signin_layout_message)).setText(R.string.avod_signin_message);
                }
                next = signInLayout;
                break;
            // MONTHLY and YEARLY fall through into REGISTER_PURCHASE, so only the plan steps send
            // the checkout event while all three prefill and show the account form.
            case MONTHLY:
            case YEARLY:
                AnalyticsClient.sendEvent(getContext(), "view", "checkout");
            case REGISTER_PURCHASE:
                accountName.setText(Preferences.with(getContext()).getSubscriptionName());
                accountEmail.setText(Preferences.with(getContext()).getSubscriptionEmail());
                updateContinueButtons();
                next = accountLayout;
                break;
            // Retitles the shared account layout for the free-account flow; the form fields keep
            // whatever they already hold.
            case AVOD_ACCOUNT:
                ((TextView) accountLayout.findViewById(R.id.account_title)).setText(R.string.avod_account_title);
                ((TextView) accountLayout.findViewById(R.id.account_message)).setText(R.string.avod_account_message);
                ((TextView) accountLayout.findViewById(R.id.account_layout_footer)).setText(R.string.avod_account_footer);
                next = accountLayout;
                break;
            // next stays the current layout, so animateLayout does nothing; dismiss() runs before
            // the persistence code below, which then saves BROWSE and enables browsing.
            case BROWSE:
                next = current;
                Preferences.with(getContext()).setIASGStep(SubscribeDialog.Step.BROWSE);
                dismiss();
                break;
            // Back is hidden on success. Outside AVOD mode the message depends on returningUser
            // first, then on whether a purchase is known: a new user with no purchase gets
            // ready_to_watch, one with a purchase gets ready_to_watch_and_manage.
            case SUCCESS:
                back.setVisibility(View.GONE);
                next = successLayout;
                if (Preferences.with(getContext()).isAVODEnabled()) {
                    successMessage.setText(R.string.avod_success_message);
                } else {
                    successMessage.setText(returningUser ? R.string.ready_start_watching : purchases.isEmpty() ? R.string.ready_to_watch : R.string.ready_to_watch_and_manage);
                }
                break;
            // While waiting for the email, close is hidden and resend is shown, with the "sent"
            // label and spinner faded out so sendEmail and emailCallback start from a known state.
            case YEARLY_ACTIVATION:
            case MONTHLY_ACTIVATION:
            case SIGN_IN_ACTIVATION:
            case PLAN_SIGN_IN_ACTIVATION:
                close.setVisibility(View.GONE);
                ViewCompat.setAlpha(emailSent, 0f);
                ViewCompat.setAlpha(resendEmail, 1f);
                ViewCompat.setAlpha(sendSpinner, 0f);
                String email = Preferences.with(getContext()).getSubscriptionEmail();
                // Emails longer than 21 characters keep their first 9 and last 9 characters around
                // "...", e.g. a 30-character address becomes 9 + 3 + 9 = 21 characters; shorter
                // ones are shown whole.
                if (email.length() > 21) {
                    email = email.substring(0, 9) + "..." + email.substring(email.length() - 9, email.length());
                }
                String waiting = getContext().getResources().getString(R.string.waiting_email);
                ((TextView) waitingLayout.findViewById(R.id.waiting_email)).setText(String.format(waiting, email));

                next = waitingLayout;
                break;
            // Back is hidden because this is the first screen; when neither plan has a trial, the
            // subscribe button uses the plain subscribe label.
            case BRANDED_START:
                back.setVisibility(View.GONE);
                if (getContext().getResources().getInteger(R.integer.svod_monthly_free_trial_length) <= 0 && getContext().getResources().getInteger(R.integer.svod_yearly_free_trial_length) <= 0) {
                    ((TextView) brandedStartLayout.findViewById(R.id.bsg_subscribe_title)).setText(R.string.subscribe);
                }
                if (Preferences.with(getContext()).isAVODEnabled()) {
                    String appName = getString(R.string.svod_title);
                    ((TextView) brandedStartLayout.findViewById(R.id.branded_start_title)).setText(getString(R.string.avod_title, appName));
                    ((TextView) brandedStartLayout.findViewById(R.id.branded_start_message)).setText(getString(R.string.avod_description, appName));
                    ((TextView) brandedStartLayout.findViewById(R.id.bsg_subscribe_title)).setText(R.string.avod_free_account);
                    ((TextView) brandedStartLayout.findViewById(R.id.bsg_subscribe_description)).setText(getString(R.string.avod_watch_for_free_with_limited_ads, appName));
                }
                next = brandedStartLayout;
                break;
            // Reached by PLAN and RESTORE. In AVOD mode the plan screen is retitled and shows only
            // the free-account tile, hiding the link, monthly and yearly tiles.
            default:
                if (Preferences.with(getContext()).isAVODEnabled()) {
                    ((TextView) selectPlanLayout.findViewById(R.id.subscribe_title)).setText(R.string.avod_create_an_account);
                    ((TextView) selectPlanLayout.findViewById(R.id.subscribe_message)).setText(getContext().getString(R.string.avod_subscribe_message));
                    ((TextView) selectPlanLayout.findViewById(R.id.free_account_description)).setText(getContext().getString(R.string.avod_no_credit_card));
                    selectPlanLayout.findViewById(R.id.link_plan).setVisibility(View.GONE);
                    selectPlanLayout.findViewById(R.id.free_account_plan).setVisibility(View.VISIBLE);
                    selectPlanLayout.findViewById(R.id.monthly_plan).setVisibility(View.GONE);
                    selectPlanLayout.findViewById(R.id.yearly_plan).setVisibility(View.GONE);
                }
                next = selectPlanLayout;
                break;
        }
        // Only activation steps are saved as themselves, so onResume can reopen the waiting screen
        // and resume polling.
        if (step.name().contains("ACTIVATION")) {
            Preferences.with(getContext()).setIASGStep(step);
        } else {
            if (step == Step.BROWSE) {
                Preferences.with(getContext()).setIASGStep(step);
                Preferences.with(getContext()).setBrowsingEnabled(true);
            } else {
                // Any other step is saved as BROWSE when browsing is already enabled, or cleared
                // otherwise, so onResume opens a fresh dialog at the default step.
                if (Preferences.with(getContext()).isBrowsingEnabled()) {
                    Preferences.with(getContext()).setIASGStep(Step.BROWSE);
                } else {
                    Preferences.with(getContext()).setIASGStep(null);
                }
            }
            // Leaving a waiting step stops its poller, so a late status reply cannot move the
            // dialog to SUCCESS from another screen.
            if (checkThread != null) {
                checkThread.cancel();
            }
        }

        // Called last so the chosen layout is already filled in before it fades in.
        animateLayout(next);
    }

    @Override
    public void onClick(View v) {
        // Prevents multiple-clicks
        BaseActivity.disableMultipleClicks(v);
        final int vId = v.getId();
        // Both plan tiles go through paymentPressed, which reads the subscription id from the
        // tile's tag.
        if (vId == monthly.getId() || vId == yearly.getId()) {
            paymentPressed(v);
        } else if (vId == freeAccount.getId()) {
            setStep(Step.AVOD_ACCOUNT);
        } else if (vId == link.getId()) {
            // Restoring from the link keeps restoringFromPurchase false, so a 404 shows the
            // registration form instead of resending.
            restoringFromPurchase = false;
            restorePressed();
        } else if (vId == signIn.getId()) {
            setStep(Step.PLAN_SIGN_IN);
        } else if (vId == accountContinue.getId() || vId == signInContinue.getId()) {
            // The email is read from the form whose continue button was pressed; the Enter key
            // reaches here through performClick.
            String email = vId == accountContinue.getId() ? accountEmail.getText().toString() : signInEmail.getText().toString();
            // An invalid address is marked red by isEmailValid and nothing else happens.
            if (isEmailValid(email)) {
                // This fixed address switches the API base URL and asks the listener to sign out
                // instead of starting a sign-in.
                if (email.equals("live@vendor.example")) {
                    Preferences.with(v.getContext()).setBaseUrl("https://api.vendor.example");
                    if (subscribeDialogResultListener != null) {
                        subscribeDialogResultListener.onSignOut();
                    }
                } else if (email.matches("qa([0-9]+)@vendor.example")) {
                    String qa = email.replaceAll("qa([0-9]+)@vendor.example", "$1");
                    try {

                        final int qaNumber = Integer.parseInt(qa);
                        Preferences.with(v.getContext()).setBaseUrl("https://api.vendorqa" + qaNumber + ".example");
                        if (subscribeDialogResultListener != null) {
                            subscribeDialogResultListener.onSignOut();
                        }
                    } catch (Exception e) {

                    }

                } else {

                    // Shown before the request; every callback path either dismisses it or hands
                    // off to a payment flow that closes it through PaymentListener.
                    showLoadingDialog();
                    // When registering a known purchase, the email check is skipped and the
                    // purchase is posted with the form's name and email.
                    if (step == Step.REGISTER_PURCHASE && !purchases.isEmpty()) {
                        paymentSuccessful(purchases.get(0));
                    } else {
                        // brandedCallback decides what follows from whether the server already
                        // knows this email.
                        RestClient.getApiService().checkBrandedEmail(email, productUrl, brandedCallback);
                    }
                }
            }
        } else if (vId == resendEmail.getId()) {
            sendEmail();
        } else if (vId == R.id.subscribe_close) {
            dismiss();
        } else if (vId == R.id.subscribe_back) {
            onBackPressed();
        } else if (vId == contactSupport.getId()) {
            SupportEmailHelper.openFeedbackEmailIntent(getContext());
        } else if (vId == subscribe.getId()) {
            // AVOD mode opens the free-account form; otherwise plans are needed, and without them
            // the support dialog appears.
            if (Preferences.with(getContext()).isAVODEnabled()) {
                setStep(Step.AVOD_ACCOUNT);
            } else if (!subscriptions.isEmpty()) {
                setStep(Step.PLAN);
            } else {
                supportDialog(R.string.google_play_unavailable);
            }
        } else if (vId == brandedSignIn.getId()) {
            setStep(SubscribeDialog.Step.SIGN_IN);
        } else if (vId == browse.getId()) {
            // setStep(BROWSE) dismisses first, so the listener receives onFinished(BROWSE) before
            // onBrowseSelected.
            setStep(SubscribeDialog.Step.BROWSE);
            if (null != subscribeDialogResultListener) {
                subscribeDialogResultListener.onBrowseSelected();
            }
        }
    }

    /**
     * Posts a free-plan purchase built from the account form; purchaseCallback handles the reply
     * just as for paid purchases. The Looper guard lets it run on a thread that has no looper.
     */
    private void createFreeAccount() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        TypedInput body = null;
        try {
            // The fragment ends with ", " so it can sit before the product field; name and email
            // are trimmed and escaped, e.g. a name containing a quote keeps it as \".
            String account = String.format("\"name\": \"%s\", \"email\": \"%s\", ", escapeJson(accountName.getText().toString().trim()), escapeJson(accountEmail.getText().toString().trim()));

            // create the free account
            final long svodId = getContext().getResources().getInteger(R.integer.svod_id);
            String json = "{ %s \"product\": \"https://api.vendor.example/products/%d\", \"plan\": \"free\"}";
            json = String.format(Locale.US, json, account, svodId);
            // getBytes can throw for the encoding name; the catch leaves body null and no request
            // is sent.
            body = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (body != null) {
            RestClient.getApiService().postPurchase(body, purchaseCallback);
        }
    }

    /**
     * A logged-out user must fill in the account form first. A logged-in user skips it, and the
     * saved user email goes straight to the email check, whose callback starts the purchase.
     */
    private void paymentPressed(View v) {
        subId = (String) v.getTag();

        // Registration data is only asked for when the user isn't logged in
        if (!Preferences.with(v.getContext()).isLoggedIn()) {
            setStep(v == monthly ? Step.MONTHLY : Step.YEARLY);
        } else {
            String email = Preferences.with(v.getContext()).getUserEmail();
            RestClient.getApiService().checkBrandedEmail(email, productUrl, brandedCallback);
        }
    }

    private boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]+";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }

        updateEmailField(isValid);

        return isValid;
    }

    /**
     * Only emptiness is checked here; address format is checked on click. Sign-in steps need the
     * sign-in email, every other step needs both account name and email.
     */
    private void updateContinueButtons() {
        final int activeColor = ContextCompat.getColor(getContext(), R.color.action_bar_color);
        final int inactiveColor = ContextCompat.getColor(getContext(), R.color.light_grey);

        if (step == Step.SIGN_IN || step == Step.PLAN_SIGN_IN) {
            signInContinue.setTextColor(signInEmail.getText().length() > 0 ? activeColor : inactiveColor);
            signInContinue.setEnabled(signInEmail.getText().length() > 0);
        } else {
            boolean enableButton = accountName.getText().length() > 0 && accountEmail.getText().length() > 0;
            accountContinue.setTextColor(!enableButton ? inactiveColor : activeColor);
            accountContinue.setEnabled(enableButton);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * One watcher serves all three fields, so what is saved depends on the step, not on which
     * field changed. Any edit clears the red error marking, and on steps not listed, such as PLAN,
     * nothing is saved.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateEmailField(true);
        updateContinueButtons();
        if (step == Step.SIGN_IN || step == Step.PLAN_SIGN_IN) {
            // The saved subscription email is what getLoginBody, the waiting screen and
            // onBuySubscription read later.
            Preferences.with(getContext()).setSubscriptionEmail(signInEmail.getText().toString());
        } else if (step == Step.AVOD_ACCOUNT || step == Step.MONTHLY || step == Step.YEARLY || step == Step.REGISTER_PURCHASE) {
            Preferences.with(getContext()).setSubscriptionName(accountName.getText().toString());
            Preferences.with(getContext()).setSubscriptionEmail(accountEmail.getText().toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Marks the sign-in or the account field depending on the step; the label is INVISIBLE rather
     * than GONE when valid, so it keeps its space.
     */
    private void updateEmailField(boolean valid) {
        if (step == Step.SIGN_IN || step == Step.PLAN_SIGN_IN) {
            signInLine.setBackgroundColor(ContextCompat.getColor(getContext(), valid ? R.color.warm_grey : R.color.scarlet));
            signInInvalid.setVisibility(valid ? View.INVISIBLE : View.VISIBLE);
        } else {
            accountLine.setBackgroundColor(ContextCompat.getColor(getContext(), valid ? R.color.warm_grey : R.color.scarlet));
            accountInvalid.setVisibility(valid ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Does nothing when the target is already shown. The fade lasts 400 ms once the dialog is
     * showing and 0 ms before; the new layout starts after half the time, e.g. 200 ms, and the old
     * one is set GONE and replaced as current straight away.
     */
    private void animateLayout(final View next) {
        if (next != current) {
            int time = isShowing() ? 400 : 0;

            current.setFocusable(false);
            next.setFocusable(true);

            next.setAlpha(0);
            next.setVisibility(View.VISIBLE);

            ViewCompat.animate(current).alpha(0f).setDuration(time).setListener(null);
            ViewCompat.animate(next).alpha(1f).setDuration(time).setStartDelay(time / 2).setListener(null);

            current.setVisibility(View.GONE);
            current = next;
        }
    }

    /**
     * Reuses an open loading dialog, so repeated calls never stack several.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(getContext(), isFullscreen);
        }
    }

    /**
     * Clearing the field lets the next showLoadingDialog create a fresh one.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Reached from the payment flow after a purchase, or from onClick when registering a known
     * purchase. The first purchase is remembered for a later restore, and it is posted with the
     * account form's name and email.
     */
    @Override
    public void paymentSuccessful(PurchaseData purchaseData) {
        if (purchases.isEmpty()) {
            purchases.add(purchaseData);
        }
        RestClient.getApiService().postPurchase(getPurchaseBody(purchaseData, false), purchaseCallback);
    }

    @Override
    public void paymentCanceled() {
        dismissLoadingDialog();
    }

    @Override
    public void paymentFailed() {
        // A failed payment closes the loader and offers support; a cancelled one only closes the
        // loader.
        dismissLoadingDialog();
        supportDialog(R.string.please_try_again);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Enter on a hardware key or the Done action presses the continue button of the form that
        // belongs to the current step; returning false leaves the editor's own handling in place.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
            if (step == Step.SIGN_IN || step == Step.PLAN_SIGN_IN) {
                signInContinue.performClick();
            } else {
                accountContinue.performClick();
            }
        }

        return false;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only a completed, uncancelled back press is consumed; the key-down event returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            result = true;
            onBackPressed();
        }

        return result;
    }

    /**
     * Maps back to the previous screen. Waiting steps return to their entry step, BRANDED_START
     * and SUCCESS close the dialog, and steps not listed (SIGN_IN, PLAN, RESTORE,
     * REGISTER_PURCHASE, BROWSE) go to branded start unless browsing is enabled, in which case
     * they close.
     */
    private void onBackPressed() {
        switch (step) {
            case MONTHLY:
            case YEARLY:
            case PLAN_SIGN_IN:
                // In AVOD mode without browsing, the plan screen has no way back to itself, so
                // back goes to branded start.
                if (Preferences.with(getContext()).isAVODEnabled() && !Preferences.with(getContext()).isBrowsingEnabled()) {
                    setStep(Step.BRANDED_START);
                } else {
                    setStep(Step.PLAN);
                }
                break;
            case AVOD_ACCOUNT:
                if (!Preferences.with(getContext()).isBrowsingEnabled()) {
                    setStep(Step.BRANDED_START);
                } else {
                    setStep(Step.PLAN);
                }
                break;
            case MONTHLY_ACTIVATION:
                setStep(Step.MONTHLY);
                break;
            case YEARLY_ACTIVATION:
                setStep(Step.YEARLY);
                break;
            case SIGN_IN_ACTIVATION:
                setStep(Step.SIGN_IN);
                break;
            case PLAN_SIGN_IN_ACTIVATION:
                setStep(Step.PLAN_SIGN_IN);
                break;
            case BRANDED_START:
            case SUCCESS:
                dismiss();
                break;
            default:
                if (!Preferences.with(getContext()).isBrowsingEnabled()) {
                    setStep(Step.BRANDED_START);
                } else {
                    dismiss();
                }
                break;
        }
    }

    /**
     * A non-zero count means the email already has an account, so a sign-in email is requested.
     * Otherwise the step decides: sign-in shows a toast and the plans, AVOD creates the free
     * account, no known purchase starts a purchase, and a known purchase offers to restore it.
     */
    private final Callback<BrandedLogin> brandedCallback = new Callback<BrandedLogin>() {
        @Override
        public void success(BrandedLogin brandedLogin, Response response) {
            if (brandedLogin.count != 0) {
                RestClient.getApiService().getLogin(getLoginBody(), emailCallback);
            } else if (step == Step.SIGN_IN || step == Step.PLAN_SIGN_IN) {
                dismissLoadingDialog();
                ToastHelper.showToast(getContext(), R.string.email_not_subscribed);
                setStep(Step.PLAN);
            } else if (step == Step.AVOD_ACCOUNT) {
                createFreeAccount();
            } else if (purchases.isEmpty()) {
                if (subscribeDialogResultListener != null) {
                    // Passes this dialog as the PaymentListener; the loading dialog stays open
                    // until one of its methods or dismiss runs.
                    subscribeDialogResultListener.onBuySubscription(subId, Preferences.with(getContext()).getSubscriptionEmail(), SubscribeDialog.this);
                }
            } else {
                dismissLoadingDialog();
                String message = "You're already subscribed to " + getContext().getString(R.string.svod_title) + " using a different email. Would you like to restore your account?";
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DarkDialog).setTitle("Existing subscription found").setMessage(message).setCancelable(false).setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Marks the restore as coming from this alert, so a 404 reply resends the
                        // purchase under the form's email instead of only showing the form.
                        restoringFromPurchase = true;
                        restorePressed();
                    }
                });
                builder.setCancelable(true).setNegativeButton("Cancel", null);
                builder.show();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            dismissLoadingDialog();
            error.printStackTrace();
            // No response means the request never reached the server; the toast then reports
            // offline or unreachable depending on the current connection.
            if (error.getResponse() == null) {
                ToastHelper.showToast(getContext(), NetworkHelper.isNetworkAvailable(getContext()) ? R.string.could_not_reach_server : R.string.no_internet_connection);
            } else {
                supportDialog(R.string.please_try_again);
            }
        }
    };

    /**
     * A successful reply only closes the loader. A 405 reply, which carries a LoginResponse body,
     * means the sign-in email was sent: the dialog waits on the activation step and polls the
     * returned status URL.
     */
    private final Callback<TokenHolder> emailCallback = new Callback<TokenHolder>() {
        @Override
        public void success(TokenHolder tokenHolder, Response response) {
            dismissLoadingDialog();
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            dismissLoadingDialog();
            // Keeps the spinner visible for at least two seconds from sendEmail, e.g. a reply
            // after 500 ms fades it after 1500 ms more, and one after 3000 ms fades it at once.
            long time = Math.max(DateUtils.SECOND_IN_MILLIS * 2 - (System.currentTimeMillis() - spinnerStartedAt), 0);
            ViewCompat.animate(sendSpinner).alpha(0f).setStartDelay(time);
            if (retrofitError.getResponse() == null) {
                ToastHelper.showToast(getContext(), NetworkHelper.isNetworkAvailable(getContext()) ? R.string.could_not_reach_server : R.string.no_internet_connection);
            } else {
                if (retrofitError.getResponse().getStatus() == 405) {
                    // On a resend the step is already an activation step, so the screen stays;
                    // from an entry step nextStep moves to its waiting step.
                    if (!step.name().contains("ACTIVATION")) {
                        nextStep();
                    }
                    rootView.findViewById(R.id.subscribe_close).setVisibility(View.GONE);
                    LoginResponse loginResponse = (LoginResponse) retrofitError.getBodyAs(LoginResponse.class);
                    Preferences.with(getContext()).setUserDetails(loginResponse.user);
                    Preferences.with(getContext()).setUserEmail(Preferences.with(getContext()).getSubscriptionEmail());
                    // The first character of the returned status URL is dropped, e.g. a value
                    // starting with "/" loses the slash; onResume reuses the saved result.
                    final String statusUrl = loginResponse.statusUrl.substring(1);
                    Preferences.with(getContext()).setStatusUrl(statusUrl);
                    if (checkThread != null) {
                        checkThread.cancel();
                    }
                    checkThread = new CheckThread(getContext(), getLoginBody(), statusUrl, listener);
                    checkThread.start();
                    // The resend button is at alpha 0 only when sendEmail hid it, so only a resend
                    // shows the "sent" label, which fades out three seconds later as resend comes
                    // back. The first request leaves resend at alpha 1 from setStep.
                    if (ViewCompat.getAlpha(resendEmail) == 0) {
                        ViewCompat.animate(emailSent).alpha(1f).setStartDelay(time).setListener(new ViewPropertyAnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(View view) {
                                ViewCompat.animate(emailSent).alpha(0f).setDuration(300).setStartDelay(3000);
                                ViewCompat.animate(resendEmail).alpha(1f).setDuration(300).setStartDelay(3000);
                            }
                        });
                    }
                } else {
                    // Any other status offers support and brings the resend button back once the
                    // spinner delay has passed.
                    supportDialog(R.string.please_try_again);
                    ViewCompat.animate(resendEmail).alpha(1f).setDuration(300).setStartDelay(time);
                }
            }
        }
    };

    /**
     * Builds {"user": {"email": ...}, "client_id": ..., "client_secret": ...} from the saved
     * subscription email and the client resources. It returns null if encoding fails, and the
     * Looper guard lets it run on a thread without a looper.
     */
    private TypedInput getLoginBody() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        TypedByteArray body = null;
        try {
            final StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("{");
            stringBuilder.append("\"user\": {");
            stringBuilder.append("\"email\": \"").append(Preferences.with(getContext()).getSubscriptionEmail()).append("\"");
            stringBuilder.append("}");
            stringBuilder.append(", ");
            stringBuilder.append("\"client_id\": \"").append(getContext().getString(R.string.client_id)).append("\"");
            stringBuilder.append(", ");
            stringBuilder.append("\"client_secret\": \"").append(getContext().getString(R.string.client_secret)).append("\"");
            stringBuilder.append("}");

            final String json = stringBuilder.toString();
            body = new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * On success the token, user id from the response headers, name and email are saved, then the
     * CheckThread listener's success is called directly, so a purchase finishes without polling.
     */
    private final Callback<CustomerResponse> purchaseCallback = new Callback<CustomerResponse>() {
        @Override
        public void success(CustomerResponse customer, Response response) {
            dismissLoadingDialog();
            Preferences.with(getContext()).setToken(customer.getTokenHolder());

            Preferences.with(getContext()).setUserID(response.getHeaders());

            Preferences.with(getContext()).setUserName(customer.name);
            Preferences.with(getContext()).setUserEmail(customer.email);
            listener.success();
        }

        @Override
        public void failure(RetrofitError error) {
            dismissLoadingDialog();
            error.printStackTrace();
            if (error.getResponse() == null) {
                ToastHelper.showToast(getContext(), NetworkHelper.isNetworkAvailable(getContext()) ? R.string.could_not_reach_server : R.string.no_internet_connection);
                // A restore opened by restore() is closed when the server cannot be reached.
                if (step == Step.RESTORE) {
                    dismiss();
                }
            } else if (error.getResponse().getStatus() == 404) {
                // A 404 means the server has no account for this purchase. From the restore alert
                // the step is set directly and continue is clicked, which reposts the purchase
                // with the form data; then the registration form is shown, or a support dialog if
                // this was a free account.
                if (restoringFromPurchase) {
                    step = Step.REGISTER_PURCHASE;
                    accountContinue.performClick();
                }
                if (step == Step.AVOD_ACCOUNT) {
                    supportDialog(R.string.please_try_again);
                } else {
                    setStep(Step.REGISTER_PURCHASE);
                }
                // restore() may issue this request before the dialog was ever shown, so the form
                // is shown here if needed.
                if (!isShowing()) {
                    show();
                }
            } else if (step == Step.RESTORE && error.getResponse().getStatus() == 402) {
                supportDialog(R.string.subscription_expired);
            } else {
                supportDialog(R.string.please_try_again);
            }
        }
    };

    /**
     * Builds the purchase JSON with product, optional account fields and billing details; a
     * restore leaves the account fields out. It returns null if building fails, and both the
     * template and the filled text go through debugLog.
     */
    private TypedInput getPurchaseBody(PurchaseData purchase, boolean isRestore) {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        try {
            String account = isRestore ? "" : String.format("\"name\": \"%s\", \"email\": \"%s\", ", escapeJson(accountName.getText().toString().trim()), escapeJson(accountEmail.getText().toString().trim()));

            // create purchase
            final long svodId = getContext().getResources().getInteger(R.integer.svod_id);
            String json = "{\"product\": \"https://api.vendor.example/products/%d\", %s  \"billing\": { \"package_name\": \"%s\", \"subscription_id\": \"%s\", \"token\": \"%s\"} }";
            LoggerHelper.debugLog(this, json);

            // Arguments follow the placeholders in order: product id, account fragment, package
            // name, product id of the purchase, purchase token.
            json = String.format(Locale.US, json, svodId, account, purchase.packageName, purchase.productId, purchase.purchaseToken);
            LoggerHelper.debugLog(this, json);
            return new TypedByteArray("application/json", json.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Escapes backslashes and quotes so user input stays inside a JSON string
    private static String escapeJson(String value) {
        // A null value comes back as null, which String.format would print as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the backslashes added for quotes are not doubled again,
        // e.g. a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Runs only when the resend button is fully visible, so presses while the spinner shows are
     * ignored. It hides the button, shows a restarted spinner, records the start time for
     * emailCallback, then requests the email again.
     */
    private void sendEmail() {
        if (!(ViewCompat.getAlpha(resendEmail) < 1)) {
            sendSpinner.resetAnimation();
            ViewCompat.setAlpha(resendEmail, 0f);
            ViewCompat.setAlpha(sendSpinner, 1f);
            spinnerStartedAt = System.currentTimeMillis();
            RestClient.getApiService().getLogin(getLoginBody(), emailCallback);
        }
    }

    /**
     * Needs plans and a known purchase. With both, it shows the loader and posts the first
     * purchase as a restore. The step is set directly, bypassing setStep, so the visible layout
     * and saved step stay as they were while purchaseCallback uses RESTORE.
     */
    private void restorePressed() {
        try {
            if (subscriptions.isEmpty()) {
                supportDialog(R.string.google_play_unavailable);
            } else if (purchases.isEmpty()) {
                ToastHelper.showToast(getContext(), R.string.subscription_not_found);
            } else {
                showLoadingDialog();
                step = Step.RESTORE;
                RestClient.getApiService().restore(getPurchaseBody(purchases.get(0), true), purchaseCallback);
            }
        } catch (Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Shows a cancelable alert whose positive button opens the feedback email; used for every
     * error the user cannot fix alone.
     */
    private void supportDialog(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext(), R.style.DarkDialog).setMessage(message).setPositiveButton("Contact Support", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SupportEmailHelper.openFeedbackEmailIntent(getContext());
            }
        });
        builder.setCancelable(true).setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Shared by CheckThread polling and purchaseCallback. On success it reads step before
     * switching to SUCCESS to choose between the conversion and authentication events, shows the
     * dialog if needed, closes it five seconds later and notifies the caller. A polling failure
     * changes nothing.
     */
    private final CheckThread.CheckThreadListener listener = new CheckThread.CheckThreadListener() {
        @Override
        public void success() {
            String id = source == SubscribeDialogSource.VIDEO ? "video" : "home";
            // Purchase steps count as conversions, and every other step, including sign-in and
            // restore, as an authentication.
            if (step == Step.MONTHLY || step == Step.YEARLY || step == Step.REGISTER_PURCHASE) {
                AnalyticsClient.sendEvent(getContext(), "conversion", id);
            } else {
                AnalyticsClient.sendEvent(getContext(), "authentication", id);
            }
            setStep(Step.SUCCESS);
            if (!isShowing()) {
                show();
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, DateUtils.SECOND_IN_MILLIS * 5);
            if (subscribeDialogResultListener != null) {
                subscribeDialogResultListener.onSubscribeSuccess();
            }
        }

        @Override
        public void failure() {
        }
    };

    /**
     * Implemented by the caller. onFinished receives the saved step, which may be null, and
     * onBuySubscription must report back through the given PaymentListener so the loading dialog
     * can close.
     */
    public interface SubscribeDialogResultListener {
        void onBuySubscription(String subId, String subscriptionEmail, PaymentListener paymentListener);

        void onSubscribeSuccess();

        void onBrowseSelected();

        void onFinished(Step step);

        void onSubscribeCanceled();

        void onSignOut();
    }
}
