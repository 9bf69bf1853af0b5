/*
 * Shows one home-page slide as a clickable image, taking the MySlide from the "Slide" fragment
 * argument. Clicking opens OptionsActivity when rankId is positive, and a WebViewActivity with the
 * slide's link and title when rankId is 0. For any other rankId the click does nothing.
 */
package net.welvetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.welvetix.app.bean.MySlide;
import net.welvetix.app.utils.PublicUtils;

public class HomeHeaderFragment extends Fragment {
    MySlide slide;
    DisplayImageOptions options;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle mBundle = getArguments();
        options = PublicUtils.getDisplayImageOptions();
        // The fragment must be created with an arguments Bundle holding a serializable "Slide";
        // the slide is kept in a field for the click listener.
        slide = (MySlide) mBundle.getSerializable("Slide");

        View view = inflater.inflate(R.layout.gm_home_header_item, container,
                false);
        ImageView image = (ImageView) view.findViewById(R.id.home_page_item);
        // The slide's image URL is a relative path joined to the image host, loaded with the
        // shared display options.
        ImageLoader.getInstance().displayImage("http://images.shopapp.example/" + slide.getImageUrl(), image,options);
        image.setOnClickListener(new listener());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 攻略
            Intent intent = null;
            // Example: rankId 5 opens OptionsActivity with rankId 5; rankId -1 matches neither
            // branch, so intent stays null and the click does nothing.
            if (slide.getRankId()>0) {
                intent = new Intent(getActivity(),
                        OptionsActivity.class);
                intent.putExtra("rankId",slide.getRankId());
            }else if (slide.getRankId()==0) {
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", slide.getLink());
                intent.putExtra("title", slide.getTitle());
            }
            if (intent != null) {
                startActivity(intent);
            }

        }
    }
}
