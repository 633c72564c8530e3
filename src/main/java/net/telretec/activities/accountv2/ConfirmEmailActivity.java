/*
 * Asks the user to retype the email address already held in the passed UserResult, while showing
 * that address with its local part masked. Setup stops at once with an error toast if the
 * UserResult, its user or the user's email is missing. The continue button is enabled only while
 * the typed text is a valid address. On press, the trimmed input must equal the stored trimmed
 * email; then the forBindEmail and forSetPassword extras decide which next screens start before
 * this one finishes. An AccountSignedInEvent on the default EventBus also closes it.
 */
package net.telretec.activities.accountv2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.model.UserResult;
import net.telretec.util.StringUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfirmEmailActivity extends CompatActivity {

    private UserResult userResult;
    /**
     * Both flags default to false and are read with their current value as the fallback. continue_
     * acts on each one independently.
     */
    private boolean forBindEmail;
    private boolean forSetPassword;

    private TextView emailTextView;
    private EditText emailEditText;
    private LinearLayout continueLinearLayout;

    private LoadingDialog loadingDialog;

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userResult = (UserResult) bundle.getSerializable("userResult");
            // Later code dereferences getUser().getEmail(), so any missing link ends the screen
            // here, and return skips the rest of setup.
            if (userResult == null || userResult.getUser() == null || userResult.getUser().getEmail() == null) {
                finish();
                ToastUtil.showResponseDataError();
                return;
            }
            forBindEmail = bundle.getBoolean("forBindEmail", forBindEmail);
            forSetPassword = bundle.getBoolean("forSetPassword", forSetPassword);
        }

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

        emailTextView = (TextView) findViewById(R.id.text_confirm_email_email);
        String email = userResult.getUser().getEmail().trim();

        // Show the address with its local part masked by asterisks
        int index = email.indexOf("@");
        if (index > 0) {
            String prefix = email.substring(0, index);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < prefix.length(); i++) {
                builder.append("*");
            }
            String tag = builder.toString();
            email = email.replace(prefix, tag);
            emailTextView.setText(email);
        }

        continueLinearLayout = (LinearLayout) findViewById(R.id.layout_confirm_email_continue);
        continueLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });

        emailEditText = (EditText) findViewById(R.id.edit_confirm_email);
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

        updateButton();
    }

    private void continue_() {
        String email = emailEditText.getText().toString().trim();

        // The comparison is exact, so any difference in letter case counts as a mismatch and keeps
        // the user here.
        if (!email.contentEquals(userResult.getUser().getEmail().trim())) {
            ToastUtil.showStringRes(R.string.hint_password_inconsistent);
            return;
        }

        // These are separate checks, so with both flags true two activities start,
        // BindEmailActivity first.
        if (forBindEmail) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userResult", userResult);
            Intent intent = new Intent(this, BindEmailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        if (forSetPassword) {
            Bundle bundle = new Bundle();
            userResult.setForSetPassword(true);
            bundle.putSerializable("userResult", userResult);
            Intent intent = new Intent(this, SetNicknameActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // Finishes whenever the input matched, so going back from the next screen skips this
        // confirmation.
        finish();
    }

    private void updateButton() {
        // Follows the same validity rule as BindEmailActivity, checked on every text change and
        // once at setup.
        continueLinearLayout.setEnabled(StringUtil.isEmailValidate(emailEditText.getText().toString().trim()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_email);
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
        finish();
    }

}
