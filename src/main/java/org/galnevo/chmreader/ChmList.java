/*
 * Opens a CHM file whose path and byte length come in the launching Intent, builds its contents
 * tree on a background task, and lets the user walk that tree in a ListView. The ChmHandle made by
 * the task is kept in the chm field and also put in the Session under "CHM". ChmView reads pages
 * from that same open file through the Session entry. onDestroy removes the entry and closes the
 * handle. For files over ten times FileAdapter.SIZE_MB, the parsed tree is serialized to a
 * per-file cache on external storage and read back on later opens. Once the tree is shown, an
 * optional second task copies the file's images into ChmView's cache directory.
 */
package org.galnevo.chmreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.galnevo.tool.ChmEntry;
import org.galnevo.tool.ChmHandle;
import org.galnevo.tool.N;

public class ChmList extends Activity {
        
	//ListView对象
	ListView list;
	//List列表的刷新标志
	boolean isRefreshing = false;
	//从缓存中读取的ChmHandle对象 
	ChmHandle chm = null;
	
	//用以缓存解析得到的NodeList对象的文件的保存路径
	public static String sPath = Environment.getExternalStorageDirectory() + "/chmtool/list/";
	
	/**
	 * The task gets the length as a string because every AsyncTask parameter here is a String. A
	 * missing FileLength extra gives 0, which never passes the size test, so the tree is then
	 * parsed without the cache.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chm_list);
		
		//将布局文件中的ListView对应到该Activity中
		list = findViewById(R.id.listView1);
		list.setBackgroundResource(R.drawable.mainback);
		
		//创建AsyncTask对象，用以解析chm文件，得到NodeList对象
		//GetListTask 是自定义的AsyncTask对象，用以在后台解析chm文件
		GetListTask task = new GetListTask();
		//获得启动当前Activity的Intent对象
		Intent in = getIntent();
		//启动该Activity时传递过来的chm文件的存储路径
		String path = in.getStringExtra("FilePath");
		//要解析的chm文件的字节长度，以判断是否缓存解析后的NodeList对象
		long fileLength = in.getLongExtra("FileLength", 0);
		//启动后台异步线程任务，即解析chm文件得到NodeList对象
		task.execute(path, String.valueOf(fileLength));
	}
	
	//将chm文件中所有的图片内容缓存到SD卡中
	private void readAllImageToSdcardCache() {
		//onDestroy会关闭chm并把成员置为null，这里使用取出的对象，关闭后它的retrieveContent返回null
		ChmHandle chm = this.chm;
		// Runs on the CacheImageTask worker thread. If the tree task failed before chm was set,
		// nothing is cached.
		if(chm != null) {
			if(AppUtils.isSdCardExists()) {
				//所有图片文件所在路径的一个集合
				List<String> imgList = chm.getImagePaths();
				//basePath是用来保存解析得到的chm文件的存储路径
				String temp = ChmView.basePath.substring(0, ChmView.basePath.length()-1);
				// temp is basePath without its trailing slash, and each image path is appended as
				// it is. For example, basePath /x/cache/ and image path /img/a.png give
				// /x/cache/img/a.png.
				for(String path : imgList) {
					try {
						
						//创建每一个图片文件的存储路径
						File file = new File(temp + path);
						// A path whose canonical form resolves outside the cache directory, for
						// example through .. segments, is skipped. If the canonical path cannot be
						// computed, the IOException is swallowed by the catch below and the loop
						// moves to the next image.
						if(!isInsideDir(new File(temp), file)) {
							continue;
						}
						String filePath = file.getAbsolutePath();
						// The parent directory is everything up to and including the last '/', and
						// it is created before the file itself.
						int index = filePath.lastIndexOf('/');
						if(index > 0) {
							String pPath = filePath.substring(0, index+1);
							//这里的File对象表示的是图片的上一级父目录
							File pFile = new File(pPath);
							if(!pFile.exists()) {
								pFile.mkdirs();
							}
						}
						//判断当前图片文件是否存在
						if(!file.exists()) {
							//创建图片文件
							file.createNewFile();
						} else {
							// A file that already exists counts as cached and is not written
							// again, so a later run only fills in images still missing.
							continue;
						}
						if(chm != null) {
							//解析得到图片文件对应的ChmEntry对象
							ChmEntry info = chm.resolveEntry(path);
							if(info != null) {
								//获得图片文件的字节缓冲对象
								ByteBuffer buffer  = chm.retrieveContent(info);
								if(buffer == null) {
									//没有内容可写（如chm已关闭）时删除空文件，以便下次重新缓存
									file.delete();
									continue;
								}
								//创建缓存到本地磁盘的图片文件的输出流
								FileOutputStream fos = new FileOutputStream(file);
								//获得对应的输出流的文件通道
								FileChannel fc = fos.getChannel();
								// The finally block closes the channel and the stream whether or
								// not the write succeeds. Deleting the file on a failed write
								// stops the exists check above from skipping that image next time.
								try {
									//将图片文本中的数据写入本地磁盘的图片文件中
									fc.write(buffer);
								} catch (IOException e) {
									//写入失败时删除不完整的图片文件，以便下次重新缓存
									file.delete();
								} finally {
									fc.close();
									fos.close();
								}
							}
						}
					} catch (FileNotFoundException e1) {
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	//判断文件是否位于指定目录之内
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Comparing canonical paths resolves .. and symbolic links. Appending the separator stops
		// a sibling such as /x/cache2/a from matching the directory /x/cache.
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
	}
	
	//GetListTask是用来在后台线程中读取获得ChmHandle对象，用以解析读取entry对象
	private class GetListTask extends AsyncTask<String, Void, N> {

		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ChmList.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在装载文件目录，请稍后...");
			progressDialog.setIndeterminate(false);
			// Touching outside the dialog does not dismiss it while the contents load.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			
			super.onPreExecute();
		}

		/**
		 * Returns the root N of the contents tree. It returns null when the path is null or when
		 * opening, parsing or the cache throws IOException or ClassNotFoundException, and
		 * onPostExecute shows a toast for null.
		 */
		@Override
		protected N doInBackground(String... params) {
			//获得在执行GetListTask类对象的execute方法中传递过来的第一个参数（即chm文件的存储路径）
			String path = params[0];
			//获得在执行GetListTask类对象的execute方法中传递过来的第二个参数（即chm文件的字节数）
			long fileLength = Long.parseLong(params[1]);
			if(path != null) {
	        	try {
	        		//创建ChmHandle对象来用以解析chm文件中的目录，创建该对象时需要将该chm文件中的路径作为参数传递进去
					chm = new ChmHandle(path);
					//将创建的ChmHandle对象缓存到内部的map对象中，用以后面在ChmView程序中获取
					Session.getSession().put("CHM", chm);
					N node = null;
					//当读取的chm文件超过10M的时候就需要用缓存来保存解析得到的目录
					if(fileLength > FileAdapter.SIZE_MB*10) {
						// Without external storage, node stays null and the tree is parsed
						// directly below.
						if(AppUtils.isSdCardExists()) {
							// The cache name combines the path's hashCode with the byte length.
							// For example, a 12000000-byte file gives <hash>_12000000.obj, so a
							// file of changed length gets a new cache file.
							File dir = new File(sPath);
							//判断保存缓存文件的目录是否存在
							if(!dir.exists()) {
								//创建缓存文件对应的目录
								dir.mkdirs();
							}
							//创建缓存文件对应的对象
							//缓存文件名由chm文件的路径和字节长度共同决定
							File objFile = new File(sPath + path.hashCode() + "_" + fileLength + ".obj");
							//利用Object的输入输出流来获取或者保存缓存文件对象
							//该对象中实现了Serializable的接口，该对象才可以利用Object的输入输出流来获取或者保存
							if(objFile.exists()) {
								// The input stream is closed in finally even when deserialization
								// throws.
								FileInputStream fis = new FileInputStream(objFile);
								try {
									//缓存文件在公共的SD卡上，只还原目录树用到的类
									ObjectInputStream ois = new ObjectInputStream(fis) {
										@Override
										protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
											// Only N and ArrayList may be resolved from the
											// stream. Any other class raises
											// InvalidClassException, which is an IOException, so
											// the task returns null instead of building that
											// object.
											if(!desc.getName().equals(N.class.getName()) && !desc.getName().equals(ArrayList.class.getName())) {
												throw new InvalidClassException(desc.getName());
											}
											return super.resolveClass(desc);
										}
									};
									node = (N) ois.readObject();
								} finally {
									fis.close();
								}
							} else {
								//先写入临时文件，写完后再改名，失败时不会留下不完整的缓存文件
								File tmpFile = new File(objFile.getPath() + ".tmp");
								// The tree is written to the .tmp name and renamed only after
								// writeObject and close finish, so the exists check above never
								// sees a half-written cache.
								tmpFile.createNewFile();
								FileOutputStream fos = new FileOutputStream(tmpFile);
								try {
									ObjectOutputStream oos = new ObjectOutputStream(fos);
									// Parsing here lets the same tree be both cached and returned.
									node = chm.parseContents();
									oos.writeObject(node);
									oos.close();
								} finally {
									fos.close();
								}
								tmpFile.renameTo(objFile);
							}
						}
					}
					// Reached when the file is small, when there is no external storage, or when
					// the cache branch left node null.
					if(node == null) {
						//解析chm文件，得到NodeList对象（即chm文件中对应的目录对象）
						node = chm.parseContents();
					}
					return node;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
	        }
			return null;
		}

