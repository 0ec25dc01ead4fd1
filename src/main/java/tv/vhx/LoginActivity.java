/*
 * Runs a sign-in screen that asks for an email first and lets the server's reply pick the next
 * stage. A 401 reply opens the password stage, a 404 shows a toast, and a 405 shows a pending
 * message and starts CheckThread polling a status URL. In the password stage the typed password is
 * exchanged for a token. After that, either the first library page is fetched and stored, or, when
 * the svod_id resource is positive, a subscription check runs. The stage and previousStage fields
 * decide what back does. Two animation listener classes chain the message overlay in and out.
 * Leaving for home is delayed and measured from when the success animation starts.
 */
package tv.vhx;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;

import java.util.Map;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

import tv.vhx.api.ListHolder;
import tv.vhx.api.LoginResponse;
import tv.vhx.api.RestClient;
import tv.vhx.api.TokenHolder;
import tv.vhx.browse.HomeActivity;
import tv.vhx.model.VHXItem;
import tv.vhx.tablet.HomeTabletActivity;
import tv.vhx.util.AnimationsContainer;
import tv.vhx.util.LoggerHelper;
import tv.vhx.util.SizeHelper;
import tv.vhx.util.ToastHelper;
import tv.vhx.util.connectivity.NetworkHelper;

/**
 * Listens to its own field for text changes and editor actions, so validation and the keyboard's
 * done key both flow through this class.
 */
public class LoginActivity extends BaseActivity implements TextWatcher, TextView.OnEditorActionListener {

    /**
     * Class Constants
     */
    private int SUCCESS_WAIT_TIME = 2500;
    /**
     * Milliseconds counted from startTime before moving home after the library fetch fails; the
     * success paths use SUCCESS_WAIT_TIME the same way, so a reply that arrives 1800 ms after
     * startTime still waits 700 ms more.
     */
    private int FAILURE_WAIT_TIME = 1000;
    /**
     * Pause in milliseconds between two status requests sent by CheckThread.
     */
    private int CHECK_THREAD_WAIT_TIME = 5000;

    /**
     * USER and PASSWORD are the two form steps. LEARN_MORE, MISSING and FORGOT show a message over
     * the form, and back returns to previousStage. SUCCESS ignores back, and NO_ACCESS is entered
     * after a failed subscription check.
     */
    private enum Stage { USER, LEARN_MORE, MISSING, PASSWORD, FORGOT, SUCCESS, NO_ACCESS }

    /**
     * View state
     */
    private Stage stage, previousStage;

    /**
     * Views
     */
    private AutoCompleteTextView field;

    /**
     * Header panel that slides and fades in beneath whichever message content is shown.
     */
    private View msgScreen;
    private View msgLearnMore;
    private View msgMissing;
    private View msgForgot;
    private View msgSuccess;

    private ImageView next;
    private TextView title;
    private View forgot;
    /**
     * Message view most recently shown; HideMessageAnimation fades this view out, so it must point
     * at the visible message.
     */
    private View lastContent;

    /**
     * Frame animation on the success message, stopped in proceed just before home opens.
     */
    private AnimationsContainer.FramesSequenceAnimation successAnimation;
    private View loginOverlay; // animated on tablet only

    /**
     * Flow helpers
     */
    private String statusUrl;
    /**
     * Replaced whenever polling starts; onPause and onBackPressed cancel it, and onResume starts a
     * fresh one in the MISSING or FORGOT stage.
     */
    private CheckThread checkThread;
    private Toast quitMessage;
    /**
     * True only while the current input passed validation; onNextStage and onEditorAction do
     * nothing useful without it.
     */
    private boolean allowedToProceed;
    /**
     * Set when the success animation starts, so wait times subtract the time already spent on
     * network calls.
     */
    private long startTime;

