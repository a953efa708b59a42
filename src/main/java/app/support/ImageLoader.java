/*
 * Groups unrelated static helpers: picking a coupon for a price, shrinking a bitmap's encoded
 * bytes below a size limit, and matching an image's leading bytes against ImageType hex prefixes.
 * It also starts Fresco bitmap loads that report through BitmapCallbackSubscriber, debounces
 * clicks, and builds share requests for QQ, Qzone, Weibo and WeChat. The only shared state is
 * lastClickTime, which isRepeatedClick reads and replaces. The share methods cast their Context to
 * Activity, so callers must pass an Activity.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.elvetro.manga.md.model.coupon.Coupon;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qq.e.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import app.support2.DocumentUtils;

import app.util.BukaUtils;

import app.support2.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageLoader {

    /**
     * Epoch milliseconds of the previous isRepeatedClick call; it stays 0 until the first call.
     */
    private static long lastClickTime;

    /**
     * Keeps only coupons whose minPrice is at most price and orders them with a CouponComparator
     * built for this price. It returns the first one only when its computeCeilDiscount(price) is
     * below price, otherwise null. For example, price 100 with coupons of minPrice 50 and 150
     * considers only the 50 one.
     */
    public static Coupon selectCoupon(int price, List<Coupon> coupons) {
        if (coupons == null || coupons.isEmpty()) {
            return null;
        }
        List<Coupon> availCoupons = new ArrayList<>();
        if (!coupons.isEmpty()) {
            for (Coupon coupon : coupons) {
                if (coupon.minPrice <= price) {
                    availCoupons.add(coupon);
                }
            }
        }
        if (availCoupons.isEmpty()) {
            return null;
        }
        // Sorting the new filtered list leaves the caller's list in its original order.
        Collections.sort(availCoupons, new CouponComparator(price));
        Coupon topCoupon = availCoupons.get(0);
        return topCoupon.computeCeilDiscount(price) < price ? topCoupon : null;
    }

    /**
     * Encodes bm as a PNG at quality 100 and, if the bytes exceed the limit (512000, or 32768 for
     * thumbnails), shrinks them. Thumbnails, or preferScale false, step JPEG quality down;
     * otherwise the image is re-decoded at half size until it fits. The returned bytes are
     * whatever the last pass produced.
     */
    public static byte[] compressBitmap(Bitmap bm, boolean preferScale, boolean isForThumb, boolean recycleSource) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, output);
        int maxSize = 512000;
        if (isForThumb) {
            maxSize = 32768;
        }
        if (output.toByteArray().length > maxSize) {
            if (isForThumb) {
                int quality = 100;
                // Quality runs 100, 90, … 0, so there are at most 11 JPEG passes. If even quality
                // 0 is over the limit, that last output is returned as it is.
                while (output.toByteArray().length > maxSize && quality >= 0) {
                    output.reset();
                    bm.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    quality -= 10;
                }
            } else if (!preferScale) {
                // Uses the same quality ladder as the thumbnail branch, checked against the
                // 512000-byte limit.
                int quality = 100;
                while (output.toByteArray().length > maxSize && quality >= 0) {
                    output.reset();
                    bm.compress(Bitmap.CompressFormat.JPEG, quality, output);
                    quality -= 10;
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // An inSampleSize of 2 halves both width and height on each decode.
                options.inSampleSize = 2;
                options.inJustDecodeBounds = false;
                while (output.toByteArray().length > maxSize) {
                    // Each pass decodes the current output bytes rather than bm, so the halving
                    // compounds: a 2000x2000 image becomes 1000x1000, then 500x500, each pass
                    // re-encoded as PNG.
                    Bitmap scaled = BitmapFactory.decodeStream(new ByteArrayInputStream(output.toByteArray()), null, options);
                    output.reset();
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, output);
                }
            }
        }
        // Recycling waits until after every compress call, because the JPEG branches keep reading
        // bm inside their loops.
        if (recycleSource) {
            bm.recycle();
        }
        byte[] data = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Produces lowercase two-digit hex, padding single digits with a leading 0, so {0x0A, 0xFF}
     * gives "0aff". An empty array gives null rather than an empty string.
     */
    private static String bytesToHex(byte[] bytes) {
        String stmp;
        StringBuilder sb = new StringBuilder();
        if (bytes.length <= 0) {
            return null;
        }
        for (int n = 0; n < bytes.length; n++) {
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            if (stmp.length() < 2) {
                sb.append(0);
            }
            sb.append(stmp);
        }
        return sb.toString();
    }

    /**
     * Starts a decoded-image fetch for imgUrl and routes the result to listener through
     * BitmapCallbackSubscriber. CallerThreadExecutor runs that callback on the thread that signals
     * the result, so listeners cannot assume the UI thread; ImageRequest2, for example, reposts to
     * the main looper.
     */
    public static void loadBitmap(String imgUrl, final ImageLoadListener listener) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imgUrl))
                .setProgressiveRenderingEnabled(true)
                .build();

        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new BitmapCallbackSubscriber(listener), CallerThreadExecutor.getInstance());
    }

    /**
     * Reads up to the first 28 bytes of the document at uri and hex-encodes them. It returns the
     * first ImageType whose getHexPrefix() begins that string, or null when the stream cannot be
     * opened or nothing matches.
     */
    public static ImageType detectImageType(Uri uri) {
        InputStream is = null;
        byte[] b = new byte[28];
        String type = null;
        try {
            is = DocumentUtils.openInputStream(uri);
            if (is == null) {
                return null;
            }
            is.read(b, 0, b.length);
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        type = bytesToHex(b);
        if (type == null || type.length() == 0) {
            return null;
        }
        // Because the hex is uppercased here, a getHexPrefix value must be upper-case hex to
        // match.
        type = type.toUpperCase();
        // Constants are tried in declaration order, so an earlier constant with a shorter prefix
        // wins over a later, longer one that would also match.
        for (ImageType val : ImageType.values()) {
            if (type.startsWith(val.getHexPrefix())) {
                return val;
            }
        }
        return null;
    }

    /**
     * Performs the same 28-byte prefix match as detectImageType, but reads from a file path
     * instead of a content Uri.
     */
    public static ImageType detectImageTypeFromFile(String filePath) {
        InputStream is = null;
        byte[] b = new byte[28];
        String type = null;
        try {
            is = new FileInputStream(filePath);
            is.read(b, 0, b.length);
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        type = bytesToHex(b);
        if (type == null || type.length() == 0) {
            return null;
        }
        type = type.toUpperCase();
        for (ImageType val : ImageType.values()) {
            if (type.startsWith(val.getHexPrefix())) {
                return val;
            }
        }
        return null;
    }

    /**
     * Returns true when the previous call was less than 500 ms ago. Every call moves
     * lastClickTime, so taps 300 ms apart keep reporting repeats. The first call measures from 0
     * and returns false, and a clock that went backwards gives a non-positive duration and also
     * returns false.
     */
    public static boolean isRepeatedClick() {
        long now = System.currentTimeMillis();
        long duration = now - lastClickTime;
        lastClickTime = now;
        return duration > 0 && duration < 500L;
    }

    /**
     * Asks BukaUtils.isAppInstalled twice; a true result from either lookup counts as installed.
     */
    private static boolean isQqInstalled(final Context context) {
        return (BukaUtils.isAppInstalled(context, "com.tencent.mobileqq"))
                || BukaUtils.isAppInstalled(context, "");
    }

    public static void playAnimatedImage(SimpleDraweeView simpleDraweeView, String url) {
        // Passing the old controller lets Fresco reuse it for the new url, and auto-play starts an
        // animation as soon as it loads.
        simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setOldController(simpleDraweeView.getController()).setAutoPlayAnimations(true).setUri(url).build());
    }

    /**
     * Shares to QQ from an Activity context. Scope 1 sends a link card with title, summary,
     * targetUrl and iconUrl as a remote image; scope 5 sends iconUrl as a local image path only;
     * any other scope sends just appName. If QQ is not detected, it shows a toast and sends
     * nothing.
     */
    public static void shareToQq(Context context, String title, String summary,
                                 String targetUrl,  String iconUrl, int scope) {
        if (!isQqInstalled(context)) {
            Toast.makeText(context, 2131690717, Toast.LENGTH_LONG).show();
            return;
        }
        Bundle params = new Bundle();
        params.putString("appName", context.getResources().getString(R.string.app_name));
        if (scope == 1) {
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", targetUrl);
            params.putString("imageUrl", iconUrl);
        } else if (scope == 5) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", iconUrl);
        }

        Tencent tencent = Tencent.createInstance("", context.getApplicationContext());
        // QqShareErrorListener shows any error as "code,message" and stays silent on completion or
        // cancel.
        tencent.shareToQQ(((Activity) context), params, new QqShareErrorListener(context));
    }

    /**
     * Sends the same link payload as shareToQq scope 1, plus cflag 1. Errors are reported by
     * QqShareListener, which shows the message without the code.
     */
    public static void shareToQzone(Context context, String title, String summary,
                                    String targetUrl, String iconUrl) {
        if (!isQqInstalled(context)) {
            Toast.makeText(context, 2131690717, Toast.LENGTH_LONG).show();
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", iconUrl);
        params.putString("appName", context.getResources().getString(R.string.app_name));
        params.putInt("cflag", 1);

        Tencent tencent = Tencent.createInstance("", context.getApplicationContext());
        tencent.shareToQQ(((Activity) context), params, new QqShareListener(context));
    }

    /**
     * Builds a Weibo message with a text object from title, summary and targetUrl fitted within
     * 140 characters, and an image object when iconData is non-empty. It sends the message and
     * returns the handler. When sharehandler.c() is false, it shows a toast and returns null
     * instead.
     */
    public static com.sina.weibo.sdk.api.b.d_2 shareToWeibo(Context context, String title, String summary,
                                            String targetUrl, byte[] iconData) {
        com.sina.weibo.sdk.api.b.d_2 sharehandler = com.sina.weibo.sdk.api.b.i_2.a(context, "");
        sharehandler.b();
        if (!sharehandler.c()) {
            Toast.makeText(context, 2131691239, Toast.LENGTH_LONG).show();
            return null;
        }
        com.sina.weibo.sdk.api.a message = new com.sina.weibo.sdk.api.a();
        // The text object is built unless title, summary and targetUrl are all empty; an
        // image-only share carries no text.
        if (!(TextUtils.isEmpty(title)
                && TextUtils.isEmpty(summary)
                && TextUtils.isEmpty(targetUrl))) {
            TextObject textObject = new TextObject();
            int keywordLen = TextUtils.isEmpty(title) ? 0 : title.length();
            int urlLen = TextUtils.isEmpty(targetUrl) ? 0 : targetUrl.length();
            // A limit of 138 leaves room for the ':' and ' ' of the uncut forms. For example, a
            // title of 10, a link of 20 and a summary of 108 give exactly 10+1+108+1+20 = 140.
            int maxLen = 140 - 2;
            int descLen = TextUtils.isEmpty(summary) ? 0 : summary.length();

            // From 136 on, a cut summary and its "... " no longer fit in 140 (from 139 on, not even
            // an empty summary's ":" and " "), so the title is cut instead while the link leaves
            // it room, else the link goes alone.
            if (keywordLen + urlLen >= (descLen > 0 ? 136 : 139)) {
                if (!TextUtils.isEmpty(summary) && urlLen < 136) {
                    // For example, a 130-character title with a 20-character link keeps 116 title
                    // characters, then "... " and the link, for 140 in all.
                    textObject.g = title.substring(0, 136 - urlLen) + "... " + targetUrl;
                } else {
                    textObject.g = targetUrl;
                }
            } else {
                // Reaching here with a summary means keywordLen + urlLen is at most 135, so
                // descMaxLen is at least 3 and the cut length descMaxLen - 3 is never negative.
                int descMaxLen = maxLen - keywordLen - urlLen;
                if (keywordLen > 0 && urlLen > 0) {
                    if (descLen > descMaxLen) {
                        // The cut form drops ':' and ' ' and appends "... ". A title of 10, a link
                        // of 20 and a 200-character summary give 10 + 105 + 4 + 20 = 139
                        // characters.
                        textObject.g = title + "" + summary.substring(0, descMaxLen - 3) + "... " + targetUrl;
                    } else {
                        textObject.g = title + ":" + summary + " " + targetUrl;
                    }
                } else if (keywordLen > 0 && urlLen == 0) {
                    if (descLen > descMaxLen) {
                        textObject.g = title + "" + summary.substring(0, descMaxLen - 3) + "... ";
                    } else {
                        textObject.g = title + ":" + summary + " ";
                    }
                } else if (keywordLen == 0 && urlLen > 0) {
                    if (descLen > descMaxLen) {
                        textObject.g = summary.substring(0, descMaxLen - 3) + "... " + targetUrl;
                    } else {
                        textObject.g = summary + " " + targetUrl;
                    }
                } else {
                    // With neither a title nor a link, the summary gets all 138 characters and is
                    // cut to 135 plus "... " when longer.
                    if (descLen > descMaxLen) {
                        textObject.g = summary.substring(0, descMaxLen - 3) + "... ";
                    } else {
                        textObject.g = summary + " ";
                    }
                }
            }
            message.a = textObject;
        }
        // The image is attached independently of the text, so a message may carry text, an image
        // or both.
        if (iconData != null && iconData.length > 0) {
            ImageObject imageObject = new ImageObject();
            imageObject.g = iconData;
            message.b = imageObject;
        }
        com.sina.weibo.sdk.api.b.e_2 shareMessage = new com.sina.weibo.sdk.api.b.e_2();
        shareMessage.a = String.valueOf(System.currentTimeMillis());
        shareMessage.b = message;
        sharehandler.a((Activity) context, shareMessage);
        return sharehandler;
    }

    /**
     * Sends one WeChat request, to a chat or, when timeline is true, to the timeline. messageType
     * selects the payload: 11 is text, 12 an image, 13 a video, 14 a webpage, and other values
     * send the request with no message. The string arguments can override messageType.
     */
    public static void shareToWeixin(Context context, String title, String summary,
                                     String webViewUrl, String iconUrl, String videoUrl, byte[] imageData, byte[] thumbData,
                                     int messageType, boolean timeline) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), DocumentUtils.getWxAppId(), false);
        api.registerApp(DocumentUtils.getWxAppId());
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, 2131691244, Toast.LENGTH_LONG).show();
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        // Timeline shares stop with a toast when the installed app's supported API level is below
        // the fixed threshold; chat shares skip this check.
        if (api.getWXAppSupportAPI() < 553779201 && timeline) {
            Toast.makeText(context, 2131691243, Toast.LENGTH_LONG).show();
            return;
        }

        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        boolean webpageEmpty = TextUtils.isEmpty(webViewUrl);
        boolean summaryEmpty = TextUtils.isEmpty(summary);
        boolean iconEmpty = TextUtils.isEmpty(iconUrl);
        boolean videoEmpty = TextUtils.isEmpty(videoUrl);
        // Forces text when summary is set and webViewUrl, iconUrl and videoUrl are all empty,
        // whatever type was passed.
        if (!(summaryEmpty || !webpageEmpty || !iconEmpty || !videoEmpty)) {
            messageType = 11;
        }
        // Forces an image when iconUrl is the only non-empty one of the four. This rule and the
        // text rule never both apply, because one needs summary set and the other needs it empty.
        if (summaryEmpty && webpageEmpty && !iconEmpty && videoEmpty) {
            messageType = 12;
        }

        if (messageType == 11) {
            WXTextObject object = new WXTextObject();
            object.text = summary;
            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = object;
            message.description = summary;
            req.message = message;
        } else if (messageType == 12) {
            // iconUrl only gates the image share through FileUtil.isPathValid; the pixels sent
            // come from imageData, and the preview comes from thumbData.
            if (FileUtil.isPathValid(iconUrl)) {
                WXImageObject imgObj = new WXImageObject(imageData);
                imgObj.imageData = imageData;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.thumbData = thumbData;
                req.message = msg;
            } else {
                Toast.makeText(context, 2131690681, Toast.LENGTH_LONG).show();
            }
        } else if (messageType == 13) {
            WXVideoObject videoObject = new WXVideoObject();
            videoObject.videoUrl = videoUrl;
            WXMediaMessage message = new WXMediaMessage(videoObject);
            message.title = title;
            message.description = summary;
            message.thumbData = thumbData;
            req.message = message;
        } else if (messageType == 14) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webViewUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = summary;
            msg.thumbData = thumbData;
            req.message = msg;
        }
        api.sendReq(req);
    }
}
