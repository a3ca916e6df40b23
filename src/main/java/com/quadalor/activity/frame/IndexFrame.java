/*
 * A fragment that shows a web home page in a WebView, with forward, back and refresh buttons.
 * After the host activity is created, initView configures the WebView and picks a cache mode from
 * the network state. initData builds the page address from stored config and the saved user id,
 * resets the cache mode by the age of the cache directory, and installs a client that routes dial,
 * custom-scheme and .apk links. initListener then wires the buttons. mCachePath is set in initView
 * and read by initData and the refresh button, so that order is required, and the buttons and the
 * page-finished callback share one progress dialog field.
 */
package com.quadalor.activity.frame;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixvovia.agcall.R;
import com.quadalor.DfineAction;
import com.quadalor.activity.base.KcBaseFrame;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.util.KcUtil;
import com.quadalor.util.ViewUtil;

import java.io.File;

/** 
 * 
 * <p>Title: 广告首页</p> 
 */
@SuppressLint("NewApi")
public class IndexFrame extends KcBaseFrame{
		// 首页查看/刷新
		private static final int MSG_LOADING_SPECIAL_PAGE = 0;
		/**
		 * These codes only select which message showProgressDialog puts in the dialog.
		 */
		private static final int MSG_LOADING_SPECIAL_REFSH = 1;
		private static final int MSG_LOADING_SPECIAL_GO = 2;
		private static final int MSG_LOADING_SPECIAL_BACK = 3;
		private View mView = null;
		private WebView mWvShowHtml=null;
		private ConnectivityManager manager=null;
		private NetworkInfo netInfo=null;
		
