package app.glide;

import com.bumptech.glide.load.resource.bitmap.y_2;
import com.bumptech.glide.request.g_2;

/**
 * 全局共享 Glide 图片加载配置
 */
public class GlideOptions {
    /**
     * The corner radius is read once, when DEFAULT_OPTIONS is built; changing it later has no
     * effect.
     */
    static int cornerRadius = 16;

    public static final g_2 DEFAULT_OPTIONS =
            new g_2().f0(new y_2(cornerRadius));
}
