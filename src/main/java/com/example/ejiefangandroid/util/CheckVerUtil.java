/*
 * Offers an app update and carries it out. showVersionDlg shows the change log with upgrade and
 * cancel buttons. Upgrade starts DownloadVerTask, which shows a horizontal progress dialog,
 * streams appurl to a file on external storage and reports the byte count after each read. When it
 * finishes, the task closes the progress dialog and either shows a failure toast or hands the file
 * to the system package installer. The progress dialog and the constructor's url, name and size
 * are shared between the outer object and the task.
 */
package com.example.ejiefangandroid.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckVerUtil {
	private static final String TAG = CheckVerUtil.class.getName();
	
	private ProgressDialog progDlgDownloadApk;
	private AlertDialog dlgVersion;
	private String appurl; 
	private String appname;
	private long appsize;
	
	Context context;
	/**
	 * 弹出更新提示对话框
	 * @param context
	 * @param appChangeLog：更新日志
	 */
	public void showVersionDlg(final Context context,final String appVersionName,String appChangeLog){
		// The dialog is kept in a field so the upgrade listener can cancel it before the download
		// starts.
		dlgVersion = new AlertDialog.Builder(context)
					.setTitle("更新提示")
					.setMessage(appChangeLog)
					.setPositiveButton("升级", 
						new DialogInterface.OnClickListener() {		 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dlgVersion.cancel();
									
							// The version name only ends up in versionInfo; the address fetched
							// always comes from appurl given to the constructor.
							new DownloadVerTask(context).execute(appVersionName);	
						}				
					})
					.setNegativeButton("取消", 
							new DialogInterface.OnClickListener() {		 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
					.create();
		
		dlgVersion.show();
	}
	
	/**
	 * appsize becomes the progress bar's maximum, so it should be the expected download size in
	 * bytes for the bar to fill exactly.
	 */
	public CheckVerUtil(Context context,String appurl,String appname,long appsize) {
		this.context=context;
		this.appurl=appurl;
		this.appname=appname;
		this.appsize=appsize;
	}

	/**
	 * 安装apk安装包
	 * @param context
	 * @param apkPath
	 */
	private void installApk(Context context,String apkPath) {
		// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
		Intent it = new Intent();
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setAction(Intent.ACTION_VIEW);
		
		File fileApk=new File(apkPath);
		//安装包绝对路径
		it.setDataAndType(Uri.fromFile(fileApk), "application/vnd.android.package-archive");
		
		context.startActivity(it);		
	}
	
	/**
	 * 异步任务下载最新apk安装包
	 */
	class DownloadVerTask extends AsyncTask<String, Integer, Integer>{
		private String versionInfo;
		private String apkPath;
		//当前已下载文件字节大小
		private int currDownSize=  0;
		
		private Context context;

		public DownloadVerTask(Context context) {
			this.context=context;
		}

		//1.开始下载前初始化相关工作
		@Override
		protected void onPreExecute() {
			progDlgDownloadApk=new ProgressDialog(context);
			progDlgDownloadApk.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progDlgDownloadApk.setTitle("正在现在更新包");
			progDlgDownloadApk.show();
		}

		
		//2.下载最新apk安装包
		@Override
		protected Integer doInBackground(String... params) {
			//{0：下载成功，-1：sd卡不可用，-2：URL非法或创建SD卡文件失败，IO异常：-3：响应码非200的响应}
			versionInfo=params[0];

			// Progress values are cumulative byte counts, so with appsize 2048 a first 1024-byte
			// read shows the bar half full.
			progDlgDownloadApk.setMax((int)appsize);//设置滚动条最大值
			
			// state stays 0 only if the response was 200 and the whole stream was copied without
			// an exception.
			Integer state=0;
			// Returning here skips the request entirely, and the finally block never runs because
			// the try has not been entered.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//sd卡不可用
				return -1;
			}
			
			DefaultHttpClient client=new DefaultHttpClient();
			HttpGet get=new HttpGet(appurl);
			FileOutputStream fos=null;
			try {
				
				HttpResponse response=client.execute(get);
				HttpEntity entity=response.getEntity();
				// A non-200 response writes no file and leaves apkPath null, but the nonzero code
				// keeps onPostExecute from installing.
				if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK){//200
					state=-3;
				}else{
					InputStream input=entity.getContent();
					// The download always lands at the same fixed name in the external storage
					// root, replacing whatever a previous run wrote there.
					apkPath=Environment.getExternalStorageDirectory().getAbsolutePath()+ "/HealthCabin.apk";
					File file=new File(apkPath);
					fos=new FileOutputStream(file);
					byte[] buffer=new byte[1024];
					int len=0;
					// read returns -1 only at end of stream; each chunk is written before its
					// length is added, so the reported count never exceeds bytes already written.
					while((len=input.read(buffer))!=-1){
						fos.write(buffer, 0, len);
						//publishProgress()会触发onProgressUpdate实现下载进度显示
						currDownSize+=len;
						publishProgress(currDownSize);						
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// Protocol and I/O failures both map to -2; onPostExecute treats every nonzero
				// code alike.
				state=-2;
			} catch (IOException e) {
				e.printStackTrace();
				state=-2;
			}finally{
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The client is shut down on every path through the try, freeing its connections
				// whether the copy succeeded or failed.
				client.getConnectionManager().shutdown();
			}			
			return state;
		}

		
		//3.下载安装包过程中呼叫该函数实现进度显示
		@Override
		protected void onProgressUpdate(Integer... values) {
			progDlgDownloadApk.setProgress(values[0]);
		}

	
		//4.安装包下在完毕后调用，提示安装下载好的最新apk安装包
		@Override
		protected void onPostExecute(Integer result) {
			//关闭下载进度条提示
			if(progDlgDownloadApk!=null && progDlgDownloadApk.isShowing()){
				progDlgDownloadApk.cancel();
			}

			// Only 0 leads to installation, using the apkPath set during the download.
			if(result!=0){
				//下载失败，无法安装更新
				Toast.makeText(context, "抱歉，下载安装包失败，请稍后重试", Toast.LENGTH_LONG).show();
			}else{
				//下载成功，安装
				installApk(context, apkPath);								
			}
		}
	}

}
