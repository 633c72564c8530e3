/*
 * Shows a searchable region list so the user can pick one region, and returns that region to the
 * caller. onCreate parses the caller's "regions" extra as a JSON array of strings, and cancels at
 * once when the extra is missing, cannot be parsed or is empty. Each search edit reruns
 * updateRegionList, which rebuilds the whole grouped list from regions and hands it to the
 * adapter. Tapping a region ends the screen with RESULT_OK and puts the region name under
 * "region".
 */
package net.telretec.activities.accountv2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Stack;

import net.telretec.R;
import net.telretec.model.RegionData;
import net.telretec.views.adapter.RegionRecyclerAdapter;

import org.json.JSONArray;

/**
 * 选择地区
 */
public class SelectRegionActivity extends CompatActivity {

    private EditText searchEditText;
    private RegionRecyclerAdapter regionRecyclerAdapter;
    /**
     * Holds the names parsed from the "regions" extra; onCreate sets it once and updateRegionList
     * only reads it afterwards.
     */
    private String[] regions;

    private void initViews() {

        searchEditText = findViewById(R.id.edit_region_search);

        RecyclerView recyclerView = findViewById(R.id.recycler_region);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        regionRecyclerAdapter = new RegionRecyclerAdapter(new RegionRecyclerAdapter.OnRegionSelectCallback() {
            @Override
            public void onRegionSelect(RegionData regionData) {
                Intent intent = new Intent();
                intent.putExtra("region", regionData.getName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setAdapter(regionRecyclerAdapter);

        // Fills the list once before any typing; this call must come after the adapter is
        // assigned, because updateRegionList writes to regionRecyclerAdapter.
        updateRegionList();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateRegionList();
            }
        });
    }

    private void updateRegionList() {
        // Matching ignores case because both the filter and each name are upper-cased, and a blank
        // filter keeps every name.
        String filter = searchEditText.getText().toString().trim().toUpperCase();
        Stack<String> remainItems = new Stack<>();
        for (String item : regions) {
            remainItems.push(item);
        }
        Stack<RegionData> allItems = new Stack<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            Stack<RegionData> items = new Stack<>();
            String head = String.valueOf(c);
            // Scanning from the end lets remove(i) drop matches without shifting the indexes still
            // to visit, but it also reverses input order inside a group: for ["Brazil", "Angola",
            // "Benin"] with no filter the result is A, Angola, B, Benin, Brazil.
            for (int i = remainItems.size() - 1; i >= 0; i--) {
                if (remainItems.get(i).toUpperCase().startsWith(head)
                        && (filter.isEmpty() || remainItems.get(i).toUpperCase().contains(filter))) {
                    items.push(new RegionData(false, remainItems.remove(i)));
                }
            }
            // A letter gets its true-flagged entry only when at least one name survived, so
            // letters with no names add nothing to the list.
            if (!items.isEmpty()) {
                allItems.push(new RegionData(true, head));
                allItems.addAll(items);
            }
        }
        // The names left here are those not starting with A–Z plus lettered names the filter
        // rejected; the filter check below drops the rejected ones again, so only the first kind
        // lands under "#".
        if (!remainItems.isEmpty()) {
            Stack<RegionData> items = new Stack<>();
            for (int i = remainItems.size() - 1; i >= 0; i--) {
                if (filter.isEmpty() || remainItems.get(i).toUpperCase().contains(filter)) {
                    items.push(new RegionData(false, remainItems.remove(i)));
                }
            }
            if (!items.isEmpty()) {
                allItems.push(new RegionData(true, "#"));
                allItems.addAll(items);
            }
        }
        regionRecyclerAdapter.setData(allItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String regionString = getIntent().getStringExtra("regions");
            JSONArray jsonArray = new JSONArray(regionString);
            if (jsonArray.length() <= 0) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            regions = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                regions[i] = jsonArray.getString(i);
            }
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_select_region);
        initViews();
    }
}
