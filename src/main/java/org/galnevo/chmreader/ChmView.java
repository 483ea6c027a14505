/*
 * Shows one page of the open CHM file in a WebView, using the ChmHandle that ChmList stored in the
 * Session under "CHM". GetContentTask reads a page path from the handle, decodes its bytes with
 * the file's codec and loads the text under a base URL in the cache directory, so relative links
 * and images cached by ChmList resolve. Clicked .htm/.html file links are turned back into CHM
 * paths and loaded the same way, while http links go to the network. Each visited path is pushed
 * onto a BoundedStack created with bound 4, which the back key pops; the top entry is saved across
 * recreation.
 */
package org.galnevo.chmreader;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.domob.android.ads.DomobAdView;
import cn.domob.android.ads.DomobUpdater;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.galnevo.tool.ChmEntry;
import org.galnevo.tool.ChmHandle;

public class ChmView extends Activity {

	//用以在缓存中缓存解析得到的html和txt文件的存放路径
	public static String basePath = Environment.getExternalStorageDirectory() + "/chmtool/cache/";
	//基础路径，用以解析缓存的文件地址，
	public static String base = "file://" + basePath;
	//WebView加载的控件的视图对象
	WebView webView = null;
	//当前WebView对应页面在chm文件中的路径
	String curPath = null;
	//网页浏览的历史记录，用以通过返回键实现返回。
	BoundedStack<String> history = null;
	//当前WebView内容的父路径，以便使得WebView的内容中出现的相对路径正确
	public String baseUrl = null;
	//提供给domob广告接口
	public static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	//广告布局对象，横向屏时，该对象将被隐藏
	LinearLayout adLayout;
	//自定义布局中，WebView的上一级的控件的父布局对象
	ScrollView scrollView;
	//chm文件对应的ChmHandle对象，用以解析chm文件并从中读取内容
	ChmHandle chm = null;

	//根据指定的文件的路径判断该文件是否能被解析，看看其是否是图片文件
	private boolean isImage(String path) {
		// Matching is by suffix on the lowercased path, so a.PNG matches.
		path = path.toLowerCase();
		if(path.endsWith("png") || path.endsWith("jpg") || path.endsWith("gif")) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chm_view);
		
		// The pixel sizes decide both whether an ad is shown and the initial zoom.
		int width, height;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		
		//将布局文件中的LinearLayout对象绑定到Java中实现的ChmView的LinearLayout对象中
		adLayout = findViewById(R.id.adLayout);
		//将布局文件中的ScrollView对象绑定到Java中实现的ChmView的ScrollView对象中，以便于实现滚屏
		scrollView = findViewById(R.id.scrollView);
		//ScrollView对象滑动到0,0位置
		scrollView.smoothScrollTo(0, 0);
	        
        //添加Domob广告支持
		if(AppSettings.viewShowTime % 4 == 0) {
			// The ad is added only when the counter is a multiple of four before the increment
			// below (views 0, 4, 8, ...). It is also added only when the screen is taller than it
			// is wide.
			if(width < height) {
				DomobAdView adView = new DomobAdView(this, PUBLISHER_ID, "320x50");
				adLayout.addView(adView);
			}
		}
		AppSettings.viewShowTime++;
		
		if(webView == null) {
			//将布局文件中的WebView对象绑定到Java中实现的ChmView的WebView对象中，以便于操作该控件
			webView = findViewById(R.id.webView1);
		}

		setWebView();
		
