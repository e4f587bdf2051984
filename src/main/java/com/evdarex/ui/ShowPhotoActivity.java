/*
 * Shows a swipeable pager of images and can save the page on screen into the Ecen/img folder on
 * external storage. initView picks the images from the list held by EcenApplication, or from a
 * one-item list built from a local path passed in the intent. MyAdapter then creates a PhotoView
 * for each page and loads it through the shared ImageLoader with the options built there. The save
 * button starts a background thread that either downloads the bytes (readImage, then readStream)
 * or copies the local file. That thread then posts message 0 or 1 to a Handler bound to this
 * activity, and handleMessage shows a success or failure toast. Both initView and save test
 * locFilePath the same way, so they always take matching branches.
 */
package com.evdarex.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evdarex.R;
import com.evdarex.app.EcenApplication;
import com.evdarex.bean.ImageInfo;
import com.evdarex.util.view.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ShowPhotoActivity extends BaseActivity implements Handler.Callback{
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ViewPager viewPager;// 翻页
	private List<ImageInfo> imagelist;
	private PhotoView[] mImageViews; // 幻灯片图片视图数组
	private int position;
	private Button  btn_back,btn_clear;
	private Handler handler;
	/**
	 * mkdirs on this path also creates its parent Ecen/img, which is where saved files land,
	 * because save appends the hash straight after the final "img" (hash -42 gives
	 * ".../Ecen/img/img-42.jpg").
	 */
	private String FilePath = Environment.getExternalStorageDirectory().toString()+"/Ecen/img/img";
	private String locFilePath;
	EcenApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.show_photo);
		app=(EcenApplication) this.getApplicationContext();
		initView();
		registerListener();
	}


	private void initView() {
		viewPager = (MyViewPager) this.findViewById(R.id.vp_house_image);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_clear=(Button) findViewById(R.id.btn_clear);
		btn_clear.setText("保存");
		btn_clear.setVisibility(View.VISIBLE);
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		handler=new Handler(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_loading_l)
				.showImageForEmptyUri(R.drawable.icon_loading_l)
				.showImageOnFail(R.drawable.icon_loading_l).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Index of the page to open first; defaults to 0 when the extra is absent.
		position = this.getIntent().getIntExtra("position", 0);
		locFilePath = getIntent().getStringExtra("locFilePath");
		
		// A null or empty locFilePath means gallery mode, showing the application's shared list.
		if(locFilePath==null||locFilePath.equals("")){				
			imagelist = app.getImageList();
		}else{
			imagelist = new ArrayList<ImageInfo>();
			ImageInfo imageinfo=new ImageInfo();
			imageinfo.setL_Pic("file://"+locFilePath);
			imagelist.add(imageinfo);
		}
		// The length of this array is what MyAdapter.getCount reports, so it must match imagelist.
		mImageViews = new PhotoView[imagelist.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			PhotoView imageView = new PhotoView(this); // 动态创建每张图片,并加载到图片视图列表中
			mImageViews[i] = imageView;
			imageLoader.displayImage(imagelist.get(i).getL_Pic(), imageView,options);
		}
		
		viewPager.setAdapter(new MyAdapter());
		// Must come after setAdapter so there are pages to select.
		viewPager.setCurrentItem(position);
		
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowPhotoActivity.this.finish();
			}
		});
		
	}
	private void registerListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowPhotoActivity.this.finish();
			}
		});
		
		btn_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				save();
			}

			
		});	
		
	}
	/**
	 * Network and file work run on a new thread, and the outcome reaches the UI thread only
	 * through handler messages.
	 */
	private void save() {
		new Thread(){

			@Override
			public void run() {
				super.run();
				
				// Saves whichever page is showing when the thread runs.
				int position = viewPager.getCurrentItem();
				String img_url = imagelist.get(position).getL_Pic();
		        File tmpFile =new File(FilePath); 
		        
				if(!tmpFile.exists())
				{
					tmpFile.mkdirs();
				}
				InputStream inStream = null;
				FileOutputStream outStream = null;
				try {
					if(locFilePath==null||locFilePath.equals("")){
				        // Downloads the whole image into memory before writing it.
				        byte[] data = readImage(img_url);  
				        //创建一个文件输出流对象  
				        outStream = new FileOutputStream(new File(FilePath+img_url.hashCode()+".jpg"));  
				        //向输出流对象中写入字节数组  
				        outStream.write(data);  
				        //关闭文件输出流对象  
				        outStream.close();  
					}else{
						File file = new File(locFilePath);
				 		inStream = new FileInputStream(file);
				 		outStream = new FileOutputStream(new File(FilePath+img_url.hashCode()+".jpg"));  
			        	int byteread = 0;
			        	byte[] buffer = new byte[1444];
			        	// read returns -1 at end of file; otherwise only the first byteread bytes
			        	// of the 1444-byte buffer are valid.
			        	while ((byteread = inStream.read(buffer)) != -1) {
			        		outStream.write(buffer, 0, byteread);
			        	}
			        	
			        	inStream.close();
			        	outStream.close();
					}
					
					// 0 selects the success toast in handleMessage and 1 the failure toast.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				} finally {
					// Closed here as well, so a failed read or write leaves no file open.
					try {
						if (inStream != null)
							inStream.close();
						if (outStream != null)
							outStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		      
				
			}
			
		}.start();
	}
	/**
	 * 
	 * @param path 网络图片路径  
	 * @return 字节数组  
	 * @throws Exception 
	 */
	public static byte[] readImage(String path) throws Exception 
	{  
	    //new URL对象  
	    URL url = new URL(path);  
	    //获取HttpURLConnection对象  
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	    //设置请求的方法类型GET  
	    conn.setRequestMethod("GET");  
	    //设置请求的超时时间  
	    conn.setConnectTimeout(5000);  
	    //获取输入流  
	    InputStream inStream= conn.getInputStream();  
	    //調用自定義工具類  
	    try {
	        // The finally block closes the stream and disconnects even when reading throws.
	        return readStream(inStream);  
	    } finally {
	        inStream.close();
	        conn.disconnect();
	    }
	}  
	
	/**
	 * Reads up to 1024 bytes at a time until read returns -1, accumulating everything in memory,
	 * and closes the input stream itself.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception   
	{  
	    ByteArrayOutputStream outSteam = new ByteArrayOutputStream();  
	    byte[] buffer = new byte[1024];  
	    int len = -1;  
	    while((len=inStream.read(buffer))!=-1)  
	    {  
	        outSteam.write(buffer, 0, len);  
	    }  
	    outSteam.close();  
	    inStream.close();  
	    return outSteam.toByteArray();  
	} 
	
	/**
	 * Pages are created lazily: instantiateItem builds a fresh PhotoView, adds it to the pager and
	 * returns the view itself as the page key. That is why isViewFromObject compares identity and
	 * destroyItem removes the same object.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			PhotoView imageView = new PhotoView(container.getContext());
			imageLoader.displayImage(imagelist.get(position).getL_Pic(), imageView,options);
			((ViewPager) container).addView(imageView);
			return imageView;
		}

	}

	/**
	 * The Handler was created on the UI thread in initView, so these toasts run there even though
	 * save posts from a worker thread.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case 0:
			Toast.makeText(getApplicationContext(), "已保存到sdcard/Ecen/img", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(getApplicationContext(), "保存失败！", Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}

	
}
