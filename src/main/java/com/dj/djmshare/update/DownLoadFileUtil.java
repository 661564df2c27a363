/*
 * Downloads a URL into a file, and empties a directory, each on a newly started background thread.
 * downLoadFile passes its arguments to downLoad on a new thread, so every listener callback runs
 * on that thread, not the caller's. downLoad streams the response into the target file, reporting
 * percent progress when the length is known and calling onComplete when the stream ends;
 * exceptions go to onError. deleteFile returns at once and signals nothing when done.
 */
package com.dj.djmshare.update;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadFileUtil {

    /**
     * 删除文件夹下面的文件
     * @param dirPath 文件夹路径
     */
    public static void deleteFile(final String dirPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file=new File(dirPath);
                if (file.isDirectory()){
                    File[] files=file.listFiles();
                    if(files!=null&&files.length>0){
                        for (int i=0;i<files.length;i++){
                            // Only direct children are removed; File.delete fails on a non-empty
                            // subdirectory and its result is ignored, so such entries remain.
                            files[i].delete();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * @param saveDir 文件保存的文件夹的路径
     * @param fileName 文件的名字
     * @param urlStr 进行下载文件的地址
     * @param loadFileListener 下载的监听事件
     */
    public static void downLoadFile(final String saveDir, final String fileName, final String urlStr, final OnDownLoadFileListener loadFileListener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                downLoad(saveDir,fileName,urlStr,loadFileListener);
            }
        }).start();
    }



    private static void downLoad(String saveDir, String name, String urlStr, OnDownLoadFileListener listener) {
        BufferedInputStream in = null;
        RandomAccessFile raf = null;
        HttpURLConnection urlConnection = null;
        try {
            // finishedSize always starts at 0, so the Range header asks for the whole file and the
            // file is rewritten from the start.
            long finishedSize = 0;
            //创建URL
            URL url = new URL(urlStr);
            //打开连接
            urlConnection = (HttpURLConnection) url.openConnection();
            //设置读取的数据超时时间
            urlConnection.setReadTimeout(10000);
            //设置连接超时时间
            urlConnection.setConnectTimeout(10000);
            //设置请求方法为get请求
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Range", "bytes="+finishedSize+"-");
            //正式的去进行连接
            urlConnection.connect();
            //链接成功
            int responseCode = urlConnection.getResponseCode();
            // Any other status code ends the method without calling any listener method.
            if (responseCode == 206 || responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                File files = new File(saveDir);
                if(!files.exists()){
                    // If mkdirs fails, opening the file below throws and the error reaches
                    // onError.
                    files.mkdirs();
                }
                //开始向本地下载文件
                long size = urlConnection.getContentLength();
                // In "rwd" mode each write reaches the storage device synchronously; setLength(0)
                // drops any earlier content of the file.
                raf = new RandomAccessFile(saveDir+"/"+name, "rwd");
                raf.setLength(0);
                raf.seek(0);
                byte[] data = new byte[1024 * 8];
                int len=-1;
                while((len=in.read(data))!= -1){
                    raf.write(data,0,len);
                    finishedSize +=len;
                    // If the length is unknown, size is -1 and no progress is reported;
                    // onComplete fires once, after the stream ends.
                    if(listener!=null && size>0){
                        // Example: size 2000 after 1000 bytes gives 50; the product is computed in
                        // long, so large files do not overflow before the division.
                        int progress = (int) (finishedSize * 100 / size);
                        listener.onProgress(progress);
                    }
                }
                // If fewer bytes arrived than the declared length, neither onComplete nor onError
                // is called.
                if(listener!=null && (size<0 || finishedSize>=size)){
                    listener.onComplete();
                }
            }
        } catch (MalformedURLException e) {
            if(listener!=null){
                listener.onError(e);
            }
            e.printStackTrace();
        } catch (IOException e) {
            if(listener!=null){
                listener.onError(e);
            }
            e.printStackTrace();
        }finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // A failure closing the stream is reported through onError, which can arrive
                    // after onComplete.
                    if(listener!=null){
                        listener.onError(e);
                    }
                    e.printStackTrace();
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                //关闭连接
                urlConnection.disconnect();
            }
        }
    }




    /**
     * Callbacks arrive on the download thread; onProgress fires for every buffer read, often with
     * the same percentage.
     */
    public interface OnDownLoadFileListener{

        /**
         * 下载进度
         * @param progress 进度
         */
        void onProgress(int progress);

        /**
         * 下载完成
         */
        void onComplete();

        /**
         * 错误提示
         *
         * @param e 异常
         */
        void onError(Exception e);
    }
}
