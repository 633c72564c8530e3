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

/**
 * Sign-in with the e-mail account. The server check decides the next screen: an e-mail that has an
 * account asks for its password, a new one starts account setup (nickname, region, age, gender,
 * avatar, then password, where it is registered).
 */
public class AccountLoginActivity extends CompatActivity {

    private EditText emailEditText;
    private LinearLayout continueLinearLayout;

    private LoadingDialog loadingDialog;

    private void initViews() {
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

        emailEditText = findViewById(R.id.edit_account_login_email);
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

        continueLinearLayout = findViewById(R.id.layout_account_login_continue);
        continueLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });

        emailEditText.requestFocus();
        // Sets the starting state: with the field empty, the button starts disabled.
        updateButton();
    }

    /**
     * A new account carries no uuid, so the password step registers it instead of binding the
     * e-mail to an existing account.
     */
    private void continue_() {
        // Trimmed the same way updateButton trims, so the address sent is the one that passed
        // validation.
        final String email = emailEditText.getText().toString().trim();
        final UserResult userResult = new UserResult();
        userResult.setUser(new UserResult.UserData());
        userResult.getUser().setEmail(email);

        loadingDialog.show();
        // The loading dialog cannot be cancelled, so a second tap cannot start another check while
        // this one runs.
        HttpMethods.getUserV2Instance().checkEmail(email, new Observer<UserResult.Nc>() {
            @Override
            public void onSubscribe(Disposable d) {
                add(d);
            }

            @Override
            public void onNext(UserResult.Nc nc) {
                loadingDialog.dismiss();
                Bundle bundle = new Bundle();
                Intent intent;
                if (nc.exists()) {
                    // An existing account carries only the e-mail on to the password screen.
                    bundle.putSerializable("userResult", userResult);
                    intent = new Intent(AccountLoginActivity.this, EnterPasswordActivity.class);
                } else {
                    // Set on the object as well as in the extras. The avatar step reads the flag
                    // from the object to decide between SetPasswordActivity and saving the
                    // profile.
                    userResult.setForSetPassword(true);
                    bundle.putSerializable("userResult", userResult);
                    bundle.putBoolean("forSetPassword", true);
                    intent = new Intent(AccountLoginActivity.this, SetNicknameActivity.class);
                }
                intent.putExtras(bundle);
                // This screen is not finished here; AccountSignedInEvent closes it at the end of
                // either path.
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showResponseDataError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void updateButton() {
        // continue_ can only be reached once the trimmed text passes StringUtil.isEmailValidate.
        continueLinearLayout.setEnabled(StringUtil.isEmailValidate(emailEditText.getText().toString().trim()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        initViews();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Closes once the account has signed in, further along the flow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignedInEvent(AccountSignedInEvent event) {
        finish();
    }

}
