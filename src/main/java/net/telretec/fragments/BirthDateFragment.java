/*
 * Lets the user pick a birth date and saves it to the profile. Tapping the date text opens a date
 * picker, and its callback onDatePicked formats the day, shows a loading dialog and sends the
 * update. On success it runs the caller's one-shot callback, shows the new date and pops the
 * fragment; on failure it shows an error toast. A toolbar listener, registered on the event bus
 * until onDestroy, turns the toolbar button into back navigation.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.UserResult;
import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.DatePickerDialog;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BirthDateFragment extends CompatSupportFragment implements DatePickerDialog.DatePickCallback {

    private TextView birthDateTextView;
    private LoadingDialog loadingDialog;
    private Runnable onBirthDateChangedRunnable;

    public BirthDateFragment() {

    }

    @Override
    public void onDatePicked(Calendar birthDate) {

        loadingDialog.show();
        // Calendar months start at 0, so 1 is added; for 5 March 1990 MONTH is 2 and the string
        // becomes "1990-03-05", which is also shown once the server accepts it.
        String mType = fill0(birthDate.get(Calendar.YEAR), 4) +
                "-" +
                fill0((birthDate.get(Calendar.MONTH) + 1), 2) +
                "-" +
                fill0((birthDate.get(Calendar.DAY_OF_MONTH)), 2);

        // Only the first argument carries data; the other five fields go out as empty strings.
        HttpMethods.getUserV2Instance().updateProfile(mType, "", "", "", "", "", new Observer<UserResult.UserData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UserResult.UserData userData) {
                // Clearing the callback after it runs keeps a second success from firing it again.
                if (onBirthDateChangedRunnable != null) {
                    onBirthDateChangedRunnable.run();
                    onBirthDateChangedRunnable = null;
                }
                loadingDialog.dismiss();
                birthDateTextView.setText(mType);
                pop();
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

    /**
     * The callback lives only in a field, not in the arguments Bundle, so an instance re-created
     * through the empty constructor has none.
     */
    public static BirthDateFragment newInstance(Runnable onBirthDateChangedRunnable) {
        BirthDateFragment fragment = new BirthDateFragment();
        fragment.onBirthDateChangedRunnable = onBirthDateChangedRunnable;
        return fragment;
    }

    @Subscribe
    public void iconEventListener(OnToolbarPressed event) {
        // Reacts only when this fragment is on top and the request code is 15001, so toolbar
        // presses meant for other screens are ignored.
        if (this == getTopFragment() && event.requestCode == 15001) {
            hideSoftInput();
            _mActivity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_birth_date, container, false);

        loadingDialog = new LoadingDialog(getActivity());

        initViews(view);

        // Registered in onCreateView but unregistered in onDestroy, so a view recreated without
        // the fragment being destroyed keeps the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        final Calendar birthDate = Calendar.getInstance();
        birthDateTextView = view.findViewById(R.id.text_birth_date);
        birthDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(v.getContext(), BirthDateFragment.this, birthDate).show();
            }
        });
    }

    /**
     * Left-pads with zeros up to width, e.g. fill0(7, 2) gives "07"; longer values such as
     * fill0(2024, 2) come back unchanged.
     */
    private String fill0(int num, int width){
        String s = String.valueOf(num);
        while(s.length() < width){
            s = "0" + s;
        }
        return s;
    }

}
