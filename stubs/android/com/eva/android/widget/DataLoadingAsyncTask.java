// Stand-in for the maker's framework class com.eva.android.widget.DataLoadingAsyncTask, written from this app's calls.
package com.eva.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.albelio.assistant.R;
import com.eva.framework.dto.DataFromServer;

/**
 * 带"处理中"对话框的异步任务：执行期间显示给定提示文字的进度对话框，
 * doInBackground在后台线程执行，完成后在UI线程调用onPostExecuteImpl。
 * <p>
 * 结果是DataFromServer时：成功则把其returnValue交给onPostExecuteImpl，失败则提示错误（不调用onPostExecuteImpl）；
 * 其它结果（含null）原样交给onPostExecuteImpl。
 */
public abstract class DataLoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	protected Context context = null;
	private String loadingText = null;
	private Dialog progressDialog = null;

	public DataLoadingAsyncTask(Context context, String loadingText)
	{
		this.context = context;
		this.loadingText = loadingText;
	}

	@Override
	protected void onPreExecute()
	{
		if (context instanceof Activity && !((Activity) context).isFinishing())
		{
			progressDialog = new AProgressDialog(context, loadingText);
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result)
	{
		dismissDialog();
		if (result instanceof DataFromServer)
		{
			DataFromServer dfs = (DataFromServer) result;
			if (dfs.isSuccess())
				onPostExecuteImpl(dfs.getReturnValue());
			else
				WidgetUtils.showToast(context, context.getString(R.string.eva_load_failed)
						+ (dfs.getReturnValue() == null ? "" : "(" + dfs.getReturnValue() + ")"), WidgetUtils.ToastType.ERROR);
		}
		else
			onPostExecuteImpl(result);
	}

	@Override
	protected void onCancelled()
	{
		dismissDialog();
	}

	private void dismissDialog()
	{
		try
		{
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		catch (Exception e)
		{
			// 界面已销毁时无需再关闭
		}
		progressDialog = null;
	}

	/**
	 * 处理结果（UI线程）：DataFromServer成功时为其returnValue，否则为doInBackground的返回值。
	 */
	protected abstract void onPostExecuteImpl(Object result);
}
