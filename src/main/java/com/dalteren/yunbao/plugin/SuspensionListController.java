/*
 * Extends the floating button so that a click opens a SuspensionListView of the "list" entries in
 * settingData instead of going straight to a web view. Picking an item opens a web view built from
 * that item and the arrWebView entry at the same position. Closing the web view returns either to
 * the button or to the list, depending on "closeType". Destroying, removing and closing handle the
 * list view together with the base class state.
 */
package com.dalteren.yunbao.plugin;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.dalteren.yunbao.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 悬浮球-列表
 */
public class SuspensionListController extends SuspensionController {

    private String TAG = "YunBao--" + SuspensionListController.class.getSimpleName();

    private SuspensionListView suspensionListView;

    public SuspensionListController(Activity act, JSONObject json, ArrayList<JSONObject> list) {
        super(act, json, list);
    }

    @Override
    public void destroy() {
        // The base class frees the web view and the button first, and only then is the list view
        // torn down.
        super.destroy();
        Log.v(TAG, "destroy SuspensionListController");

        if(suspensionListView!=null){
            suspensionListView.setVisibility(View.GONE);
            suspensionListView.destroy();
            suspensionListView = null;
        }
    }

    @Override
    protected void suspensionViewClick(SuspensionView v) {
        Utils.LogPoint(mAct, "click_yunbao", null);
        if(suspensionView!=null)
            suspensionView.setVisibleAndAnim(View.GONE);

        // The list view is created lazily and reused. Its data and background are set only at
        // creation, from the "list" array and "sdkListBg".
        if(suspensionListView==null)
        {
            suspensionListView = new SuspensionListView(mAct);
            suspensionListView.setOnSuspensionListViewClickListener(mListViewListener);

            // When settingData is null, the list is shown without data.
            if(settingData!=null)
                suspensionListView.setListData(settingData.optJSONArray("list"), settingData.optString("sdkListBg"));

        }
        suspensionListView.push();
    }

    private SuspensionListView.onSuspensionListViewClickListener mListViewListener = new SuspensionListView.onSuspensionListViewClickListener() {

        @Override
        public void onSuspensionListViewOutSideClick(SuspensionListView view) {
            if(suspensionView!=null)
                suspensionView.visible();

            view.pull();
        }

        @Override
        public void onSuspensionListViewItemClick(SuspensionListView view, JSONObject json, int position) {
            // The position indexes both the JSON list and arrWebView, so arrWebView needs at least
            // as many entries as the list shows.
            createWebViewController(json, arrWebView.get(position));
            view.pull();
        }

    };

    @Override
    protected void onWebViewCloseClick() {
        // A "closeType" of 1 returns to the button. Any other value, including 0 from a missing
        // key, pushes the list back on screen. In both cases the web view controller is then
        // destroyed.
        if(settingData.optInt("closeType")==1){// 关闭时是否返回首页
            if(suspensionView!=null)
                suspensionView.visible();
        }
        else{
            if(suspensionListView!=null)
                suspensionListView.push();
        }

        if(webViewController!=null) {
            webViewController.destroyWebView();
            webViewController = null;
        }
    }

    @Override
    protected void onWebViewErrorPageCloseClick(){
        onWebViewCloseClick();
    }

    @Override
    protected void onWebViewVideoEnd() {
        // The base class repositions the button, and then the list refreshes its UI.
        super.onWebViewVideoEnd();
        if(suspensionListView!=null)
            suspensionListView.updateUI();
    }

    @Override
    public boolean removeSusBtn() {
        // The list view is torn down only when the base class actually removed the button.
        if(super.removeSusBtn()){
            if(suspensionListView!=null){
                suspensionListView.setVisibility(View.GONE);
                suspensionListView.destroy();
                suspensionListView = null;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean closeCurPlugin() {
        // An open web view is closed first. Otherwise a showing list is pulled and the button
        // restored. False means neither was open.
        if(super.closeCurPlugin())
            return true;
        else if(suspensionListView!=null && suspensionListView.isShowing()){
            if(suspensionView!=null)
                suspensionView.visible();
            suspensionListView.pull();
            return true;
        }
        return false;
    }
}
