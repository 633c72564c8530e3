/*
 * Shows payment methods in a grid whose adapter is created when the view is built. Callers then
 * ask that adapter to load through loadList and hear the results through PaymentListCallback.
 */
package com.cytevia.cttapi.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cytevia.cttapi.R;
import com.cytevia.cttapi.adapter.PaymentMethodListAdapter;
import com.cytevia.cttapi.response.PaymentMethod;

public class PaymentMethodListFragment extends Fragment {

    private PaymentMethodListAdapter listAdapter;

    /**
     * Only valid after onCreateView has run, since listAdapter stays null until then and this call
     * would throw a NullPointerException.
     */
    public void loadList(boolean isLoadGoodsToPay, PaymentListCallback paymentListCallback) {

        listAdapter.load(isLoadGoodsToPay, paymentListCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View paymentMethodListFragment = inflater.inflate(R.layout.fragment_payment_method_list, container, false);
        GridView paymentMethodList = (GridView) paymentMethodListFragment.findViewById(R.id.fragment_payment_method_list);
        listAdapter = new PaymentMethodListAdapter(getActivity());
        paymentMethodList.setAdapter(listAdapter);

        return paymentMethodListFragment;
    }

    /**
     * Receives a load failure with its message, a load success, and the method the user picks.
     */
    public interface PaymentListCallback {
        void onPaymentMethodListLoadFailed(String errMsg);

        void onPaymentMethodListLoadSuccess();

        void onPaymentMethodSelected(PaymentMethod method);
    }
}