    /**
     * Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // check svod
        boolean svod = getResources().getInteger(R.integer.svod_id) > 0;

        // set view
        setContentView(R.layout.activity_login);

        // previousStage stays null until the first setStage call.
        stage = Stage.USER;

        // status bar
        setStatusBarColor(Color.TRANSPARENT, -1);

        // views
        TextView needAccount = findViewById(R.id.login_need_account);
        title = findViewById(R.id.login_title);
        field = findViewById(R.id.login_field);
        forgot = findViewById(R.id.login_forgot);
        msgScreen = findViewById(R.id.login_msg_screen);
        msgLearnMore = findViewById(R.id.login_msg_learn_more);
        msgMissing = findViewById(R.id.login_msg_missing);
        msgForgot = findViewById(R.id.login_msg_forgot);
        msgSuccess = findViewById(R.id.login_msg_success);

        loginOverlay = findViewById(R.id.login_overlay);

        next = findViewById(R.id.login_next);

        // init views
        needAccount.setText(getText(R.string.need_account));
        field.addTextChangedListener(this);
        field.setOnEditorActionListener(this);

        // An alpha of 0.2 marks next as disabled, and later code reads the alpha back as state, so
        // the value matters.
        ViewCompat.setAlpha(next, 0.2f);
        allowedToProceed = false;

        // Forgot starts fully transparent; afterTextChanged tests for exactly 0 and onNextStage
        // treats alpha above 0.8 as visible.
        ViewCompat.setAlpha(forgot, 0f);
        ViewCompat.setAlpha(msgScreen, 0f);
        ViewCompat.setAlpha(msgLearnMore, 0f);
        ViewCompat.setAlpha(msgMissing, 0f);
        ViewCompat.setAlpha(msgForgot, 0f);
        ViewCompat.setAlpha(msgSuccess, 0f);

        // translation for enter animation
        final int translation = getResources().getDimensionPixelSize(R.dimen.login_header_height);
        // The header starts pushed down by the header height; step 2 of ShowMessageAnimation
        // slides it back to 0.
        ViewCompat.setTranslationY(msgScreen, translation);

        // empty adapter
        String[] data = new String[0];
        // An adapter with no entries keeps the autocomplete field from ever offering suggestions.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, data);
        field.setAdapter(adapter);

        // disable popup with copy, select all, etc
        disableSelection(field);

        // clear password field on focus
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Entering the password field wipes what was typed, so a rejected password is not kept
            // for the next try.
            @Override public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus && (stage == Stage.PASSWORD))
                    LoginActivity.this.field.setText("");

            }

        });

        // With a positive svod_id, the learn-more message is reworded for subscribers and its
        // external button is hidden.
        if (svod) {

            TextView tv;

            // msg learn more customization
            tv = msgLearnMore.findViewById(R.id.learn_more_title);
            tv.setText("How to watch\n" + getString(R.string.svod_title));

            tv = msgLearnMore.findViewById(R.id.learn_more_description);
            tv.setText("In order to watch videos with this app, you must be an existing subscriber");

            findViewById(R.id.learn_more_button).setVisibility(View.GONE);

        }

        // quit feedback
        quitMessage = Toast.makeText(this, R.string.quit_message, Toast.LENGTH_LONG);

    }

    /**
     * Polling stopped in onPause resumes here, reusing the statusUrl kept from the earlier 405
     * reply.
     */
    @Override protected void onResume() {

        super.onResume();

        if ((stage == Stage.MISSING) || (stage == Stage.FORGOT)) {

            checkThread = new CheckThread();
            checkThread.start();

        }

    }

    @Override protected void onPause() {

        super.onPause();

        // cancel thread
        if (checkThread != null)
            checkThread.cancel();

        // hide keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not stay open over the next screen.
        inputMethodManager.hideSoftInputFromWindow(field.getWindowToken(), 0);

    }

