package net.telretec.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.views.view_parts.ToolbarView;

/**
 * Reader for a downloaded e-book. Extras: "fileType" ("epub") and "filePath". An EPUB is a zip:
 * META-INF/container.xml names the OPF package file, whose spine lists the XHTML chapters in
 * reading order. One chapter is shown at a time, with buttons for the previous and next one.
 */
public class ReadActivity extends AppCompatActivity {

    /**
     * DOTALL lets the body span lines. The greedy group runs to the last </body>, and case is
     * ignored so <BODY> matches too.
     */
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private ToolbarView toolbarView;
    private ScrollView scrollView;
    private TextView contentText;
    private TextView previousButton;
    private TextView nextButton;
    private TextView positionText;

    private ZipFile zipFile;
    private String bookTitle;
    // zip entry names of the chapters, in reading order
    private final List<String> chapters = new ArrayList<>();
    /**
     * Kept across recreation under "chapter".
     */
    private int current = 0;

    private int margin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        margin = DpiUtil.dp2px(this, 10);
        initViews();

        String fileType = getIntent().getStringExtra("fileType");
        String filePath = getIntent().getStringExtra("filePath");
        if (savedInstanceState != null) {
            // A restored index may be past the end, in which case it is clamped below.
            current = savedInstanceState.getInt("chapter", 0);
        }

        try {
            // This check also makes filePath non-empty for the title below.
            if (!"epub".equals(fileType) || TextUtils.isEmpty(filePath)) {
                throw new IOException("not an epub: " + fileType);
            }
            openEpub(filePath);
            if (chapters.isEmpty()) {
                throw new IOException("no chapter in " + filePath);
            }
        } catch (Exception e) {
            // Any failure (a bad zip or XML, no chapters) leaves the error text without
            // navigation, and the position text stays empty.
            e.printStackTrace();
            contentText.setText(getString(R.string.error));
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            return;
        }

