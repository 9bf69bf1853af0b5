/*
 * Compose screen that posts a comment either on an option or on a rank, chosen by the boolean
 * "taget" extra. A "peopleName" extra prefills the text as a mention. Pressing post rejects empty
 * text, and otherwise sends a form POST with the stored uuid and the text. On success it builds a
 * local Comment from that text and the saved profile, returns it through setResult (11 for option,
 * 12 for rank) and finishes.
 */
package net.welvetix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import net.welvetix.app.bean.Comment;
import net.welvetix.app.utils.AddCreditService;
import net.welvetix.app.utils.Contents;
import net.welvetix.app.utils.PublicUtils;

public class CommentRelease extends BaseActivity {
	ProgressBar comment_pb;
	RequestQueue mQueue;
	EditText release;
	boolean taget;
	int optionId, rankId;
	//登陆信息
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	String peopleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentrelease);
		initView();
	}

	private void initView() {
		sp = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		editor = sp.edit();
		comment_pb = (ProgressBar) findViewById(R.id.comment_pb);
		mQueue = Volley.newRequestQueue(CommentRelease.this);
		// Defaults to false, so an intent without "taget" posts to the rank endpoint.
		taget = getIntent().getBooleanExtra("taget", false);
		optionId = getIntent().getIntExtra("optionId", 0);
		rankId = getIntent().getIntExtra("rankId", 0);

		peopleName = getIntent().getStringExtra("peopleName");
		ImageView back = (ImageView) findViewById(R.id.comment_back);
		back.setOnClickListener(this);
		release = (EditText) findViewById(R.id.comment_release);
		if (peopleName != null) {
			// A trailing space follows the mention and the cursor is moved to the end, so typing
			// continues after it.
			release.setText(peopleName + " ");
			release.setSelection(release.length());
		}

		TextView fabu = (TextView) findViewById(R.id.comment_fabu);
		fabu.setOnClickListener(this);
	}

	// 攻略评论文章
	private void optionfabu() {

		StringRequest sr = new StringRequest(Method.POST, "http://app.shopapp.example/rank/option/"+optionId+"/comments",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						comment_pb.setVisibility(View.GONE);
						Comment comment = new Comment();
						// The text is read before it is cleared a few lines below; the order
						// matters because the returned Comment carries it.
						comment.setCommentContent(release.getText().toString());
						// A fixed display string stands in for a server timestamp, since the
						// response body is not parsed.
						comment.setData("刚刚");
						comment.setCommentUserImage(sp.getString("headerUrl", ""));
						comment.setCommentUserId(sp.getString("uuid", ""));
						comment.setCommentUserName(sp.getString("nickName", ""));
						release.setText("");
						// A credit request is queued on the same queue just before this activity
						// finishes.
						mQueue.add(AddCreditService.addCredit(CommentRelease.this,PublicUtils.getUuid(CommentRelease.this),Contents.COMMENT,optionId));
						Intent intent = new Intent();
						intent.putExtra("comment", comment);
						// Result 11 is what CommentOptionsActivity checks for to prepend the
						// comment.
						setResult(11, intent);
						finish();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CommentRelease.this, "发布失败", Toast.LENGTH_SHORT).show();
						comment_pb.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected java.util.Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls getParams when building the POST body, so it reads the text at send
				// time, before the success callback clears it.
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", sp.getString("uuid",""));
				map.put("content", release.getText().toString());
				return map;
			}
		};
		mQueue.add(sr);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.comment_back:
			finish();
			break;
		case R.id.comment_fabu:
			/**
			 * 	提交评论
			 */
			if ("".equals(release.getText().toString())) {
				Toast.makeText(CommentRelease.this, "评论心得不能为空哦！", Toast.LENGTH_SHORT).show();
			}else {
				comment_pb.setVisibility(View.VISIBLE);
				Toast.makeText(CommentRelease.this, "正在发表", Toast.LENGTH_SHORT).show();
				// 如果是攻略的评论发表
				if (taget) {
					optionfabu();
				}else {
					rankFabu();
				}
			}
			break;
		}
	}

	// 排行榜评论文章
	private void rankFabu() {
		StringRequest sr = new StringRequest(Method.POST,"http://app.shopapp.example/rank/"+rankId+"/comments",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						comment_pb.setVisibility(View.GONE);
						Comment comment = new Comment();
						comment.setCommentContent(release.getText().toString());

						comment.setData("刚刚");
						comment.setCommentUserImage(sp.getString("headerUrl",""));
						comment.setCommentUserId(sp.getString("uuid",""));
						comment.setCommentUserName(sp.getString("nickName",""));
						release.setText("");
						Intent intent = new Intent();
						intent.putExtra("comment", comment);
						// The rank path returns result 12 and, unlike the option path, queues no
						// credit request.
						setResult(12, intent);
						finish();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CommentRelease.this, "发布失败", Toast.LENGTH_SHORT).show();
						comment_pb.setVisibility(View.GONE);
					}
				}) {
			@Override
			protected java.util.Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mid", sp.getString("uuid",""));
				map.put("content", release.getText().toString());
				return map;
			}
		};
		mQueue.add(sr);
	}
}
