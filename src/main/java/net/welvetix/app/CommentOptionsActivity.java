/*
 * Shows the comments for one option, chosen by the "optionId" extra, and lets the user add a
 * comment or reply to one. getData sends two Volley requests on one queue. The comments response
 * fills the shared list through strToJson. The related-shop response may add a swipeable shop
 * header through shopJsonTo, and only after that is the adapter attached to the ListView. Tapping
 * the input or a row opens CommentRelease, going through LoginActivity first when the user is not
 * logged in. onActivityResult then either puts the returned comment at the top or resumes the
 * compose step after login.
 */
package net.welvetix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import net.welvetix.app.adapter.ShopViewPagerAdapter;
import net.welvetix.app.bean.Comment;
import net.welvetix.app.bean.Shop;
import net.welvetix.app.login.LoginActivity;
import net.welvetix.app.utils.PublicUtils;
import net.welvetix.app.viewpageindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentOptionsActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Backing list owned by this activity and handed to CommentsAdapter; it is mutated in place so
     * the adapter keeps seeing the same object.
     */
    List<Comment> list;
    ListView listView;
    CommentsAdapter adapter;
    ProgressBar pb;
    int optionId, rankId;
    RequestQueue mQueue;
    List<Shop> shopList;
    /**
     * Set only when the shop response has a "ret" array; stays null otherwise.
     */
    ShopViewPagerAdapter shopAdapter;   //related shop adapter
    /**
     * True once the shop header is added; every row-to-index mapping below subtracts one while it
     * is set, because the header takes ListView position 0.
     */
    boolean isHasShop = false;

    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.option_comments_view);
        // One queue per activity instance, stopped in onDestroy so pending callbacks stop being
        // delivered after the screen is gone.
        mQueue = Volley.newRequestQueue(this);
        initView();
    }

    private void initView() {
        // Both ids default to 0 when the extra is missing; optionId is built into every request
        // URL, rankId is only forwarded to the shop pager adapter.
        optionId = getIntent().getIntExtra("optionId", 0);
        rankId = getIntent().getIntExtra("rankId", 0);
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        ImageView back = (ImageView) findViewById(R.id.back_public);
        TextView title = (TextView) findViewById(R.id.titlename_public);
        pb = (ProgressBar) findViewById(R.id.pb_public);
        pb.setVisibility(View.VISIBLE);
        title.setText("评论");

        TextView chongpai = (TextView) findViewById(R.id.foot_reset);
        TextView foot_comment_input = (TextView) findViewById(R.id.foot_comment_input);
        ImageView foot_comment_iamge = (ImageView) findViewById(R.id.foot_comment_image);
        // The avatar is loaded only for a logged-in user whose stored "headerUrl" is non-empty;
        // the stored value is a relative path joined to the image host.
        if (PublicUtils.getIsLogining(CommentOptionsActivity.this)) {
            String headerurl = sp.getString("headerUrl", "");
            if (!headerurl.equals("")) {
                ImageLoader.getInstance().displayImage("http://images.shopapp.example/" + headerurl, foot_comment_iamge);
            }
        }
        foot_comment_input.setOnClickListener(CommentOptionsActivity.this);
        chongpai.setVisibility(View.GONE);

        back.setOnClickListener(this);
        shopList = new ArrayList<Shop>();
        listView = (ListView) findViewById(R.id.comments_list);
        listView.setOnItemClickListener(new onItemClickListener());
        list = new ArrayList<Comment>();
        // The adapter is created here but attached only in the shop request callbacks, so that any
        // header view is added before setAdapter, which older ListView versions require.
        adapter = new CommentsAdapter(list,CommentOptionsActivity.this);
        getData();
    }

    private void getData() {
        // On success the list is filled and notifyDataSetChanged refreshes rows if the adapter is
        // already attached; on failure only a toast is shown and the list stays empty.
        StringRequest sr = new StringRequest("http://app.shopapp.example//rank/option/"+optionId+"/comments",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        strToJson(response);
                        pb.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CommentOptionsActivity.this, "获取评论失败,请检查网络", Toast.LENGTH_SHORT).show();
                pb.setVisibility(View.GONE);
            }
        });
        mQueue.add(sr);
        //related shop request
        StringRequest shopSr;
        // The device id is sent as "mid". Success and failure both attach the adapter, so the list
        // becomes visible only once this request finishes, whichever comes first between it and
        // the comments request.
        shopSr = new StringRequest("http://app.shopapp.example/rank/option/"+optionId+"/shop?mid="+ PublicUtils.getUuid(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        shopJsonTo(response);
                        listView.setAdapter(adapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pb.setVisibility(View.GONE);
                listView.setAdapter(adapter);
            }
        });
        mQueue.add(shopSr);
    }

    //parse shop string to Json
    private void shopJsonTo(String response) {
        try {
            Log.i("TAG", response);
            JSONObject jo = new JSONObject(response);
            // getString returns the text "null" when "ret" is JSON null, so that case adds no
            // header and isHasShop stays false.
            if (!"null".equals(jo.getString("ret"))) {
                JSONArray ja = jo.getJSONArray("ret");
                // A missing key or wrong type in any entry throws, skipping the header entirely;
                // shops parsed before that entry remain in shopList.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject job = ja.getJSONObject(i);
                    Shop shop = new Shop();
                    shop.setShopId(job.getString("shopId"));
                    shop.setTitle(job.getString("title"));
                    shop.setPrice(job.getLong("price"));     //shop price
                    shop.setBuyUrl(job.getString("buyUrl"));  //buy url
                    shop.setImgUrl(job.getString("imgUrl"));   //shop image
                    shop.setCollect(job.getBoolean("isCollect"));
                    shop.setCollectNums(job.getInt("collectCount"));
                    shop.setDescriptionText(job.getString("descriptionText"));
                    shopList.add(shop);
                }
                View shopView = View.inflate(CommentOptionsActivity.this, R.layout.gm_options_shop, null);
                ViewPager pager = (ViewPager) shopView.findViewById(R.id.options_shop_pager);
                shopAdapter = new ShopViewPagerAdapter(getSupportFragmentManager(), shopList,rankId);
                CirclePageIndicator mIndicator = (CirclePageIndicator) shopView.findViewById(R.id.CircelIndicator);
                pager.setAdapter(shopAdapter);
                mIndicator.setViewPager(pager);
                // Adding the header shifts every comment row down by one position, which is why
                // isHasShop is set right after.
                listView.addHeaderView(shopView);
                isHasShop = true;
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
                    Intent intent = new Intent(CommentOptionsActivity.this, CommentRelease.class);
                    intent.putExtra("optionId", optionId);
                    intent.putExtra("taget", true);
                    // Request code 10 is matched with result 11 in onActivityResult; "taget" true
                    // makes CommentRelease post to the option comments endpoint.
                    startActivityForResult(intent, 10);
                } else {
                    Intent intentLogin = new Intent(CommentOptionsActivity.this,LoginActivity.class);
                    // Request code 20 is used when posting a top-level comment; a login result of
                    // 12 reopens the compose screen.
                    startActivityForResult(intentLogin,20);
                }

                break;
            case R.id.back_public:
                finish();
                break;
            default:
                break;
        }
    }

    private void strToJson(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // When "ret" is not an array, getJSONArray throws and the exception is caught, leaving
            // the list unchanged; entries parsed before a failing one stay in the list.
            if (!jo.get("ret").equals("null")) {
                JSONArray ja = jo.getJSONArray("ret");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject commentObject = ja.getJSONObject(i);
                    Comment comment = new Comment();
                    comment.setCommentUserId(commentObject.getString("memberId"));  //用户的id
                    comment.setCommentId(commentObject.getInt("optionCommentId"));          //评论id
                    comment.setCommentUserName(commentObject.getString("memberName"));        //评论用户名称
                    comment.setCommentContent(commentObject.getString("commentBody"));      //评论内容
                    comment.setCommentUserImage(commentObject.getString("headerUrl"));   //评论用户头像地址
                    comment.setData(commentObject.getString("createdAt"));      //评论时间
                    list.add(comment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //返回刷新list
        super.onActivityResult(requestCode, resultCode, data);
        // Puts the posted comment first without replacing the list object: with list [A, B] and
        // returned C, the temporary list becomes [C, A, B] and is copied back.
        if (requestCode == 10 && resultCode == 11) {
            // The compose screen always puts a "comment" extra with result 11, so data is expected
            // to be present here.
            Comment comment = (Comment) data.getSerializableExtra("comment");
            List<Comment> l = new ArrayList<Comment>();
            l.add(comment);
            for (int i = 0; i < list.size(); i++) {
                l.add(list.get(i));
            }
            list.clear();
            for (int i = 0; i < l.size(); i++) {
                list.add(l.get(i));
            }
            adapter.notifyDataSetChanged();
        }

        // After a successful login from the input control, the compose screen opens with no
        // mention text.
        if (requestCode == 20 && resultCode == 12) {
            //登陆后评论该文章
            Intent intent = new Intent(CommentOptionsActivity.this, CommentRelease.class);
            intent.putExtra("optionId", optionId);
            intent.putExtra("taget", true);
            startActivityForResult(intent, 10);
        }

        // Login started from a row tap; the tapped row is recovered from commentOptionPosition
        // stored before login.
        if (requestCode == 30 && resultCode == 12) {
            //评论登陆成功跳转
            Intent intent = new Intent(CommentOptionsActivity.this, CommentRelease.class);
            if (isHasShop) {
                // With the header present, ListView position 1 is list index 0, hence the minus
                // one.
                if (list.get(commentOptionPosition - 1).getCommentUserName().equals("")) {
                    // An empty user name gets a fixed anonymous mention instead of "@" followed by
                    // nothing.
                    intent.putExtra("peopleName", "@匿名用户");
                } else {
                    intent.putExtra("peopleName", "@" + list.get(commentOptionPosition - 1).getCommentUserName());
                }
            } else {
                if (list.get(commentOptionPosition).getCommentUserName().equals("")) {
                    intent.putExtra("peopleName", "@匿名用户");
                } else {
                    intent.putExtra("peopleName", "@" + list.get(commentOptionPosition).getCommentUserName());
                }
            }
            intent.putExtra("optionId", optionId);
            intent.putExtra("taget", true);
            startActivityForResult(intent, 10);
        }

    }
    /**
     * ListView position of the row tapped while logged out, saved for use after login returns with
     * request code 30.
     */
    int commentOptionPosition;

    /**
     * Row taps start a reply that prefills the compose text with "@" plus the row author's name.
     */
    private class onItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (PublicUtils.getIsLogining(CommentOptionsActivity.this)) {
                Intent intent = new Intent(CommentOptionsActivity.this, CommentRelease.class);
                // Example with a shop header: tapping the first comment gives position 1, so
                // list.get(0) supplies the name; without the header the same comment is at
                // position 0.
                if (isHasShop) {
                    if (list.get(position - 1).getCommentUserName().equals("")) {
                        intent.putExtra("peopleName", "@匿名用户");
                    } else {
                        intent.putExtra("peopleName", "@" + list.get(position - 1).getCommentUserName());
                    }
                } else {
                    if (list.get(position).getCommentUserName().equals("")) {
                        intent.putExtra("peopleName", "@匿名用户");
                    } else {
                        intent.putExtra("peopleName", "@" + list.get(position).getCommentUserName());
                    }
                }
                intent.putExtra("optionId", optionId);
                intent.putExtra("taget", true);
                startActivityForResult(intent, 10);
            } else {
                // The position is kept in a field because the login round trip returns through
                // onActivityResult, not this method.
                commentOptionPosition = position;
                Intent intentLogin = new Intent(CommentOptionsActivity.this,LoginActivity.class);
                startActivityForResult(intentLogin,30);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }
}
