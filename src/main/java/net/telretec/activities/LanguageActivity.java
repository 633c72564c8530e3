package net.telretec.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.view_parts.ToolbarView;

/**
 * Language picker of the settings. Each language is listed under its own name, the one stored
 * under SharedUtil.LANGUAGE_CUSTOMIZED is marked, and a tap returns its tag (such as "zh-CN") in
 * the extra "language". Back returns no result.
 */
public class LanguageActivity extends AppCompatActivity {
    /**
     * Tags in the form LanguageUtil reads.
     */
    private static final String[] LANGUAGES = {"en", "zh-CN", "zh-TW", "id", "th", "vi", "ms", "ar",
            "es", "pt", "ru", "tr"};

    private LinearLayout mLayout;
    private ToolbarView mToolbar;
    private ListView languageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(mLayout);
    }

    private void initView() {
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mToolbar = new ToolbarView(this);
        mToolbar.build(6);
        mToolbar.setToolbarTitle(getString(R.string.setting_language));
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

        List<String> names = new ArrayList<>();
        // With no stored choice no tag matches, so no row is checked.
        String current = SharedUtil.getString(this, SharedUtil.LANGUAGE_CUSTOMIZED, "");
        int checked = -1;
        for (int i = 0; i < LANGUAGES.length; i++) {
            // forLanguageTag reads BCP 47 tags with hyphens, so "zh-CN" gives language zh and
            // region CN.
            Locale locale = Locale.forLanguageTag(LANGUAGES[i]);
            // The name is given in its own language, so each row is readable to a speaker of that
            // language.
            String name = locale.getDisplayName(locale);
            // Some languages give their own name in lower case; the first letter is raised by that
            // language's own rules.
            names.add(name.substring(0, 1).toUpperCase(locale) + name.substring(1));
            if (LANGUAGES[i].equals(current)) {
                // names is filled in LANGUAGES order, one per tag, so i is also the row index.
                checked = i;
            }
        }
        languageList = new ListView(this);
        languageList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Single choice with simple_list_item_single_choice gives rows with a radio mark.
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            languageList.setItemChecked(checked, true);
        }
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Rows and LANGUAGES share the same order, so position indexes the tag directly.
                intent.putExtra("language", LANGUAGES[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mLayout.addView(languageList);
    }
}
