/*
 * Lets Glide reread a ByteBuffer source. rewindAndGet moves the buffer back to position 0 and
 * returns that same buffer, and the factory creates one rewinder per buffer for the ByteBuffer
 * data class.
 */
package data.buffer;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferFetcher implements DataRewinder<ByteBuffer> {

    private final ByteBuffer buffer;

    public ByteBufferFetcher(ByteBuffer buffer) {
        this.buffer = buffer;
    }


    @NonNull
    @Override
    public ByteBuffer rewindAndGet() {
        // 按 Buffer 调用 position，避免依赖 ByteBuffer 的协变返回类型
        ((Buffer) buffer).position(0);
        // Only the position is reset, and the limit and contents stay as they were. For example, a
        // buffer read up to its limit of 100 reads again from byte 0 to 100.
        return buffer;
    }

    @Override
    public void cleanup() {
        // 不需要实际操作
    }

    public static class ByteBufferFetcherFactory implements DataRewinder.Factory<ByteBuffer> {

        @NonNull
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @NonNull
        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return new ByteBufferFetcher(data);
        }
    }
}