		@Override
		protected void onPostExecute(N result) {
			//当doInBackground（）方法执行完毕之后，关闭进度条
			if(progressDialog != null) {
				if (progressDialog.isShowing()) {
					  progressDialog.dismiss();   
				  }
			}
			//将获得的目录对象显示到ListView控件中，首先是显示解析得到的根目录
			if(result != null) {
				// The listener captures root so it can tell whether the level being returned to
				// should be built as the top level (third DirAdapter argument true).
				final N root = result;
				//DirAdapter是自定义的Adapter类的实现，主要用来实现根据不同的目录层级来显示
            	final DirAdapter adapter = new DirAdapter(root, ChmList.this.getApplicationContext(), true);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    				@Override
    				public void onItemClick(AdapterView<?> parent, View view, int position,
    						long id) {
    					//每次点击列表中的某一项都需要重新获取一次该ListView的对应的Adapter对象
						N clickedNode = (N)list.getAdapter().getItem(position);
    					// A node without children is a page: its path goes to ChmView, which finds
    					// the open handle through the Session.
    					if(clickedNode.children.size() == 0) {
    						Intent in = new Intent(getApplicationContext(), ChmView.class);
			            	in.putExtra("path", clickedNode.path);
			            	startActivity(in);
    					} else {
    						//若有子目录，需要判断点击的ListView item项是否是返回上一层目录
    						DirAdapter currentAdapter = (DirAdapter) list.getAdapter();
    						// When the clicked node is the one the current adapter returns from
    						// getParentNode, the list moves up to clickedNode.parent, marked as
    						// top level when that parent is root.
    						if(clickedNode == currentAdapter.getParentNode()) {
    							DirAdapter parentAdapter = new DirAdapter(clickedNode.parent, ChmList.this.getApplicationContext(), clickedNode.parent == root);
    					       	list.setAdapter(parentAdapter);
    						} else {
    							// A node with children that also has readable content of its own
    							// offers a choice between its children and its page. Otherwise its
    							// children are shown directly. The content is read here, on the UI
    							// thread, only to test whether it exists.
    							ChmEntry info = chm.resolveEntry(clickedNode.path);
    							ByteBuffer buffer = null;
    							if(info != null) {
    								buffer = chm.retrieveContent(info);	
    							}
    							if(info != null && buffer != null) {
    								showSelect(clickedNode);
    							} else {
    								DirAdapter sub = new DirAdapter(clickedNode, getApplicationContext(), false);
    					           	list.setAdapter(sub);
    							}
    						}
    					}
    				}
    			});
                
