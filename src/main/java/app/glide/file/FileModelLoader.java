package app.glide.file;

import androidx.annotation.NonNull;

import app.glide.LoadOptions;
import app.glide.ModelLoader;

import com.bumptech.glide.load.engine.v_2;

import java.io.File;

public class FileModelLoader implements ModelLoader<File, File> {

    @Override
    public boolean handles(@NonNull File fileDescriptor, @NonNull LoadOptions options) {
        // Accepts every File whatever the options.
        return true;
    }

    @Override
    public v_2<File> buildLoadData(@NonNull File file, int width, int height,
                                          @NonNull LoadOptions options) {
        // Width and height are not used; the file is wrapped as given.
        return new FileResource(file);
    }
}
