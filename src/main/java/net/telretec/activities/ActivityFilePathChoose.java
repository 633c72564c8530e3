package net.telretec.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.view_parts.ToolbarView;

/**
 * Folder picker of the settings. It opens in the current download folder (the external storage
 * root when that folder is gone) and lists its sub-folders, hidden ones left out; a tap opens a
 * folder and ".." goes up, but not above the external storage root when the walk starts below it.
 * OK returns the folder shown in the extra "file". Back returns no result.
 */
public class ActivityFilePathChoose extends AppCompatActivity {
    private static final String PARENT = "..";

    private LinearLayout mLayout;
    private ToolbarView mToolbar;
    private TextView pathText;
    private ListView folderList;
    private ArrayAdapter<String> folderAdapter;
    /**
     * The adapter's backing list. openFolder refills it in place and notifies the adapter, so it
     * must never be replaced with a new list.
     */
    private List<String> folderNames = new ArrayList<>();
    private File root;
    private File currentFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The floor for "..": openFolder shows no ".." in this folder.
        root = Environment.getExternalStorageDirectory();
        // The stored download folder, or Constant.DOWNLOAD_DIR when none is stored; it may no
        // longer exist or may be a plain file.
        File start = new File(SharedUtil.getString(this, SharedUtil.FILE_DIR, Constant.DOWNLOAD_DIR));
        initView();
        setContentView(mLayout);
        // initView must run first, since openFolder writes to pathText and folderAdapter.
        openFolder(start.isDirectory() ? start : root);
    }

    private void initView() {
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mToolbar = new ToolbarView(this);
        mToolbar.build(6);
        mToolbar.setToolbarTitle(getString(R.string.setting_download_dir));
        if (Constant.NIGHT_MODE) {
            mToolbar.setToolbarTitleTextColor(Color.WHITE);
        }
        // The toolbar's own back posts OnToolbarPressed(15001), which the settings page under this
        // activity would take for its own back press.
        mToolbar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLayout.addView(mToolbar);

        int padding = DpiUtil.dp2px(this, 14);
        pathText = new TextView(this);
        pathText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        pathText.setPadding(padding, padding, padding, padding);
        mLayout.addView(pathText);

        folderList = new ListView(this);
        // The list takes the height between the path and the OK button.
        folderList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        folderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folderNames);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = folderNames.get(position);
                // ".." is only ever row 0, and no real folder can have that name, so matching by
                // name is unambiguous.
                if (PARENT.equals(name)) {
                    // Never null here, because ".." is listed only when the folder has a parent.
                    openFolder(currentFolder.getParentFile());
                } else {
                    openFolder(new File(currentFolder, name));
                }
            }
        });
        mLayout.addView(folderList);

        Button ok = new Button(this);
        ok.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(this, 48)));
        ok.setText(getString(R.string.OK));
        ok.setTextColor(ContextCompat.getColor(this, R.color.pureWhite));
        ok.setBackgroundColor(ContextCompat.getColor(this, R.color.buttonGreen));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Set by openFolder in onCreate before any tap, so this is the folder on screen.
                intent.putExtra("file", currentFolder.getPath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mLayout.addView(ok);
    }

    /**
     * Shows folder and its sub-folders, sorted by name regardless of case. A folder that cannot be
     * read shows only "..".
     */
    private void openFolder(File folder) {
        currentFolder = folder;
        pathText.setText(folder.getPath());
        folderNames.clear();
        // File.equals compares path strings, so only a path spelled exactly like root's stops the
        // walk. The file system's top has no parent, so it gets no ".." either.
        if (!folder.equals(root) && folder.getParentFile() != null) {
            folderNames.add(PARENT);
        }
        List<String> children = new ArrayList<>();
        // listFiles gives null when the folder cannot be read or is no longer a directory.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    children.add(file.getName());
                }
            }
        }
        // The children are sorted on their own so that ".." stays first.
        Collections.sort(children, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        folderNames.addAll(children);
        folderAdapter.notifyDataSetChanged();
        // A newly opened folder starts at the top instead of keeping the old scroll position.
        folderList.setSelection(0);
    }
}
