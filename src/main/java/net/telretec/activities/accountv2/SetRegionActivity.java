/*
 * Lets the user choose a region, stores it as the country on the received UserResult and forwards
 * that object to SetAgeActivity. The starting region is the user's existing country from the
 * "userResult" extra. Tapping the region row opens SelectRegionActivity, which receives the
 * allowed regions from the user config as a JSON array string and returns the pick in a "region"
 * extra. updateUi redraws the label and flag after each change. A completed sign-in anywhere
 * closes this screen through its AccountSignedInEvent subscriber.
 */
package net.telretec.activities.accountv2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.model.UserConfigResponse;
import net.telretec.model.UserResult;
import net.telretec.views.widget.RoundImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class SetRegionActivity extends CompatActivity {
    /**
     * Matched in onActivityResult so only the picker's answer updates the region.
     */
    private final int regionRequestCode = 1;
    private UserResult userResult;
    private String region;
    private TextView regionTextView;
    private RoundImageView regionImageView;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignedInEvent(AccountSignedInEvent event) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, other request codes and a missing "region" extra all leave the
        // current region untouched.
        if (resultCode == RESULT_OK && requestCode == regionRequestCode && data != null) {
            String region = data.getStringExtra("region");
            if (region != null) {
                this.region = region;
                updateUi();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_region);
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userResult = (UserResult) bundle.getSerializable("userResult");
            if (userResult != null) {
                if (userResult.getUser() != null) {
                    region = userResult.getUser().getCountry();
                }
            }
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        regionTextView = findViewById(R.id.text_set_region);
        regionImageView = findViewById(R.id.image_set_region);

        findViewById(R.id.layout_set_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRegion();
            }
        });

        findViewById(R.id.layout_set_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });

        // Shows the initial country, or an empty label and default image when none was supplied.
        updateUi();
    }

    private void updateUi() {
        if (region != null) {
            regionTextView.setText(region);
            regionImageView.loadFlag(region);
        } else {
            regionTextView.setText("");
            regionImageView.restoreDefault();
        }
    }

    /**
     * A missing config or region list sends "[]"; null entries are skipped, so the picker only
     * receives real strings.
     */
    private void selectRegion() {
        Intent intent = new Intent(this, SelectRegionActivity.class);
        JSONArray jsonArray = new JSONArray();
        UserConfigResponse configResponse = Auth.getInstance().getUserConfigResponse();
        if (configResponse != null) {
            List<String> geos = configResponse.getGeos();
            if (geos != null) {
                for (String geo : geos) {
                    if (geo != null) jsonArray.put(geo);
                }
            }
        }
        intent.putExtra("regions", jsonArray.toString());
        startActivityForResult(intent, regionRequestCode);
    }

    private void continue_() {
        // A null or blank region reopens the picker instead of moving on.
        if (region == null || region.trim().isEmpty()) {
            selectRegion();
        } else {
            complete_();
        }
    }

    private void complete_() {
        // Without a received profile the tap does nothing.
        if (userResult != null) {
            Bundle bundle = new Bundle();
            // The shared object is updated before it is serialized, so SetAgeActivity receives the
            // chosen region; this screen stays open until a sign-in event arrives.
            userResult.getUser().setCountry(region);
            bundle.putSerializable("userResult", userResult);
            Intent intent = new Intent(this, SetAgeActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
