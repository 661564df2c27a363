/*
 * Supplies one shared Glide option set that rounds the corners of loaded images.
 */
package app.glide;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 全局共享 Glide 图片加载配置
 */
public class GlideOptions {
    static int cornerRadius = 16;

    /**
     * Built once when the class loads, so later writes to cornerRadius do not change it.
     */
    public static final RequestOptions DEFAULT_OPTIONS =
            new RequestOptions().transform(new RoundedCorners(cornerRadius));
}
