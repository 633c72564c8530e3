package com.cytevia.cttapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cytevia.cttapi.adapter.PtbChargeAdapter;
import com.cytevia.cttapi.fragment.PaymentMethodListFragment;
import com.cytevia.cttapi.fragment.PaymentMethodListFragment.PaymentListCallback;
import com.cytevia.cttapi.model.ChannelAndGameinfo;
import com.cytevia.cttapi.model.PayOrder;
import com.cytevia.cttapi.model.PersonalCenterModel;
import com.cytevia.cttapi.process.BrivetorPayProcess;
import com.cytevia.cttapi.process.BrivetorTransactionDetailsProcess;
import com.cytevia.cttapi.process.PaypalWebConfigProcess;
import com.cytevia.cttapi.process.PaypalWebPayProcess;
import com.cytevia.cttapi.request.CttApi;
import com.cytevia.cttapi.request.ResponseListener;
import com.cytevia.cttapi.response.PaymentMethod;
import com.cytevia.cttapi.util.ResourceUtil;
import com.cytevia.cttapi.util.ToastUtil;

/**
 * @类名： MCAddPtbMoneyActivity
 * @描述：
 *   平台币充值: the signed-in account and its platform coin balance, a grid of amounts
 *   (PtbChargeAdapter) and the payment methods (PaymentMethodListFragment). Pay runs the process of
 *   the chosen method: PayPal web (config, then pay) or Brivetor (pay, then transaction details).
 *   Coins are credited only when the server answers the order as paid; the balance is then read
 *   again.
 */
public class MCAddPtbMoneyActivity extends Activity implements PaymentListCallback {

    private TextView balanceTextView;
    private TextView priceTextView;
    private View payButton;
    //充值金额
    private String price;
    private PaymentMethod paymentMethod;

