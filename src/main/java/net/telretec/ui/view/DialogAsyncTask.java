/*
 * Runs a BaseRequest while a progress dialog is shown. The dialog is built in the constructor and
 * shown in execute after onPreTask. It is dismissed in both callback paths before onSuccess or
 * onException is called. Subclasses override these hooks, which do nothing by default, and any
 * exception they throw is caught and printed.
 */
package net.telretec.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.i.api.request.base.BaseCallback;
import com.i.api.request.base.BaseRequest;

import net.telretec.R;

/**
 * DialogAsyncTask 简化异步执行中进度对话框控制
 */
public class DialogAsyncTask<D> {
	
	/**
	 * The request to run, the dialog shown while it runs, and the context passed to the request.
	 */
	private BaseRequest request;
	private Dialog progressDialog;
	private Context context;
	public DialogAsyncTask(Context context, BaseRequest request) {
		this(context, request, "正在请求...");
	}
	public DialogAsyncTask(Context context, BaseRequest request, String progressMsg) {
		this.request = request;
		this.context = context;
		// 对话框
		progressDialog = new Dialog(context, R.style.Dialog_Progress);
		// The back key can cancel the dialog, but touches outside it cannot.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		View view = LayoutInflater.from(context).inflate(R.layout.base_dialog_loading, null);
		progressDialog.setContentView(view);
	}
	
	public void execute(){
		onPreTask();
		if (progressDialog != null) {
			progressDialog.show();
		}
		// The callback receives a response of type D on success or an Exception on failure.
		request.run(context, new BaseCallback<D>() {
			@Override
			public void onCompleted(D response) {
				// The dialog is dismissed before the hook runs, so it closes even if the hook
				// throws.
				progressDialog.dismiss();
				// Exceptions from the subclass hook are printed and not passed back to the
				// request's caller.
				try {
					onSuccess(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(Exception error) {
				progressDialog.dismiss();
				try {
					onException(error);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * 运行异步任务前
	 */
	protected void onPreTask() {
		
	}
	/**
	 * 运行异步任务成功
	 * 
	 * @param responseBody
	 * @throws Exception
	 */
	protected void onSuccess(D responseBody) throws Exception {
	
	}
	
	/**
	 * 捕获到异常
	 * 
	 * @param e
	 * @throws Exception
	 */
	protected void onException(Exception e) throws Exception {
	
	}
}
