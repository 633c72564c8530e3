/*
 * Collects a nickname during the account flow, prefilling it from the incoming UserResult or from
 * a random configured nickname. The continue button stays disabled while the trimmed text is
 * empty; continue writes the trimmed name into the user and opens SetRegionActivity with the same
 * UserResult. When that UserResult is marked forced, the back arrow is hidden and the hardware
 * back key is swallowed, so the user cannot leave the screen by going back. The screen also
 * finishes itself when an AccountSignedInEvent arrives on the default EventBus.
 */
package net.telretec.activities.accountv2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Random;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.model.UserConfigResponse;
import net.telretec.model.UserResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 编辑昵称
 */
public class SetNicknameActivity extends CompatActivity {

    private LinearLayout continueLinearLayout;
    private View backView;
    private EditText nameEditText;
    private UserResult userResult;

    private void initViews() {

        // Back is allowed by default, including when no UserResult arrives; only a forced result
        // hides it.
        boolean hasBack = true;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userResult = (UserResult) bundle.getSerializable("userResult");
            if (userResult != null) {
                hasBack = !userResult.isForce();
            }
        }

        // This must be assigned before the text listener is added, because setText further down
        // already fires updateButton.
        continueLinearLayout = findViewById(R.id.layout_set_nickname_continue);
        continueLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });

        backView = findViewById(R.id.back);
        backView.setVisibility(hasBack ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nameEditText = findViewById(R.id.edit_set_nickname);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        findViewById(R.id.image_set_nickname_random).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomName();
            }
        });

        // A stored user name takes priority over a random pick and is trimmed before it is shown.
        if (userResult != null
                && userResult.getUser() != null
                && userResult.getUser().getUser_name() != null) {
            nameEditText.setText(userResult.getUser().getUser_name().trim());
        } else {
            randomName();
        }

        // Covers the case where neither branch changed the text, for example no stored name and no
        // configured nicknames, so the button state matches the empty field.
        updateButton();
        nameEditText.requestFocus();
    }

    private void randomName() {
        UserConfigResponse userConfigResponse = Auth.getInstance().getUserConfigResponse();
        // With no config, no list or an empty list, the field is left unchanged.
        if (userConfigResponse != null
                && userConfigResponse.getNicknames() != null
                && !userConfigResponse.getNicknames().isEmpty()) {
            try {
                int count = userConfigResponse.getNicknames().size();
                // nextInt(count) yields 0 to count - 1, so with 3 nicknames each of indexes 0, 1
                // and 2 has an equal chance; any exception is swallowed and the field is kept as
                // it was.
                nameEditText.setText(userConfigResponse.getNicknames().get(new Random().nextInt(count)));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key mirrors the arrow: it finishes the screen only when the arrow is
                // visible, and the key is consumed either way, so on a forced screen it does
                // nothing.
                if (backView.getVisibility() == View.VISIBLE) {
                    backView.callOnClick();
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateButton() {
        continueLinearLayout.setEnabled(!nameEditText.getText().toString().trim().isEmpty());
    }

    private void continue_() {
        if (userResult != null) {
            Bundle bundle = new Bundle();
            userResult.getUser().setUser_name(nameEditText.getText().toString().trim());
            bundle.putSerializable("userResult", userResult);
            Intent intent = new Intent(SetNicknameActivity.this, SetRegionActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignedInEvent(AccountSignedInEvent accountSignedInEvent) {
        /* 后续流程中登录成功，在这里捕获消息 */
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