    /**
     * Bound to the main looper, so every payment step and the view updates run on the UI thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive after destroy are consumed and dropped, so no view of a dead
            // activity is touched.
            if (isDestroyed()) {
                return true;
            }
            switch (msg.what) {
                case MCHConstant.PAYPAL_WEB_CONFIG_SUCCESS:
                    // Second PayPal step. price is read now, when the config answer arrives, not
                    // when Pay was pressed.
                    new PaypalWebPayProcess(((PayOrder) msg.obj).getOrderId(), PaypalWebPayProcess.CODE_PTB, price,
                            System.currentTimeMillis() + "").post(uiHandler);
                    break;
                case MCHConstant.BRIVETOR_PAY_SUCCESS:
                    // Second Brivetor step: the order details tell whether it was paid.
                    new BrivetorTransactionDetailsProcess(((PayOrder) msg.obj).getOrderId()).post(uiHandler);
                    break;
                case MCHConstant.PAYPAL_WEB_PAY_SUCCESS:
                case MCHConstant.BRIVETOR_TRANSACTION_DETAILS_SUCCESS:
                    // Both flows end here with the final PayOrder.
                    onPayResult((PayOrder) msg.obj);
                    break;
                case MCHConstant.PAYPAL_WEB_CONFIG_FAIL:
                case MCHConstant.PAYPAL_WEB_PAY_FAIL:
                case MCHConstant.BRIVETOR_PAY_FAIL:
                case MCHConstant.BRIVETOR_TRANSACTION_DETAILS_FAIL:
                    // Re-enabled on any failure so the user can try again.
                    payButton.setEnabled(true);
                    ToastUtil.show(MCAddPtbMoneyActivity.this, (String) msg.obj);
                    break;
                default:
                    // false passes unknown what codes on as unhandled.
                    return false;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mch_activity_add_ptb_money);

        findViewById(R.id.btn_mch_add_ptb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView accountTextView = (TextView) findViewById(R.id.text_mch_add_ptb_account);
        accountTextView.setText(PersonalCenterModel.getInstance().getAccount());
        balanceTextView = (TextView) findViewById(R.id.text_mch_add_ptb_balance);
        priceTextView = (TextView) findViewById(R.id.text_mch_add_ptb_price);
        ChannelAndGameinfo userInfo = CttApi.getInstance().getUserInfo();
        // Shows the known balance, or 0 with no user info, at once. The refresh then replaces it.
        showBalance(userInfo == null ? 0 : userInfo.getPlatformMoney());
        refreshBalance();

        GridView chargeGridView = (GridView) findViewById(R.id.grid_mch_add_ptb_charge);
        // The adapter reports its first amount from its constructor, so price is set from here on.
        chargeGridView.setAdapter(new PtbChargeAdapter(this, new PtbChargeAdapter.OnValueChangeListener() {
            @Override
            public void onValueChanged(float newValue) {
                price = String.valueOf(newValue);
                priceTextView.setText(ResourceUtil.format(MCAddPtbMoneyActivity.this, R.string.mch_add_ptb_price, price));
            }
        }));

        // The fragment stands in the layout, so its view (and list adapter) exists once
        // setContentView returns.
        PaymentMethodListFragment paymentMethodListFragment = (PaymentMethodListFragment) getFragmentManager()
                .findFragmentById(R.id.fragment_mch_add_ptb_payment_method);
        // This activity gets the load and selection callbacks.
        paymentMethodListFragment.loadList(true, this);

        payButton = findViewById(R.id.btn_mch_add_ptb_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void pay() {
        if (paymentMethod == null) {
            ToastUtil.showToast(this, R.string.mch_add_ptb_choose_payment_method);
            return;
        }
        // Coins cannot be bought with coins.
        if (paymentMethod.isPlatformCoin()) {
            ToastUtil.showToast(this, R.string.mch_add_ptb_ptb_not_allowed);
            return;
        }
        // Stays disabled until a FAIL message or onPayResult, so a second tap cannot start a
        // second order.
        payButton.setEnabled(false);
        // Every type other than PayPal goes to Brivetor.
        if (PaymentMethod.TYPE_PAYPAL.equals(paymentMethod.getType())) {
            new PaypalWebConfigProcess().post(uiHandler);
        } else {
            new BrivetorPayProcess(BrivetorPayProcess.CODE_PTB, price).post(uiHandler);
        }
    }

    private void onPayResult(PayOrder payOrder) {
        payButton.setEnabled(true);
        // The balance is read again only for a paid order.
        if (payOrder.isPaid()) {
            ToastUtil.showToast(this, R.string.mch_add_ptb_paid);
            refreshBalance();
        } else {
            ToastUtil.showToast(this, R.string.mch_add_ptb_unpaid);
        }
    }

    private void showBalance(float platformMoney) {
        // String.valueOf of a float, e.g. 10.0f shows "10.0".
        balanceTextView.setText(ResourceUtil.format(this, R.string.mch_add_ptb_balance, String.valueOf(platformMoney)));
    }

    /**
     * Reads the balance of the signed-in account again; does nothing while no account is signed
     * in.
     */
    private void refreshBalance() {
        String userId = PersonalCenterModel.getInstance().getUserId();
        if (userId == null) {
            return;
        }
        CttApi.getInstance().getUserInfoByUserId(userId, new ResponseListener<ChannelAndGameinfo>() {
            @Override
            public void onResponse(final ChannelAndGameinfo response) {
                // The answer may come off the UI thread. It is posted there and dropped once the
                // activity is destroyed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed()) {
                            showBalance(response.getPlatformMoney());
                        }
                    }
                });
            }
        }, null);
    }

    /**
     * Called on the network thread.
     */
    @Override
    public void onPaymentMethodListLoadFailed(String errMsg) {
        ToastUtil.showToastInThread(this, errMsg);
    }

    /**
     * Nothing to do on success: the choice arrives through onPaymentMethodSelected.
     */
    @Override
    public void onPaymentMethodListLoadSuccess() {
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethod method) {
        // This may be the platform coin method; pay() refuses that one.
        paymentMethod = method;
    }
}
