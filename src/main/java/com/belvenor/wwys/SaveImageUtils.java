/*
 * Downloads an image from a URL on a background thread and saves it as a JPEG under the external
 * storage root, showing a progress dialog until a toast reports the outcome. downloadImg puts the
 * context and URL in static fields that the shared runnable and handler read, so a second call
 * replaces the first call's values. The runnable sets mSaveMessage and then signals
 * messageHandler, which dismisses the dialog and shows the toast.
 */
package com.belvenor.wwys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class SaveImageUtils {
    /**
     * Static state shared between downloadImg, saveFileRunnable and messageHandler.
     */
    private static Context context;
    private static String filePath;
    private static ProgressDialog mSaveDialog; // 保存的对话框
    private static String mSaveMessage = "失败"; // 保存结果信息
    private static Bitmap mBitmap;
    private static final String TAG = "PictureActivity";


    public static void downloadImg(Context context, String filePath){

        SaveImageUtils.context = context;
        SaveImageUtils.filePath = filePath;

        mSaveDialog = ProgressDialog.show(context, "保存图片", "图片正在保存中，请稍等...", true);
        new Thread(saveFileRunnable).start();

    }

    //保存文件到指定路径
    public static void saveFile(Bitmap bm) throws IOException {
        File dirFile = new File(Environment.getExternalStorageDirectory().getPath());
        //检测目录是否存在
        if (!dirFile.exists()) {
            // 目录不存在则创建
            dirFile.mkdir();
        }
        // A random UUID name means each save makes a new file, such as "<uuid>.jpg", rather than
        // overwriting an earlier one.
        String filename = UUID.randomUUID().toString() + ".jpg";
        File myCaptureFile = new File(Environment.getExternalStorageDirectory().getPath()+"/" + filename);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // Writes JPEG at quality 80; the finally block closes the stream even if compress or
            // flush throws.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        //将图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(myCaptureFile));
        context.sendBroadcast(intent);
    }

    private static Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With an empty filePath nothing is downloaded, and mBitmap keeps whatever an
                // earlier call left in it, which is null before the first download.
                if(!TextUtils.isEmpty(filePath)){
                    //获得图片的地址
                    URL url = new URL(filePath);
                    Log.e("downurl",filePath);
                    //得到输入流
                    InputStream inputStream=url.openStream();
                    Log.e("saving","--->");
                    //将输入流转化成bitmap
                    mBitmap  = BitmapFactory.decodeStream(inputStream );
                    inputStream.close();
                }
                SaveImageUtils.saveFile(mBitmap);
                mSaveMessage = "图片保存成功！";
            } catch (IOException e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            } catch (Exception e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            }
            // Sent on success and failure alike, so the progress dialog is always dismissed.
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }

    };

    /**
     * Bound to the Looper of the thread that first initializes this class, which is the thread
     * that receives the dismiss and the toast.
     */
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mSaveDialog.dismiss();
            Log.d(TAG, mSaveMessage);
            Toast.makeText(context, mSaveMessage, Toast.LENGTH_SHORT).show();
        }
    };


}
