/*
 * Shows a seven-day sign-in strip, the user's token balance and a task list, and opens the token
 * record screen. onCreateView builds the views, creates the CompositeDisposable and registers with
 * Auth and EventBus. A signed-in auth state, or a StateUpdateEvent with request code 17001, then
 * triggers refreshTaskList and refreshDays, whose network observers fill the adapter and the day
 * holders. Each observer adds its Disposable to the shared CompositeDisposable, which
 * onDestroyView disposes after unregistering. A signed-out auth state pops the fragment.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.StartBrotherEvent;
import net.telretec.event.StateUpdateEvent;
import net.telretec.model.Login7DaysResponse;
import net.telretec.model.TaskConfigResponse;
import net.telretec.model.UserResult;
import net.telretec.util.StringUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.TaskRecyclerAdapter;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TaskFragment extends CompatSupportFragment implements Auth.AuthStateListener {

    /**
     * Seven holders in strip order: index i shows day i + 1. refreshDays writes them by the same
     * index.
     */
    private SignDayViewHolder[] signDayViewHolders;
    private TextView tokenBalanceTextView;
    private TaskRecyclerAdapter taskRecyclerAdapter;
    /**
     * Created anew in each onCreateView. The onSubscribe callbacks check for null because the
     * field is unset before the first view exists.
     */
    private CompositeDisposable compositeDisposable;

    public TaskFragment() {

    }

    private void initDayViews(View view) {
        // The array length caps how many entries of the server's day details can be shown. Any
        // extra entries are ignored by the loop in refreshDays.
        signDayViewHolders = new SignDayViewHolder[] {
                new SignDayViewHolder(view, 0, R.id.image_task_cursor_0, R.id.view_task_line_0, R.id.text_task_reward_0, R.id.text_task_day_0),
                new SignDayViewHolder(view, 1, R.id.image_task_cursor_1, R.id.view_task_line_1, R.id.text_task_reward_1, R.id.text_task_day_1),
                new SignDayViewHolder(view, 2, R.id.image_task_cursor_2, R.id.view_task_line_2, R.id.text_task_reward_2, R.id.text_task_day_2),
                new SignDayViewHolder(view, 3, R.id.image_task_cursor_3, R.id.view_task_line_3, R.id.text_task_reward_3, R.id.text_task_day_3),
                new SignDayViewHolder(view, 4, R.id.image_task_cursor_4, R.id.view_task_line_4, R.id.text_task_reward_4, R.id.text_task_day_4),
                new SignDayViewHolder(view, 5, R.id.image_task_cursor_5, R.id.view_task_line_5, R.id.text_task_reward_5, R.id.text_task_day_5),
                new SignDayViewHolder(view, 6, R.id.image_task_cursor_6, R.id.view_task_line_6, R.id.text_task_reward_6, R.id.text_task_day_6),
        };
    }

    private void initViews(View view) {
        initDayViews(view);
        tokenBalanceTextView = view.findViewById(R.id.text_task_token_balance);

        TextView textView = view.findViewById(R.id.text_task_sign_hint);
        // The hint string resource is rendered through Html.fromHtml, so any markup it holds shows
        // as formatting rather than literal tags.
        textView.setText(Html.fromHtml(view.getContext().getString(R.string.task_sign_hint)));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_task);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        taskRecyclerAdapter = new TaskRecyclerAdapter(getContext());
        recyclerView.setAdapter(taskRecyclerAdapter);

        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskFragment.this.pop();
            }
        });
        view.findViewById(R.id.layout_task_token_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted sticky, so a subscriber that registers after the post still receives the
                // request to open the record screen.
                EventBus.getDefault().postSticky(new StartBrotherEvent(TokenRecordFragment.newInstance()));
            }
        });
    }

    public static TaskFragment newInstance() {
        Bundle args = new Bundle();
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inner, non-static class, so each holder belongs to one TaskFragment and keeps references
     * into that fragment's inflated view.
     */
    class SignDayViewHolder {
        private View cursorView;
        private View lineView;
        private TextView rewardTextView;
        private TextView dayTextView;
        private int day;

        /**
         * Starts each day in the unsigned state: no cursor, empty reward, and line, reward and day
         * label disabled. For example, index 0 gives day 1, and its label is day_format filled
         * with "1".
         */
        SignDayViewHolder(View root, int index, int cursorId, int lineResId, int rewardTextResId, int dayTextResId) {
            setDay(index + 1);

            cursorView = root.findViewById(cursorId);
            cursorView.setVisibility(View.INVISIBLE);

            lineView = root.findViewById(lineResId);
            lineView.setEnabled(false);

            rewardTextView = root.findViewById(rewardTextResId);
            rewardTextView.setText("");
            rewardTextView.setEnabled(false);

            dayTextView = root.findViewById(dayTextResId);
            dayTextView.setText(String.format(root.getContext().getString(R.string.day_format), String.valueOf(getDay())));
            dayTextView.setEnabled(false);
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        // Days up to the signed-in day are shown enabled; the cursor marks the current day.
        void update(int whichDay, String reward) {
            final int day = getDay();
            final boolean enabled = (day <= whichDay);

            // Worked case: whichDay 3 enables days 1 to 3, and only day 3 shows its cursor. Days 4
            // to 7 stay disabled. With whichDay 0, no day is enabled and no cursor shows.
            final int visibility = (getDay() == whichDay) ? View.VISIBLE : View.INVISIBLE;
            cursorView.setVisibility(visibility);

            lineView.setEnabled(enabled);

            rewardTextView.setEnabled(enabled);
            rewardTextView.setText(StringUtil.toSignedString(reward));

            dayTextView.setEnabled(enabled);
        }
    }

    private void refreshDays() {
        HttpMethods.getUserV2Instance().getLogin7Days(new Observer<Login7DaysResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (compositeDisposable != null) compositeDisposable.add(d);
            }

            @Override
            public void onNext(Login7DaysResponse login7DaysResponse) {
                final int days = login7DaysResponse.getDays();
                // The loop stops at the shorter of the seven holders and the details list, and
                // does nothing if details is null. With five details, only days 1 to 5 are
                // updated; days 6 and 7 keep their constructor state.
                for (int i = 0; i < signDayViewHolders.length && login7DaysResponse.getDetails() != null && i < login7DaysResponse.getDetails().size(); i++) {
                    Float value = login7DaysResponse.getDetails().get(i);
                    // A missing value for a day is shown as "0" rather than skipped, so that day
                    // still gets its enabled state and cursor.
                    String d = (value == null) ? "0" : String.valueOf(value);
                    // The same signed-in day count goes to every holder. Each holder compares it
                    // with its own day number.
                    signDayViewHolders[i].update(days, StringUtil.toSignedString(d));
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(getString(R.string.error));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void refreshTaskList() {
        HttpMethods.getUserV2Instance().getTaskConfig(new Observer<List<TaskConfigResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (compositeDisposable != null) compositeDisposable.add(d);
            }

            @Override
            public void onNext(List<TaskConfigResponse> taskConfigResponses) {
                // Replaces the adapter's list with the full response on each refresh.
                taskRecyclerAdapter.setData(taskConfigResponses);
            }

            @Override
            public void onError(Throwable e) {
                // Uses the application context, so the toast does not need this fragment's
                // activity.
                Toast.makeText(AppApplication.getContext(), TaskFragment.this.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible to the user, it asks Auth to reload the wallet
        // balance.
        if (isVisibleToUser) {
            Auth.getInstance().refreshWalletBalance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A disposed CompositeDisposable disposes anything added to it afterwards, so each new
        // view needs a fresh one before its requests start.
        compositeDisposable = new CompositeDisposable();

        View view = inflater.inflate(R.layout.fragment_task, container, false);
        initViews(view);
        Auth.getInstance().addAuthStateListeners(this);

        // Registered here and unregistered in onDestroyView, so StateUpdateEvents are only handled
        // while a view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {
        // Writes the balance string from Auth straight into the header. No comparison or
        // formatting happens here.
        tokenBalanceTextView.setText(assets.getTokenBalanceString());
    }

    @Override
    public void onAuthStateChanged(boolean isSignedIn, UserResult.UserData userData, FirebaseUser currentUser) {
        // A signed-in state reloads both server lists. A signed-out state leaves the screen, since
        // its data needs a signed-in user.
        if (isSignedIn) {
            refreshTaskList();
            refreshDays();
        } else {
            pop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both registrations are undone here, in onDestroyView, matching onCreateView. A
        // recreated view registers again without duplicates.
        EventBus.getDefault().unregister(this);
        Auth.getInstance().removeAuthStateListeners(this);

        if (compositeDisposable != null) {
            // Disposing cancels any sign-in or task request still in flight, so their callbacks do
            // not run after the view is destroyed.
            compositeDisposable.dispose();
        }
    }

    @Subscribe
    public void onIconBackPressed (StateUpdateEvent e) {
        // Only request code 17001 causes a refresh. It reloads the wallet balance, the task list
        // and the sign-in days together, and ignores other StateUpdateEvents.
        if (e.requestCode == 17001) {
            Auth.getInstance().refreshWalletBalance();
            refreshTaskList();
            refreshDays();
        }
    }

}
