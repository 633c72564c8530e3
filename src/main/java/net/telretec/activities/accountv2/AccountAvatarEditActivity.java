package net.telretec.activities.accountv2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.AccountSignedInEvent;
import net.telretec.model.UserResult;
import net.telretec.util.DpiUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Avatar step: the user picks one of the bundled avatars of the chosen gender (assets
 * user_profile_ui/avatar/nan{index}.png for male, nv{index}.png for female, as
 * RoundImageView.loadAvatar reads them). The picture goes on as a data URI
 * ("data:image/png;base64,..."):
 * - opened for a result (extras "forResult", "gender" 1 male / 2 female): returned as extra "image";
 * - in the account setup flow (extra "userResult"): to SetPasswordActivity as "avatarBase64String"
 *   when a password is still to be set, otherwise the profile is saved here.
 * With no bundled avatars the flow goes on without one.
 */
public class AccountAvatarEditActivity extends CompatActivity {

    /**
     * Listing and select() both read this folder; only names of the form prefix + digits + ".png"
     * count as avatars.
     */
    private static final String AVATAR_DIR = "user_profile_ui/avatar";

    private UserResult userResult;
    private boolean forResult;
    /**
     * Defaults to 2, so with no gender given the "nv" set is shown.
     */
    private int gender = 2;
    private String prefix;
    private List<Integer> avatarIndexes = new ArrayList<>();
    /**
     * Stays -1 and selectedBitmap stays null until one avatar decodes, which makes getImage()
     * return null.
     */
    private int selectedIndex = -1;
    private Bitmap selectedBitmap;

    private ImageView previewImageView;
    private LinearLayout itemsLinearLayout;
    private LoadingDialog loadingDialog;
    /**
     * Used only by saveProfile, which runs from a click on the main thread; SimpleDateFormat is
     * not thread-safe.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            forResult = bundle.getBoolean("forResult", false);
            // Order matters: the "gender" extra is read first, then a nonzero sex in userResult
            // overrides it.
            gender = bundle.getInt("gender", gender);
            userResult = (UserResult) bundle.getSerializable("userResult");
            if (userResult != null && userResult.getUser() != null && userResult.getUser().getSex() != 0) {
                gender = userResult.getUser().getSex();
            }
        }
        // Any gender other than 2, including 0 or 3, falls back to the "nan" set.
        prefix = gender == 2 ? "nv" : "nan";

        loadingDialog = new LoadingDialog(this);
        add(loadingDialog);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        previewImageView = findViewById(R.id.image_account_avatar_edit_preview);
        itemsLinearLayout = findViewById(R.id.layout_account_avatar_edit_items);

        findViewById(R.id.layout_account_avatar_edit_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_();
            }
        });

        loadAvatars();
    }

    /**
     * Lists the bundled avatars of this gender, in index order, and selects the first.
     */
    private void loadAvatars() {
        // A failed listing leaves the list empty: no items are shown, nothing is selected, and
        // continue_ passes a null image on.
        try {
            String[] files = getAssets().list(AVATAR_DIR);
            if (files != null) {
                for (String file : files) {
                    if (file.matches(prefix + "\\d+\\.png")) {
                        // For "nv12.png" the substring between the prefix and ".png" is "12",
                        // giving index 12.
                        avatarIndexes.add(Integer.parseInt(file.substring(prefix.length(), file.length() - 4)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorted as numbers, so 10 comes after 2. The layout children are added in this order, and
        // select() relies on child i showing avatarIndexes.get(i).
        Collections.sort(avatarIndexes);

        // Each item is 64dp square with an 8dp margin on every side.
        int size = DpiUtil.dp2px(this, 64);
        int margin = DpiUtil.dp2px(this, 8);
        for (final Integer index : avatarIndexes) {
            RoundImageView itemImageView = new RoundImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            itemImageView.setLayoutParams(params);
            itemImageView.loadAvatar(index, gender, null);
            itemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            itemsLinearLayout.addView(itemImageView);
        }
        if (!avatarIndexes.isEmpty()) {
            // The lowest index starts selected, so the user can continue without tapping an item.
            select(avatarIndexes.get(0));
        }
    }

    private void select(int index) {
        // If the asset cannot be opened or decoded, the method returns early and the previous
        // selection and dimming stay as they were.
        Bitmap bitmap = null;
        try {
            InputStream inputStream = getAssets().open(AVATAR_DIR + "/" + prefix + index + ".png");
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        selectedIndex = index;
        selectedBitmap = bitmap;
        previewImageView.setImageBitmap(bitmap);
        // The chosen avatar stays opaque, the others are dimmed.
        for (int i = 0; i < itemsLinearLayout.getChildCount(); i++) {
            // The Integer is unboxed before the comparison, so this compares values, not
            // references.
            itemsLinearLayout.getChildAt(i).setAlpha(avatarIndexes.get(i) == selectedIndex ? 1f : 0.4f);
        }
    }

    /**
     * The selected avatar as "data:image/png;base64,...", or null when none is selected.
     */
    private String getImage() {
        if (selectedBitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 is ignored.
        selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the base64 on one line, so the data URI holds no line breaks.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private void continue_() {
        String image = getImage();
        if (forResult) {
            if (image == null) {
                // In result mode a missing avatar is reported as a cancel, not as an empty image.
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra("image", image);
                setResult(RESULT_OK, data);
            }
            finish();
            return;
        }
        // Does nothing when no "userResult" extra arrived.
        if (userResult == null) {
            return;
        }
        if (userResult.isForSetPassword()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("userResult", userResult);
            // May be null when no avatar was selected.
            bundle.putString("avatarBase64String", image);
            Intent intent = new Intent(this, SetPasswordActivity.class);
            intent.putExtras(bundle);
            // This screen stays in the back stack until AccountSignedInEvent finishes it.
            startActivity(intent);
        } else {
            saveProfile(image);
        }
    }

    /**
     * Completes the profile of the signed-in account. The birthday is today moved back by the age,
     * as SetPasswordActivity derives it.
     */
    private void saveProfile(String image) {
        UserResult.UserData user = userResult.getUser();
        Date d = new Date(System.currentTimeMillis());
        // Date.getYear/setYear count from 1900; only the year shifts. An age of 30 keeps today's
        // month and day and takes 30 off the year. Date is lenient, so 29 February rolls into 1
        // March when the target year is not a leap year.
        d.setYear(d.getYear() - user.getAge());
        String birthday = simpleDateFormat.format(d);

        loadingDialog.show();
        Auth.getInstance().setUserInfo(birthday, user.getUser_name(), user.getCountry(), user.getSex(), 0, image, new Runnable() {
            @Override
            public void run() {
                // Both callbacks move to the main thread before touching the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // Closes every screen of the setup flow.
                        EventBus.getDefault().postSticky(new AccountSignedInEvent());
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtil.showResponseDataError();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_avatar_edit);
        initViews();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, which dismisses the dialogs handed to add().
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignedInEvent(AccountSignedInEvent event) {
        finish();
    }

}
