/*
 * Collects an email address during account setup and routes the user by whether that address is
 * already registered. The UserResult passed in the launching Intent may pre-fill the field, and
 * the continue button stays enabled only while the trimmed text passes StringUtil.isEmailValidate.
 * On continue, the address is written into the user and sent to HttpMethods' user service
 * checkEmail. An existing address leads to EnterPasswordActivity and a new one to
 * SetNicknameActivity, each carrying the updated UserResult. Registration on the default EventBus
 * between onCreate and onDestroy lets an AccountSignedInEvent close the screen on the main thread.
 */
package net.telretec.activities.accountv2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.R;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.model.UserResult;
import net.telretec.util.StringUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindEmailActivity extends CompatActivity {

    /**
     * Read from the "userResult" extra. continue_ dereferences it without a check, so it must be
     * present before the button is pressed.
     */
    private UserResult userResult;
    private EditText emailEditText;
    private LinearLayout continueLinearLayout;

    private LoadingDialog loadingDialog;

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userResult = (UserResult) bundle.getSerializable("userResult");
        }

        // Not cancelable, so a pending checkEmail cannot be abandoned by a tap or back press. Only
        // the observer's onNext or onError dismisses it.
        loadingDialog = new LoadingDialog(this);
        add(loadingDialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emailEditText = (EditText) findViewById(R.id.edit_bind_email);
        // The button state is recomputed on every keystroke. The before and after hooks are left
        // empty.
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        continueLinearLayout = (LinearLayout) findViewById(R.id.layout_bind_email_continue);
        continueLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });

        if (userResult != null) {
            UserResult.Nc nc = userResult.getNc();
            if (nc != null) {
                String email = nc.getEmail();
                if (email != null) {
                    email = email.trim();
                    if (!email.isEmpty()) {
                        emailEditText.setText(email);
                        // A failure to place the cursor is swallowed so that pre-filling never
                        // aborts view setup.
                        try {
                            emailEditText.setSelection(email.length());
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        }
        emailEditText.requestFocus();
        // Sets the initial button state even when nothing was pre-filled and the watcher never
        // fired.
        updateButton();
    }

    private void continue_() {
        // Uses the same trimming as updateButton, so the address sent matches the one that enabled
        // the button.
        String email = emailEditText.getText().toString().trim();
        userResult.getUser().setEmail(email);

        // Created once and captured by the observer. Whichever branch runs fills it after the
        // response arrives.
        final Bundle bundle = new Bundle();
        loadingDialog.show();
        HttpMethods.getUserV2Instance().checkEmail(email, new Observer<UserResult.Nc>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UserResult.Nc nc) {
                loadingDialog.dismiss();
                Intent intent;
                // For a known address, forSetPassword is cleared and the user goes to password
                // entry. Otherwise the flag is set both on the UserResult and as a separate
                // boolean extra before nickname setup.
                if (nc.exists()) {
                    userResult.setForSetPassword(false);
                    bundle.putSerializable("userResult", userResult);
                    intent = new Intent(BindEmailActivity.this, EnterPasswordActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    userResult.setForSetPassword(true);
                    bundle.putSerializable("userResult", userResult);
                    bundle.putBoolean("forSetPassword", true);
                    intent = new Intent(BindEmailActivity.this, SetNicknameActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure only dismisses the dialog and shows a generic toast, leaving the user
                // on this screen to retry.
                loadingDialog.dismiss();
                ToastUtil.showResponseDataError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void updateButton() {
        continueLinearLayout.setEnabled(StringUtil.isEmailValidate(emailEditText.getText().toString().trim()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);
        initViews();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignedInEvent(AccountSignedInEvent event) {
        // Any posted AccountSignedInEvent removes this screen from the back stack.
        finish();
    }

}