        toolbarView.setToolbarTitle(!TextUtils.isEmpty(bookTitle) ? bookTitle : new File(filePath).getName());
        // chapters is not empty here, so the clamp gives 0 to size() - 1.
        showChapter(Math.min(current, chapters.size() - 1));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("chapter", current);
    }

    @Override
    protected void onDestroy() {
        // Null when the zip could not be opened. Otherwise it stays open all along, since chapters
        // and pictures are read from it on demand.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private void initViews() {
        LinearLayout mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        if (Constant.NIGHT_MODE) {
            mLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground_night));
        } else {
            mLayout.setBackgroundColor(Color.WHITE);
        }

        toolbarView = new ToolbarView(this);
        toolbarView.build(toolbarView.TYPE_SIMPLE);
        toolbarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLayout.addView(toolbarView);

        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        contentText = new TextView(this);
        contentText.setPadding(2 * margin, margin, 2 * margin, margin);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        contentText.setLineSpacing(0, 1.3f);
        contentText.setTextIsSelectable(true);
        if (Constant.NIGHT_MODE) {
            contentText.setTextColor(Color.LTGRAY);
        } else {
            contentText.setTextColor(Color.BLACK);
        }
        contentText.setText(getString(R.string.loading));
        scrollView.addView(contentText);
        mLayout.addView(scrollView);

        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        previousButton = createBarText(getString(R.string.previous_chapter));
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bound check kept alongside the disabled state.
                if (current > 0) {
                    showChapter(current - 1);
                }
            }
        });
        positionText = createBarText("");
        nextButton = createBarText(getString(R.string.next_chapter));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current < chapters.size() - 1) {
                    showChapter(current + 1);
                }
            }
        });
        bottomBar.addView(previousButton);
        bottomBar.addView(positionText);
        bottomBar.addView(nextButton);
        mLayout.addView(bottomBar);

        setContentView(mLayout);
    }

    private TextView createBarText(String text) {
        TextView textView = new TextView(this);
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(margin, margin, margin, margin);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(text);
        return textView;
    }

    // region epub
    private void openEpub(String path) throws IOException, XmlPullParserException {
        // Kept open in the field; showChapter and the image getter read their entries from it.
        zipFile = new ZipFile(path);

        // container.xml: <rootfile full-path="OEBPS/content.opf" .../>
        String opfPath = null;
        XmlPullParser parser = openXml("META-INF/container.xml");
        // Only the first rootfile is used.
        while (opfPath == null && parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
                opfPath = parser.getAttributeValue(null, "full-path");
            }
        }
        if (opfPath == null) {
            throw new IOException("no rootfile in container.xml");
        }

        // The OPF: manifest items (id -> href, relative to the OPF) and the spine's itemrefs.
        String opfDir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        Map<String, String> items = new HashMap<>();
        List<String> spine = new ArrayList<>();
        boolean inMetadata = false;
        parser = openXml(opfPath);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "metadata":
                        inMetadata = true;
                        break;
                    case "title":
                        // Only the first title inside metadata counts. With namespaces on,
                        // "dc:title" arrives as "title".
                        if (inMetadata && bookTitle == null) {
                            bookTitle = parser.nextText().trim();
                        }
                        break;
                    case "item":
                        String href = parser.getAttributeValue(null, "href");
                        if (href != null) {
                            // opfDir keeps its trailing slash: "OEBPS/content.opf" gives "OEBPS/",
                            // and a bare "content.opf" gives "".
                            items.put(parser.getAttributeValue(null, "id"), resolve(opfDir, href));
                        }
                        break;
                    case "itemref":
                        // The itemref order is the reading order.
                        spine.add(parser.getAttributeValue(null, "idref"));
                        break;
                }
            } else if (parser.getEventType() == XmlPullParser.END_TAG && "metadata".equals(parser.getName())) {
                inMetadata = false;
            }
        }

        // Spine entries with no manifest item or no zip entry are dropped, so there may be fewer
        // chapters than itemrefs.
        for (String idref : spine) {
            String entry = items.get(idref);
            if (entry != null && zipFile.getEntry(entry) != null) {
                chapters.add(entry);
            }
        }
    }

    private XmlPullParser openXml(String entryName) throws IOException, XmlPullParserException {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            throw new IOException("missing " + entryName);
        }
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing, getName returns local names, which the switch above matches
        // on.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser find the encoding from the XML declaration.
        parser.setInput(zipFile.getInputStream(entry), null);
        return parser;
    }

    /**
     * Resolves a (URL-encoded) href against the folder of the file that holds it, giving a zip
     * entry name: "OEBPS/" and "../Images/a%20b.png#x" give "Images/a b.png".
     */
    private static String resolve(String dir, String href) {
        String path = Uri.decode(href);
        if (path.contains("#")) {
            path = path.substring(0, path.indexOf('#'));
        }
        List<String> parts = new ArrayList<>();
        // Empty and "." segments are skipped, and a ".." at the top of the zip is dropped rather
        // than kept.
        for (String part : (dir + path).split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        return TextUtils.join("/", parts);
    }

    private byte[] readEntry(String entryName) throws IOException {
        // The entry must exist. Chapters are checked in openEpub and pictures just before this is
        // called.
        InputStream inputStream = zipFile.getInputStream(zipFile.getEntry(entryName));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        inputStream.close();
        return out.toByteArray();
    }
    // endregion

    private void showChapter(int index) {
        current = index;
        final String chapter = chapters.get(index);
        // Picture sources are relative to the chapter's folder, not to the OPF's.
        final String chapterDir = chapter.contains("/") ? chapter.substring(0, chapter.lastIndexOf('/') + 1) : "";
        try {
            // Chapters are read as UTF-8.
            String html = new String(readEntry(chapter), "UTF-8");
            Matcher matcher = BODY.matcher(html);
            // Without a body tag the whole file is handed to fromHtml.
            if (matcher.find()) {
                html = matcher.group(1);
            }
            // Pictures are read from the book itself and scaled down to the text width.
            contentText.setText(Html.fromHtml(html, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    try {
                        String entry = resolve(chapterDir, source);
                        if (zipFile.getEntry(entry) == null) {
                            return null;
                        }
                        byte[] data = readEntry(entry);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap == null) {
                            return null;
                        }
                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                        // The text has 2 * margin of padding on each side. With SCREEN_WIDTH 1080
                        // and margin 30, a 1920x1080 picture becomes 960x540.
                        int maxWidth = Constant.SCREEN_WIDTH - 4 * margin;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Pictures are only shrunk, never enlarged. A maxWidth of zero or below
                        // leaves the size as it is.
                        if (width > maxWidth && maxWidth > 0) {
                            // Multiplying before dividing keeps the integer ratio exact enough.
                            height = height * maxWidth / width;
                            width = maxWidth;
                        }
                        drawable.setBounds(0, 0, width, height);
                        return drawable;
                    } catch (Exception e) {
                        // A picture that cannot be read or decoded is simply left out.
                        return null;
                    }
                }
            }, null));
        } catch (IOException e) {
            e.printStackTrace();
            // The counter and buttons below are still updated for this index.
            contentText.setText(getString(R.string.error));
        }
        // Each chapter starts at its top.
        scrollView.scrollTo(0, 0);

        // Shown 1-based: the third of 12 chapters reads "3 / 12".
        positionText.setText(String.format("%s / %s", index + 1, chapters.size()));
        previousButton.setEnabled(index > 0);
        nextButton.setEnabled(index < chapters.size() - 1);
        // The buttons at either end are faded as well as disabled.
        previousButton.setAlpha(index > 0 ? 1f : 0.3f);
        nextButton.setAlpha(index < chapters.size() - 1 ? 1f : 0.3f);
    }
}
