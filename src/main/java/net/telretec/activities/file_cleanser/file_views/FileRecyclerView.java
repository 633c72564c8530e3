/*
 * Shows the cleaner's summary: six rows, the fileAcMarket row followed by cache, temp, log, APK
 * and big-file categories, each a SingleFileView with a name, a size label, a master checkbox and
 * a nested ChildRecyclerView of its files. setData turns five size figures and five file lists
 * into FileInfo rows and redraws. In each row the master checkbox sets every child's checked flag,
 * and a child click flips one flag and then recomputes the master state from all children. Row 0
 * also keeps its checked state in the FileInfo's cache flag.
 */
package net.telretec.activities.file_cleanser.file_views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.activities.file_cleanser.AppUtil.ChildFileChecked;
import net.telretec.activities.file_cleanser.AppUtil.ClearCache;
import net.telretec.activities.file_cleanser.AppUtil.FileInfo;

public class FileRecyclerView extends RelativeLayout {

    private Context mContext;
    public List<FileInfo> dataList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter adapter;
    private OnItemClickListener onItemClickListener;
    private ClearCache clearCache;

    /**
     * Category codes that setData stores on each FileInfo through setFileType; each of the five
     * categories gets its own value.
     */
    private int CACHE = 1111, TEMP = 2222, LOG = 3333, APK = 4444, BIG = 5555;

