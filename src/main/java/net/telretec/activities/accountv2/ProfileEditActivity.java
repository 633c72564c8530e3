/*
 * Edits a profile's avatar, nickname, region and gender from values passed as Intent extras, then
 * submits them through Auth.setUserInfo. onCreate parses the "regions" and "names" JSON arrays; if
 * either is empty or anything throws, it returns RESULT_CANCELED and finishes before any layout is
 * set. Region and avatar choices come back from SelectRegionActivity and AccountAvatarEditActivity
 * through onActivityResult, which stores them in fields and redraws. updateUi is the one place
 * that pushes all fields to the views. Submit needs an avatar (a default URL or a newly created
 * one), a nickname and a region, and reports RESULT_OK on success.
 */
package net.telretec.activities.accountv2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;

import org.json.JSONArray;

public class ProfileEditActivity extends CompatActivity {
    private RoundImageView avatarImageView;
    private RoundImageView regionImageView;
    private RoundImageView maleImageView;
    private RoundImageView femaleImageView;
    private TextView regionTextView;
    private EditText nameEditText;
    /**
     * Raw JSON array text from the "regions" extra. It is validated in onCreate and forwarded
     * unchanged to SelectRegionActivity.
     */
    private String regions;
    private String name = "";
    private String region = "";
    /**
     * The full string returned by the avatar editor, set only after its payload decodes. Non-null
     * marks a newly created avatar that updateUi shows from avatarBitmap and submit uploads.
     */
    private String avatarBase64String;
    private String defaultAvatarUrl;
    /**
     * false means female. The value is sent as gender 2 to both the avatar editor and setUserInfo,
     * and true as 1.
     */
    private boolean male;
    /**
     * The two request codes tell the region result apart from the avatar result in
     * onActivityResult.
     */
    private final int regionRequestCode = 1;
    private final int avatarRequestCode = 2;
    private LoadingDialog progressDialog;
    /**
     * Neither flag is reassigned here, so the back control stays visible and working, and the
     * login link stays hidden.
     */
    private boolean allowBack = true;
    private boolean allowLogin = false;

    private Bitmap avatarBitmap;
    private View editView;
    /**
     * Replaced in onCreate by the "names" extra before initViews can call randomName.
     */
    private String[] names = new String[]{"name"};

    /**
     * Opens the avatar editor in result mode with the current gender. Its reply arrives in
     * onActivityResult under avatarRequestCode.
     */
    private void editAvatar() {
        Intent intent = new Intent(this, AccountAvatarEditActivity.class);
        intent.putExtra("forResult", true);
        intent.putExtra("gender", male ? 1 : 2);
        startActivityForResult(intent, avatarRequestCode);
    }

