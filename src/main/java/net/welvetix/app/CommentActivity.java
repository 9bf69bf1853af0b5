/*
 * Shows the comments of one rank, loaded once with Volley into list and drawn by CommentsAdapter.
 * The footer shows the logged-in user's avatar. Tapping the footer input opens CommentRelease with
 * request code 10 for a logged-in user, and LoginActivity otherwise. When a result with code 12
 * returns carrying a Comment, that comment is placed first in list and the view redraws.
 */
package net.welvetix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.welvetix.app.adapter.CommentsAdapter;
import net.welvetix.app.bean.Comment;
import net.welvetix.app.login.LoginActivity;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity{
	
	List<Comment> list;
	ListView listView;
	CommentsAdapter adapter;
	RequestQueue mQueue;
	int rankId;
	SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_comments_view);
		mQueue = Volley.newRequestQueue(this);
		initView();
	}
	private void initView() {
		// If the extra is missing, rankId is 0; that value is used in the comments URL and passed
		// on to CommentRelease.
		rankId = getIntent().getIntExtra("rankId", 0);
		// The footer avatar is read from the headerUrl stored here.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		ImageView back = (ImageView)findViewById(R.id.back_public);
		TextView title = (TextView) findViewById(R.id.titlename_public);
		title.setText("评论");

		TextView chongpai = (TextView) findViewById(R.id.foot_reset);
		TextView foot_comment_input = (TextView)findViewById(R.id.foot_comment_input);
		ImageView foot_comment_iamge = (ImageView)findViewById(R.id.foot_comment_image);
		
		// The avatar is loaded only when the user is logged in and a non-empty headerUrl is
		// stored.
		if (PublicUtils.getIsLogining(this)) {
			String headerurl = sp.getString("headerUrl", "");
			if(!headerurl.equals(""))
			ImageLoader.getInstance().displayImage("http://images.rankings.example/"+headerurl, foot_comment_iamge);
		}
		
		foot_comment_input.setOnClickListener(this);
	    // The reset button of the footer is not used on this screen.
	    chongpai.setVisibility(View.GONE);
	    listView = (ListView)findViewById(R.id.comments_list);
	    back.setOnClickListener(this);
	    
	    list = new ArrayList<Comment>();
	    adapter = new CommentsAdapter(list, CommentActivity.this);
	    listView.setAdapter(adapter);
	    getData();
	}
	
	private void getData(){
		// For example, rankId 5 requests /rank/5/comments.
		String url = "http://app.rankings.example/rank/"+rankId+"/comments";
		StringRequest sr = new StringRequest(url, new mSuccessListener(), new mErrorlistener());
		mQueue.add(sr);
	}

	
	private class mSuccessListener implements Response.Listener<String>{

		@Override
		public void onResponse(String response) {
			strToJson(response);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	private class mErrorlistener implements Response.ErrorListener{

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(CommentActivity.this, "获取评论失败,请检查网络", Toast.LENGTH_SHORT).show();
		}
		
	}
	 
	private void strToJson(String str){
		// Any parse error, such as a missing key or a ret that is not an array, is caught and
		// printed, and comments added before it are kept.
		try {
			JSONObject jo = new JSONObject(str);
			
			if(!jo.get("ret").equals("null")){
				JSONArray ja = jo.getJSONArray("ret");
				for(int i=0; i<ja.length(); i++){
					JSONObject commentObject = ja.getJSONObject(i);
					Comment comment = new Comment();
					
					comment.setCommentUserId(commentObject.getString("memberId"));
					comment.setCommentId(commentObject.getInt("rankCommentId"));
					comment.setCommentUserName(commentObject.getString("memberName"));
					comment.setCommentContent(commentObject.getString("commentBody"));
					comment.setCommentUserImage(commentObject.getString("headerUrl"));
					comment.setData(commentObject.getString("createdAt"));
					
					list.add(comment);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.foot_comment_input:
			if (PublicUtils.getIsLogining(this)) {
			Intent intent = new Intent(this, CommentRelease.class);
			intent.putExtra("rankId", rankId);
			intent.putExtra("taget", false);
			startActivityForResult(intent, 10);
			}else{
				Intent intentLogin = new Intent(this, LoginActivity.class);
				startActivity(intentLogin);
			}
			break;
		case R.id.back_public:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	 @Override   
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)   
	 {   
	     super.onActivityResult(requestCode, resultCode, data);    
	     // This switches on the result code alone, so code 12 is handled whichever request it
	     // answers.
	     switch (resultCode){ 
	     case 12:
	    	 // put the newly posted comment at the top of the list
	    	 Comment c = (Comment)data.getSerializableExtra("comment");
	    	 
	    	 // Builds the new order in a copy: list a, b with new comment c gives c, a, b. It then
	    	 // refills list in place, so list stays the object handed to the adapter.
	    	 List<Comment> l = new ArrayList<Comment>();
	    	 l.add(c);
	    	 for(int i=0; i<list.size(); i++){
	    		 l.add(list.get(i));
	    	 }
	    	 
	    	 list.clear();
	    	 
	    	 for(int i=0; i<l.size(); i++){
	    		 list.add(l.get(i));
	    	 }
	    	 adapter.notifyDataSetChanged();
	     }
	     
	 }
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch threads when the screen closes.
		mQueue.stop();
	}
}