    /**
     * Back is routed by stage. The first back on USER shows the quit toast and a second back while
     * it shows exits. PASSWORD and NO_ACCESS return to email entry, SUCCESS is ignored, and the
     * message stages restore previousStage and hide the message.
     */
    @Override public void onBackPressed() {

        // cancel thread
        if (checkThread != null)
            checkThread.cancel();

        if (stage == Stage.USER) {

            if (quitMessage != null) {

                // The toast's visibility is the only record of a first back press, so a press
                // after the toast disappears starts over.
                if (!quitMessage.getView().isShown())
                    quitMessage.show();

                else {

                    quitMessage.cancel();
                    super.onBackPressed();

                }

            }

        } else if (stage == Stage.PASSWORD) {

            // Leaving the password step resets the field to email entry.
            backToUser();

        } else if (stage == Stage.NO_ACCESS) {

            // hide msg and go back to user
            new HideMessageAnimation();
            // The message is hidden first, then the stage is forced back to USER.
            backToUser();

        } else if (stage == Stage.SUCCESS) {

            // do nothing
            ;

        } else {

            // restore stage
            setStage(previousStage);

            // hide msg
            new HideMessageAnimation();

        }

    }

    /**
     * Resets the shared field from password mode to email mode and disables next until
     * afterTextChanged sees a valid email.
     */
    private void backToUser() {

        setStage(Stage.USER);

        title.setText(R.string.login_caps);
        field.setHint(getString(R.string.login_email_hint));
        field.setText("");
        // Switches the keyboard and masking back to plain email text.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        field.clearFocus();

        ViewCompat.animate(next)
                    .alpha(0.2f)
                    .setDuration(300L);

        ViewCompat.animate(forgot)
                    .alpha(0f)
                    .setDuration(300L);

        // Any email already typed must pass validation again.
        allowedToProceed = false;

    }

    /**
     * Starts a password reset by sending the login request again, this time with the forgot flag.
     */
    public void onForgotPressed(View view) {

        disableMultipleClicks(view);

        // The stage must be FORGOT before getLoginBody runs, because only that stage adds
        // forgot_password to the body.
        setStage(Stage.FORGOT);
        new ShowMessageAnimation(msgForgot);

        showLoadingDialog();
        // forgotCallback starts polling when the reply is 405.
        RestClient.getApiService().getLogin(getLoginBody(), forgotCallback);

    }

    public void onNeedAccountPressed(View view) {

        disableMultipleClicks(view);

        // Records the current stage as previousStage, so back from the learn-more message returns
        // there.
        setStage(Stage.LEARN_MORE);
        new ShowMessageAnimation(msgLearnMore);

    }

    /**
     * Opens a fixed page in an external browser.
     */
    public void onLearnMorePressed(View view) {

        disableMultipleClicks(view);

        String url = "http://streaming.example/discover";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

    }

    public void onStartOverPressed(View view) {

        // back button does his job anywhere
        disableMultipleClicks(view);
        // Reuses the back logic, so the stage and message are restored just as the back key would.
        onBackPressed();

    }

    /**
     * Called from the forgot message to jump straight to email entry.
     */
    public void onStartOverPressedFromForgot(View view) {

        stage = Stage.PASSWORD; // so that back returns to the user stage
        // With stage forced to PASSWORD and previousStage left as it was, the following
        // onBackPressed calls backToUser instead of restoring FORGOT.
        new HideMessageAnimation();

        // handles the rest
        onBackPressed();

    }

