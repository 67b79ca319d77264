/*
 * Shows a fixed promotion text and, on a button press, opens the social share panel limited to
 * WeChat friends and WeChat Moments. Each press configures the share service from scratch: the app
 * key, the default content and image, the two platforms, and a handler for each platform. It also
 * adds one share-content object per platform carrying the same title, text, link and icon.
 */
package com.raltavan.raltavan.activity.usercenter;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.util.Config;
import com.ty.raltavan.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 把应用分享给微信好友、朋友圈（同 AcWebView 的分享）
 */
public class AcShareCore extends BaseAc {

	private static final String TITLE = "美容院管理好帮手";
	private static final String CONTENT = "顾客档案、预约、疗程卡、业绩统计，手机上全搞定，推荐你也试试！";

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_share_core);
		setTitle("分享给好友");
		aq.id(R.id.share_core_content).text(CONTENT);
		aq.id(R.id.share_core_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private void share() {
		UMImage image = new UMImage(this, R.drawable.icon_launcher);
		SocializeConstants.APPKEY = "YOUR_UMENG_APPKEY";
		// All settings below are applied to the service named by this descriptor before the panel
		// opens.
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		controller.setShareContent(CONTENT);
		controller.setShareImage(image);
		controller.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		// Two handlers with the same credentials are needed: this one serves chats with friends,
		// and the next one, switched to circle mode, serves Moments.
		new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 微信好友、朋友圈的内容相同
		for (BaseShareContent media : new BaseShareContent[] { new WeiXinShareContent(), new CircleShareContent() }) {
			media.setShareContent(CONTENT);
			media.setTitle(TITLE);
			// Every share links to the app's base address from Config.
			media.setTargetUrl(Config.BASE_ADDRESS);
			media.setShareImage(image);
			controller.setShareMedia(media);
		}
		controller.openShare(this, false);
	}
}