    public FileRecyclerView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mRecyclerView = new RecyclerView(mContext);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new RecyclerView.Adapter() {

            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new ViewHolder(new SingleFileView(mContext));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
                final ViewHolder holder = (ViewHolder) viewHolder;
                // The listeners below capture position, so they act on the row as it was bound
                // until the view is rebound.
                holder.singleFileView.setId(position);
                holder.singleFileView.getFileType().setText(dataList.get(position).getFilename());

                // "Default" is the marker setData stores for a figure of -1: the row shows a
                // loading indicator in place of its size and checkbox until data is set again with
                // a real figure.
                if (dataList.get(position).getRam().equals("Default")) {
                    holder.singleFileView.getRamType().setVisibility(GONE);
                    holder.singleFileView.getCheckBox().setVisibility(GONE);
                    holder.singleFileView.getLoading().setVisibility(VISIBLE);
                } else {
                    holder.singleFileView.getRamType().setText(dataList.get(position).getRam());
                    holder.singleFileView.getRamType().setVisibility(VISIBLE);
                    holder.singleFileView.getCheckBox().setVisibility(VISIBLE);
                    holder.singleFileView.getLoading().setVisibility(GONE);
                }


                // Only an empty, non-null file list makes the master checkbox non-clickable; a
                // null list leaves it clickable.
                if (dataList.get(position).getFileList() != null && dataList.get(position).getFileList().size() == 0) {
                    holder.singleFileView.getCheckBox().setIsClickable(false);
                }

                holder.singleFileView.getCheckBox().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the row's all_check state and copies it to every child file's
                        // flag; row 0 also stores it with setCacheBool. Passing the list to
                        // setData again rebinds the child rows so their checkboxes show the new
                        // flags.
                        holder.singleFileView.setAll_check(!holder.singleFileView.getAll_check());
                        if (position == 0) {
                            dataList.get(position).setCacheBool(holder.singleFileView.getAll_check());
                        }
                        if (dataList.get(position).getFileList() != null) {
                            for (int i = 0; i < dataList.get(position).getFileList().size(); i++) {
                                Log.e("allcheck", holder.singleFileView.getAll_check() + "");
                                dataList.get(position).getFileList().get(i).setChecked(holder.singleFileView.getAll_check());
                            }
                        }
                        holder.singleFileView.getChildRecyclerView().setData(dataList.get(position).getFileList());
                    }
                });

                holder.singleFileView.getChildRecyclerView().setData(dataList.get(position).getFileList());

                // Each bind registers a new listener that replaces the previous one, so it uses
                // this binding's position; its all_check field starts true and persists across
                // clicks.
                holder.singleFileView.getChildRecyclerView().addOnCheckClickerListener(new ChildRecyclerView.OnCheckClickerListener() {
                    boolean all_check = true;
                    @Override
                    public void onCheckClick(int childPosition, boolean checked) {
                        // childPosition lines up with getFileList because ChildRecyclerView sorted
                        // that same list in place. After flipping the clicked child, the loop
                        // leaves all_check true only when every child is checked, stopping at the
                        // first unchecked one: with three children and the second unchecked it
                        // sets true, then false and breaks. With an empty list it keeps its last
                        // value.
                        dataList.get(position).getFileList().get(childPosition).setChecked(!dataList.get(position).getFileList().get(childPosition).isChecked());
                        for (int i = 0; i < dataList.get(position).getFileList().size(); i++) {
                            if (!dataList.get(position).getFileList().get(i).isChecked()) {
                                all_check = false;
                                break;
                            } else {
                                all_check = true;
                            }
                        }
                        // Both the visible checkbox and the row's all_check state are updated, so
                        // the next master click starts from the recomputed value.
                        holder.singleFileView.getCheckBox().setChecked(all_check);
                        holder.singleFileView.setAll_check(all_check);
                    }
                });
                holder.singleFileView.addOnSingleClickerListener(new SingleFileView.OnSingleClickerListener() {
                    @Override
                    public void onEndClick() {
                        // For row 0 the end click acts like its checkbox: it flips all_check,
                        // shows it and stores it with setCacheBool. Any other row is rebound
                        // through notifyItemChanged, which reruns this method for that position.
                        if (position == 0) {
                            holder.singleFileView.setAll_check(!holder.singleFileView.getAll_check());
                            holder.singleFileView.getCheckBox().setChecked(holder.singleFileView.getAll_check());
                            dataList.get(position).setCacheBool(holder.singleFileView.getAll_check());
                        } else
                            adapter.notifyItemChanged(position);
                    }
                });

            }


            class ViewHolder extends RecyclerView.ViewHolder {
                private SingleFileView singleFileView;

                public ViewHolder(View itemView) {
                    super(itemView);
                    singleFileView = (SingleFileView) itemView;
                }
            }

        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The outer list fills its parent, while each nested ChildRecyclerView wraps its content.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRecyclerView.setLayoutParams(params);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        addView(mRecyclerView);
    }

    /**
     * 设置数据
     *
     * @param fileSize
     */
    public void setData(List<Float> list, List<List<ChildFileChecked>> fileSize) {
        // Needs at least five size figures and five file lists, indexed cache, temp, log, APK,
        // big; fewer throw IndexOutOfBoundsException. A figure over 1024 is divided by 1024 and
        // given the GB string, so figures are read as MB.
        dataList.clear();
        // The first figure feeds both the cache category and the fileAcMarket row, so -1 there can
        // put both in the loading state.
        float AcMarket = list.get(0);
        float cache_num = list.get(0);
        float tmp_num = list.get(1);
        float log_num = list.get(2);
        float apk_num = list.get(3);
        float big_num = list.get(4);

        // This row gets no file list or file type; its size text comes from
        // ClearCache.getTotalCacheSize.
        FileInfo fileAcMarket = new FileInfo(mContext.getString(R.string.AcMarket_Cache), mContext.getString(R.string.Not_found));

        FileInfo file0 = new FileInfo(mContext.getString(R.string.Cache_garbage), mContext.getString(R.string.Not_found));
        file0.setFileList(fileSize.get(0));
        file0.setFileType(CACHE);
        FileInfo file1 = new FileInfo(mContext.getString(R.string.Tmp_garbage), mContext.getString(R.string.Not_found));
        file1.setFileList(fileSize.get(1));
        file1.setFileType(TEMP);
        FileInfo file2 = new FileInfo(mContext.getString(R.string.Log_garbage), mContext.getString(R.string.Not_found));
        file2.setFileList(fileSize.get(2));
        file2.setFileType(LOG);
        FileInfo file3 = new FileInfo(mContext.getString(R.string.Apk_garbage), mContext.getString(R.string.Not_found));
        file3.setFileList(fileSize.get(3));
        file3.setFileType(APK);
        FileInfo file4 = new FileInfo(mContext.getString(R.string.Big_garbage), mContext.getString(R.string.Not_found));
        file4.setFileList(fileSize.get(4));
        file4.setFileType(BIG);


        // Total cache size
        clearCache = new ClearCache();
        // When getTotalCacheSize returns null the row keeps what the constructor set; otherwise a
        // first figure of -1 shows it loading and any other value shows the returned text.
        if (ClearCache.getTotalCacheSize(mContext) != null) {
            if (AcMarket == -1) {
                fileAcMarket.setRam("Default");
            } else {
                fileAcMarket.setRam(ClearCache.getTotalCacheSize(mContext));
            }
        }

        // Each figure maps to a label the same way: 0 gives Not_found, -1 the "Default" loading
        // marker, over 1024 is divided by 1024 and rounded to two decimals with the GB string,
        // anything else is rounded with the MB string. For example 2560 becomes 2.5 plus the GB
        // string and 3.14159 becomes 3.14 plus the MB string.
        if (cache_num == 0) {
            file0.setRam(mContext.getString(R.string.Not_found));
        } else if (cache_num == -1) {
            file0.setRam("Default");
        } else if (cache_num > 1024) {
            cache_num = cache_num / 1024;
            cache_num = Math.round(cache_num * 100f) / 100f;
            file0.setRam(cache_num + mContext.getString(R.string.GB));
        } else {
            cache_num = Math.round(cache_num * 100f) / 100f;
            file0.setRam(cache_num + mContext.getString(R.string.MB));
        }

        if (tmp_num == 0) {
            file1.setRam(mContext.getString(R.string.Not_found));
        } else if (tmp_num == -1) {
            file1.setRam("Default");
        } else if (tmp_num > 1024) {
            tmp_num = tmp_num / 1024;
            tmp_num = Math.round(tmp_num * 100f) / 100f;
            file1.setRam(tmp_num + mContext.getString(R.string.GB));
        } else {
            tmp_num = Math.round(tmp_num * 100f) / 100f;
            file1.setRam(tmp_num + mContext.getString(R.string.MB));
        }

        if (log_num == 0) {
            file2.setRam(mContext.getString(R.string.Not_found));
        } else if (log_num == -1) {
            file2.setRam("Default");
        } else if (log_num > 1024) {
            log_num = log_num / 1024;
            log_num = Math.round(log_num * 100f) / 100f;
            file2.setRam(log_num + mContext.getString(R.string.GB));
        } else {
            log_num = Math.round(log_num * 100f) / 100f;
            file2.setRam(log_num + mContext.getString(R.string.MB));
        }

        if (apk_num == 0) {
            file3.setRam(mContext.getString(R.string.Not_found));
        } else if (apk_num == -1) {
            file3.setRam("Default");
        } else if (apk_num > 1024) {
            apk_num = apk_num / 1024;
            apk_num = Math.round(apk_num * 100f) / 100f;
            file3.setRam(apk_num + mContext.getString(R.string.GB));
        } else {
            apk_num = Math.round(apk_num * 100f) / 100f;
            file3.setRam(apk_num + mContext.getString(R.string.MB));
        }

        if (big_num == 0) {
            file4.setRam(mContext.getString(R.string.Not_found));
        } else if (big_num == -1) {
            file4.setRam("Default");
        } else if (big_num > 1024) {
            big_num = big_num / 1024;
            big_num = Math.round(big_num * 100f) / 100f;
            file4.setRam(big_num + mContext.getString(R.string.GB));
        } else {
            big_num = Math.round(big_num * 100f) / 100f;
            file4.setRam(big_num + mContext.getString(R.string.MB));
        }

        // The add order fixes row positions: 0 is fileAcMarket, which the adapter's listeners
        // treat specially, and 1 to 5 are the categories in the order of the input lists.
        dataList.add(fileAcMarket);
        dataList.add(file0);
        dataList.add(file1);
        dataList.add(file2);
        dataList.add(file3);
        dataList.add(file4);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the list the adapter reads, including the checked flags the click listeners change.
     */
    public List<FileInfo> getDataList() {
        return dataList;
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickLitener) {
        this.onItemClickListener = onItemClickLitener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