    /**
     * The order of checks matters: no network shows a toast; a visible forgot button (password
     * shorter than 6 characters) makes next start a reset; only then does validated input move the
     * flow on.
     */
    public void onNextStage(View view) {

        // check network
        if (!NetworkHelper.isNetworkAvailable(this))
            ToastHelper.showToast(view.getContext(), R.string.no_internet_connection);

        else if (ViewCompat.getAlpha(forgot) > 0.8f)
            onForgotPressed(forgot);

        else if (allowedToProceed) {

            // Trimmed input holds the email in USER and the password in PASSWORD.
            String input = field.getText().toString().trim();

            // valid email
            if ((stage == Stage.USER) && Pattern.matches(".+@.+", input)) {

                // Saved before the request because getLoginBody reads the email back from
                // Preferences.
                Preferences.with(this).setUserEmail(input);

                showLoadingDialog();
                // The reply is handled mostly through failure statuses in emailCallback.
                RestClient.getApiService().getLogin(getLoginBody(), emailCallback);

            } else if (stage == Stage.PASSWORD) {

                // fetch auth token
                showLoadingDialog();

                // body
                Map<String, String> map = RestClient.getLoginMap(this, getResources(), input);
                // The password goes into the token request map built by RestClient.
                RestClient.getApiService().fetchToken(map, tokenCallback);

            } else if (stage == Stage.NO_ACCESS) {

                // defer to "on needaccount pressed"
                onNeedAccountPressed(null);

            }

            // hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Closes the keyboard for each path that passed validation.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }

    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // empty

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        // empty

    }

    /**
     * Validates input per stage and toggles next and forgot, animating only when validity changes.
     */
    @Override public void afterTextChanged(Editable s) {

        if (stage == Stage.USER) {

            // valid email
            String text = s.toString().trim();
            boolean valid = Pattern.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}", text);

            if (valid && !allowedToProceed) {

                ViewCompat.animate(next)
                            .alpha(1f)
                            .setDuration(300L);
                allowedToProceed = true;

            } else if (!valid && allowedToProceed) {

                ViewCompat.animate(next)
                            .alpha(0.2f)
                            .setDuration(300L);
                allowedToProceed = false;

            }

        } else if (stage == Stage.PASSWORD) {

            // at least 6 chars
            int length = s.length();
            // A password needs 6 characters or more; 5 characters fails and 6 passes.
            boolean valid = length > 5;

            // The alpha values act as state: next is faded in only if it is below 0.8, and forgot
            // only if it is fully hidden, so repeated keystrokes don't restart the animations.
            if (valid && (ViewCompat.getAlpha(next) < 0.8f)) {

                ViewCompat.animate(forgot)
                            .alpha(0f)
                            .setDuration(100L);
                ViewCompat.animate(next)
                            .alpha(1f)
                            .setDuration(300L)
                            .setStartDelay(100L);
                // Forgot fades out first and next fades in 100 ms later, so the two buttons do not
                // show at once.
                allowedToProceed = true;

            } else if (!valid && (ViewCompat.getAlpha(forgot) == 0f)) {

                ViewCompat.animate(forgot)
                            .alpha(1f)
                            .setDuration(300L)
                            .setStartDelay(100L);
                ViewCompat.animate(next)
                            .alpha(0f)
                            .setDuration(100L);
                // Below 6 characters the forgot button comes back in place of next.
                allowedToProceed = false;

            }

        }

    }

