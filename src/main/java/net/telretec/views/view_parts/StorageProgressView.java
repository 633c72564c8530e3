/*
 * Shows device storage usage as a vertical stack of two rows, one for internal storage and one for
 * external storage. Each row is a 0–100 horizontal bar with free-space text on the left and
 * total-space text on the right. The constructor builds both rows and fills them once from
 * InfoUtil sizes through setData. Tapping the view opens FileCleanActivity. Constant.NIGHT_MODE is
 * read when the rows are built and picks the bar drawables and text colour.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.activities.FileCleanActivity;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.InfoUtil;

public class StorageProgressView extends LinearLayout {

	/**
	 * Rows created in initialize and filled by setData; setData dereferences them, so they must
	 * exist before it runs.
	 */
	private StorageItemView internalView,externalView;
	private TextView cleanBt;
	public StorageProgressView(Context context) {
		super(context);
		
		initialize();
		setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getContext(), FileCleanActivity.class);
				// SINGLE_TOP reuses FileCleanActivity if it is already on top of the task rather
				// than stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getContext().startActivity(intent);
            }
        });
	}

	private void initialize() {
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(VERTICAL);
		
		// 0 = internal storage, 1 = external storage
		internalView = new StorageItemView(getContext(), 0);
		// The type argument is matched against TYPE_INTERNAL and TYPE_EXTERNAL in initViews to
		// choose the bar drawable.
		externalView = new StorageItemView(getContext(), 1);
		
		addView(internalView);
		addView(externalView);
		
		// Runs last because it writes into the two rows created and added just above.
		setData();
		
	}
	
	private void setData(){
		long internalTotalSize = InfoUtil.getTotalInternalMemorySize();
    	long internalAvailableSize = InfoUtil.getAvailableInternalMemorySize();
    	long externalTotalSize = InfoUtil.getTotalExternalMemorySize();
    	long externalFreeSize = InfoUtil.getAvailableExternalMemorySize();
    	
    	if(internalTotalSize > 0){
    		// Used share as a percentage, truncated by the int cast: total 64 GB with 16 GB
    		// available gives 48/64 = 0.75, which becomes 75. Float division keeps the fraction
    		// that long division would drop. When the total is not positive, the row keeps an
    		// empty bar and no text.
    		internalView.setBarProgress((int) (((float)(internalTotalSize - internalAvailableSize )/ (float)internalTotalSize) * 100));
        	internalView.setText(getContext().getString(R.string.internal_free_storage) + " " +InfoUtil.formatSize(internalAvailableSize), 
        			getContext().getString(R.string.total_storage) + " " + InfoUtil.formatSize(internalTotalSize));
    	}
    	
    	// A negative external total hides the whole row with GONE so it takes no space; otherwise
    	// the row gets the same percentage calculation as internal storage.
    	if(externalTotalSize < 0){
    		externalView.setVisibility(View.GONE);
    	} else {
    		externalView.setBarProgress((int) (((float)(externalTotalSize - externalFreeSize )/ (float)externalTotalSize) * 100));
    		externalView.setText(getContext().getString(R.string.external_free_storage) + " " +InfoUtil.formatSize(externalFreeSize), 
        			getContext().getString(R.string.total_storage) + " " + InfoUtil.formatSize(externalTotalSize));
    	}
	}

	
	public void setBarProgress(int progress){
		
	}
	
	public void setInternalStorage(String free, String total){
		
	}
	
	public void setExtrenalStorage(String free, String total){
		
	}
	
	/**
	 * @description:  showing internal/external ProgressBar
	 */
	private class StorageItemView extends RelativeLayout{
		
		/**
		 * These are final fields with constant initializers, so they can serve as case labels in
		 * initViews.
		 */
		public final int TYPE_INTERNAL = 0x0,TYPE_EXTERNAL = 0x1;
		private int mType;
		private StorageProgressBar mStorageProgressBar;
		private TextView freeMemory,totalMemory;	
		
		public StorageItemView(Context context) {
			super(context);
		}
		
		public StorageItemView(Context context, int type){
			super(context);
			mType = type;
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			initViews();
		}
		
		private void initViews(){
			mStorageProgressBar = new StorageProgressBar(getContext());
			// Internal rows get the _org drawables and external rows the _green ones, each with a
			// night variant; any other type keeps the default bar look.
			switch (mType) {
			case TYPE_INTERNAL:
				if(!Constant.NIGHT_MODE)
					mStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.storage_progressbar_org));
				else
					mStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.storage_progressbar_night_org));
				break;
			case TYPE_EXTERNAL:
				if(!Constant.NIGHT_MODE)
					mStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.storage_progressbar_green));
				else 
					mStorageProgressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.storage_progressbar_night_green));
			default:
				break;
			}
			
			freeMemory = new TextView(getContext());
			freeMemory.setGravity(Gravity.CENTER);
			freeMemory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			freeMemory.setPadding(DpiUtil.dp2px(getContext(), 5), 0, DpiUtil.dp2px(getContext(), 5), 0);
			// White text is set only in day mode; in night mode the TextView keeps its default
			// colour.
			if(!Constant.NIGHT_MODE)
				freeMemory.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams freeMemoryParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			freeMemoryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			freeMemoryParams.addRule(RelativeLayout.CENTER_VERTICAL);
			freeMemory.setLayoutParams(freeMemoryParams);
			
			totalMemory = new TextView(getContext());
			totalMemory.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			totalMemory.setPadding(DpiUtil.dp2px(getContext(), 5), 0, DpiUtil.dp2px(getContext(), 5), 0);
			if(!Constant.NIGHT_MODE)
				totalMemory.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams totalMemoryParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			totalMemoryParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			totalMemoryParams.addRule(RelativeLayout.CENTER_VERTICAL);
			totalMemory.setLayoutParams(totalMemoryParams);
			// Add order sets drawing order, so the bar is drawn first and both labels sit on top
			// of it.
			addView(mStorageProgressBar);
			addView(freeMemory);
			addView(totalMemory);
			
		}
		
		public void setBarProgress(int progress){
			// Because max is set to 100, this expects a percentage; ProgressBar clamps values
			// outside 0–100.
			mStorageProgressBar.setProgress(progress);
		}
		
		public void setText(String free, String total){
			// A null argument leaves that label's current text unchanged.
			if(free != null)
				freeMemory.setText(free);
			
			if(total != null)
				totalMemory.setText(total);
		}
		
	}
	/**
	 * @description: ProgressBar
	 */
	private class StorageProgressBar extends ProgressBar{

		public StorageProgressBar(Context context) {
			// Passing the horizontal style attribute makes this a flat bar instead of the default
			// spinner.
			super(context, null, android.R.attr.progressBarStyleHorizontal);
			
			initialize();
		}
		
		private void initialize(){
			setMax(100);
			// Fills the row's width at a fixed 28dp height, converted to pixels for the current
			// screen density.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 28));
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			setLayoutParams(param);
		}
		
		public void setProgressColor(int color){
			// MULTIPLY scales each pixel of the current progress drawable by the colour, so light
			// areas take the tint and dark areas stay dark.
			getProgressDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
	}

}
