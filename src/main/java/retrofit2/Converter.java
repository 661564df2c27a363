/*
 * Defines a conversion from one type to another. Its factory offers converters for request bodies,
 * response bodies and strings, chosen by type and annotations.
 */
package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 数据转换器
 */
public interface Converter<F, T> {
    /**
     * May return null.
     */
    @Nullable
    T convert(F value) throws IOException;

    /**
     * 转换器工厂
     */
    abstract class Factory {

        /**
         * Both helpers only delegate to Utils.
         */
        protected static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }

        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            return Utils.getParameterUpperBound(index, type);
        }

        /**
         * The default null means this factory does not handle the type, so Retrofit asks other
         * factories.
         */
        @Nullable
        public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                              Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations,
                                                              Retrofit retrofit) {
            return null;
        }

        @Nullable
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }

        @Nullable
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return null;
        }
    }
}
