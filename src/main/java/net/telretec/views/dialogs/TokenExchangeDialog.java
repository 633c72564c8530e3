/*
 * Converts a typed token amount through HttpMethods.act2Usd and offers a control that fills in the
 * full token balance. show registers the dialog as an Auth listener and dismiss removes it. While
 * it is visible, the dialog updates the available-balance text on asset changes and closes itself
 * on sign-out. exchange validates the input and disables both controls while the request runs. It
 * re-enables them on success or error and refreshes the wallet balance after success.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.model.UserResult;
import net.telretec.util.ToastUtil;
import net.telretec.web_service.HttpMethods;

public class TokenExchangeDialog extends Dialog implements Auth.AuthStateListener {

    private EditText amountEditText;
    private TextView availableTokenTextView;
    private View exchangeView;

    public TokenExchangeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_token_exchange);
        initViews();
    }

    private void exchange() {
        String value = amountEditText.getText().toString();
        // Blank input, text Double cannot parse such as "abc", and values of zero or below such as
        // "-5" all show the same invalid-amount toast and stop; "0.5" passes.
        if (value.trim().isEmpty()) {
            ToastUtil.showStringRes(R.string.exchange_invalid_amount);
            return;
        } else {
            try {
                double usd = Double.valueOf(value);
                if (usd <= 0) {
                    ToastUtil.showStringRes(R.string.exchange_invalid_amount);
                    return;
                }
            } catch (Exception e) {
                ToastUtil.showStringRes(R.string.exchange_invalid_amount);
                return;
            }
        }
        exchangeView.setEnabled(false);
        findViewById(R.id.view_dialog_token_exchange_confirm).setEnabled(false);
        // The raw text is sent, not the parsed double. Double.valueOf tolerates surrounding
        // whitespace, so " 5 " passes validation and is sent with its spaces.
        HttpMethods.getUserV2Instance().act2Usd(value, new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String data) {
                ToastUtil.showStringRes(R.string.exchange_success);
                Auth.getInstance().refreshWalletBalance();
                // The controls are re-enabled after dismiss as well, so the same dialog instance
                // can be shown again in a usable state.
                dismiss();
                exchangeView.setEnabled(true);
                findViewById(R.id.view_dialog_token_exchange_confirm).setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showStringRes(R.string.exchange_fail);
                exchangeView.setEnabled(true);
                findViewById(R.id.view_dialog_token_exchange_confirm).setEnabled(true);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void initViews() {
        amountEditText = findViewById(R.id.edit_dialog_token_exchange_amount);
        availableTokenTextView = findViewById(R.id.text_dialog_token_exchange_available);
        findViewById(R.id.view_dialog_token_exchange_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.view_dialog_token_exchange_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exchange();
            }
        });
        exchangeView = findViewById(R.id.text_dialog_token_exchange_all);
        exchangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the field with the current balance string from Auth; exchange still
                // validates the amount when confirm is tapped.
                amountEditText.setText(Auth.getInstance().getTokenAssets().getTokenBalanceString());
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the registration in show, so a dismissed dialog stops receiving balance and
        // sign-in updates. This also runs when onAuthStateChanged dismisses on sign-out.
        Auth.getInstance().removeAuthStateListeners(this);
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {
        availableTokenTextView.setText(String.format(getContext().getString(R.string.format_available_token),
                assets.getTokenBalanceString()));
    }

    @Override
    public void onAuthStateChanged(boolean signedIn, UserResult.UserData userData, FirebaseUser firebaseUser) {
        if (!signedIn)
            dismiss();
    }

    @Override
    public void show() {
        super.show();
        Auth.getInstance().addAuthStateListeners(this);
    }
}
