/*
 * Runs a product-code lookup off the main thread and turns its outcome into UI actions. A query
 * message carries the code string, and query() starts a worker thread that fetches the lookup page
 * and parses it into a ProductInfo. The worker then posts parse_ok, parse_error, query_error or
 * net_error back to this same handler. handleMessage runs on the handler's own thread and either
 * opens ResultActivity with the parsed record or shows a notice.
 */
package com.quavetia.piats;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.quavetia.piats.activity.ResultActivity;
import com.quavetia.piats.entity.ProductInfo;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class QueryHandler extends Handler {

	/**
	 * Used on the calling thread to start activities and show toasts, and on the worker thread to
	 * read preferences and check connectivity.
	 */
	private Context context;
	
	public QueryHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case R.id.query:				//请求查询
				// msg.obj must be the scanned code as a String, or the cast throws.
				query((String) msg.obj);
				break;
				
			case R.id.parse_ok:				//解析成功
			{
				ProductInfo info = (ProductInfo) msg.obj;
				Intent intent = new Intent(context, ResultActivity.class);
				intent.putExtra("info", info);
				context.startActivity(intent);
			}
				break;
				
			case R.id.parse_error:			//解析失败
				// The page loaded but ProductInfo.parseHtml threw; on the scanner screen an inline
				// notice replaces the toast.
				if(context instanceof CaptureActivity){
					((CaptureActivity)context).setNotice();
					break;
				}
				
				Toast.makeText(context, R.string.code_not_exist, Toast.LENGTH_SHORT).show();
				break;
				
			case R.id.query_error:			//请求失败
				Toast.makeText(context, R.string.query_error, Toast.LENGTH_SHORT).show();
				break;
			case R.id.net_error:			//网络不可用
				Toast.makeText(context,"请检查网络连接",Toast.LENGTH_SHORT).show();
			default:
				break;
		}
	}
	
	/**
	 * 请求查询
	 */
	private void query(final String code){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!NetWorkInfo.isConnecting(context)){
					sendEmptyMessage(R.id.net_error);
				}else{
					// The query_url preference overrides the lookup address; the literal applies
					// only when that preference is unset.
					String url = android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("query_url", "http://203.0.113.10:8080/pim/code/codeQuery.jsf");
					try {
						Connection connect = Jsoup.connect(url);
						connect.data("phone", "13000000000")
								.data("systemId", "piats-web")
								.data("code", code);
						Document doc = connect.get();
						if(doc != null){
							ProductInfo info = new ProductInfo();
							info.parseHtml(doc);
							if(!info.parseError){
								info.code = code;
								// Message.obtain targets this handler, so the parsed record is
								// delivered back to handleMessage rather than handled on the
								// worker thread.
								Message msg = Message.obtain(QueryHandler.this, R.id.parse_ok, info);
								sendMessage(msg);
							}else{
								sendEmptyMessage(R.id.parse_error);
							}
						}else{
							sendEmptyMessage(R.id.query_error);
						}
					} catch (Exception e) {
						// Any Jsoup connection, HTTP or parse failure ends here and is reported
						// the same way as a null document.
						sendEmptyMessage(R.id.query_error);
					}
				}
			}
		}).start();
	}
	
}