    private void initViews() {
        progressDialog = new LoadingDialog(this);
        add(progressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        avatarImageView = (RoundImageView) findViewById(R.id.user_profile_ui_image_complete_profile_avatar);
        regionImageView = (RoundImageView) findViewById(R.id.user_profile_ui_image_complete_profile_region);
        maleImageView = (RoundImageView) findViewById(R.id.user_profile_ui_image_complete_profile_male);
        femaleImageView = (RoundImageView) findViewById(R.id.user_profile_ui_image_complete_profile_female);
        regionTextView = (TextView) findViewById(R.id.user_profile_ui_text_complete_profile_region);
        nameEditText = (EditText) findViewById(R.id.user_profile_ui_edit_complete_profile_name);

        View backView = findViewById(R.id.user_profile_ui_image_complete_profile_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backView.setVisibility(allowBack ? View.VISIBLE : View.GONE);

        View loginView = findViewById(R.id.user_profile_ui_layout_complete_profile_login);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls Auth's isSignedInElse with the view's context, then closes this screen
                // either way.
                Auth.getInstance().isSignedInElse(v.getContext());
                finish();
            }
        });
        loginView.setVisibility(allowLogin ? View.VISIBLE : View.GONE);

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps name in step with the field. updateUi's setText also fires this, copying
                // the same text back.
                name = nameEditText.getText().toString();
            }
        });

        maleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!male) {
                    male = true;
                }
                // Any gender tap, even on the current one, discards a created avatar. updateUi
                // then falls back to defaultAvatarUrl, and without a default URL submit again
                // demands a new avatar.
                avatarBase64String = null;
                updateUi();
            }
        });
        femaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (male) {
                    male = false;
                }
                avatarBase64String = null;
                updateUi();
            }
        });

        findViewById(R.id.user_profile_ui_layout_complete_profile_region).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SelectRegionActivity.class);
                intent.putExtra("regions", regions);
                startActivityForResult(intent, regionRequestCode);
            }
        });

        findViewById(R.id.user_profile_ui_image_complete_profile_random).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomName();
            }
        });

        findViewById(R.id.user_profile_ui_text_complete_profile_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        editView = findViewById(R.id.user_profile_ui_image_avatar_edit);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAvatar();
            }
        });

        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAvatar();
            }
        });

        // A generated name is used only when no non-blank default name was passed in.
        if (name == null || name.trim().isEmpty()) {
            randomName();
        }
        updateUi();

        // With no default avatar, the edit icon pulses endlessly until onActivityResult receives
        // an avatar and clears the animation.
        if (defaultAvatarUrl == null || defaultAvatarUrl.trim().isEmpty()) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.user_profile_ui_zoom);
            animation.setRepeatCount(Animation.INFINITE);
            editView.startAnimation(animation);
        }
    }

    private void randomName() {
        Random random = new Random();
        // For example, with 3 names and nextInt returning -7, the index is 7 % 3 = 1.
        name = names[Math.abs(random.nextInt()) % names.length];
        updateUi();
    }

    private void submit() {
        // Checks run in order: avatar, then nickname, then region. The first failure shows a toast
        // and stops, and a missing avatar also opens the editor.
        if (defaultAvatarUrl == null || defaultAvatarUrl.trim().isEmpty()) {
            if (avatarBase64String == null || avatarBase64String.trim().isEmpty()) {
                Toast.makeText(this, R.string.please_create_avatar_first, Toast.LENGTH_SHORT).show();
                editAvatar();
                return;
            }
        }
        if (name == null || name.trim().isEmpty()) {
            Toast.makeText(this, "Please type your nickname", Toast.LENGTH_SHORT).show();
            return;
        }
        if (region == null || region.trim().isEmpty()) {
            Toast.makeText(this, "Please select your region", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        // Sends the trimmed nickname and region, gender 1 or 2, and the avatar string, which is
        // null when only the default avatar applies. Both callbacks post to the UI thread before
        // touching the dialog, toasts or the activity.
        Auth.getInstance().setUserInfo(null, name.trim(), region.trim(), male ? 1 : 2, 0, avatarBase64String, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        setResult(RESULT_OK);
                        Toast.makeText(ProfileEditActivity.this, "Profile completed", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the screen stays open with every input kept, so the user can
                        // submit again.
                        progressDialog.dismiss();
                        Toast.makeText(ProfileEditActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void updateUi() {
        // A non-null avatar string means a created avatar shown from its decoded bitmap. Otherwise
        // the default URL is loaded.
        if (avatarBase64String != null) {
            avatarImageView.setImageBitmap(avatarBitmap);
        } else {
            avatarImageView.load(defaultAvatarUrl);
        }
        // Each gender image switches between two asset files according to male.
        maleImageView.loadFromAssets(male ? "user_profile_ui/gender/nanlan.png" : "user_profile_ui/gender/nanhui.png");
        femaleImageView.loadFromAssets(male ? "user_profile_ui/gender/nvhui.png" : "user_profile_ui/gender/nvhong.png");
        nameEditText.setText(name);
        regionTextView.setText(region);
        regionImageView.loadFlag(region);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, including a cancel, leave every field untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == regionRequestCode) {
                String region = data.getStringExtra("region");
                // A reply without a "region" extra is ignored.
                if (region != null) {
                    this.region = region;
                    updateUi();
                }
            } else if (requestCode == avatarRequestCode) {
                // A missing extra, a string without a comma or bad Base64 throws and is swallowed.
                // Because avatarBase64String is assigned only after decoding, the previous avatar
                // state then stays.
                try {
                    String string = data.getStringExtra("image");
                    // split(",")[1] takes the second comma-separated part as the Base64 payload.
                    String base64 = string.split(",")[1];
                    byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
                    avatarBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    avatarBase64String = string;
                    editView.clearAnimation();
                    updateUi();
                } catch (Exception ignored) {

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            regions = getIntent().getStringExtra("regions");
            region = getIntent().getStringExtra("defaultRegion");
            defaultAvatarUrl = getIntent().getStringExtra("defaultAvatarUrl");
            if (region == null) {
                region = "";
            }
            name = getIntent().getStringExtra("defaultName");
            if (name == null) {
                name = "";
            }
            // Only an explicit 1 means male. A missing extra or any other value is treated as
            // female.
            male = getIntent().getIntExtra("defaultGender", 0) == 1;
            String namesStr = getIntent().getStringExtra("names");
            // Malformed array text throws and is handled by the catch below.
            JSONArray jsonArray = new JSONArray(regions);
            JSONArray namesJSONArray = new JSONArray(namesStr);
            if (jsonArray.length() <= 0 || namesJSONArray.length() <= 0) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            names = new String[namesJSONArray.length()];
            for (int i = 0; i < namesJSONArray.length(); i++) {
                names[i] = namesJSONArray.getString(i);
            }
        } catch (Exception ignored) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The layout is set only after validation passes, so initViews never runs on a finishing
        // activity.
        setContentView(R.layout.activity_complete_profile);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed. When allowBack is false, the key does nothing.
                if (allowBack) {
                    finish();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
