package com.dj.djmshare.update;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an input stream for a URI and chooses the source by its scheme.
 */
public class InputStreamSource {
    private static final int BUFFER_SIZE = 32 * 1024;

    /**
     * 从asset目录获输入流
     *
     * @param context 上下文
     * @param uri     资源链接
     * @return 输入流
     * @throws IOException 读取失败
     */
    private InputStream getStreamFromAssets(Context context, String uri) throws IOException {
        // The scheme prefix is stripped, leaving a path relative to the assets folder.
        String filePath = SourceScheme.ASSETS.crop(uri);
        return context.getAssets().open(filePath);
    }

    /**
     * 从文件获取输入流
     *
     * @param uri 资源链接
     * @return 输入流
     * @throws IOException 读取失败
     */
    private InputStream getStreamFromFile(String uri) throws IOException {
        String filePath = SourceScheme.FILE.crop(uri);
        return new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
    }

    /**
     * 其他来源
     *
     * @param uri 资源链接
     * @return 输入流
     * @throws IOException 读取失败
     */
    private InputStream getStreamFromOtherSource(String uri) throws IOException {
        return new BufferedInputStream(new FileInputStream(uri), BUFFER_SIZE);
    }


    InputStream getStream(Context context, String sourceUri) throws IOException {
        switch (SourceScheme.ofUri(sourceUri)) {
            case FILE:
                return getStreamFromFile(sourceUri);
            case ASSETS:
                return getStreamFromAssets(context, sourceUri);
            default:
                // An unrecognized scheme is treated as a plain file path.
                return getStreamFromOtherSource(sourceUri);
        }
    }
}
