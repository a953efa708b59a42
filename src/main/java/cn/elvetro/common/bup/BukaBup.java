/*
 * Wraps a native image library, loaded at class init, to detect, measure and decode images from
 * file paths, content URIs, byte arrays or mark-capable streams. Decoding takes two steps. A
 * native call first reports the scaled output size for a pixel budget, and a Bitmap of that size
 * is allocated in BupConfig.config. A second native call then fills it, and the bitmap is recycled
 * if the fill returns -1. Content URIs are read fully into memory and handled by the byte-array
 * variants. Stream methods peek with mark and reset, so the stream stays usable afterwards.
 */
package cn.elvetro.common.bup;

import android.graphics.Bitmap;
import android.net.Uri;

import app.support2.DebugLog;
import app.support2.DocumentUtils;
import app.util.BukaUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BukaBup {
    static {
        // The static block runs on first use of the class, before any native method below can be
        // called.
        BukaUtils.loadLibrary("bup");
    }
    
    private static native int _get_image_type(String filename);
    private static native int _decode_image(String filename, Object bitmap);
    private static native void _get_image_size(String filename, int[] outSize);
    private static native float _get_scaled_image_size(String filename, int[] outSize, int maxPixels);
    
    private static native int _get_image_type(byte[] bytes);
    private static native int _decode_image(byte[] bytes, Object bitmap);
    private static native void _get_image_size(byte[] bytes, int[] outSize);
    private static native float _get_scaled_image_size(byte[] bytes, int[] outSize, int maxPixels);
    
    private static native int _get_header_limit();
    
    /**
     * After an OutOfMemoryError the budget shrinks by 20% for at most three retries, e.g. 1000000,
     * 800000, 640000, 512000, then null. Each attempt overwrites result.scale, so it matches the
     * last size queried.
     */
    private static Bitmap decodeFileScaled(BitmapResult result, String fileName, int maxPixels, int tryCount) {
        int[] imageSize = new int[]{0, 0};
        float scale = _get_scaled_image_size(fileName, imageSize, maxPixels);
        result.scale = scale;
        // A zero width or height means the native side produced no size, so no bitmap is
        // allocated.
        if (imageSize[0] > 0 && imageSize[1] > 0) {
            try {
                return Bitmap.createBitmap(imageSize[0], imageSize[1], BupConfig.config);
            } catch (OutOfMemoryError e) {
                System.gc();
                if (tryCount < 3) {
                    return decodeFileScaled(result, fileName, (int)(maxPixels*0.8), tryCount+1);
                }
                return null;
            }
        }
        return null;
    }
    
    private static Bitmap decodeBytesScaled(BitmapResult result, byte[] bytes, int maxPixels, int tryCount)
    {
        // Null bytes come from a failed readUriBytes; the result keeps the scale the caller set.
        if (bytes == null) {
            return null;
        }
        int[] imageSize = new int[]{0, 0};
        float scale = _get_scaled_image_size(bytes, imageSize, maxPixels);
        result.scale = scale;
        if (imageSize[0] > 0 && imageSize[1] > 0) {
            try {
                return Bitmap.createBitmap(imageSize[0], imageSize[1], BupConfig.config);
            } catch (OutOfMemoryError e) {
                System.gc();
                if (tryCount < 3) {
                    return decodeBytesScaled(result, bytes, (int)(maxPixels*0.8), tryCount+1);
                }
                return null;
            }
        }
        return null;
    }
    
    /**
     * Reads only as many bytes as available() reports, then resets so the caller's stream position
     * is unchanged; any exception leaves the default result.
     */
    public static BitmapResult decodeStream(InputStream in, int maxPixels, int minReplySize) {
        
        BitmapResult result = new BitmapResult();
        result.bitmap = null;
        result.scale = 1.0F; 
        // Without mark support the peek cannot be undone, so an empty result with scale 1 is
        // returned; streams from bufferStream pass this check.
        if (!in.markSupported()) {
            return result;
        }
        try {
            int length = in.available();
            byte[] bytes =  new byte[length];
            in.mark(length);
            in.read(bytes);
            in.reset();
            result = decodeBytes(bytes, maxPixels);
        } catch (Exception e) {
            
        }
        
        return result;
    }
    
    /**
     * 这里传入的数据有可能是uri也有可能是real path
     */
    public static BitmapResult decodeFile(String fileName, int maxPixels, int minReplySize)
    {
        // Content URIs are read into memory and decoded from bytes; other strings go to the native
        // path-based calls.
        if (DocumentUtils.isContentUri(fileName)) {
            Uri uri = Uri.parse(fileName);
            byte[] bytes = readUriBytes(uri);
            return decodeBytes(bytes, maxPixels);
        } else {
            BitmapResult result = new BitmapResult();
            result.scale = 1.0F;
            result.bitmap = null;
            Bitmap tempBitmap = decodeFileScaled(result, fileName, maxPixels, 0);
            if (tempBitmap != null) {
                // -1 is the native failure value; the allocated bitmap is then recycled rather
                // than returned, so its memory is released.
                if (_decode_image(fileName, tempBitmap) != -1) {
                    result.bitmap = tempBitmap;
                } else {
                    tempBitmap.recycle();
                }
            }
            return result;
        }
    }

    /**
     * Null or undecodable bytes give a result with a null bitmap; its scale is whatever the last
     * size query returned.
     */
    public static BitmapResult decodeBytes(byte[] bytes, int maxPixels)
    {
        BitmapResult result = new BitmapResult();
        result.scale = 1.0F; 
        result.bitmap = null;
        Bitmap tempBitmap = decodeBytesScaled(result, bytes, maxPixels, 0);
        if (tempBitmap != null) {
            if (_decode_image(bytes, tempBitmap) != -1) {
                result.bitmap = tempBitmap;
            } else {
                tempBitmap.recycle();
            }
        }
        return result;
    }
    
    public static byte[] readUriBytes(Uri uri) {
        DebugLog.log("AndroidQ", "getImageBytesByUri:" + uri.toString());
        // try-with-resources closes the stream; an IOException is printed and falls through to the
        // null return below.
        try (InputStream in =  DocumentUtils.openInputStream(uri)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];
            int size =  in.read(temp);
            while (size != -1) {
                byteArrayOutputStream.write(temp, 0, size);
                size = in.read(temp);
            }
            byteArrayOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DebugLog.log("Android Q", uri.toString() + " == null");
        return null;
    }

    public static int[] getImageSize(InputStream in)
    {
        if (!in.markSupported()) {
            return null;
        }
        
        try {     
            // The peek is capped at the native header limit, so only the header is buffered, not
            // the whole image.
            int length = Math.min(in.available(), _get_header_limit());
            byte[] bytes =  new byte[length];
            in.mark(length);
            in.read(bytes);
            in.reset();
            int[] imageSize = new int[]{0, 0};
            _get_image_size(bytes, imageSize);
            return imageSize;   
        } catch (Exception e) {
            return null;
        }
    
    }

    public static int[] getImageSizeOf(String fileName)
    {
        // Zeros are returned when a content URI cannot be read.
        int[] outSize = new int[]{0, 0};
        if (DocumentUtils.isContentUri(fileName)) {
            Uri uri = Uri.parse(fileName);
            byte[] bytes = readUriBytes(uri);
            if (bytes == null) {
                return outSize;
            }
            _get_image_size(bytes, outSize);
        } else {
            _get_image_size(fileName, outSize);
        }
        return outSize;
    }
    
    /**
     * Streams that already support mark are returned as is. A negative minReplySize selects
     * BufferedInputStream's default buffer size; otherwise it sets the buffer size.
     */
    public static InputStream bufferStream(InputStream in, int minReplySize) {
        if (in.markSupported()) {
            return in;
        }
        
        if (minReplySize < 0) {
            return new BufferedInputStream(in);
        } else {
            return new BufferedInputStream(in, minReplySize);
        }
    }
    
    public static boolean isImageStream(InputStream in) {
        if (!in.markSupported()) {
            return false;
        }
        
        try {
            // As in getImageSize, only the header-sized prefix is read and then the stream is
            // reset.
            int length = Math.min(in.available(), _get_header_limit());
            byte[] bytes =  new byte[length];
            in.mark(length);
            in.read(bytes);
            in.reset();
            // -1 means the native side recognized no image type.
            return _get_image_type(bytes) != -1;
        } catch (Exception e) {
            return false;
        }
        
    }
    
    public static boolean isImage(String fileName)
    {
        // Content URIs are read fully into memory just to check the type; a read failure counts as
        // not an image.
        if (DocumentUtils.isContentUri(fileName)) {
            byte[] bytes = readUriBytes(Uri.parse(fileName));
            if (bytes == null) {
                return false;
            } else {
                return _get_image_type(bytes) != -1;
            }
        }
        return _get_image_type(fileName) != -1;
    }
}