                //当用户选择装载本地缓存的时候，在程序的后台利用AsyncTask异步任务来实现对于图片内容的缓存
                if(AppSettings.isLoadLocal) {
                	// Image caching starts only when the load-local setting is on, and only after
                	// the tree is shown.
                	CacheImageTask cit = new CacheImageTask();
                	cit.execute();
                }
            } else {
            	Toast.makeText(getApplicationContext(), "装载文件目录失败", Toast.LENGTH_SHORT).show();
            }
		}
	}
	
	//显示某一层的内容
	private void showDirContent(N node) {
		Intent in = new Intent(getApplicationContext(), ChmView.class);
		in.putExtra("path", node.path);
    	startActivity(in);
	}
	
	//显示子目录
	private void showSubNode(N node) {
		DirAdapter sub = new DirAdapter(node, getApplicationContext(), false);
       	list.setAdapter(sub);
	}
	
	//当用户点击某一个目录项的时候，弹出的对话框，该对话框表示用户可以选择查看子目录列表或者查看当前目录下内容
	private void showSelect(final N node) {
    	final String[] items = new String[] {"查看子列表", "查看目录页面"};
    		        
    	new AlertDialog.Builder(ChmList.this)
    	.setTitle("请选择操作：")
    	.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Choice index 0 shows the children list, and any other index opens the node's
				// page. The dialog is dismissed before either action.
				if(which == 0) {
					showSubNode(node);
				} else {
					showDirContent(node);
				}
			}
    	})
    	.setNegativeButton("取消", null)
    	.show();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chm_list, menu);
		return true;
	}

	
	//判断是否全屏以及屏幕方向
	private void doSet() {
		AppUtils.setFullScreen(this, AppSettings.isFullScreen);
		AppUtils.setOrientation(this, AppSettings.orientSet);
	}
	
	//用户选择、设置之后对软件程序进行更改
	@Override
	protected void onStart() {
		super.onStart();
		AppState app = AppState.getInstance();
        // The shared exit flag set by exit() makes this activity finish whenever it starts again,
        // so leaving one screen closes the others as they come back.
        if(app.isExit()) {
        	finish();
        }
		doSet();
	}
	
	//退出软件
	private void exit() {
		AppState app = AppState.getInstance();
    	app.setExit(true);
        finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Unknown item ids return false so the platform can handle them.
		switch(id) {
		case R.id.changeo2:
			AppUtils.showOrientationSelect(ChmList.this);
			break;
		case R.id.quan2:
			AppUtils.showFullScreenSelect(ChmList.this);
			break;
		case R.id.exit2:
			exit();
			break;
		case R.id.imageload:
			AppUtils.showLoadLocalSelect(ChmList.this);
			break;
		default:
			return false;
		}
		return true;
	}
	
	//当保存Activity的销毁的时候，需要释放所有的资源
	@Override
	protected void onDestroy() {
		AppUtils.deleteLocalImageCache();
        // Removing the Session entry and nulling chm after close means later lookups of either
        // find no handle, rather than a closed one.
        Session.getSession().remove("CHM");
        if(chm != null) {
        	chm.close();
        	chm = null;
        }
		super.onDestroy();
	}
	
	//后台缓存chm文件中所有图片内容的异步任务
	private class CacheImageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits 4000 ms before copying images. An interrupt only cuts the wait short, and
				// copying still runs.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			readAllImageToSdcardCache();
			return null;
		}
		
	}
}