		//缓存所需要的变量
		private String mCachePath=null;
		private ImageView back, next, refresh;
		private ProgressDialog mProgressDialog;
		int times = 0;
		/**
		 * Builds the fragment with str stored in its arguments under the key "hello".
		 */
		static Fragment newInstance(String str) {
			IndexFrame newFragment = new IndexFrame();
	        Bundle bundle = new Bundle();
	        bundle.putString("hello", str);
	        newFragment.setArguments(bundle);
	        return newFragment;
	    }
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// mContext comes from KcBaseFrame and holds the host activity from here on, and
			// initView and initData rely on it.
			mContext = getActivity();
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mView = inflater.inflate(R.layout.kc_index_view, container, false);
			return mView;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The call order matters, because initData needs mCachePath and the WebView set up by
			// initView.
			initView();
			initData();
			initListener();
		}

		@SuppressLint("SetJavaScriptEnabled")
		private void initView() {
			manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);			
			// This single snapshot is the one whose type is checked when the cache mode is chosen
			// below.
			netInfo = manager.getActiveNetworkInfo();
			mWvShowHtml = (WebView) mView.findViewById(R.id.wv_adver_show);
			next = (ImageView) mView.findViewById(R.id.iamgeView1);
			back = (ImageView) mView.findViewById(R.id.iamgeView2);
			refresh = (ImageView) mView.findViewById(R.id.refsh);
			boolean supportMultipleWindows = true;// 多窗口
			boolean builtInZoomControls = true;// 设置显示缩放按钮
			boolean supportZoom = true;// 支持缩放
			boolean loadsImagesAutomatically = true;// 支持自动加载图片
			boolean javaScriptEnabled = true;// 设置支持Javascript

			boolean javaScriptCanOpenWindowsAutomatically = false;// 支持通过JS打开新窗口
			boolean rememberPasswords = true;// 保存密码
			boolean saveFormData = true;// 保存表单数据
			boolean loadsPageInOverviewMode = true;// 启动时就缩小至全屏显示
			boolean useWideViewPort = true;// 将图片调整到适合webview的大小
			boolean lightTouch = false;
			boolean navDump = false;
			int minimumFontSize = 8;// 最小的字体设为8
			int minimumLogicalFontSize = 8;// 最小的逻辑字体
			int defaultFontSize = 16;// 缺省的字体大小
			int defaultFixedFontSize = 13;// 默认等宽字体
			
			WebSettings webSettings = mWvShowHtml.getSettings();
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局策略
	        // Passing null keeps the WebView's default user agent.
	        webSettings.setUserAgentString(null);
	        webSettings.setUseWideViewPort(useWideViewPort);
	        webSettings.setLoadsImagesAutomatically(loadsImagesAutomatically);
	        webSettings.setJavaScriptEnabled(javaScriptEnabled);
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically);
	        webSettings.setMinimumFontSize(minimumFontSize);//设置最小字体
	        webSettings.setMinimumLogicalFontSize(minimumLogicalFontSize);//设置最小逻辑字体
	        webSettings.setDefaultFontSize(defaultFontSize);//设置默认字体大小
	        webSettings.setDefaultFixedFontSize(defaultFixedFontSize);
	        webSettings.setNavDump(navDump);
	        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
	        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	        webSettings.setLightTouchEnabled(lightTouch);
	        webSettings.setSaveFormData(saveFormData);
	        webSettings.setSavePassword(rememberPasswords);
	        webSettings.setLoadWithOverviewMode(loadsPageInOverviewMode);
	        webSettings.setNeedInitialFocus(false);//是否需要焦点
	        webSettings.setSupportMultipleWindows(supportMultipleWindows);//支持多窗口
	        webSettings.setBuiltInZoomControls(builtInZoomControls);
	        webSettings.setSupportZoom(supportZoom);
	        webSettings.setDomStorageEnabled(true);//开启DOM storage API功能   	        
	        webSettings.setAppCacheEnabled(true);//开启application cache功能
	        // 5*1024*1024 gives a 5,242,880-byte application cache limit.
	        webSettings.setAppCacheMaxSize(5*1024*1024);
	        // getDir creates the private directory if it does not exist, and the same path is
	        // later checked for age and emptied.
	        mCachePath = mContext.getDir("cache", Context.MODE_PRIVATE).getPath();
			Log.i("DevLog", "Cache："+mCachePath);			
	        webSettings.setAppCachePath(mCachePath);	        
	        webSettings.setAllowFileAccess(false);
	        //判断网络状态
	        if (KcNetWorkTools.isNetworkAvailable(mContext)){
                if(netInfo.getType()==ConnectivityManager.TYPE_MOBILE){//手机网络
                	webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
                	Log.i("DevLog", "移动网络");
                }else{//wifi网络                       	
                	webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存策略
                	Log.i("DevLog", "WIFI网络");
                }
             }else{//无网络
            	 webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);//只使用缓存
         		 Log.i("DevLog", "没有网络");
             }
	        webSettings.setDatabaseEnabled(true);
	        String dir = mContext.getDir("database",  Context.MODE_PRIVATE).getPath();
	        Log.i("DevLog", "database："+dir);
	        webSettings.setDatabasePath(dir);	 
	        mWvShowHtml.setWebChromeClient(m_chromeClient);
		}
		/**
		 * The quota is raised to twice the space requested, for example 3 MB needed gives a 6 MB
		 * quota.
		 */
		private WebChromeClient m_chromeClient = new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}
		};

		@SuppressLint("SetJavaScriptEnabled")
		private void initData() {
			String url = KcUserConfig.getDataString(mContext, KcUserConfig.Index_Ad_Url);
			SharedPreferences mPrefs = mContext.getSharedPreferences("PREFS_KC2011",Context.MODE_PRIVATE);
			String userId = mPrefs.getString("PREFS_ID_OF_KC", null);
	        // The query carries the user id, fixed bid "ag", an empty cid, the app version, and
	        // screen width then height taken from indexes 0 and 1 of getScreenWH, for example
	        // ?uid=42&bid=ag&cid=&appversion=...&screenw=720&screenh=1280&sp=A.
	        String realUrl = url + "?uid="+userId+"&bid="+"ag"+"&cid="+"&appversion="+DfineAction.v	        
	        +"&screenw="+ViewUtil.getScreenWH(getActivity())[0]
		        			 +"&screenh="+ViewUtil.getScreenWH(getActivity())[1] +"&sp="+"A";
	        Log.i("DevLog","realUrl="+realUrl);        
			// When the stored address is null or empty, a fixed default address is loaded and
			// realUrl is not used.
			mWvShowHtml.loadUrl(url == null || url.equals("") ? "http://adservice.vendor.example/service/homeindex.do?bid=ag&cid=default" : realUrl);	
			
			File mFile = new File(mCachePath);
			Log.i("DevLog", "缓存文件有没有="+mFile.exists());
			Log.i("DevLog", "lastModifiedTime="+mFile.lastModified());
			Log.i("DevLog", "CurrentTime="+System.currentTimeMillis());
			// 缓存超过2小时则清除
			if (mFile.lastModified()+7200000L < System.currentTimeMillis()){
				clearCacheFolder(mFile);//清除缓存
				mWvShowHtml.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);			
				Log.i("DevLog", "不使用缓存！");
			}else{
				mWvShowHtml.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);	
				Log.i("DevLog", "使用缓存！");
			}	
			mWvShowHtml.getSettings().setJavaScriptEnabled(true);
			mWvShowHtml.setWebViewClient(new WebViewClient(){
		        public void onPageFinished(WebView view, String url){
		            CustomLog.v("DevLog","首页二级Url："+url);
		            if (mProgressDialog != null)
		            	mProgressDialog.dismiss();
		             super.onPageFinished(view, url);
			        }	
		        // This always returns true, so the WebView never follows a link on its own, and
		        // every page load here comes from the explicit view.loadUrl call.
		        public boolean shouldOverrideUrlLoading(WebView view, String url)		        
		        {	
		        	CustomLog.i("DevLog","WebView Url="+url);
		        	if (url.startsWith("tel:") ) {
		        		// The tel: prefix is stripped and added back, and the dialer opens with
		        		// that number instead of the WebView navigating.
		        		mWvShowHtml.stopLoading();
		        		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+url.replace("tel:", "")));
		        		startActivity(intent);
		        	}  else if(url.startsWith("agadspace://")){
		        		//执行广告空间跳转协议
		        		try {
							// Links with the custom scheme go to KcUtil.showInView, and any
							// exception it throws is only printed.
							KcUtil.showInView(url, mContext, 0, null);
						} catch (Exception e) {
							e.printStackTrace();
						}	
		        	}else{	        		
		        		// An .apk link starts a VIEW intent and still falls through to be loaded
		        		// in the WebView below.
		        		if(url.endsWith(".apk")){
		        			Uri uri = Uri.parse(url);  
		        			Intent intent = new Intent(Intent.ACTION_VIEW,uri);  
		        			startActivity(intent);
		        		}
	            	view.loadUrl(url);
	            }	
		            return true;  
		        }	        
			});		
		}

		private void initListener() {
			next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A dialog appears only when history allows the move, so with no forward entry
					// the tap does nothing.
					if (mWvShowHtml.canGoForward()) {
						showProgressDialog(MSG_LOADING_SPECIAL_GO);
						mWvShowHtml.goForward();
					}
				}
			});
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mWvShowHtml.canGoBack()) {
						showProgressDialog(MSG_LOADING_SPECIAL_BACK);
						mWvShowHtml.goBack();
					}
				}
			});
			refresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The refresh empties the cache folder before reloading, so the reload does
					// not reuse the cleared files. The dialog closes in onPageFinished.
					showProgressDialog(MSG_LOADING_SPECIAL_REFSH);
					File mFile = new File(mCachePath);
					clearCacheFolder(mFile);//清除缓存
					Log.i("DevLog", "刷新走了！");
					mWvShowHtml.reload();// 刷新
				}
			});
		}
		/**
		 * 显示进度框
		 * 
		 * @param what
		 */
		private void showProgressDialog(int what) {
			CustomLog.i("DevLog","Entering WeiboShareWebViewActivity.showProgressDialog(int what)...");

			// 取消上次的进度框
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = new ProgressDialog(mContext);

			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);

			switch (what) {
			case MSG_LOADING_SPECIAL_PAGE:// 提示"加载中..."
				mProgressDialog.setMessage(getResources().getString(
						R.string.weibo_loading));
				break;
			case MSG_LOADING_SPECIAL_REFSH:// 提示"刷新中..."
				mProgressDialog.setMessage(getResources().getString(
						R.string.weibo_refreshing));
				break;
			case MSG_LOADING_SPECIAL_GO:// 提示"前进中..."
				mProgressDialog.setMessage(getResources().getString(
						R.string.weibo_advancing));
				break;
			case MSG_LOADING_SPECIAL_BACK:// 提示"后退中..."
				mProgressDialog.setMessage(getResources().getString(
						R.string.weibo_retreating));
				break;

			// An unknown code still shows the dialog, but with no message set.
			default:
				break;
			}
			mProgressDialog.show();
		}

		/**
		 * 清除WebView缓存
		 */
		private int clearCacheFolder(File dir) {
			int i=0;
			if (dir != null && dir.isDirectory()) {
	            try {
	                // If listFiles fails and returns null, the exception that follows is caught
	                // and the count so far is returned.
	                for (File child: dir.listFiles()) {
	                    if (child.isDirectory()) {
	                        i += clearCacheFolder(child);
	                    }
	                    // A subdirectory is deleted only after the recursive call has emptied it,
	                    // since deleting a directory that still has contents fails.
	                    if (child.delete()){
	                    	Log.i("DevLog","delete缓存走了！");
	                    	i++;
	                    }
	                }
	            }
	            catch(Exception e) {
	                e.printStackTrace();
	            }
	        }
			return i;//返回删除文件的个数
	    }
}
