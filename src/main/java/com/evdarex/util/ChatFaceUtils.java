/*
 * Builds the emoji and sticker picker of a chat screen: a RadioGroup chooses one of four image
 * sets, and each choice rebuilds the shared ViewPager with one GridView page per row of a
 * drawable-id table plus a matching row of indicator dots. Each page gets an EmotionItemClick that
 * maps the tapped cell back to the text token at the same row and column of a parallel string
 * table. The default set inserts the image inline into the EditText as an ImageSpan over its
 * bracketed token, while the other three hand the drawable and its name to ChatActivity.sendGif.
 * PagerListener darkens the dot whose index matches the selected page.
 */
package com.evdarex.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;

import com.chat.app.MyApp;
import com.evdarex.R;
import com.evdarex.activity.adapter.EmotionImgAdapter;
import com.evdarex.activity.adapter.EmotionPagerAdapter;
import com.evdarex.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds view references looked up from the hosting Activity; every initViewPager method rewrites
 * the pager, dot and listener fields, so after a switch they describe only the set built last.
 */
public class ChatFaceUtils {
	private EditText mEditField;
	private ViewPager mViewPager;
	private View mLayoutEmotion;
	private Button mBtnKeyboard;
	private InputMethodManager mInputManager;
	private Activity mContext;
	/**
	 * Container for the page-indicator dots; it is emptied and refilled on every set switch.
	 */
	private LinearLayout chat_face_point_loy;
	/**
	 * Dots of the set built last; its length is set to that set's page count.
	 */
	private ImageView[] points;
	private RadioGroup face_button;
	/**
	 * Replaced on each rebuild and installed on the pager, so only the newest set's dots react to
	 * paging.
	 */
	private PagerListener mPagerListener;
	// 用户自定义类型 1:默认类型 2:小莫类型 3:贴纸
	MyApp mApp;
	/**
	 * Stores its arguments, then finds the set selector and dot container in the given Activity,
	 * so both ids must exist in its layout or the calls below dereference null. It builds the
	 * default set before returning, so the pager has content even if no radio button is checked.
	 * switchKeyboard runs last and overwrites the emotion layout, keyboard button and input
	 * manager passed in with ones looked up from the Activity.
	 */
	public ChatFaceUtils(Activity context, EditText edit, ViewPager face_viewpager, View emotion, Button face, InputMethodManager im, MyApp app){
		mContext = context;
		mEditField = edit;
		mViewPager = face_viewpager;
		mLayoutEmotion = emotion;
		mBtnKeyboard = face;
		mInputManager = im;
		mApp = app;
		face_button = (RadioGroup) context.findViewById(R.id.face_btn_layout);
		chat_face_point_loy = (LinearLayout)context.findViewById(R.id.chat_face_point_loy);
		face_button.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio id maps to one image set; an id not listed here leaves the current
				// pager untouched.
				if(checkedId == R.id.default_face){
					initViewPager1();
				}else if(checkedId == R.id.moya_face_gif){
					initViewPager2();
				}else if(checkedId == R.id.stickerb_gif){
					initViewPager3();
				}else if(checkedId == R.id.face_other){
					initViewPager4();
				}
			}
		});
		initViewPager1();
		switchKeyboard();
	}
	/**
	 * Builds the default set: seven pages, four of emoji and three of moya images, 18 cells each
	 * except the last, which has 10. Cells tapped here are inserted into the text field rather
	 * than sent.
	 */
	public void initViewPager1(){
		// The dot count is hard-coded and must equal resId.length (7), since onPageSelected
		// compares each dot's index with the page position.
		points = new ImageView[7];
		// Clearing first keeps dots from a previously shown set from piling up.
		chat_face_point_loy.removeAllViews();
		for(int i=0; i<points.length; i++){
			ImageView imgView = new ImageView(mContext);
			imgView.setBackgroundResource(R.drawable.guide_dot_white);
			// Dots are 5dp squares with a 5dp gap on the right; the bottom margin of 2 is in raw
			// pixels because it is not passed through dip_To_px.
			LayoutParams params = new LayoutParams(Utils.dip_To_px(mContext, 5),Utils.dip_To_px(mContext, 5));
			params.setMargins(0, 0, Utils.dip_To_px(mContext, 5),2);
			imgView.setLayoutParams(params);
			chat_face_point_loy.addView(imgView);
			points[i] = imgView;
		}
		mPagerListener = new PagerListener(points);
		// Row i is page i and column j is cell j; strArray must keep the same shape, because a tap
		// on page i, cell j reads strArray[i][j].
		int[][] resId = { 
				{R.drawable.emoji_001,R.drawable.emoji_002,R.drawable.emoji_003,R.drawable.emoji_004,
				R.drawable.emoji_005,R.drawable.emoji_006,R.drawable.emoji_007,R.drawable.emoji_008,
				R.drawable.emoji_009,R.drawable.emoji_010,R.drawable.emoji_011,R.drawable.emoji_012,
				R.drawable.emoji_013,R.drawable.emoji_014,R.drawable.emoji_015,R.drawable.emoji_016,
				R.drawable.emoji_017,R.drawable.emoji_018},
				{R.drawable.emoji_019,R.drawable.emoji_020,R.drawable.emoji_021,R.drawable.emoji_022,
				R.drawable.emoji_023,R.drawable.emoji_024,R.drawable.emoji_025,R.drawable.emoji_026,
				R.drawable.emoji_027,R.drawable.emoji_028,R.drawable.emoji_029,R.drawable.emoji_030,
				R.drawable.emoji_031,R.drawable.emoji_032,R.drawable.emoji_033,R.drawable.emoji_034,
				R.drawable.emoji_035,R.drawable.emoji_036},
				{R.drawable.emoji_037,R.drawable.emoji_038,R.drawable.emoji_039,R.drawable.emoji_040,
				R.drawable.emoji_041,R.drawable.emoji_042,R.drawable.emoji_043,R.drawable.emoji_044,
				R.drawable.emoji_045,R.drawable.emoji_046,R.drawable.emoji_047,R.drawable.emoji_048,
				R.drawable.emoji_049,R.drawable.emoji_050,R.drawable.emoji_051,R.drawable.emoji_052,
				R.drawable.emoji_053,R.drawable.emoji_054},
				{R.drawable.emoji_055,R.drawable.emoji_056,R.drawable.emoji_057,R.drawable.emoji_058,
				R.drawable.emoji_059,R.drawable.emoji_060,R.drawable.emoji_061,R.drawable.emoji_062,
				R.drawable.emoji_063,R.drawable.emoji_064,R.drawable.emoji_065,R.drawable.emoji_066,
				R.drawable.emoji_067,R.drawable.emoji_068,R.drawable.emoji_069,R.drawable.emoji_070,
				R.drawable.emoji_071,R.drawable.emoji_072},
				{R.drawable.moya_001,R.drawable.moya_002,R.drawable.moya_003,R.drawable.moya_004,
				R.drawable.moya_005,R.drawable.moya_006,R.drawable.moya_007,R.drawable.moya_008,
				R.drawable.moya_009,R.drawable.moya_010,R.drawable.moya_011,R.drawable.moya_012,
				R.drawable.moya_013,R.drawable.moya_014,R.drawable.moya_015,R.drawable.moya_016,
				R.drawable.moya_017,R.drawable.moya_018},
				{R.drawable.moya_019,R.drawable.moya_020,R.drawable.moya_021,R.drawable.moya_022,
				R.drawable.moya_023,R.drawable.moya_024,R.drawable.moya_025,R.drawable.moya_026,
				R.drawable.moya_027,R.drawable.moya_028,R.drawable.moya_029,R.drawable.moya_030,
				R.drawable.moya_031,R.drawable.moya_032,R.drawable.moya_033,R.drawable.moya_034,
				R.drawable.moya_035,R.drawable.moya_036},{R.drawable.moya_037,R.drawable.moya_038,
				R.drawable.moya_039,R.drawable.moya_040,
				R.drawable.moya_041,R.drawable.moya_042,R.drawable.moya_043,R.drawable.moya_044,
				R.drawable.moya_045,R.drawable.moya_046}};
		
		// These are the bracketed tokens written into the text behind each image.
		String[][] strArray = {
				{"[草泥马]","[神马]","[浮云]","[给力]","[围观]","[威武]","[熊猫]","[兔子]","[奥特曼]","[囧]",
				"[互粉]","[礼物]","[呵呵]","[嘻嘻]","[哈哈]","[可爱]","[可怜]","[挖鼻屎]"},
				{"[吃惊]","[害羞]","[挤眼]","[闭嘴]","[鄙视]","[爱你]","[泪]","[偷笑]",
				"[亲亲]","[生病]","[太开心]","[懒得理你]","[右哼哼]","[左哼哼]","[嘘]","[衰]",
				"[委屈]","[吐]"},
				{"[打哈欠]","[抱抱]","[怒]","[疑问]","[馋嘴]","[拜拜]","[思考]","[汗]","[困]",
				"[睡觉]","[钱]","[失望]","[酷]","[花心]","[哼]","[鼓掌]","[晕]","[悲伤]"},
				{"[抓狂]","[黑线]","[阴险]","[怒骂]","[心]","[伤心]","[猪头]","[ok]","[耶]",
				"[good]","[不要]","[赞]","[来]","[弱]","[蜡烛]","[钟]","[话筒]","[蛋糕]"},
				{"[come手势]","[good手势]","[love手势]","[nono手势]","[OK手势]","[yeh手势]",
				"[moya爱你]","[moya抱抱]","[moya鄙视]","[moya闭嘴]","[moya吃惊]","[打哈秋]",
				"[moya鼓掌]","[moya哈哈]","[moya害羞]","[好吃]","[moya呵呵]","[moya哼]"},
				{"[moya花心]","[奸笑]","[见钱眼开]","[moya可爱]","[moya可怜]","[moya困]","[流汗]",
				"[流泪]","[魔牙表情]","[moya怒]","[抛媚眼]","[moya亲亲]","[傻眼]","[moya生病]",
				"[moya失望]","[moya睡觉]","[moya思考]","[送花]"},
				{"[调皮]","[moya偷笑]","[吐白沫]","[moya委屈]","[moya嘻嘻]","[喜欢]","[兴奋]",
				"[嘘！安静]","[moya疑问]","[再见]"}
		};
		// Setting the listener replaces the one left by the previous set, so the old dot array
		// stops receiving page changes.
		mViewPager = (ViewPager) mContext.findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(mPagerListener);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < resId.length; i++) {
			View gridView = LayoutInflater.from(mContext).inflate(R.layout.emotion_gridview, null);
			GridView faceGv = (GridView) gridView.findViewById(R.id.gridView);
			faceGv.setSelector(R.drawable.chat_face_bg);
			// The page index is stored as the grid's tag and read back right away for the click
			// handler, tying each grid to its row of strArray.
			faceGv.setTag(i);
			EmotionImgAdapter faceAdapter = new EmotionImgAdapter(mContext, resId[i],mApp, 1);
			faceGv.setAdapter(faceAdapter);
			// Click type 1 routes taps to insertDrawableToText instead of sending the image.
			faceGv.setOnItemClickListener(new EmotionItemClick ((Integer) faceGv.getTag(),strArray,1));
			views.add(gridView);
		}
		// A new adapter replaces the previous set's pages in one step.
		mViewPager.setAdapter(new EmotionPagerAdapter(views));
	}
	/**
	 * Builds the moya set: six pages of eight images, the last with five; each token is the
	 * drawable's own resource name.
	 */
	public void initViewPager2(){
		// Six dots for six pages.
		points = new ImageView[6];
		chat_face_point_loy.removeAllViews();
		for(int i=0; i<points.length; i++){
			ImageView imgView = new ImageView(mContext);
			imgView.setBackgroundResource(R.drawable.guide_dot_white);
			LayoutParams params = new LayoutParams(Utils.dip_To_px(mContext, 5),Utils.dip_To_px(mContext, 5));
			params.setMargins(0, 0, Utils.dip_To_px(mContext, 5),2);
			imgView.setLayoutParams(params);
			chat_face_point_loy.addView(imgView);
			points[i] = imgView;
		}
		mPagerListener = new PagerListener(points);
		int[][] resId = {{R.drawable.mt_anger,R.drawable.mt_be_excited,R.drawable.mt_beybey,R.drawable.mt_clap,
				R.drawable.mt_contempt,R.drawable.mt_cute,R.drawable.mt_delicious,R.drawable.mt_despair},
				{R.drawable.mt_doubt,R.drawable.mt_dumbfounded,R.drawable.mt_flowers,R.drawable.mt_giggle,
				R.drawable.mt_grievance,R.drawable.mt_haha,R.drawable.mt_hee_hee,R.drawable.mt_hehe},
				{R.drawable.mt_hug,R.drawable.mt_hum,R.drawable.mt_kiss,R.drawable.mt_like,
				R.drawable.mt_love_you,R.drawable.mt_mahogany,R.drawable.mt_money_eyes,R.drawable.mt_naughty},
				{R.drawable.mt_ogle,R.drawable.mt_quiet,R.drawable.mt_shoushi_bad,R.drawable.mt_shoushi_come,
				R.drawable.mt_shoushi_fuck,R.drawable.mt_shoushi_good,R.drawable.mt_shoushi_nono,R.drawable.mt_shoushi_ok},
				{R.drawable.mt_shoushi_yeh,R.drawable.mt_shut,R.drawable.mt_shy,R.drawable.mt_sick,
				R.drawable.mt_sinister_smile,R.drawable.mt_sleep,R.drawable.mt_sleepy,R.drawable.mt_sneeze},
				{R.drawable.mt_surprised,R.drawable.mt_sweat,R.drawable.mt_tears,R.drawable.mt_think,
				R.drawable.mt_tubai_mo}};
		// Same shape as resId above: five rows of eight and one of five.
		String[][] strArray = {
				{"mt_anger","mt_be_excited","mt_beybey","mt_clap","mt_contempt","mt_cute","mt_delicious","mt_despair"},
				{"mt_doubt","mt_dumbfounded","mt_flowers","mt_giggle","mt_grievance","mt_haha","mt_hee_hee","mt_hehe"},
				{"mt_hug","mt_hum","mt_kiss","mt_like","mt_love_you","mt_mahogany","mt_money_eyes","mt_naughty"},
				{"mt_ogle","mt_quiet","mt_shoushi_bad","mt_shoushi_come","mt_shoushi_fuck","mt_shoushi_good","mt_shoushi_nono","mt_shoushi_ok"},
				{"mt_shoushi_yeh","mt_shut","mt_shy","mt_sick","mt_sinister_smile","mt_sleep","mt_sleepy","mt_sneeze"},
				{"mt_surprised","mt_sweat","mt_tears","mt_think","mt_tubai_mo"}
			};
		mViewPager = (ViewPager) mContext.findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(mPagerListener);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < resId.length; i++) {
			// Uses chat_face_gridview, unlike the default set's emotion_gridview layout.
			View gridView = LayoutInflater.from(mContext).inflate(R.layout.chat_face_gridview, null);
			GridView faceGv = (GridView) gridView.findViewById(R.id.gridView);
			faceGv.setSelector(R.drawable.chat_face_bg);
			faceGv.setTag(i);
			EmotionImgAdapter faceAdapter = new EmotionImgAdapter(mContext, resId[i],mApp, 2);
			faceGv.setAdapter(faceAdapter);
			// setColumnWidth takes pixels, so this is 20px, not 20dp.
			faceGv.setColumnWidth(20);
			// Type 3 sends the image through ChatActivity; EmotionItemClick handles it the same
			// way as type 2.
			faceGv.setOnItemClickListener(new EmotionItemClick ((Integer) faceGv.getTag(),strArray,3));
			views.add(gridView);
		}
		mViewPager.setAdapter(new EmotionPagerAdapter(views));
	}
	/**
	 * Builds the first sticker set: three pages of 8, 8 and 7 stickers, sent on tap like the moya
	 * set.
	 */
	public void initViewPager3(){
		// Three dots for the three pages.
		points = new ImageView[3];
		chat_face_point_loy.removeAllViews();
		for(int i=0; i<points.length; i++){
			ImageView imgView = new ImageView(mContext);
			imgView.setBackgroundResource(R.drawable.guide_dot_white);
			LayoutParams params = new LayoutParams(Utils.dip_To_px(mContext, 5),Utils.dip_To_px(mContext, 5));
			params.setMargins(0, 0, Utils.dip_To_px(mContext, 5),2);
			imgView.setLayoutParams(params);
			chat_face_point_loy.addView(imgView);
			points[i] = imgView;
		}
		mPagerListener = new PagerListener(points);
		int[][] resId = { 
				{R.drawable.mt1_stickerb_001,R.drawable.mt1_stickerb_002,R.drawable.mt1_stickerb_003,R.drawable.mt1_stickerb_004,
				R.drawable.mt1_stickerb_005,R.drawable.mt1_stickerb_006,R.drawable.mt1_stickerb_007,R.drawable.mt1_stickerb_008},
				{R.drawable.mt1_stickerb_009,R.drawable.mt1_stickerb_010,R.drawable.mt1_stickerb_011,R.drawable.mt1_stickerb_012,
				R.drawable.mt1_stickerb_013,R.drawable.mt1_stickerb_014,R.drawable.mt1_stickerb_015,R.drawable.mt1_stickerb_016},
				{R.drawable.mt1_stickerb_017,R.drawable.mt1_stickerb_018,R.drawable.mt1_stickerb_019,R.drawable.mt1_stickerb_020,
				R.drawable.mt1_stickerb_021,R.drawable.mt1_stickerb_022,R.drawable.mt1_stickerb_023}
			};
		String[][] strArray = {
				{"mt1_stickerb_001","mt1_stickerb_002","mt1_stickerb_003","mt1_stickerb_004","mt1_stickerb_005",
				"mt1_stickerb_006","mt1_stickerb_007","mt1_stickerb_008"},
				{"mt1_stickerb_009","mt1_stickerb_010","mt1_stickerb_011","mt1_stickerb_012","mt1_stickerb_013",
				"mt1_stickerb_014","mt1_stickerb_015","mt1_stickerb_016"},
				{"mt1_stickerb_017","mt1_stickerb_018","mt1_stickerb_019","mt1_stickerb_020","mt1_stickerb_021",
				"mt1_stickerb_022","mt1_stickerb_023"}
			};
		mViewPager = (ViewPager) mContext.findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(mPagerListener);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < resId.length; i++) {
			View gridView = LayoutInflater.from(mContext).inflate(R.layout.chat_face_gridview, null);
			GridView faceGv = (GridView) gridView.findViewById(R.id.gridView);
			// 5px vertical spacing between sticker rows here; the second sticker set uses 0.
			faceGv.setVerticalSpacing(5);
			faceGv.setSelector(R.drawable.chat_face_bg);
			faceGv.setTag(i);
			// Adapter mode 3 is shared with initViewPager4.
			EmotionImgAdapter faceAdapter = new EmotionImgAdapter(mContext, resId[i],mApp, 3);
			faceGv.setAdapter(faceAdapter);
			faceGv.setOnItemClickListener(new EmotionItemClick ((Integer) faceGv.getTag(),strArray,2));
			views.add(gridView);
		}
		mViewPager.setAdapter(new EmotionPagerAdapter(views));
	}
	/**
	 * Builds the second sticker set: two pages, the first with 8 stickerc images and the second
	 * with 7 stickerr images.
	 */
	public void initViewPager4(){
		// Two dots for the two pages.
		points = new ImageView[2];
		chat_face_point_loy.removeAllViews();
		for(int i=0; i<points.length; i++){
			ImageView imgView = new ImageView(mContext);
			imgView.setBackgroundResource(R.drawable.guide_dot_white);
			LayoutParams params = new LayoutParams(Utils.dip_To_px(mContext, 5),Utils.dip_To_px(mContext, 5));
			params.setMargins(0, 0, Utils.dip_To_px(mContext, 5),2);
			imgView.setLayoutParams(params);
			chat_face_point_loy.addView(imgView);
			points[i] = imgView;
		}
		mPagerListener = new PagerListener(points);
		int[][] resId = { 
				{R.drawable.mt1_stickerc_001,R.drawable.mt1_stickerc_002,R.drawable.mt1_stickerc_003,R.drawable.mt1_stickerc_004,
				R.drawable.mt1_stickerc_005,R.drawable.mt1_stickerc_006,R.drawable.mt1_stickerc_007,R.drawable.mt1_stickerc_008},
				{R.drawable.mt1_stickerr_001,R.drawable.mt1_stickerr_002,R.drawable.mt1_stickerr_003,R.drawable.mt1_stickerr_004,
				R.drawable.mt1_stickerr_005,R.drawable.mt1_stickerr_006,R.drawable.mt1_stickerr_007}
			};
		String[][] strArray = {
				{"mt1_stickerc_001","mt1_stickerc_002","mt1_stickerc_003","mt1_stickerc_004","mt1_stickerc_005",
				"mt1_stickerc_006","mt1_stickerc_007","mt1_stickerc_008"},
				{"mt1_stickerr_001","mt1_stickerr_002","mt1_stickerr_003","mt1_stickerr_004","mt1_stickerr_005",
				"mt1_stickerr_006","mt1_stickerr_007"}
			};
		mViewPager = (ViewPager) mContext.findViewById(R.id.view_pager);
		mViewPager.setOnPageChangeListener(mPagerListener);
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < resId.length; i++) {
			View gridView = LayoutInflater.from(mContext).inflate(R.layout.chat_face_gridview, null);
			GridView faceGv = (GridView) gridView.findViewById(R.id.gridView);
			faceGv.setVerticalSpacing(0);
			faceGv.setSelector(R.drawable.chat_face_bg);
			faceGv.setTag(i);
			EmotionImgAdapter faceAdapter = new EmotionImgAdapter(mContext, resId[i],mApp, 3);
			faceGv.setAdapter(faceAdapter);
			faceGv.setOnItemClickListener(new EmotionItemClick ((Integer) faceGv.getTag(),strArray,2));
			views.add(gridView);
		}
		mViewPager.setAdapter(new EmotionPagerAdapter(views));
	}
	/**
	 * Maps a tap to an action using the page index fixed at construction and the cell position
	 * supplied by the GridView.
	 */
	class EmotionItemClick implements OnItemClickListener{
		/**
		 * Page number, used as the row of strArray.
		 */
		int index;
		String strArray[][];
		/**
		 * 1 inserts the image into the text field; 2 and 3 send it; any other value makes taps do
		 * nothing.
		 */
		int type;
		public  EmotionItemClick(int index,String strArray[][],int type){
			this.index = index;
			this.strArray = strArray;
			this.type = type;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if(type == 1){
				// The value the adapter returns for the cell is cast to Integer and used as a
				// drawable id. For example, tapping cell 7 on page 3 of the default set reads
				// strArray[3][7], which is "[ok]".
				insertDrawableToText((Integer)parent.getAdapter().getItem(position),strArray[index][position]);
			}else if(type == 2 || type == 3){
				// Requires the Activity given to the constructor to be a ChatActivity; any other
				// Activity makes this cast throw ClassCastException.
				ChatActivity chat = (ChatActivity)mContext;
				chat.sendGif((Integer)parent.getAdapter().getItem(position),strArray[index][position]);
			}
		}
	}
	/**
	 * Puts the image into the text at the cursor while keeping its token as the underlying
	 * characters, so getText still yields the bracketed text.
	 */
	private void insertDrawableToText(int resId,String text){
		SpannableString ss = new SpannableString(text);
		Drawable d = mContext.getResources().getDrawable(resId);
		// Scales the image to two thirds of its intrinsic size, truncating: a 48x48 drawable gets
		// bounds 32x32, and a 50-pixel side becomes 33.
		d.setBounds(0, 0, (int)(d.getIntrinsicWidth()/1.5), (int)(d.getIntrinsicHeight()/1.5));
		// ALIGN_BOTTOM lines the image's bottom up with the bottom of the text line.
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
		// The span covers the whole token so the image replaces all of it on screen;
		// EXCLUSIVE_EXCLUSIVE keeps text typed right before or after it outside the span.
		ss.setSpan(span, 0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Inserts at the selection start, that is the cursor, rather than appending to the end.
		mEditField.getText().insert(mEditField.getSelectionStart(), ss);
	}
	/**
	 * Only refreshes the emotion layout, keyboard button and input manager fields from the
	 * Activity; it shows, hides or toggles nothing.
	 */
	public void switchKeyboard() {
		mLayoutEmotion = mContext.findViewById(R.id.ly_emotion);
		mBtnKeyboard = (Button) mContext.findViewById(R.id.btn_keyboard);
		// INPUT_METHOD_SERVICE is the static Context constant, reached here through the instance.
		mInputManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
		
	}
	/**
	 * Keeps the dot row in step with the pager.
	 */
	class PagerListener implements OnPageChangeListener{
		/**
		 * Its own reference to the dot array, so it keeps the array it was built with even after
		 * points is reassigned.
		 */
		ImageView[] imgArray;
		public PagerListener(ImageView[] imgArray){
			this.imgArray = imgArray;
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageSelected(int position) {
			// For 7 dots and position 2, dot 2 turns black and dots 0, 1 and 3 to 6 white; a
			// position at or past the array length leaves every dot white.
			for(int i=0; i<imgArray.length; i++){
				imgArray[i].setBackgroundResource(i==position? R.drawable.guide_dot_black : R.drawable.guide_dot_white);
			}
		}
	}
}
