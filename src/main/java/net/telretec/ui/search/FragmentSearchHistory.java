/*
 * Shows the stored search history, or the entries matching typed text, from SearchHistoryDbHelper.
 * It records new queries, reports a tapped entry through selectHistoryListener, and deletes
 * entries by swipe or by long press with confirmation. Views, adapter and helper are set up in
 * onViewCreated, and doSuggestionSearch does nothing before the adapter exists. A blank header row
 * sits above the items, so list positions are shifted by the header count when mapped to adapter
 * items.
 */
package net.telretec.ui.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.i.core.utils.DensityUtil;
import com.i.core.utils.StringUtil;

import net.telretec.R;
import net.telretec.base.BaseFragment;
import net.telretec.ui.view.listView.AutoLoadListView;
import net.telretec.ui.view.listView.NoticeFootView;
import net.telretec.utils.SwipeDismissListViewTouchListener;

public class FragmentSearchHistory extends BaseFragment {
    @Bind(R.id.list)
    AutoLoadListView listView;

    /**
     * Null until onViewCreated; doSuggestionSearch checks it for that reason.
     */
    AdapterSearchHistory historyAdapter;

    /**
     * Set by the owning activity; while it is null, taps on entries do nothing.
     */
    SearchHistorySelectedListener selectHistoryListener;

    /**
     * Created in onViewCreated, or lazily in doSearch if a search is recorded first.
     */
    SearchHistoryDbHelper historyDbHelper;

    boolean isInDelete;

    public interface SearchHistorySelectedListener {
        void selectHistory(SearchHistory history);
    }


    /**
     * The query text is stored as both the id and the name, with search type 0. Deleting later by
     * search id therefore targets the entry by its query text.
     */
    public void doSearch(String key) {
        if (historyDbHelper == null) {
            historyDbHelper = new SearchHistoryDbHelper(getActivity());
        }
        SearchHistory history = new SearchHistory();
        history.setSearchType(0);
        history.setSearchId(key);
        history.setSearchName(key);
        historyDbHelper.record(history);
    }


    public void doSuggestionSearch(String key) {
        if (historyAdapter != null) {
            if(StringUtil.isEmpty(key)) {
                // An empty key loads all history, and any other key loads suggestions for it. Both
                // queries pass 0, the same value doSearch stores as search type.
                historyAdapter.setItems(historyDbHelper.getHistory(0));
            } else {
                historyAdapter.setItems(historyDbHelper.getSuggestionHistory(key, 0));
            }
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here directly rather than through getContentViewResource, which
        // returns 0.
        return inflater.inflate(R.layout.fragment_search_history, container, false);
    }

    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        doSuggestionSearch("");
    }

    @Override
    public int getContentViewResource() {
        return 0;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        historyDbHelper = new SearchHistoryDbHelper(getActivity());
        historyAdapter = new AdapterSearchHistory(getActivity());

        // A blank spacer of 55 dp sits at the top of the list. It becomes header position 0, which
        // every click and dismiss handler below must skip.
        View header = new View(getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 55)));

        listView.addHeaderView(header);
        listView.setAdapter(historyAdapter);

        // Footer loading is turned off; the footer listener only supplies the view shown when the
        // list is empty.
        listView.setDisableFooterLoading();
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(false);

        listView.setFooterListener(new AutoLoadListView.FooterStateListener() {
            @Override
            public NoticeFootView getEmptyContentFooter() {
                NoticeFootView footView = new NoticeFootView(getActivity());
                footView.setActionBtnText("no ic_search content", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                return footView;
            }

            @Override
            public void footViewVisible() {

            }
        });

        // For example, with one header a tap at position 3 selects item 2. A tap on the header
        // gives -1 and is ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // list positions include the header view
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= historyAdapter.getItems().size()) {
                    return;
                }
                if (selectHistoryListener != null) {
                    selectHistoryListener.selectHistory(historyAdapter.getItems().get(index));
                }
            }
        });

        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
                listView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Dismiss is allowed only for rows that map to a history item.
                        int index = position - listView.getHeaderViewsCount();
                        return index >= 0 && index < historyAdapter.getItems().size();
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        // Positions arrive sorted from highest to lowest, so removing one item
                        // never shifts those still to be removed. Subtracting 1 accounts for the
                        // single header, so positions [4, 2] remove items 3 and then 1. The list
                        // is notified once after all removals.
                        for (int position : reverseSortedPositions) {
                            SearchHistory history = historyAdapter.getItems().get(position - 1);
                            historyAdapter.remove(history);
                            historyDbHelper.deleteById(history.getSearchId());
                        }
                        historyAdapter.notifyDataSetChanged();
                    }
                });

        // The swipe listener handles touches, and the scroll listener it makes is installed so it
        // is told when the list scrolls.
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.makeScrollListener());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning true consumes the long press, so no item click follows it. The index is
            // computed at press time and used again when the delete is confirmed.
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // list positions include the header view
                final int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= historyAdapter.getItems().size()) {
                    return false;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.delete_search_history);
                builder.setTitle(R.string.notice);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SearchHistory history = historyAdapter.getItems().get(index);
                        historyAdapter.remove(history);
                        // Deletion removes the entry from both the adapter and the database, keyed
                        // by its search id, then redraws the list.
                        historyDbHelper.deleteById(history.getSearchId());
                        historyAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });
    }

    @Override
    public void loadDataFirstTime() {

    }
}
