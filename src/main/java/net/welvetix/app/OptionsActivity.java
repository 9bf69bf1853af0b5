/*
 * Shows one ranking and lets the user vote on its options, collect it, follow its media and share
 * it through the WeChat SDK. onCreate reads the rankId, taget and prompt extras, builds the list
 * header and footer, and getData then issues a Volley GET. strToJson parses the response, fills
 * the header and footer views and returns the options; initData then pairs each option with a vote
 * state taken from locally stored Ticket rows and attaches MyOptionsAdapter. optionList and
 * voteStates are index-aligned and are read and written together by the adapter's vote handlers,
 * which also update Ticket rows and POST the vote. Collect and follow actions POST and may queue a
 * credit request through AddCreditService; taget == 1 switches the fetch endpoint, share URL and
 * share title to the rearranged variant.
 */
package net.welvetix.app;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvetix.app.bean.Collector;
import net.welvetix.app.bean.Media;
import net.welvetix.app.bean.RankOption;
import net.welvetix.app.bean.Ticket;
import net.welvetix.app.login.LoginActivity;
import net.welvetix.app.utils.AddCreditService;
import net.welvetix.app.utils.Contents;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class OptionsActivity extends BaseActivity {
	ListView mOptionLv;

	ProgressBar pb_public;

	Context context;

	DisplayImageOptions options;

	/**
	 * Id this page was opened with; it is used for the fetch, the collect POST, the share URL and
	 * every Ticket row. totalId, read from the response, is used only by the resetAuther jump.
	 */
	int rankId;
	/**
	 * 1 selects the rearranged-ranking endpoint, hides foot_reset, shows the rearranger line and
	 * prefixes the share title; any other value, including the default 0, selects the normal
	 * ranking.
	 */
	int taget;
	int totalId;
	boolean isAttention;
	boolean isCollect;
	TextView collectTv;
	ImageView autherImage;
	TextView title;
	TextView description;
	/**
	 * When this equals 100, the first-share dialog is shown once the data has loaded.
	 */
	int prompt;
	int comNum;
	TextView auther;
	RequestQueue mQueue;
	List<RankOption> optionList;
	MyOptionsAdapter adapter;
	List<Ticket> ticketList;
	TextView AttentionMedia;
	String resetAutherStr;
	TextView resetAuther;
	Media media;
	/**
	 * One entry per optionList index: 0 means no vote, 1 means up-voted and 2 means down-voted. It
	 * is filled by initData and then read and changed by the adapter.
	 */
	List<Integer> voteStates;
	SharedPreferences sp;
	/**
	 * Replaced by strToJson and edited in place by setCollect; initCollectorView shows at most its
	 * first six entries.
	 */
	List<Collector> collectorList = new ArrayList<Collector>();
	/**
	 * The six footer avatar slots, in the order of the collectImages id array.
	 */
	List<ImageView> collectImageList;
	ImageView relatedImage0;
	ImageView relatedImage1;

	TextView relatedTitle0;
	TextView relatedTitle1;
	/**
	 * These stay 0 when the response lists fewer related ranks, and the footer click handlers pass
	 * the value on as it is.
	 */
	int footRankid0;
	int footRankid1;
	/**
	 * Set by strToJson and used as the thumbnail source in toChangeWx; it stays null until a
	 * response has been parsed.
	 */
	String WximageUrl;
	private IWXAPI api;
	String Wxurl = "";
	/**
	 * Only the friend-share branch assigns this field; the timeline branch builds a local message
	 * instead.
	 */
	WXMediaMessage msg;
	/**
	 * The extras are read before initView because it queries Tickets by rankId and hides
	 * foot_reset by taget. getData runs last because its response handler writes into views that
	 * initView creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_view);
		context = this;
		rankId = getIntent().getIntExtra("rankId", 0);
		taget = getIntent().getIntExtra("taget", 0);
		prompt = getIntent().getIntExtra("prompt", 0);
		//初始化微信
		api = WXAPIFactory.createWXAPI(context, Contents.WXAPP_ID);
		initView();
		// The uuid is sent as mid only on the normal endpoint; the taget == 1 URL ignores it.
		getData(rankId,PublicUtils.getUuid(context),taget);
	}

	/**
	 * Looks up views and wires clicks. ticketList is loaded only once here: votes cast later are
	 * saved as new Ticket rows, but this list is not refreshed, so voteStates carries them
	 * instead.
	 */
	private void initView() {
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// LitePal binds the where-clause placeholders as strings, so rankId is concatenated with
		// "".
		ticketList = DataSupport.where("rankId = ? and uuid = ?",rankId+"",PublicUtils.getUuid(context)).find(Ticket.class);
		options = PublicUtils.getDisplayImageOptions();
		// The queue belongs to this activity and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(this);
		voteStates = new ArrayList<Integer>();
		ImageView back = (ImageView) findViewById(R.id.back_public);
		back.setOnClickListener(this);
		TextView titlename = (TextView) findViewById(R.id.titlename_public);
		titlename.setText("榜单");
		ImageView share = (ImageView) findViewById(R.id.share_public);
		share.setVisibility(View.VISIBLE);
		pb_public = (ProgressBar) findViewById(R.id.pb_public);
		pb_public.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);
		mOptionLv = (ListView) findViewById(R.id.option_lv);
		View mHeaderView  =View.inflate(this, R.layout.option_header_view, null);
		// The header occupies ListView position 0, so each option at list index i appears at
		// position i + 1.
		mOptionLv.addHeaderView(mHeaderView);
		// The footer has to exist before the fetch, because strToJson writes into relatedImage0,
		// collectTv and the collector slots.
		initFootView();
		optionList = new ArrayList<RankOption>();
		autherImage = (ImageView) mHeaderView.findViewById(R.id.autherImage);
		title = (TextView) mHeaderView.findViewById(R.id.title);
		description = (TextView) mHeaderView.findViewById(R.id.description);
		auther = (TextView) mHeaderView.findViewById(R.id.auther);


		resetAuther = (TextView) mHeaderView.findViewById(R.id.resetAuther);
		resetAuther.setOnClickListener(this);

		AttentionMedia = (TextView) mHeaderView.findViewById(R.id.AttentionMedia);
		AttentionMedia.setOnClickListener(this);
		TextView powerpointBtn = (TextView) mHeaderView.findViewById(R.id.powerpointBtn);
		powerpointBtn.setOnClickListener(this);
		TextView foot_comment_input = (TextView) findViewById(R.id.foot_comment_input);
		// An INVISIBLE view receives no clicks, so the foot_comment_input case in onClick is not
		// reached through this view while it stays hidden.
		foot_comment_input.setVisibility(View.INVISIBLE);
		foot_comment_input.setOnClickListener(this);
		ImageView foot_comment_iamge = (ImageView) findViewById(R.id.foot_comment_image);
		// The footer avatar is loaded only when the user is logged in and a non-empty header path
		// is stored.
		if(PublicUtils.getIsLogining(this)){
			String headerurl = sp.getString("headerUrl", "");
			if(!headerurl.equals("")){
				ImageLoader.getInstance().displayImage("http://images.rankapp.example/"+headerurl, foot_comment_iamge,PublicUtils.getDisplayImageHeadOptions());
			}	
		}

		TextView foot_reset = (TextView) findViewById(R.id.foot_reset);
		if(taget==1){
			foot_reset.setVisibility(View.GONE);
		}
		foot_reset.setOnClickListener(this);
	}

	/**
	 * Builds the footer: two related-rank tiles, six collector avatar slots and the collect
	 * counter. The related tiles open a new OptionsActivity with only rankId, so taget and prompt
	 * default to 0. Each tile also finishes this activity, so Back does not return to it.
	 */
	private void initFootView(){
		View f = View.inflate(this, R.layout.option_foot_view, null);
		relatedImage0 = (ImageView) f.findViewById(R.id.relatedImage0);
		relatedImage0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OptionsActivity.this, OptionsActivity.class);
				intent.putExtra("rankId", footRankid0);
				startActivity(intent);
				finish();
			}
		});
		relatedTitle0 = (TextView) f.findViewById(R.id.relatedTitle0);
		relatedImage1 = (ImageView) f.findViewById(R.id.relatedImage1);
		relatedImage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OptionsActivity.this, OptionsActivity.class);
				intent.putExtra("rankId", footRankid1);
				startActivity(intent);
				finish();
			}
		});

		relatedTitle1 = (TextView) f.findViewById(R.id.relatedTitle1);
		// There are six ids here, matching the fixed loop bound of 6 in initCollectorView; both
		// must change together.
		int[] collectImages = {R.id.collectImage1,R.id.collectImage2,R.id.collectImage3,R.id.collectImage4,R.id.collectImage5,R.id.collectImage6};
		collectImageList = new ArrayList<>();
		for (int i = 0; i < collectImages.length; i++) {
			final ImageView iv = (ImageView) f.findViewById(collectImages[i]);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			collectImageList.add(iv);
		}
		collectTv = (TextView) f.findViewById(R.id.collectTv);
		collectTv.setOnClickListener(this);
		mOptionLv.addFooterView(f);
	}
	/**
	 * The variant is recorded in the static Contents.isResetShare before the request is sent. On
	 * success, the response is parsed and the optional prompt is shown before initData runs. On
	 * error only a toast appears: optionList stays empty and no adapter is set.
	 */
	private void getData(int id,String mid,int taget){
		String url;
		if(taget==1){
			Contents.isResetShare = true;
			url = "http://app.rankapp.example//r?id="+id;
		}else{
			Contents.isResetShare = false;
			url = "http://app.rankapp.example/rank?id="+id+"&mid="+mid;
		}
		StringRequest sr = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// strToJson returns an empty list when ret is null. If a JSONException
						// occurs partway through, the list holds the options added before the
						// failure.
						optionList = strToJson(response);
						if(prompt == 100){
							firstResetShareDialog();
						}
						pb_public.setVisibility(View.GONE);
						// initData runs even for an empty list, which gives an adapter with zero
						// rows.
						initData();

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(OptionsActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				pb_public.setVisibility(View.GONE);

			}
		});
		mQueue.add(sr);
	}
	/**
	 * The positive button opens the same share chooser as the share icon; the negative button only
	 * dismisses.
	 */
	private void firstResetShareDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("重排完成之后首次分享朋友圈可以获取更高积分哦~！")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toChangeWx();
			}
		});
		dialog.show();
	}
	/**
	 * Builds voteStates by matching Tickets on optionId. For example, with option ids [5, 7, 9]
	 * and Tickets {7: tag true, 9: tag false}, the result is [0, 1, 2]. If several Tickets match
	 * one option, the last one wins. Entries are appended, not reset, so this depends on running
	 * once per activity.
	 */
	private void initData() {
		if ((ticketList!=null)&&(ticketList.size()>0)) {
			for (int i = 0; i < optionList.size(); i++) {
				voteStates.add(0);
				for (int j = 0; j < ticketList.size(); j++) {
					if (optionList.get(i).getOptionId() == ticketList.get(j).getOptionId()) {
						if (ticketList.get(j).isTag()) {
							voteStates.set(i, 1);
						} else {
							voteStates.set(i,2);
						}
					}
				}
			}
		}else {
			for (int i = 0; i < optionList.size(); i++) {
				voteStates.add(0);
			}
		}
		// The adapter keeps the same list instance as optionList, so the vote handlers' changes to
		// optionList show up directly in the rows.
		adapter = new MyOptionsAdapter(optionList,this);
		mOptionLv.setAdapter(adapter);
	}
	/**
	 * Besides returning the options, this fills header and footer views and sets media,
	 * WximageUrl, comNum, totalId, resetAutherStr, isCollect, isAttention and collectorList.
	 * Volley delivers responses on the main thread, so touching views here is allowed.
	 */
	private List<RankOption> strToJson(String json) {
		Log.i("TAG", json);
		List<RankOption> listOption = new ArrayList<RankOption>();
		try {
			JSONObject retJo = new JSONObject(json);
			// A JSON null stored under ret prints as "null". In that case no view is filled and
			// media stays null, so the follow click does nothing.
			if("null".equals(retJo.get("ret").toString())){
				return listOption;
			}
			JSONObject jo = retJo.getJSONObject("ret");
			JSONObject mediaJson = jo.getJSONObject("media");
			media = new Media();
			media.setMediaId(mediaJson.getInt("mediaId"));
			media.setLogoUrl(mediaJson.getString("logoUrl"));
			media.setMediaName(mediaJson.getString("mediaName"));
			media.setWeiXinNo(mediaJson.getString("weiXinNo"));
			media.setWeiXinUrl(mediaJson.getString("weiXinUrl"));

			JSONObject rankObject = jo.getJSONObject("rank");

			ImageLoader.getInstance().displayImage("http://images.rankapp.example/"+media.getLogoUrl(), autherImage,PublicUtils.getDisplayImageHeadOptions());
			WximageUrl = "http://images.rankapp.example/"+rankObject.getString("imageUrl");
			title.setText(rankObject.getString("title"));
			// For example, media name M and browseCount 120 give "发起：M | 浏览量：120".
			auther.setText("发起："+media.getMediaName()+" | 浏览量："+rankObject.getInt("browseCount"));
			description.setText(rankObject.getString("descriptionText"));
			comNum = rankObject.getInt("commentCount");
			totalId = rankObject.getInt("rankId");
			// setCollect later parses this text back as the counter, so it has to stay a plain
			// integer.
			collectTv.setText(rankObject.getInt("collectCount")+"");


			// rearranger is read only for taget 1; other responses are not required to carry it.
			if(taget==1){
				resetAuther.setVisibility(View.VISIBLE);
				resetAutherStr = jo.getString("rearranger");
				resetAuther.setText("重排：" + resetAutherStr+" | 总榜");
			}
			final JSONArray optionArray = jo.getJSONArray("options");
			for ( int i = 0; i < optionArray.length() ; i++) {
				JSONObject optionObject = optionArray.getJSONObject(i);
				RankOption option = new RankOption();
				option.setOptionName(optionObject.getString("title"));
				option.setOptionId(optionObject.getInt("optionId"));
				option.setOptionImageUrl(optionObject.getString("imageUrl"));
				option.setOptionDesc(optionObject.getString("descriptionText"));
				option.setBadVoteCount(optionObject.getInt("downvoteCount"));
				option.setGoodVoteCount(optionObject.getInt("upvoteCount"));
				option.setCommentCount(optionObject.getInt("commentCount"));
				listOption.add(option);
			}
			// Zero related entries leave both tiles as laid out, one entry fills only the first
			// tile, and entries past the second are ignored.
			if (jo.getJSONArray("related").length() > 0) {
				relatedImage0.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage("http://images.rankapp.example/"+jo.getJSONArray("related").getJSONObject(0).getString("imageUrl"), relatedImage0, options);
				relatedTitle0.setText(jo.getJSONArray("related").getJSONObject(0).getString("title"));
				footRankid0 = jo.getJSONArray("related").getJSONObject(0).getInt("rankId");
			}
			if (jo.getJSONArray("related").length() > 1) {
				relatedImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage("http://images.rankapp.example/"+jo.getJSONArray("related").getJSONObject(1).getString("imageUrl"), relatedImage1, options);
				relatedTitle1.setText(jo.getJSONArray("related").getJSONObject(1).getString("title"));
				footRankid1 = jo.getJSONArray("related").getJSONObject(1).getInt("rankId");
			}

			// When hasFollowed is false, AttentionMedia keeps its layout appearance.
			isCollect = jo.getBoolean("isCollect");
			isAttention = jo.getBoolean("hasFollowed");
			if (isAttention) {
				AttentionMedia.setBackgroundResource(R.drawable.gm_attention_btn_unbackground);
				AttentionMedia.setText("已关注");
			}
			changeCollectorState();
			collectorList = new ArrayList<Collector>();
			JSONArray collectJson = jo.getJSONArray("collectors");
			if(collectJson!=null&&collectJson.length()!=0){
				for (int i = 0; i < collectJson.length(); i++) {
					JSONObject collectObject = collectJson.getJSONObject(i);
					Collector mCollector = new Collector();
					mCollector.setHeadImage(collectObject.getString("headerUrl"));
					mCollector.setMemberId(collectObject.getString("memberId"));
					mCollector.setNickName(collectObject.getString("memberName"));
					collectorList.add(mCollector);
				}
			}
			initCollectorView();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listOption;
	}
	/**
	 * Only the top drawable of collectTv changes; its count text is handled by the callers.
	 */
	private void changeCollectorState(){
		if(isCollect){
			Drawable drawableTop = getResources().getDrawable(R.drawable.gm_icon_like_in);
			collectTv.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		}else{
			Drawable drawableTop = getResources().getDrawable(R.drawable.gm_icon_like_unin);
			collectTv.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
		}
	}
	/**
	 * With 3 collectors, slots 0 to 2 show avatars and slots 3 to 5 become INVISIBLE. Beyond six,
	 * only the first six are shown. This relies on collectImageList holding exactly six views.
	 */
	private void initCollectorView(){
		if(collectorList!=null){
			for (int i = 0; i < 6; i++) {
				ImageView iv = collectImageList.get(i);
				if (i>=collectorList.size()) {
					iv.setVisibility(View.INVISIBLE);
					continue;
				}else {
					iv.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("http://images.rankapp.example/"+collectorList.get(i).getHeadImage(), iv,PublicUtils.getDisplayImageHeadOptions());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 10 is also used by the login started from collectTv, so onActivityResult
		// handles both returns the same way: result 12 triggers setCollect.
		case R.id.foot_comment_input:
			if(PublicUtils.getIsLogining(this)){
				Intent ReleashIntent = new Intent(this, CommentRelease.class);
				ReleashIntent.putExtra("rankId", rankId);
				ReleashIntent.putExtra("taget", false);
				startActivityForResult(ReleashIntent,10);
			}else{
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
			}

			break;

		case R.id.foot_reset:
			// While the options have not loaded, a tap on reset does nothing.
			if(optionList==null||optionList.size()==0){

			}else{
				if(PublicUtils.getIsLogining(this)){
					Intent intentReset = new Intent(this, ResetActivity.class);
					// The Serializable cast relies on optionList being an ArrayList, which every
					// assignment in this class creates.
					intentReset.putExtra("optionInfo",(Serializable)optionList );
					intentReset.putExtra("rankId", rankId);
					startActivity(intentReset);
				}else{
					Intent intentLogin = new Intent(this, LoginActivity.class);
					// Request code 20 makes a login result of 12 open ResetActivity from
					// onActivityResult.
					startActivityForResult(intentLogin, 20);
				}
			}
			break;

		case R.id.back_public:
			this.finish();
			break;
		case R.id.share_public:
			toChangeWx();
			break;
		//收藏
		case R.id.collectTv:

			// Returns early instead of breaking; the collect runs after login only if that
			// activity returns result 12.
			boolean isLogin = PublicUtils.getIsLogining(this);
			if (!isLogin) {
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivityForResult(intentLogin, 10);
				return;
			}

			setCollect();

			break;
		// 	关注媒体
		case R.id.AttentionMedia:
			if (media == null) {
				break;
			}
			// The button is toggled before the POST and is not reverted if the request fails. The
			// same endpoint is posted in both directions.
			if (isAttention) {
				AttentionMedia.setBackgroundResource(R.drawable.gm_attention_btn_background);
				AttentionMedia.setText("关注媒体");
				isAttention = false;				
			} else {
				AttentionMedia.setBackgroundResource(R.drawable.gm_attention_btn_unbackground);
				AttentionMedia.setText("已关注");
				isAttention = true;
			}
			toAttention();
			break;
		case R.id.resetAuther:
			// No taget extra is passed, so the target page loads the normal ranking; the current
			// page stays on the back stack.
			Intent ResetIntent = new Intent(this,OptionsActivity.class);
			ResetIntent.putExtra("rankId", totalId);
			startActivity(ResetIntent);
			break;
		case R.id.powerpointBtn:
			Intent intent = new Intent(OptionsActivity.this, PowerPointActivity.class);
			intent.putExtra("power", (Serializable)optionList);//传递list
			// A result code of 20 carries a "number" extra that onActivityResult uses to scroll
			// the list.
			startActivityForResult(intent, 20);
			break;
		default:
			break;
		}
	}
	/**
	 * Index 0 of the chooser shares to a chat session and index 1 to the timeline. Once an item is
	 * picked, the thumbnail is loaded first and the request is built in the load callback. If the
	 * image fails to load, onLoadingComplete is not called and nothing is sent.
	 */
	private void toChangeWx(){
		// Reset here, before any share starts.
		Contents.isWXLogin = false;
		String[] wxMode = new String[]{"朋友","朋友圈"};
		if(taget==1){
			// Computed at each call from rankId, so the share link follows the page's own id
			// rather than totalId.
			Wxurl = "http://m.rankapp.example/r/"+rankId;
		}else{
			Wxurl = "http://m.rankapp.example/bang/"+rankId;	
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setTitle("分享到")
		.setSingleChoiceItems(wxMode, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, final int which) {
				
				// A 50 × 50 target keeps the thumbnail small before Bitmap2Bytes turns it into
				// thumbData.
				ImageSize minImageSize = new ImageSize(50,50);
				ImageLoader.getInstance().loadImage(WximageUrl,minImageSize, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (which==0) {
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = Wxurl;
							msg = new WXMediaMessage(webpage);
							if(taget==1){
								// For taget 1 the title is "rearranger:title"; if no rearranger
								// was parsed, resetAutherStr is null and prints as "null".
								msg.title = resetAutherStr+":"+title.getText().toString();
							}else{
								msg.title = title.getText().toString();
							}
							msg.description = description.getText().toString();
							try {
								msg.thumbData = PublicUtils.Bitmap2Bytes(loadedImage);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								req.scene =  SendMessageToWX.Req.WXSceneSession;
								api.sendReq(req);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}else {
							// Before a timeline share, the scene flag and rankId are recorded in
							// static Contents fields.
							Contents.isWXSceneTimeline = true;
							Contents.shareRankId = rankId;
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = Wxurl;
							WXMediaMessage msg = new WXMediaMessage(webpage);
							if(taget==1){
								msg.title = resetAutherStr+":"+title.getText().toString();
							}else{
								msg.title = title.getText().toString();
							}

							msg.description = description.getText().toString();
							try {
								msg.thumbData = PublicUtils.Bitmap2Bytes(loadedImage);
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								req.transaction = buildTransaction("webpage");
								req.message = msg;
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				});
				// The dialog closes right away; the share goes on asynchronously after the image
				// loads.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * 关注媒体
	 */
	private void toAttention(){
		// Posts mid as a form field whether following or unfollowing. On success, a credit request
		// is queued only if the user is logged in and isAttention is now true, so unfollowing
		// earns nothing. The error path only shows a toast.
		StringRequest sr = new StringRequest(Request.Method.POST,"http://app.rankapp.example/media/"+media.getMediaId()+"/follow",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(PublicUtils.getIsLogining(context)){
					//关注媒体加分
					if(isAttention){

						mQueue.add(AddCreditService.addCredit(context, PublicUtils.getUuid(context), Contents.ATTENTION_MEDIA, media.getMediaId()));

					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "关注失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", PublicUtils.getUuid(context));
				return map;
			}
		};
		mQueue.add(sr);
	}
	/**
	 * 收藏
	 */
	private void setCollect(){
		// On success, isCollect is flipped and the counter parsed from collectTv moves by one. On
		// uncollect, entries whose memberId equals the uuid are removed. On collect, the user's
		// own entry is put first and at most five existing entries are kept after it: six existing
		// collectors become self plus the first five, which fills the six slots. A credit request
		// is queued only on collect.
		StringRequest sr = new StringRequest(Request.Method.POST,"http://app.rankapp.example/rank/"+rankId+"/collect",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(isCollect){
					isCollect = false;
					// Integer.parseInt throws if collectTv holds anything but an integer.
					int nums = Integer.parseInt(collectTv.getText().toString());
					nums--;
					collectTv.setText(nums+"");
					for (int i = 0; i < collectorList.size(); i++) {
						if (collectorList.get(i).getMemberId().equals(PublicUtils.getUuid(context))) {
							collectorList.remove(i);
						}
					}
				}else{
					isCollect = true;
					int nums = Integer.parseInt(collectTv.getText().toString());
					nums++;
					collectTv.setText(nums+"");
					Collector mCollector = new Collector();
					mCollector.setHeadImage(sp.getString("headerUrl", ""));
					mCollector.setMemberId(PublicUtils.getUuid(context));
					mCollector.setNickName(sp.getString("nickName", ""));
					List<Collector> temp = new ArrayList<Collector>();
					temp.add(mCollector);
					for (int i = 0; i < collectorList.size(); i++) {
						if (i<5) {
							temp.add(collectorList.get(i));
						}
					}
					// The merged entries are copied back into the same list instance rather than
					// assigning temp.
					collectorList.clear();
					for (int j = 0; j < temp.size(); j++) {
						collectorList.add(temp.get(j));
					}
					mQueue.add(AddCreditService.addCredit(context, PublicUtils.getUuid(context), Contents.COLLECT_RANK, rankId));
				}
				changeCollectorState();
				initCollectorView();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "收藏失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", PublicUtils.getUuid(context));
				return map;
			}
		};
		mQueue.add(sr);
	}
	/**
	 * The list clears and the queue stop come before super.onDestroy. Stopping the queue halts its
	 * dispatchers, so queued requests are not processed further. clearMemoryCache acts on the
	 * shared ImageLoader singleton, not only this page.
	 */
	protected void onDestroy() {
		ImageLoader.getInstance().clearMemoryCache();
		if(optionList!=null){
			optionList.clear();
		}
		if(collectorList!=null){
			collectorList.clear();
		}
		if(collectImageList!=null){
			collectImageList.clear();
		}
		if(ticketList!=null){
			ticketList.clear();
		}
		mQueue.stop();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 20){
			int number = data.getIntExtra("number", 0);
			// ListView positions include the header; for example, number 3 selects position 3,
			// which is the row labelled NO.3 at list index 2.
			mOptionLv.setSelection(number);
		}
		//评论页面返回
		if (requestCode == 10) {
			if (resultCode == 12) {
				setCollect();
			}
		}
		//重排页面返回
		if (requestCode == 20) {
			if (resultCode == 12) {
				//跳到重拍界面
				Intent intentReset = new Intent(this, ResetActivity.class);
				intentReset.putExtra("optionInfo",(Serializable)optionList );
				intentReset.putExtra("rankId", rankId);
				startActivity(intentReset);
			}
		}
	}
	/**
	 * POSTs an up-vote; on success a VOTE credit request is queued if the user is logged in.
	 * Failures are only printed.
	 */
	private void up(int id) {
		StringRequest sr = new StringRequest(Request.Method.POST,"http://app.rankapp.example/rank/option/"+id+"/up",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("赞成功"+response);
				if(PublicUtils.getIsLogining(context)){
					//点赞选项加分
					mQueue.add(AddCreditService.addCredit(context, PublicUtils.getUuid(context), Contents.VOTE, id));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("赞失败");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", PublicUtils.getUuid(context));
				return map;
			}
		};
		mQueue.add(sr);
	}

	/**
	 * POSTs a down-vote; unlike up, it queues no credit request.
	 */
	private void down(int id){
		StringRequest sr = new StringRequest(Request.Method.POST,"http://app.rankapp.example/rank/option/"+id+"/down",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("踩成功"+response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("踩失败");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", PublicUtils.getUuid(context));
				return map;
			}
		};
		mQueue.add(sr);
	}
	/**
	 * Reads rows from list, while the click handlers write through the outer optionList. Both name
	 * the same object, so the counts stay in step.
	 */
	private class MyOptionsAdapter extends BaseAdapter{
		List<RankOption> list;
		Context context;
		DisplayImageOptions options;

		public MyOptionsAdapter(List<RankOption> list, Context context) {
			super();
			this.list = list;
			this.context = context;
			options = PublicUtils.getDisplayImageOptions();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index serves as the id, so ids are stable only while the list order is
			// unchanged.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// A new row inflates the layout and caches its views in a ViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView==null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.option_item_view, null);
				holder.optionImage = (ImageView) convertView.findViewById(R.id.optionImage);
				holder.optionNumber = (TextView) convertView.findViewById(R.id.optionNumber);
				holder.optionName = (TextView) convertView.findViewById(R.id.optionName);
				holder.optionDesc = (TextView) convertView.findViewById(R.id.optionDesc);
				holder.badTv = (TextView) convertView.findViewById(R.id.bad_tv);
				holder.badImage = (ImageView) convertView.findViewById(R.id.bad_image);
				holder.goodTv = (TextView) convertView.findViewById(R.id.good_tv);
				holder.goodImage = (ImageView) convertView.findViewById(R.id.good_image);
				holder.badLayout = (LinearLayout) convertView.findViewById(R.id.bad_layout);
				holder.goodLayout = (LinearLayout) convertView.findViewById(R.id.good_layout);
				holder.optionCommentNum = (TextView) convertView.findViewById(R.id.optionCommentNum);
				convertView.setTag(holder);	
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Numbering is 1-based: position 0 shows "NO.1".
			holder.optionNumber.setText("NO."+(position+1));
			holder.optionName.setText(list.get(position).getOptionName());
			holder.optionDesc.setText("　　"+list.get(position).getOptionDesc());
			holder.badTv.setText(list.get(position).getBadVoteCount()+"");
			holder.goodTv.setText(list.get(position).getGoodVoteCount()+"");
			holder.optionCommentNum.setText("评论："+list.get(position).getCommentCount());

			// Every branch sets both sides, because a recycled row keeps the colours and icons of
			// the row it last showed.
			if ((voteStates.get(position)==1)) {
				holder.goodTv.setTextColor(Color.RED);
				holder.goodImage.setImageResource(R.drawable.good2);
				holder.badTv.setTextColor(Color.BLACK);
				holder.badImage.setImageResource(R.drawable.bad);
			}else if ((voteStates.get(position)==2)) {
				holder.badTv.setTextColor(Color.RED);
				holder.badImage.setImageResource(R.drawable.bad2);
				holder.goodTv.setTextColor(Color.BLACK);
				holder.goodImage.setImageResource(R.drawable.good);
			}
			else {
				holder.goodTv.setTextColor(Color.BLACK);
				holder.goodImage.setImageResource(R.drawable.good);
				holder.badTv.setTextColor(Color.BLACK);
				holder.badImage.setImageResource(R.drawable.bad);
			}
			// The first branch ends in state 2, so the second check (state 1) cannot also fire;
			// each click makes at most one move, and a click in state 2 does nothing. For example,
			// good 10, bad 3 and state 1 become good 9, bad 4 and state 2.
			holder.badLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (voteStates.get(position)==0) {
						int Badnum = optionList.get(position).getBadVoteCount();
						Badnum++;
						optionList.get(position).setBadVoteCount(Badnum);
						Ticket t = new Ticket();
						t.setUuid(PublicUtils.getUuid(context));
						t.setRankId(rankId);
						t.setOptionId(optionList.get(position).getOptionId());
						t.setTag(false);
						t.save();

						voteStates.set(position, 2);
						adapter.notifyDataSetChanged();
						down(optionList.get(position).getOptionId());
					}
					if (voteStates.get(position)==1) {
						int Badnum = optionList.get(position).getBadVoteCount();
						Badnum++;
						optionList.get(position).setBadVoteCount(Badnum);
						int Goodnum = optionList.get(position).getGoodVoteCount();
						Goodnum--;
						optionList.get(position).setGoodVoteCount(Goodnum);

						ContentValues values = new ContentValues(); 
						values.put("tag",false); 
						// The update matches Ticket rows by optionId and uuid without rankId.
						DataSupport.updateAll(Ticket.class, values, "optionId = ? and uuid = ?",optionList.get(position).getOptionId()+"",PublicUtils.getUuid(context));
						voteStates.set(position, 2);
						adapter.notifyDataSetChanged();
						down(optionList.get(position).getOptionId());
					}
				}
			});
			// This mirrors the bad handler. State 0 adds an up-vote and saves a Ticket with tag
			// true; state 2 moves the vote across and rewrites the tag; state 1 does nothing.
			holder.goodLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (voteStates.get(position)==0) {
						int Goodnum = optionList.get(position).getGoodVoteCount();
						Goodnum++;
						optionList.get(position).setGoodVoteCount(Goodnum);

						Ticket t = new Ticket();
						t.setUuid(PublicUtils.getUuid(context));
						t.setRankId(rankId);
						t.setOptionId(optionList.get(position).getOptionId());
						t.setTag(true);
						t.save();
						voteStates.set(position, 1);
						adapter.notifyDataSetChanged();
						up(optionList.get(position).getOptionId());
					}

					// The first branch ends in state 1, so this check cannot also fire on the same
					// click.
					if (voteStates.get(position)==2) {
						int Goodnum = optionList.get(position).getGoodVoteCount();
						Goodnum++;
						optionList.get(position).setGoodVoteCount(Goodnum);
						int Badnum = optionList.get(position).getBadVoteCount();
						Badnum--;
						optionList.get(position).setBadVoteCount(Badnum);

						ContentValues values = new ContentValues(); 
						values.put("tag",true); 
						DataSupport.updateAll(Ticket.class, values, "optionId = ? and uuid = ?",optionList.get(position).getOptionId()+"",PublicUtils.getUuid(context));

						voteStates.set(position, 1);
						adapter.notifyDataSetChanged();
						up(optionList.get(position).getOptionId());
					} 
				}
			});

			ImageLoader.getInstance().displayImage("http://images.rankapp.example/"+list.get(position).getOptionImageUrl(),holder.optionImage ,options,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					try {
						// Scale up to the view width unless the image is already wide and landscape
						if (loadedImage.getWidth()<holder.optionImage.getWidth()||loadedImage.getWidth()<=loadedImage.getHeight()) {
							float scaleWidth = ((float)holder.optionImage.getWidth()) / loadedImage.getWidth();
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleWidth);
							// Uniform scaling keeps the aspect ratio; the filter flag smooths the
							// resampled pixels.
							Bitmap newbm = Bitmap.createBitmap(loadedImage, 0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
							holder.optionImage.setImageBitmap(newbm);
						}else {
							holder.optionImage.setImageBitmap(loadedImage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			// Tapping either the image or the description opens the comment page for this option
			// within the ranking.
			holder.optionImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OptionsActivity.this,CommentOptionsActivity.class);
					intent.putExtra("optionId", optionList.get(position).getOptionId());
					intent.putExtra("rankId", rankId);
					startActivity(intent);
				}
			});
			holder.optionDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OptionsActivity.this,CommentOptionsActivity.class);
					intent.putExtra("optionId", optionList.get(position).getOptionId());
					intent.putExtra("rankId", rankId);
					startActivity(intent);
				}
			});
			return convertView;
		}
		/**
		 * Caches the row's views so getView avoids repeated findViewById calls on recycled rows.
		 */
		private class ViewHolder{
			private ImageView optionImage;
			private TextView optionNumber;
			private TextView optionName;
			private TextView optionDesc;
			LinearLayout badLayout;
			private TextView badTv;
			private ImageView badImage;
			LinearLayout goodLayout;


			private TextView goodTv;
			private ImageView goodImage;

			private TextView optionCommentNum;
		}
	}
	/**
	 * Gives each request a distinct transaction tag: "webpage" followed by the current time in
	 * milliseconds, or the time alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis(); 
	}
}
