/*
 * Lets the user pick a gender by tapping one of two images, then passes the received UserResult
 * with that choice on to AccountAvatarEditActivity. The choice is held as 1 or 2; it starts from
 * the user's sex when that is non-zero and otherwise from 2. updateButton swaps each image between
 * its selected and unselected mipmap and enables continue only while the value is 1 or 2. The
 * screen finishes when an AccountSignedInEvent arrives on the default EventBus.
 */
package net.telretec.activities.accountv2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.telretec.R;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.model.UserResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GenderSelectionActivity extends CompatActivity {

    private UserResult userResult;
    /**
     * 1 highlights the male image and 2 the female one. The value stays 2 when no UserResult
     * arrived or the user's sex is 0.
     */
    private int gender = 2;

    private ImageView maleImageView;
    private ImageView femaleImageView;
    private LinearLayout continueLinearLayout;

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userResult = (UserResult) bundle.getSerializable("userResult");
            // Any non-zero stored sex is copied as is. A value other than 1 or 2 highlights
            // neither image and leaves continue disabled until one is tapped.
            if (userResult != null && userResult.getUser() != null && userResult.getUser().getSex() != 0) {
                gender = userResult.getUser().getSex();
            }
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        continueLinearLayout = (LinearLayout) findViewById(R.id.layout_gender_selection_continue);
        continueLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });

        maleImageView = (ImageView) findViewById(R.id.image_gender_selection_male);
        maleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                updateButton();
            }
        });

        femaleImageView = (ImageView) findViewById(R.id.image_gender_selection_female);
        femaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 2;
                updateButton();
            }
        });

        updateButton();
    }

    private void continue_() {
        // Does nothing without a UserResult. The screen does not finish here, so back returns to
        // it.
        if (userResult != null) {
            Bundle bundle = new Bundle();
            userResult.getUser().setSex(gender);
            bundle.putSerializable("userResult", userResult);
            Intent intent = new Intent(this, AccountAvatarEditActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void updateButton() {
        // For example, gender 1 enables continue, shows boy_2 and girl_1.
        continueLinearLayout.setEnabled(gender == 1 || gender == 2);
        maleImageView.setImageResource(gender == 1 ? R.mipmap.boy_2 : R.mipmap.boy_1);
        femaleImageView.setImageResource(gender == 2 ? R.mipmap.girl_2 : R.mipmap.girl_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_selection);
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
