/*
 * Renders native ads into one reused layout: createView hands the ad SDK an inflated view, and
 * renderAdView fills it from a CustomNativeAd. Express ads show only their media view; other ads
 * get title, description, call-to-action, icon, ad-choice image, source label, and a media view or
 * main image. Each render rebuilds mClickView, which getClickView exposes so the caller can
 * register those views for clicks after rendering.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.torvedor.leftrightjump.R;

import java.util.ArrayList;
import java.util.List;

public class NativeDemoRender implements ATNativeAdRenderer<CustomNativeAd> {
    int mNetworkType;

    View mDevelopView;

    /**
     * Rebuilt on every renderAdView call, so it only holds views of the most recent ad.
     */
    List<View> mClickView = new ArrayList<>();
    Context mContext;


    public NativeDemoRender(Context context) {
        mContext = context;
    }


    @Override
    public View createView(Context context, int networkType) {
        // The layout is inflated once and the same view is returned for every ad.
        if (mDevelopView == null) {
            mDevelopView = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
        }
        mNetworkType = networkType;

        // Detached from any earlier parent, since a view that already has a parent cannot be added
        // to another container.
        if (mDevelopView.getParent() != null) {
            ((ViewGroup) mDevelopView.getParent()).removeView(mDevelopView);
        }
        return mDevelopView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        // Cleared first so views from the previous ad are not registered again.
        mClickView.clear();

        //You need fill in the view according the layout.
        TextView textTitle = view.findViewById(R.id.native_ad_title);
        TextView descriptionTextView = view.findViewById(R.id.native_ad_desc);
        TextView ctaTextView = view.findViewById(R.id.native_ad_install_btn);
        TextView adFrom = view.findViewById(R.id.native_ad_from);
        FrameLayout mediaViewContainer = view.findViewById(R.id.native_ad_content_image_area);
        FrameLayout iconViewContainer = view.findViewById(R.id.native_ad_image);
        ATNativeImageView choiceImageView = view.findViewById(R.id.native_ad_logo);

        //重置上一次渲染的内容
        textTitle.setText("");
        descriptionTextView.setText("");
        ctaTextView.setText("");
        adFrom.setText("");
        textTitle.setText("");
        // Containers are emptied so views from the previous ad do not stay stacked under the new
        // ones.
        mediaViewContainer.removeAllViews();
        iconViewContainer.removeAllViews();
        choiceImageView.setImageDrawable(null);

        // Requested before the branch with the container's current width, which is 0 if it has not
        // been laid out yet.
        View mediaView = ad.getAdMediaView(mediaViewContainer,mediaViewContainer.getWidth());
        // Express ads carry their own content, so the text, icon and choice views are hidden and
        // only the media view is shown, at wrap-content height.
        if(ad.isNativeExpress()){
            textTitle.setVisibility(View.GONE);
            descriptionTextView.setVisibility(View.GONE);
            ctaTextView.setVisibility(View.GONE);
            choiceImageView.setVisibility(View.GONE);
            iconViewContainer.setVisibility(View.GONE);

            // Detached first for the same reason as in createView.
            if(mediaView.getParent() != null){
                ((ViewGroup)mediaView.getParent()).removeView(mediaView);
            }
            mediaViewContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            textTitle.setVisibility(View.VISIBLE);
            descriptionTextView.setVisibility(View.VISIBLE);
            ctaTextView.setVisibility(View.VISIBLE);
            choiceImageView.setVisibility(View.VISIBLE);
            iconViewContainer.setVisibility(View.VISIBLE);

            // With no icon view from the ad, a new image view loads the icon URL and is made
            // clickable; an icon view from the ad is not added to the list.
            View iconView = ad.getAdIconView();
            ATNativeImageView iconImageView = new ATNativeImageView(mContext);
            if (iconView == null) {
                iconViewContainer.addView(iconImageView);
                iconImageView.setImage(ad.getIconImageUrl());

                mClickView.add(iconImageView);
            } else {
                iconViewContainer.addView(iconView);
            }
            // With no URL the ad-choice image stays cleared.
            if (!TextUtils.isEmpty(ad.getAdChoiceIconUrl())) {
                choiceImageView.setImage(ad.getAdChoiceIconUrl());
            }
            if(mediaView != null) {
                if(mediaView.getParent() != null){
                    ((ViewGroup)mediaView.getParent()).removeView(mediaView);
                }
                mediaViewContainer.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // With no media view, the main image URL is loaded into a full-size image view,
                // which also becomes clickable.
                ATNativeImageView realImageView = new ATNativeImageView(mContext);
                realImageView.setImage(ad.getMainImageUrl());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                realImageView.setLayoutParams(lp);
                mediaViewContainer.addView(realImageView, lp);
                mClickView.add(realImageView);
            }

            textTitle.setText(ad.getTitle());
            descriptionTextView.setText(ad.getDescriptionText());
            ctaTextView.setText(ad.getCallToActionText());
            // The source label is shown only when non-empty and hidden otherwise.
            if (!TextUtils.isEmpty(ad.getAdFrom())) {
                adFrom.setText((ad.getAdFrom() != null) ? ad.getAdFrom() : "");
                adFrom.setVisibility(View.VISIBLE);
            } else {
                adFrom.setVisibility(View.GONE);
            }

            //Register clickable views
            mClickView.add(textTitle);
            // Title, description and call-to-action are clickable for every non-express ad.
            mClickView.add(descriptionTextView);
            mClickView.add(ctaTextView);
        }
    }

    public List<View> getClickView() {
        return mClickView;
    }
}
