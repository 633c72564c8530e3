/*
 * Shows the signed-in user's token wallet and keeps it in step with the Auth singleton.
 * onCreateView sets up the views and adds this fragment as an Auth listener. Auth then calls
 * onAssetsUpdate with balances and onAuthStateChanged when login changes, and onDestroy removes
 * the listener. A shared-preference boolean decides whether balances are shown or masked; the eye
 * icon flips it and asks Auth to push the assets again so the screen redraws. The conversion and
 * cash-out controls only show a "function disabled" toast, and logging out pops the fragment.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseUser;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.model.UserResult;
import net.telretec.util.Constant;
import net.telretec.util.ToastUtil;
import net.telretec.util.preference.SharedUtil;

public class WalletFragment extends CompatSupportFragment  implements Auth.AuthStateListener {

    /**
     * Preference key shared by every instance. It defaults to true, so balances stay visible until
     * the user first hides them.
     */
    private static final String KEY_BALANCE_VISIBLE = "WalletFragment_balance_visible";
    private TextView tokenBalanceTextView;
    private TextView usdValuationTextView;
    private TextView availableToCashOutUsdTextView;
    private TextView todayRewardTextView;
    private TextView videoRewardTextView;
    private TextView campaignRewardTextView;
    private ImageView visibleImageView;

    private void initViews(View view) {
        TextView textView = view.findViewById(R.id.text_wallet_total);
        // The heading comes from a format string filled with the token symbol resource.
        textView.setText(String.format(view.getContext().getString(R.string.total_token_format), view.getContext().getString(R.string.token_symbol)));
        ImageView shapImageView = view.findViewById(R.id.image_wallet_shape);
        // The background is chosen once per view creation from the global night-mode flag.
        shapImageView.setImageResource(Constant.NIGHT_MODE? R.mipmap.bg_quhei: R.mipmap.bg_qu);
        tokenBalanceTextView = view.findViewById(R.id.text_wallet_token_balance);
        usdValuationTextView = view.findViewById(R.id.text_wallet_usd_valuation);
        availableToCashOutUsdTextView = view.findViewById(R.id.text_wallet_usd_available_to_cash);
        todayRewardTextView = view.findViewById(R.id.text_wallet_today_reward);
        videoRewardTextView = view.findViewById(R.id.text_wallet_video_reward);
        campaignRewardTextView = view.findViewById(R.id.text_wallet_campaign_reward);
        visibleImageView = view.findViewById(R.id.image_wallet_token_visible);
        visibleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the negation of the current value, which defaults to true; the first tap
                // stores false and masks the amounts.
                SharedUtil.putBoolean(getContext(), KEY_BALANCE_VISIBLE, !SharedUtil.getBoolean(getContext(), KEY_BALANCE_VISIBLE, true));
                // Does not update the views directly: Auth calls onAssetsUpdate back, and that
                // method reads the new flag.
                Auth.getInstance().notifyAssetsUpdate(WalletFragment.this);
            }
        });
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });

        // One listener shared by all the disabled controls; its toast uses the application
        // context.
        View.OnClickListener funcDisabled = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil toastUtil = new ToastUtil(AppApplication.getContext(), getString(R.string.function_disabled), Toast.LENGTH_SHORT);
                toastUtil.show();
            }
        };
        view.findViewById(R.id.layout_wallet_convert_to_usd).setOnClickListener(funcDisabled);
        view.findViewById(R.id.layout_wallet_convert_to_usd).setOnClickListener(funcDisabled);
        view.findViewById(R.id.button_wallet_usd_cashout).setOnClickListener(funcDisabled);
        view.findViewById(R.id.button_wallet_btc_cashout).setOnClickListener(funcDisabled);

    }

    public static WalletFragment newInstance() {
        Bundle args = new Bundle();
        WalletFragment walletFragment = new WalletFragment();
        walletFragment.setArguments(args);
        return walletFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        initViews(view);
        // Added after initViews because onAssetsUpdate writes to the views assigned there.
        Auth.getInstance().addAuthStateListeners(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addAuthStateListeners in onCreateView.
        Auth.getInstance().removeAuthStateListeners(this);
    }

    @Override
    public void onAuthStateChanged(boolean isLoggedIn, UserResult.UserData userData, FirebaseUser firebaseUser) {
        if(!isLoggedIn){
            pop();
        }
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {
        // The flag is read again on every update, so a toggle takes effect on the next push. Each
        // of the three amounts becomes "****" while hidden, and the eye icon switches between its
        // two images.
        boolean visible = SharedUtil.getBoolean(visibleImageView.getContext(), KEY_BALANCE_VISIBLE, true);
        visibleImageView.setImageResource(visible? R.mipmap.kejian:R.mipmap.bukejian);
        tokenBalanceTextView.setText(visible? assets.getTokenBalanceString(): "****");
        usdValuationTextView.setText(visible? assets.getUsdValuationString():"****");
        availableToCashOutUsdTextView.setText(visible? assets.getPlatformCoinBalance2fString(): "****");
    }
}
