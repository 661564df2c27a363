/*
 * Glide resource decoder that passes a File through unchanged: handles accepts every file, and
 * decode wraps the same file in a FileResource, ignoring the requested width, height and options.
 */
package app.glide.file;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class FileModelLoader implements ResourceDecoder<File, File> {

    @Override
    public boolean handles(@NonNull File fileDescriptor, @NonNull Options options) {
        return true;
    }

    @Override
    public Resource<File> decode(@NonNull File file, int width, int height,
                                          @NonNull Options options) {
        return new FileResource(file);
    }
}
