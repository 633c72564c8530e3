/*
 * Lets the user pick an age from a wheel and passes it on to the next sign-up step. On continue,
 * the age is set on the UserResult received under "userResult", which is then passed to
 * GenderSelectionActivity; without that UserResult, continue does nothing. The screen also listens
 * on the default EventBus and closes itself when an AccountSignedInEvent arrives; it registers in
 * onCreate and unregisters in onDestroy.
 */
package net.telretec.activities.accountv2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.weigan.loopview.LoopView;

import java.util.Stack;

import net.telretec.R;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.model.UserResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设置年龄
 */
public class SetAgeActivity extends CompatActivity {

    private UserResult userResult;
    private LoopView ageLoopView;
    /**
     * The wheel holds ages MIN_AGE to MAX_AGE inclusive, which is 115 entries, so adding MIN_AGE
     * to a wheel index gives the age.
     */
    private final int MIN_AGE = 5;
    private final int DEFAULT_AGE = 20;
    private final int MAX_AGE = 119;

    private void initViews() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userResult = (UserResult) bundle.getSerializable("userResult");
            if (userResult != null) {
            }
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ageLoopView = findViewById(R.id.loop_set_age);
        Stack<String> stack = new Stack<>();
        for (int i = MIN_AGE; i <= MAX_AGE; i++) {
            stack.push(String.valueOf(i));
        }
        ageLoopView.setItems(stack);
        // The start index is 20 - 5 = 15, which is the entry "20", so the wheel opens on the
        // default age.
        ageLoopView.setInitPosition(DEFAULT_AGE - MIN_AGE);

        findViewById(R.id.layout_set_age_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });
    }

    private void continue_() {
        if (userResult != null) {
            Bundle bundle = new Bundle();
            // The selected item is used as an index into the wheel; for example, index 15 gives 5
            // + 15 = 20.
            userResult.getUser().setAge(MIN_AGE + ageLoopView.getSelectedItem());
            bundle.putSerializable("userResult", userResult);
            Intent intent = new Intent(SetAgeActivity.this, GenderSelectionActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Any sign-in event posted while this screen is registered closes it on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignedInEvent(AccountSignedInEvent accountSignedInEvent) {
        /* 后续流程中登录成功，在这里捕获消息 */
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_age);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