    /**
     * Handles the keyboard's done key: valid input moves on, and invalid input shows an error for
     * the stage. The method returns true on every path, so the editor action is consumed even for
     * other action IDs.
     */
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {

            // hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);

            // manual proceed or error
            if (allowedToProceed)
                onNextStage(next);

            else if (stage == Stage.USER)
                Toast.makeText(this, R.string.wrong_email, Toast.LENGTH_SHORT).show();

            else if (stage == Stage.PASSWORD) {

                // Wrong-length password: the toast explains, and focus moves to forgot below.
                Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_SHORT).show();

                // defer focus change to the forgot button
                new Handler(getMainLooper()).postDelayed(new Runnable() {

                    // Posted after 200 ms so the change of focus happens after the keyboard is
                    // dismissed.
                    @Override public void run() {

                        LoginActivity.this.field.clearFocus();
                        LoginActivity.this.forgot.requestFocus();

                    }

                }, 200L);

            } else if (stage == Stage.NO_ACCESS)
                onNeedAccountPressed(null);

        }

        return true;

    }

    /**
     * Shows a message in three chained steps. Each animation registers this listener, so its end
     * runs the next step. The constructor runs step 1 directly, and after step 3 the step counter
     * reaches 4, which matches no case, so the chain stops.
     */
    private class ShowMessageAnimation extends ViewPropertyAnimatorListenerAdapter {

        private int step;

        public ShowMessageAnimation(View content) {

            step = 1;

            // hide keyboard
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(field.getWindowToken(), 0);

            // Recorded so HideMessageAnimation later fades the same content out.
            lastContent = content;

            // enable buttons on the shown content
            lastContent.setFocusable(true);
            lastContent.setClickable(true);

            // start first step
            onAnimationEnd(content);

        }

        /**
         * On tablets each step also fades the background overlay in, so it reaches full alpha
         * early in the chain.
         */
        @Override public void onAnimationEnd(View view) {

            if (SizeHelper.isTablet(view.getContext()))
                ViewCompat.animate(loginOverlay)
                            .alpha(1f)
                            .setDuration(200L);

            // Post-increment: the value 1 from the constructor runs case 1 and leaves step at 2
            // for the next callback.
            switch (step++) {
                // header fade in
                case 1:

                    ViewCompat.animate(msgScreen)
                            .alpha(1f)
                            .setDuration(200L)
                            .setListener(this);
                    break;

                // header translation in
                case 2:

                    ViewCompat.animate(msgScreen)
                            .translationY(0f)
                            .setDuration(300L)
                            .setListener(this);
                    break;

                // content
                case 3:

                    ViewCompat.animate(lastContent)
                            .alpha(1f)
                            .setDuration(200L)
                            .setListener(this);
                    break;

            }

        }

    }

    /**
     * Reverses ShowMessageAnimation: the content fades, then the header slides down, then the
     * header fades.
     */
    private class HideMessageAnimation extends ViewPropertyAnimatorListenerAdapter {

        private int step;

        public HideMessageAnimation() {

            step = 0;

            // Falls back to the learn-more view when no message was shown yet, so the chain always
            // has a view to animate.
            if (lastContent == null)
                lastContent = msgLearnMore;

            // disable buttons on the hidden content
            lastContent.setFocusable(false);
            lastContent.setClickable(false);

            // start first step
            onAnimationEnd(lastContent);

        }

        @Override public void onAnimationEnd(View view) {

            if (SizeHelper.isTablet(view.getContext()))
                ViewCompat.animate(loginOverlay)
                            .alpha(0f)
                            .setDuration(200L);

            // Pre-increment from 0, so the constructor's call runs case 1.
            switch (++step) {

                // content
                case 1:

                    ViewCompat.animate(lastContent)
                            .alpha(0f)
                            .setDuration(200L)
                            .setListener(this);
                    break;

                // header translation out
                case 2:

                    // Slides the header down by the same height it started at in onCreate, ready
                    // for the next show.
                    int translation = getResources().getDimensionPixelSize(R.dimen.login_header_height);
                    ViewCompat.animate(msgScreen)
                            .translationY(translation)
                            .setDuration(300L)
                            .setListener(this);
                    break;

                // header fade out
                case 3:

                    ViewCompat.animate(msgScreen)
                            .alpha(0f)
                            .setDuration(200L)
                            .setListener(this);
                    break;

            }

        }

    }

    /**
     * Remembers only one earlier stage, so nested messages can undo just one level.
     */
    private void setStage(Stage stage) {

        previousStage = this.stage;
        this.stage = stage;

    }

    /**
     * Builds the JSON login body from the saved email and the client credential resources, adding
     * forgot_password only in the FORGOT stage. It returns null if building or encoding throws.
     */
    private TypedInput getLoginBody() {

        TypedInput body = null;

        try {

            // prepare looper if missing
            if (Looper.myLooper() == null)
                Looper.prepare();

            String text = "{" +
                            "\"user\": {" +
                                "\"email\": \"" + Preferences.with(this).getUserEmail() + "\"" +
                            "}, " +
                            (stage == Stage.FORGOT ? "\"forgot_password\": \"1\", " : "") +
                            "\"client_id\": \"" + getString(R.string.client_id) + "\", " +
                            "\"client_secret\": \"" + getString(R.string.client_secret) + "\"" +
                            "}";
            // Encoded as UTF-8 and sent with a JSON media type.
            byte[] bytes = text.getBytes("UTF-8");
            body = new TypedByteArray("application/json", bytes);

        } catch (Exception e) {

            // dont care

        }

        return body;

    }

    /**
     * The server answers the email check mostly with error statuses, so failure carries the
     * branching and success only closes the loading dialog.
     */
    private final Callback<TokenHolder> emailCallback = new Callback<TokenHolder>() {

        @Override public void success(TokenHolder tokenHolder, Response response) {

            dismissLoadingDialog();

        }

        @Override public void failure(RetrofitError error) {

            dismissLoadingDialog();

            // A failure with no HTTP response, such as a network error, only closes the dialog.
            if (error.getResponse() != null) {

                // error 401 - has password
                if (error.getResponse().getStatus() == 401) {

                    // account exist, has pwd, go to password
                    LoginResponse response = (LoginResponse) error.getBodyAs(LoginResponse.class);
                    // The 401 body carries the user, whose saved name is used for the greeting
                    // below.
                    Preferences.with(LoginActivity.this).setUserDetails(response.user);

                    // getFirstName adds ", First" for a name like "First Last", or nothing for a
                    // blank first word.
                    title.setText("Welcome Back" + getFirstName(Preferences.with(LoginActivity.this).getUserName()) + "!");
                    field.setHint(getString(R.string.login_password_hint));
                    field.setText("");
                    // Turns the shared field into a masked password field.
                    field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Resets the typeface after switching to a password input type, so the field's
                    // font stays the same.
                    field.setTypeface(Typeface.DEFAULT);

                    // Entering PASSWORD makes afterTextChanged apply the 6-character rule.
                    setStage(Stage.PASSWORD);

                    ViewCompat.animate(forgot)
                                .alpha(1f)
                                .setDuration(300L)
                                .setStartDelay(100L);
                    ViewCompat.animate(next)
                                .alpha(0f)
                                .setDuration(100L);

                    allowedToProceed = false;

                    // show keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Forces the keyboard open for password entry.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                } else

                    // error 404 - not subscribed
                if (error.getResponse().getStatus() == 404) {

                    // show feedback to user
                    ToastHelper.showToast(LoginActivity.this, R.string.email_not_subscribed);

                } else

                    // error 405 - pending, poll the status url
                    if (error.getResponse().getStatus() == 405) {

                        // The stage is set before the pending message is shown, so back can
                        // restore the email stage.
                        setStage(Stage.MISSING);
                        new ShowMessageAnimation(msgMissing);

                        LoginResponse response = (LoginResponse) error.getBodyAs(LoginResponse.class);
                        Preferences.with(LoginActivity.this).setUserDetails(response.user);

                        // Drops the first character of the returned path; for example, "/x"
                        // becomes "x".
                        statusUrl = response.statusUrl.substring(1); // remove first slash
                        // Polls every CHECK_THREAD_WAIT_TIME ms until the status reply is
                        // something other than 202.
                        checkThread = new CheckThread();
                        checkThread.start();

                    }

            }

        }

    };

    /**
     * The reset request also answers with 405 when pending; polling then starts while the forgot
     * message stays shown.
     */
    private final Callback<TokenHolder> forgotCallback = new Callback<TokenHolder>() {

        @Override public void success(TokenHolder oauth, Response response) {

            dismissLoadingDialog();

        }

        @Override public void failure(RetrofitError error) {

            dismissLoadingDialog();

            if ((error.getResponse() != null) && (error.getResponse().getStatus() == 405)) {

                LoginResponse response = (LoginResponse) error.getBodyAs(LoginResponse.class);
                Preferences.with(LoginActivity.this).setUserDetails(response.user);

                statusUrl = response.statusUrl.substring(1); // remove first slash
                checkThread = new CheckThread();
                checkThread.start();

            }

        }

    };

    /**
     * Saves the token and the user ID from response headers, then either shows success and loads
     * the library, or checks the subscription when svod_id is positive.
     */
    private final Callback<TokenHolder> tokenCallback = new Callback<TokenHolder>() {

        @Override public void success(TokenHolder tokenHolder, Response response) {

            LoggerHelper.debugLog(this, "token success");

            Preferences.with(LoginActivity.this).setToken(tokenHolder);
            // Must precede getSubscriptionHref, which reads this user ID from Preferences.
            Preferences.with(LoginActivity.this).setUserID(response.getHeaders());

            // no svod
            if (getResources().getInteger(R.integer.svod_id) <= 0) {

                onSuccess();

                // Page 1 only; libraryCallback stores the items and then moves home.
                RestClient.getApiService().fetchLibrary(1, libraryCallback);

            } else

                // svod, check subscription
                RestClient.getApiService().checkBranded(Preferences.with(LoginActivity.this).getUserID(),
                                                        getSubscriptionHref(),
                                                        brandedCallback);

        }

        // Only a 401 reply brings the forgot button back and resets next; other failures just
        // close the dialog.
        @Override public void failure(RetrofitError error) {

            dismissLoadingDialog();

            LoggerHelper.debugLog(this, "token failure, " + error.getMessage());

            // error 401 - wrong password
            if ((error.getResponse() != null) && (error.getResponse().getStatus() == 401)) {

                // show feedback to user
                ToastHelper.showToast(LoginActivity.this, R.string.wrong_password);

                ViewCompat.animate(next)
                            .alpha(0f)
                            .setDuration(100L);
                ViewCompat.animate(forgot)
                            .alpha(1f)
                            .setDuration(300L)
                            .setStartDelay(100L);
                allowedToProceed = false;

                // clear focus
                field.clearFocus();

            }

        }

    };

    /**
     * Any status other than 200, or a failed request, clears saved preferences and shows the
     * learn-more message instead of logging in.
     */
    private final Callback<String> brandedCallback = new Callback<String>() {

        @Override public void success(String s, Response response) {

            if (response.getStatus() != 200) {

                dismissLoadingDialog();

                Preferences.with(LoginActivity.this).clearAll();
                onNeedAccountPressed(null);

            } else {

                // onSuccess resets startTime, so the delay below is close to the full
                // SUCCESS_WAIT_TIME.
                onSuccess();

                // go home
                proceed(SUCCESS_WAIT_TIME - (System.currentTimeMillis() - startTime), false);

            }

        }

        @Override public void failure(RetrofitError error) {

            dismissLoadingDialog();

            Preferences.with(LoginActivity.this).clearAll();
            onNeedAccountPressed(null);
            // Set after onNeedAccountPressed entered LEARN_MORE, so back uses the NO_ACCESS branch
            // and returns to email entry.
            setStage(Stage.NO_ACCESS);

        }

    };

    /**
     * Stores the first library page locally, then moves home after the remaining wait.
     */
    private final Callback<ListHolder<VHXItem>> libraryCallback = new Callback<ListHolder<VHXItem>>() {

        @Override public void success(ListHolder<VHXItem> holder, Response response) {

            // persist videos
            ActiveAndroid.beginTransaction();
            // All items are stored in one transaction, so a list of 50 items is committed once
            // instead of 50 times.
            for (VHXItem item : holder.elements)
                item.store();
            ActiveAndroid.setTransactionSuccessful();
            ActiveAndroid.endTransaction();

            // go home
            proceed(SUCCESS_WAIT_TIME - (System.currentTimeMillis() - startTime), false);

        }

        // Home still opens when the library fails to load, but after the shorter
        // FAILURE_WAIT_TIME.
        @Override public void failure(RetrofitError error) {

            // go home
            proceed(FAILURE_WAIT_TIME - (System.currentTimeMillis() - startTime), true);

        }

    };

    /**
     * Takes the first whitespace-separated word: "First Last" gives ", First", and " First" gives
     * an empty first word and so returns "".
     */
    private String getFirstName(String name) {

        String trimmed = name.split("\\s+")[0].trim();

        return trimmed.isEmpty() ? "" : ", " + trimmed;
    }

    /**
     * Shows the success message and frame animation on the main screen, then starts the timer used
     * by proceed.
     */
    private void onSuccess() {

        // hide loading if any
        dismissLoadingDialog();

        // show mgs
        setStage(Stage.SUCCESS);
        ViewCompat.animate(msgSuccess)
                .alpha(1f)
                .setDuration(200L)
                .setListener(null);

        // tablet, background overlay
        if (SizeHelper.isTablet(this))
            ViewCompat.animate(loginOverlay)
                        .alpha(1f)
                        .setDuration(200L);

        ImageView image = msgSuccess.findViewById(R.id.login_msg_success_canvas);
        successAnimation = AnimationsContainer.getInstance().createProgressDialogAnim(image);
        successAnimation.start();

        // Wait times in proceed are measured from this moment.
        startTime = System.currentTimeMillis();

    }

    /**
     * Fills the subscription template with the saved user ID and the svod_id resource, so it
     * relies on setUserID having run first.
     */
    private String getSubscriptionHref() {

        String s = "https://api.streaming.example/customers/%s?subscription=https://api.streaming.example/subscriptions/%d";

        return String.format(s, Preferences.with(this).getUserID(), getResources().getInteger(R.integer.svod_id));

    }

    /**
     * Opens phone or tablet home after the delay and finishes this activity; a negative delay,
     * when the network took longer than the wait time, runs the task at once.
     */
    private void proceed(long delay, boolean failure) {

        new Handler(getMainLooper()).postDelayed(new Runnable() {

            @Override public void run() {

                // stop animation
                if (successAnimation != null)
                    successAnimation.stop();

                // The screen size picks which home activity opens.
                Class<?> cls = !SizeHelper.isTablet(LoginActivity.this) ? HomeActivity.class : HomeTabletActivity.class;

                Intent intent = new Intent(LoginActivity.this, cls);
                // Clears any activities above the home activity in the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }

        }, delay);

    }

    /**
     * Loops, sending an asynchronous status request every CHECK_THREAD_WAIT_TIME ms until
     * canceled. Errors are printed, and the loop carries on.
     */
    private class CheckThread extends Thread {

        /**
         * Volatile because cancel and checkCallback set it from outside this thread while the loop
         * reads it.
         */
        private volatile boolean canceled;

        @Override public void run() {

            while (!canceled) {

                try {

                    // The body is rebuilt each time from the saved email and the current stage.
                    RestClient.getApiService().checkStatus(getLoginBody(), statusUrl, checkCallback);

                    // wait and retry
                    sleep(CHECK_THREAD_WAIT_TIME);

                } catch (Exception e) {

                    // log and retry
                    e.printStackTrace();

                }

            }

        }

        /**
         * The loop exits only after its current sleep ends, so one more request can be sent.
         */
        public void cancel() {

            canceled = true;

        }

        /**
         * Any status other than 202 is taken as a completed login: the success message is shown,
         * the token saved, the library fetched and polling stopped.
         */
        private final Callback<TokenHolder> checkCallback = new Callback<TokenHolder>() {

            @Override public void success(TokenHolder tokenHolder, Response response) {

                // 202 means still pending
                if (response.getStatus() != 202) {

                    // login
                    setStage(Stage.SUCCESS);
                    // Uses the message animation chain, unlike onSuccess, because a pending
                    // message is already shown.
                    new ShowMessageAnimation(msgSuccess);

                    ImageView image = msgSuccess.findViewById(R.id.login_msg_success_canvas);
                    successAnimation = AnimationsContainer.getInstance().createProgressDialogAnim(image);
                    successAnimation.start();

                    startTime = System.currentTimeMillis();

                    // Token and user ID are saved before the library fetch that needs them.
                    Preferences.with(LoginActivity.this).setToken(tokenHolder);
                    Preferences.with(LoginActivity.this).setUserID(response.getHeaders());
                    RestClient.getApiService().fetchLibrary(1, libraryCallback);

                    // done here
                    canceled = true;

                }

            }

            // Any failed status request acts like back, leaving the pending message; the thread
            // itself keeps looping until canceled.
            @Override public void failure(RetrofitError error) {

                onBackPressed();

            }

        };

    }

    /**
     * Blocks the copy, paste and select-all toolbar on the field.
     */
    private void disableSelection(EditText editText) {

        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            // Returning false here keeps the selection action mode from starting.
            @Override public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

                return false;

            }

            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

                return false;

            }

            public void onDestroyActionMode(ActionMode actionMode) {

                // empty

            }

            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

                return false;

            }

        });

    }
}
