/*
 * Shows the signed-in user's profile from locally stored user info and lets the user edit
 * nickname, gender, city, profession and head image, then save them to the server. Edits from
 * child activities, the gender dialog and the pick-then-crop image flow are kept in the infos
 * array (or imageBytes for the picture) and set isChange. Saving runs only when isChange is true.
 * With a new picture, a background thread uploads the bytes first and posts to the main-thread
 * handler, which then calls updateInfo so the returned image path goes out with the other fields.
 * strToJson copies the saved values into the "userInfo" SharedPreferences and closes the screen
 * when the server answers true.
 */
package net.welvetix.app.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.welvetix.app.BaseActivity;
import net.welvetix.app.R;
import net.welvetix.app.bean.User;
import net.welvetix.app.utils.PublicUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInformationActivity extends BaseActivity {
    /**
     * Set by any edit that differs from the shown value. It gates the save request and decides the
     * save button background in onResume and the gender handlers.
     */
    boolean isChange = false;
    /**
     * Pending edits by slot: 0 nickname, 1 gender code, 2 city, 3 head image path from the upload
     * reply, 4 profession. An empty string means "unchanged", so that field is left out of the
     * request and the local store.
     */
    String[] infos = {"", "", "", "", ""};
    RequestQueue mQueue;
    /**
     * Request code for the image chooser; its result is passed straight into the crop step, which
     * answers with CUT_PHOTO_REQUEST_CODE.
     */
    static final int SELECT_PHOTO_REQUEST_CODE = 100;
    static final int CUT_PHOTO_REQUEST_CODE = 101;
    ImageView boyTrue, girlTrue, nullTrue;
    ImageView userImage;
    Dialog dialog = null;
    TextView userSex, userAge, userProfession, userAddress;
    TextView userName, userPoints, userHobbies;
    DisplayImageOptions options;

    /**
     * Created on the main thread by the field initializer, so the messages the upload thread sends
     * are handled where views and the progress dialog may be touched. The upload sends what 1
     * after a successful upload and what 2 on any failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // responseBuffer is filled before message 1 is sent, so this goes on to
                    // updateInfo, which dismisses pd when its own request finishes.
                    if (null != responseBuffer)
                        updateInfo();
                    break;
                // Upload failure path. The field request is never sent, so the dialog must be
                // closed here.
                case 2:
                    pd.dismiss();
                    Toast.makeText(UserInformationActivity.this, "头像上传失败...", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    Button userSaveBtn;
    Context context;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gm_userinformation);
        initView();
    }

    private void initView() {
        context = this;
        // One progress dialog is reused across saves. It is shown in the save branch and dismissed
        // by whichever request finishes last or fails.
        pd = new ProgressDialog(context);
        pd.setMessage("正在更新...");
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        // A single Volley queue lives as long as the activity and is stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);
        options = PublicUtils.getDisplayImageHeadOptions();
        ImageView back = (ImageView) findViewById(R.id.back_public);
        back.setOnClickListener(this);
        TextView titleName = (TextView) findViewById(R.id.titlename_public);
        titleName.setText("个人信息");
        userPoints = (TextView) findViewById(R.id.user_points);
        userImage = (ImageView) findViewById(R.id.user_image);
        userName = (TextView) findViewById(R.id.user_name);
        userSex = (TextView) findViewById(R.id.user_sex);
        userAge = (TextView) findViewById(R.id.user_age);
        userHobbies = (TextView) findViewById(R.id.user_hobbies);
        userProfession = (TextView) findViewById(R.id.user_profession);
        userAddress = (TextView) findViewById(R.id.user_address);
        userSaveBtn = (Button) findViewById(R.id.user_info_save);
        userSaveBtn.setOnClickListener(this);
        initData();
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        // Fills the views from the stored user. Age and profession are not shown here, so they
        // start with the layout's text.
        User user = PublicUtils.getUserInfo(context);
        // Concatenating with "" turns the number into text, so setText does not treat the number
        // as a string resource id.
        userPoints.setText(user.getCredit() + "");
        userName.setText(user.getNickName());
        userSex.setText(user.getGender());
        userAddress.setText(user.getCity());
        // An empty stored header path means no picture; otherwise the path is appended to the
        // image host base and loaded with the head-image display options.
        if (!"".equals(user.getHeaderUrl())) {
            ImageLoader.getInstance().displayImage("http://images.photoshare.example/" + user.getHeaderUrl(), userImage, options);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the page rows, the save button and the three rows of the gender dialog, which
        // changeSexDialog wires to this same listener.
        switch (v.getId()) {

            case R.id.back_public:
                // Leaving is blocked while the nickname text is empty. Unsaved edits are otherwise
                // dropped on finish.
                if (userName.getText().toString().isEmpty()) {
                    Toast.makeText(UserInformationActivity.this, "请填写用户名", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
                break;
            case R.id.user_points_layout://个人积分
                Intent pointsintent = new Intent(this, UserCreditRecordActivity.class);
                startActivity(pointsintent);
                break;
            case R.id.user_image_layout://个人头像
                // Lets any app that returns an image content Uri supply the picture;
                // onActivityResult forwards that Uri to startPhotoZoom.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                Intent wrapperIntent = Intent.createChooser(i, null);
                startActivityForResult(wrapperIntent, SELECT_PHOTO_REQUEST_CODE);
                break;
            case R.id.user_name_layout://修改用户名
                Intent nameintent = new Intent(this, UserChangeNameActivity.class);
                nameintent.putExtra("changename", userName.getText().toString());
                // Child screens are started with request code 0. onActivityResult tells them apart
                // by the result code they return (1 name, 2 age, 3 profession, 4 address), not by
                // this code.
                startActivityForResult(nameintent, 0);
                break;
            case R.id.user_sex_layout://修改用户性别
                changeSexDialog();
                break;
            case R.id.user_age_layout://修改年龄
                Intent ageintent = new Intent(this, UserAgeAndProfeActivity.class);
                // The extra value 2 here and 3 below match the result codes handled for age and
                // profession in onActivityResult.
                ageintent.putExtra("taget", 2);
                startActivityForResult(ageintent, 0);
                break;
            case R.id.user_profession_layout://修改职业
                Intent profeintent = new Intent(this, UserAgeAndProfeActivity.class);
                profeintent.putExtra("taget", 3);
                startActivityForResult(profeintent, 0);
                break;
            case R.id.user_address_layout://修改地址
                Intent adresintent = new Intent(this, UserAddressCityActivity.class);
                String add = userAddress.getText().toString();
                adresintent.putExtra("userAddress", add);
                startActivityForResult(adresintent, 0);
                break;
            case R.id.user_info_save://保存用户修改内容
                // Without any change nothing is sent and the button does nothing. With a new
                // picture the upload must finish first so infos[3] holds the server path before
                // updateInfo builds its parameters.
                if (isChange) {//网络访问去保存内容
                    pd.show();
                    if (null != imageBytes) {//上传头像
                        updataImage();
                    } else {
                        updateInfo();
                    }
                }
                break;

            case R.id.sex_boy:
                boyTrue.setVisibility(View.VISIBLE);
                girlTrue.setVisibility(View.GONE);
                nullTrue.setVisibility(View.GONE);
                // Only a real change marks the form dirty. Picking the already shown label just
                // closes the dialog. The code sent is "1" for "帅哥", "2" for "美女" and "0" for "神秘".
                if (!"帅哥".equals(userSex.getText().toString())) {
                    userSaveBtn.setBackgroundResource(R.drawable.gm_info_save_selector);
                    isChange = true;
                    infos[1] = "1";
                }
                userSex.setText("帅哥");
                // dialog is the instance set by changeSexDialog, so these three rows are only
                // reachable while that dialog is open.
                dialog.dismiss();
                break;
            case R.id.sex_girl:
                boyTrue.setVisibility(View.GONE);
                girlTrue.setVisibility(View.VISIBLE);
                nullTrue.setVisibility(View.GONE);
                if (!"美女".equals(userSex.getText().toString())) {
                    userSaveBtn.setBackgroundResource(R.drawable.gm_info_save_selector);
                    isChange = true;
                    infos[1] = "2";
                }
                userSex.setText("美女");
                dialog.dismiss();
                break;
            case R.id.sex_null:
                boyTrue.setVisibility(View.GONE);
                girlTrue.setVisibility(View.GONE);
                nullTrue.setVisibility(View.VISIBLE);
                if (!"神秘".equals(userSex.getText().toString())) {
                    userSaveBtn.setBackgroundResource(R.drawable.gm_info_save_selector);
                    isChange = true;
                    infos[1] = "0";
                }
                userSex.setText("神秘");
                dialog.dismiss();
                break;
        }

    }

    /**
     * Posts the profile form through Volley. Both listeners run on the main thread and dismiss the
     * shared progress dialog, and success is handed to strToJson.
     */
    private void updateInfo() {
        StringRequest sr = new StringRequest(Request.Method.POST, "http://app.photoshare.example/user/update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        strToJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(context, "个人信息更新失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this when it builds the body, so infos is read at send time. "mid" from
            // getUuid is always present, and each other key is added only when its slot is
            // non-empty. Example: with only a new nickname, the body carries mid and name alone.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("mid", PublicUtils.getUuid(context));
                int infoLength = infos.length;
                for (int i = 0; i < infoLength; i++) {
                    switch (i) {
                        case 0:
                            if (!"".equals(infos[0]))
                                map.put("name", infos[0]);
                            break;
                        case 1:
                            if (!"".equals(infos[1]))
                                map.put("gender", infos[1]);
                            break;
                        case 2:
                            if (!"".equals(infos[2]))
                                map.put("city", infos[2]);
                            break;
                        case 3:
                            if (!"".equals(infos[3]))
                                map.put("himg", infos[3]);
                            break;
                        case 4:
                            if (!"".equals(infos[4]))
                                map.put("profession", infos[4]);
                            break;

                        default:
                            break;
                    }
                }
                return map;
            }
        };
        // Queued requests run off the main thread; the result arrives in the listeners above.
        mQueue.add(sr);
    }

    /**
     * 返回消息数据解析
     *
     * @param response
     */
    private void strToJson(String response) {
        // A "ret" value of JSON null converts to the text "null" and counts as failure. "true"
        // counts as success. Any other value shows nothing and leaves the screen open. A parse
        // failure or missing "ret" is only logged.
        try {
            JSONObject jo = new JSONObject(response);
            String state = jo.get("ret").toString();
            if ("null".equals(state)) {
                Toast.makeText(context, "个人信息更新失败", Toast.LENGTH_SHORT).show();
            } else if ("true".equals(state)) {
                // Only the sent, non-empty slots overwrite the stored profile, so later initData
                // calls show the saved values. Profession (slot 4) is sent to the server, but this
                // loop writes slots 0 to 3 only.
                Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
                SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                int infoLength = infos.length;
                for (int i = 0; i < infoLength; i++) {
                    switch (i) {
                        case 0:
                            if (!"".equals(infos[0]))
                                editor.putString("nickName", infos[0]);
                            break;
                        case 1:
                            if (!"".equals(infos[1])) {
                                // The server-side numeric code is mapped back to the display label
                                // that initData and changeSexDialog compare against.
                                if (infos[1].equals("0")) {
                                    editor.putString("gender", "神秘");
                                } else if (infos[1].equals("1")) {
                                    editor.putString("gender", "帅哥");
                                } else if (infos[1].equals("2")) {
                                    editor.putString("gender", "美女");
                                }
                            }
                            break;
                        case 2:
                            if (!"".equals(infos[2]))
                                editor.putString("city", infos[2]);
                            break;
                        case 3:
                            if (!"".equals(infos[3]))
                                editor.putString("headerUrl", infos[3]);
                            break;
                    }
                }
                // commit writes synchronously before finish closes the screen.
                editor.commit();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog view on each call and rebinds the three check marks to its views, so the
     * onClick handlers always update the dialog now on screen.
     */
    private void changeSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.user_sex_dialog, null);
        boyTrue = (ImageView) dialogView.findViewById(R.id.boy_true);
        girlTrue = (ImageView) dialogView.findViewById(R.id.girl_true);
        nullTrue = (ImageView) dialogView.findViewById(R.id.null_true);
        RelativeLayout sexBoy = (RelativeLayout) dialogView.findViewById(R.id.sex_boy);
        RelativeLayout sexGirl = (RelativeLayout) dialogView.findViewById(R.id.sex_girl);
        RelativeLayout sexNull = (RelativeLayout) dialogView.findViewById(R.id.sex_null);

        // Marks the current choice. If the shown text matches none of the three labels, the marks
        // keep their layout defaults.
        if (userSex.getText().toString().equals("帅哥")) {
            boyTrue.setVisibility(View.VISIBLE);
            girlTrue.setVisibility(View.GONE);
            nullTrue.setVisibility(View.GONE);
        } else if (userSex.getText().toString().equals("美女")) {
            boyTrue.setVisibility(View.GONE);
            girlTrue.setVisibility(View.VISIBLE);
            nullTrue.setVisibility(View.GONE);
        } else if (userSex.getText().toString().equals("神秘")) {
            boyTrue.setVisibility(View.GONE);
            girlTrue.setVisibility(View.GONE);
            nullTrue.setVisibility(View.VISIBLE);
        }
        sexBoy.setOnClickListener(this);
        sexGirl.setOnClickListener(this);
        sexNull.setOnClickListener(this);
        builder.setView(dialogView);
        builder.create();
        // show() creates and displays the dialog; the returned instance is kept so the row
        // handlers can dismiss it.
        dialog = builder.show();
    }


    /**
     * Asks a crop activity for a 1:1 square cut scaled to 132 by 132 pixels.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 132);
        intent.putExtra("outputY", 132);
        // return-data asks for the cropped Bitmap in the "data" extra rather than a file, which
        // onActivityResult reads for both preview and upload.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
    }

    /**
     * Bytes of the cropped head image from the last crop; non-null means the next save uploads a
     * picture first.
     */
    byte[] imageBytes;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code: RESULT_OK (-1) covers the chooser and crop steps, while the
        // positive codes 1 to 4 come from the edit screens. A cancelled pick or crop therefore
        // falls through to default.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == SELECT_PHOTO_REQUEST_CODE) {
                    Uri uri = data.getData();
                    startPhotoZoom(uri);
                } else if (requestCode == CUT_PHOTO_REQUEST_CODE) {
                    // The same "data" Bitmap is shown at once and converted for upload. The server
                    // path for infos[3] only exists after the upload succeeds.
                    isChange = true;
                    userImage.setImageBitmap((Bitmap) data.getParcelableExtra("data"));    // 显示
                    imageBytes = PublicUtils.Bitmap2Bytes((Bitmap) data.getParcelableExtra("data"));    //bitmap转换byte[]
                    isChange = true;
                }

                break;
            // Nickname: stored in slot 0 only when it differs from the shown name, so returning
            // the same name leaves isChange untouched.
            case 1: //修改昵称
                String name = data.getStringExtra("changename");
                if (!name.equals(userName.getText().toString())) {
                    infos[0] = name;
                    isChange = true;
                    userName.setText(name);
                }
                break;
            // Age only updates the text view; no slot in infos holds it, so it is not part of the
            // save.
            case 2:
                userAge.setText(data.getStringExtra("age"));
                break;
            // Profession goes to slot 4, compared the same way as the nickname.
            case 3:
                String profess = data.getStringExtra("profession");
                if (!profess.equals(userProfession.getText().toString())) {
                    infos[4] = profess;
                    isChange = true;
                    userProfession.setText(profess);
                }
                break;
            // The returned address goes to slot 2 and is sent as "city".
            case 4:
                String address = data.getStringExtra("address");
                if (!address.equals(userAddress.getText().toString())) {
                    infos[2] = address;
                    isChange = true;
                    userAddress.setText(address);
                }
                break;
            default:
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the upload reply text. It is written on the upload thread and checked by the handler
     * before updateInfo runs.
     */
    StringBuffer responseBuffer;

    /**
     * 上传头像
     */
    private void updataImage() {
        // The upload uses a plain thread with HttpURLConnection instead of the Volley queue. Every
        // outcome reaches the UI only through the handler.
        Thread thread = new Thread(new Runnable() {//访问网络去上传文件
            @Override
            public void run() {
                try {
                    URL url = new URL("http://app.photoshare.example/user/update/portrait");
                    HttpURLConnection httpurlconnection = (HttpURLConnection) url
                            .openConnection();
                    httpurlconnection.setDoInput(true);
                    httpurlconnection.setDoOutput(true);
                    httpurlconnection.setUseCaches(false);
                    httpurlconnection.setRequestMethod("POST");
                    // The length header is taken from the byte array written just below, and the
                    // body is those raw bytes alone.
                    httpurlconnection.setRequestProperty("Content-length", "" + imageBytes.length);
                    httpurlconnection.setRequestProperty("Content-Type", "multipart/form-data");
                    httpurlconnection.setRequestProperty("Connection", "Keep-Alive");
                    httpurlconnection.setRequestProperty("Charset", "UTF-8");
                    OutputStream outputstream = httpurlconnection.getOutputStream();//建立输出流
                    outputstream.write(imageBytes);//将图片流写入到服务器
                    outputstream.flush();
                    outputstream.close();
                    // Only HTTP 200 reads the reply; any other code is reported as failure
                    // (message 2).
                    int responseCode = httpurlconnection.getResponseCode();
                    if (200 == responseCode) {

                        // A fresh buffer is used per upload. Lines are joined with "\n" before
                        // JSON parsing.
                        responseBuffer = new StringBuffer();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpurlconnection.getInputStream(), "utf-8"));
                        String inputLine;
                        while ((inputLine = bufferedReader.readLine()) != null) {
                            responseBuffer.append(inputLine).append("\n");
                        }
                        bufferedReader.close();
                        JSONObject jo = new JSONObject(responseBuffer.toString());
                        String ret = jo.get("ret").toString();

                        // As in strToJson, a JSON null "ret" becomes the text "null" and means
                        // failure. Any other value is taken as the stored image path.
                        if ("null".equals(ret)) {
                            handler.sendEmptyMessage(2);

                        } else {
                            // Written before message 1 is sent, so updateInfo's getParams includes
                            // it as "himg".
                            infos[3] = jo.getString("ret");
                            handler.sendEmptyMessage(1);
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }


            }
        });
        thread.start();//启动访问线程

    }

    /**
     * Returning from a child screen can change isChange, so the save button look is refreshed here
     * from that flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isChange) {
            userSaveBtn.setBackgroundResource(R.drawable.gm_info_save_selector);
        } else {
            userSaveBtn.setBackgroundResource(R.color.info_save_null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatch threads, so requests still pending when the screen
        // closes are not processed.
        mQueue.stop();
    }
}