		Configuration config = getResources().getConfiguration(); 
		// Landscape hides the ad and uses LARGER text, while portrait shows the ad and uses
		// LARGEST.
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adLayout.setVisibility(View.GONE);
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		} else if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			adLayout.setVisibility(View.VISIBLE);
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		}
		//设置WebView对象的初始缩放比例
		int scale = (int) (width * 70 / 540.0);
		// Example: a screen 1080 px wide gives 1080*70/540 = 140, and one 720 px wide gives 93
		// after truncation.
		webView.setInitialScale(scale);
		
		//从会话缓存中获取创建并保存的解析chm文件的ChmHandle对象
        Object chmObject = Session.getSession().get("CHM");
        // If ChmList has already been destroyed, the entry is gone and chm stays null.
        // GetContentTask then returns null and nothing is loaded.
        if(chmObject != null) {
        	chm = (ChmHandle) chmObject;
        }

        //创建本地缓存解析得到的html和txt文件的存放目录
        File baseDir = new File(basePath);
        if(!baseDir.exists()) {
        	baseDir.mkdirs();
        }
        
        //获取得到用户点击的文件的路径
        String savePath = null;
        // A saved path exists only after recreation, where onSaveInstanceState stored the top of
        // the history. Otherwise the path comes from the Intent.
        if(savedInstanceState == null) {
        	savePath = null;
        } else {
        	savePath = savedInstanceState.getString("SavePath");
        }
        // An empty saved string is treated the same as no saved path.
        if(savePath == null || savePath.equals("")) {
        	//获取用户启动该Activity的Intent传递过来的参数（用户所点击的文件的路径）
        	savePath = getIntent().getStringExtra("path");
            curPath = savePath;
        	//开启异步线程后台生成并加载打开的html或者txt文件
            webView.loadData("", "text/html", "UTF-8");
            //GetContentTask是用户自定义的AsyncTask的子类
        	GetContentTask task = new GetContentTask();
            task.execute(curPath);
        } else {
        	curPath = savePath;
        	// A saved http URL is loaded directly, and any other saved path is read from the CHM
        	// file again. Loading empty data first blanks the old page while the new one loads.
        	if(curPath.startsWith("http")) {
        		webView.loadData("", "text/html", "UTF-8");
        		webView.loadUrl(curPath);
        	} else {
        		webView.loadData("", "text/html", "UTF-8");
        		GetContentTask task = new GetContentTask();
                task.execute(curPath);
        	}
        }

        //创建实现文件浏览历史记忆的模块，用以利用返回键实现返回到上一路径对应的页面
        history = new BoundedStack<String>(4);
        //将当前路径添加到历史记录中
        history.push(curPath);
        
        // The title shows the load percentage and returns to the app name at 100. setProgress
        // receives newProgress*100, so 50 becomes 5000.
        webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				setTitle("页面加载中，请稍候..." + newProgress + "%");
				setProgress(newProgress * 100);
				if (newProgress == 100) {
					setTitle(R.string.app_name);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Network images are blocked at every page start and unblocked at page finish only
				// when local loading is off, so with local loading on they stay blocked.
				webView.getSettings().setBlockNetworkImage(true);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if(!AppSettings.isLoadLocal) {
					view.getSettings().setBlockNetworkImage(false);
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for every URL keeps all navigation in this handler. Links that
				// are neither http nor file URLs ending .htm, .html or .HTML do nothing.
				if(url.startsWith("http")) {
					scrollView.smoothScrollTo(0, 0);
					webView.loadUrl(url);
					history.push(url);
				} else if(url.startsWith("file") && (url.endsWith(".html")  || url.endsWith(".htm") || url.endsWith(".HTML"))) {
					scrollView.smoothScrollTo(0, 0);
					
					String temp = AppUtils.decode(url);
					curPath = temp.substring(base.length()-1);
					
					GetContentTask task = new GetContentTask();
					task.execute(curPath);
					history.push(curPath);
				}
				return true;
			}
		});
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the top history entry survives recreation, and onCreate restarts the history with
		// just that path.
		super.onSaveInstanceState(outState);
		if(history != null) {
			String top = history.top();
			if(top != null) {
				outState.putString("SavePath", top);
			}
		}
	}

	private String getNextPath(String curPath, String nextPath) {
		return "";
	}
	
	private void setBaseUrl(String path) {
		// Example: /dir/sub/p.htm has its last '/' at index 8, giving base + encode("dir/sub") +
		// "/". A root path such as /p.htm has index 0 and uses base itself.
		int index = path.lastIndexOf('/');
		if(index > 0) {
			//设置的WebView相对路径name是当前文件的父路径
			baseUrl = base + AppUtils.encode(path.substring(1, index)) + "/";
		} else {
			baseUrl = base;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The current page is popped first, so top is the previous entry, and with no entry left
		// the activity closes. An http entry uses the WebView's own back when it can and otherwise
		// closes. A CHM path is always reloaded from the file.
		history.pop();
		String top = history.top();
		if(top == null) {
			super.onBackPressed();
		} else {
			if(webView.canGoBack()) {
				if(top.startsWith("http")) {
					webView.goBack();
				} else {
					GetContentTask task = new GetContentTask();
					task.execute(top);
				}
			} else {
				if(top.startsWith("http")) {
					super.onBackPressed();
				} else {
					GetContentTask task = new GetContentTask();
					task.execute(top);
				}
			}
		}
	}

	private void setWebView() {
		// JavaScript is turned off for every page shown here.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setAppCacheMaxSize(8 * FileAdapter.SIZE_MB);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setKeepScreenOn(true);
		
		webView.setLongClickable(true);
	}
	
	//判断是否全屏以及设置屏幕方向
	private void doSet() {
		AppUtils.setFullScreen(this, AppSettings.isFullScreen);
		AppUtils.setOrientation(this, AppSettings.orientSet);
	}
	
	@Override
	protected void onStart() {
		// This runs before super.onStart and before the exit check. When local loading is off,
		// images are not fetched automatically.
		if(!AppSettings.isLoadLocal) {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		super.onStart();
		AppState app = AppState.getInstance();
		if(app.isExit()) {
			finish();
		}
		doSet();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chm_view, menu);
		return true;
	}
	
	//检查更新的实现
	private void checkUpdate() {
		DomobUpdater.checkUpdate(this, PUBLISHER_ID);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch(id) {
		case R.id.changeo3:
			AppUtils.showOrientationSelect(ChmView.this);
			break;
		case R.id.quan3:
			AppUtils.showFullScreenSelect(ChmView.this);
			break;
		case R.id.exit3:
			exit();
			break;
		case R.id.update:
			checkUpdate();
			break;
		default:
			// Unknown item ids return false so the platform can handle them.
			return false;
		}
		return true;
	}

	
	//退出当前软件
	private void exit() {
		AppState app = AppState.getInstance();
    	app.setExit(true);
        finish();
	}
	
	//清除当前WebView对象的缓存数据
	private void clearCache() {
		if(history != null) {
			history.clear();
		}
		if(webView != null) {
			// Clears the app's history stack and the WebView's back list. clearCache(true) also
			// removes the WebView's disk cache files.
			webView.clearHistory();
			webView.clearCache(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		clearCache();
		super.onDestroy();
	}
	
	//获取当前点击的html或txt文件的字符串内容，以便于在WebView中显示
	private class GetContentTask extends AsyncTask {

		@Override
		protected void onPostExecute(Object result) {
			// A null result, which happens only without a handle, leaves the blank page shown.
			if(result != null) {
				String htmlContent = (String) result;
		        //使用WebView对象加载读取得到的html内容
		        //第一个参数baseUrl用以使得执行loadDataWithBaseUrl方法的时候，WebView中加载的html或者txt文件中的链接以baseUrl为父路径。
		        //第二个参数data为WebView中加载的文本字符串
		        //第三个参数mimeType为data字符串的类型
		        //第四个参数为编码方式
		        //第五个参数为历史记录的URL
		        webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", "");
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			String htmlContent = null;
			// This runs on the worker thread, and setBaseUrl sets baseUrl before onPostExecute
			// reads it for loadDataWithBaseURL.
			if(chm != null) {
				//利用ChmHandle对象来获取对应的文件ChmEntry对象
				String path = params[0].toString();
				ChmEntry info = chm.resolveEntry(path);
				//首先将当前的chm文件的文件路径转化为该chm文件所在的目录，以便于WebView加载时候的相对路径
				setBaseUrl(path);
				//默认提示文件不存在
				htmlContent = "<body><table border=\"0\" width=\"100%\" height=\"100%\" "
    					+ "cellspacing=\"0\" cellpadding=\"0\"><tr>"
    					+ "<td width=\"100%\">抱歉！该页面不存在！</td></tr>"
    					+ "</table></body>";
				// The not-found page stays the result when the entry or its content is missing.
				if(info != null) {
					//利用ChmHandle对象来获取该文本对应的字节内容缓冲区对象
					ByteBuffer buffer = chm.retrieveContent(info);
					if(buffer != null) {
						//利用Java的API方法来将从chm文件中读取的字节内容结构出字符串内容
						byte[] bytes = buffer.array();
						// buffer.array() returns the whole backing array regardless of position
						// and limit, and all of it is decoded.
						try {
							//bytes是上面获取得到对应htm或txt文件的字节内容 
							//chm.codec是该chm中的文本文件编码
							htmlContent = new String(bytes, chm.codec);
						} catch (UnsupportedEncodingException e) {
							// An unsupported codec name falls back to the platform default
							// charset.
							e.printStackTrace();
							//不支持该编码时按默认编码显示内容，而不是提示页面不存在
							htmlContent = new String(bytes);
						}
					}
				}
			}
			//返回读取得到的html内容
			return htmlContent;
		}
		
	}
}
