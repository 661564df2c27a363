/*
 * Glide listener that logs a failed load with the context's class name, the requested model and
 * the exception, and otherwise does nothing.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 头像加载结果: 失败时记下原因, 占位图与错误图仍由 Glide 显示
 */
public class ImageLoadListener implements RequestListener<Drawable> {
    /**
     * Read only for its class name in the failure log.
     */
    private final Context context;

    public ImageLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        LogUtil.infoDetail("ImageLoadListener", context.getClass().getSimpleName() + " " + model + " " + e);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false leaves putting the loaded drawable on the target to Glide.
        return false;
    }
}
