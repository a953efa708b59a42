/*
 * Loads either a full-screen or a rewarded video through the openadsdk SDK and shows it as soon as
 * it loads. It forwards load failure, close, completion, reward and skip events to the callback.
 * Every listener casts the callback to ChapterPayLayout, so it must be one or be null. context
 * must be an Activity because the ad is shown with it. Each loadAd replaces the stored listener
 * and ad of that kind.
 */
package app.support2;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import cn.elvetro.manga.md.widget.ChapterPayLayout;

/**
 * 视频广告管理类
 */
public class VideoAdManager {
    private Context context;
    private TTAdNative adNative;
    private AdCallback callback;
    /**
     * Sent only in the reward slot.
     */
    private String userId; // 用户ID
    
    private FullScreenAdListener fullScreenListener;
    private RewardAdListener rewardListener;
    private TTFullScreenVideoAd fullScreenVideoAd;
    private TTRewardVideoAd rewardVideoAd;
    
    /**
     * Set from Configuration orientation, where 1 is portrait and 2 is landscape; any other value
     * keeps the default of 1.
     */
    private int orientation = 1;
    /**
     * Set once a download of the advertised app becomes active, and reset when it goes idle.
     */
    private boolean downloadStarted = false;
    
    /**
     * 广告回调接口
     */
    public interface AdCallback {
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param callback 广告回调
     * @param userId 用户ID
     */
    public VideoAdManager(Context context, String userId, AdCallback callback) {
        this.context = context;
        this.callback = callback;
        this.userId = userId;
        // createAdNative receives the application context; the original context is still needed as
        // an Activity when showing.
        this.adNative = AdSdk.getAdManager().createAdNative(context.getApplicationContext());
        
        // 根据屏幕方向设置广告方向
        if (context.getResources().getConfiguration().orientation == 2) {
            orientation = 2;
        } else if (context.getResources().getConfiguration().orientation == 1) {
            orientation = 1;
        }
    }
    
    /**
     * 加载广告
     * @param type 广告类型，1 为全屏视频，其他为激励视频
     */
    public void loadAd(int type) {
        // A SecurityException from the SDK is printed and swallowed, so no callback fires for it.
        try {
            switch (type) {
                case 1:
                    loadFullScreenVideo(orientation);
                    break;
                default:
                    loadRewardVideo(orientation, userId);
                    break;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载全屏视频广告
     */
    private void loadFullScreenVideo(int orientation) {
        // Uses a new listener for each request, which shows the ad from onFullScreenVideoAdLoad,
        // so every successful load ends in display. The slot asks for a 1080x1920 image size, deep
        // links and the current orientation.
        fullScreenListener = new FullScreenAdListener();
        // 创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_FULLSCREEN_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation) // 方向
                .build();
        // 请求广告，结果通过回调接口返回
        adNative.loadFullScreenVideoAd(adSlot, fullScreenListener);
    }

    /**
     * 加载激励广告
     */
    private void loadRewardVideo(int orientation, String userId) {
        // Uses the same slot settings plus the reward name, an amount of 1 and the user id.
        rewardListener = new RewardAdListener();
        // 创建激励广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("解锁章节") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID(userId)  //用户id
                .setOrientation(orientation) // 方向
                .build();
        // 请求激励广告，结果通过回调接口返回
        adNative.loadRewardVideoAd(adSlot, rewardListener);
    }

    /**
     * 全屏视频广告监听器
     */
    class FullScreenAdListener implements TTAdNative.FullScreenVideoAdListener{

        /**
         * Load failures of either ad kind go to showLoadFailed.
         */
        @Override
        public void onError(int code, String message) {
            //广告加载失败回调
            if (callback != null) {
                ((ChapterPayLayout)callback).showLoadFailed();
            }
        }

        // 全屏视频广告视频缓存成功回调
        @Override
        public void onFullScreenVideoCached() {
            //广告视频素材缓存完成
        }

        //全屏视频广告
        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad){
            // 广告加载成功，设置监听并展示
            fullScreenVideoAd = ad;
            // Registered before the ad is shown so that events during display reach it.
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    //广告显示回调
                }

                @Override
                public void onAdVideoBarClick() {
                    // 广告点击回调
                }

                // Closing the ad reports onVideoWatched, in both ad kinds.
                @Override
                public void onAdClose() {
                    // 广告关闭回调
                    if (callback != null) {
                        ((ChapterPayLayout) callback).onVideoWatched();
                    }
                }

                // Full playback maps to onWatchVideoClick, the same call the rewarded ad makes on
                // reward verification.
                @Override
                public void onVideoComplete() {
                    // 广告播放完成回调
                    if (callback != null) {
                        ((ChapterPayLayout) callback).onWatchVideoClick();
                    }
                }

                // Skipping maps to onRewardVideoPlayed in both ad kinds.
                @Override
                public void onSkippedVideo() {
                    // 跳过视频回调
                    if (callback != null) {
                        ((ChapterPayLayout) callback).onRewardVideoPlayed();
                    }
                }

            });
            // The cast throws ClassCastException unless the manager was built with an Activity;
            // hideLoading runs only after the show is requested.
            fullScreenVideoAd.showFullScreenVideoAd((Activity) context);
            if (callback != null) {
                ((ChapterPayLayout)callback).hideLoading();
            }
        }
    }
    
    /**
     * 激励广告监听器
     */
    class RewardAdListener implements TTAdNative.RewardVideoAdListener{

        @Override
        public void onError(int code, String message) {
            //广告加载失败回调
            if (callback != null) {
                ((ChapterPayLayout)callback).showLoadFailed();
            }
        }

        @Override
        public void onRewardVideoCached() {
            //广告视频素材缓存完成
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            // 广告加载成功，设置监听并展示
            rewardVideoAd = ad;
            rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    // 广告显示回调
                }

                @Override
                public void onAdVideoBarClick() {
                    // 广告点击回调
                }

                @Override
                public void onAdClose() {
                    //广告关闭回调
                    if (callback != null) {
                        ((ChapterPayLayout) callback).onVideoWatched();
                    }
                }

                @Override
                public void onVideoComplete() {
                    // 广告播放完成回调
                }

                // Playback errors are reported the same way as load errors.
                @Override
                public void onVideoError() {
                    // 广告失败回调
                    if (callback != null) {
                        ((ChapterPayLayout) callback).showLoadFailed();
                    }
                }

                // Calls onWatchVideoClick whatever rewardVerify, errorCode or errorMsg report.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    // 奖励验证回调
                    if (callback != null) {
                        ((ChapterPayLayout) callback).onWatchVideoClick();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    // 跳过视频回调
                    if (callback != null) {
                        ((ChapterPayLayout) callback).onRewardVideoPlayed();
                    }
                }

            });
            // Only tracks whether a download of the advertised app has started; pause, failure,
            // finish and install events do nothing.
            rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    downloadStarted = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!downloadStarted) {
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
            // Shown right after loading, and then the loading UI is hidden.
            rewardVideoAd.showRewardVideoAd((Activity) context);
            if (callback != null) {
                ((ChapterPayLayout)callback).hideLoading();
            }
        }
    }
}
