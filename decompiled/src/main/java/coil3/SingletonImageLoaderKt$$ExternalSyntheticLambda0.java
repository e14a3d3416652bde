/*
 * Builds a new RealImageLoader for a Context from the library defaults alone. It puts the
 * singleton marker key into an extras map and freezes that map. It then copies each field of
 * ImageRequest$Defaults.DEFAULT, except the extras, into a new defaults object that carries the
 * frozen map. That object, three deferred values and an empty ComponentRegistry are bundled into
 * RealImageLoader$Options.
 */
package coil3;

import android.content.Context;

import androidx.work.Worker$$ExternalSyntheticLambda0;

import coil3.request.CachePolicy;
import coil3.request.ImageRequest$Defaults;
import coil3.size.Precision;
import coil3.size.Scale;
import coil3.size.SizeResolver;

import java.util.Map;

import kotlin.SynchronizedLazyImpl;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import okhttp3.Cookie$Companion;

import okio.FileSystem;

public abstract class SingletonImageLoaderKt$$ExternalSyntheticLambda0 {
    public static RealImageLoader newImageLoader(Context context) {
        ImageLoader$Builder builder = new ImageLoader$Builder();
        // Storing the application context means the loader never keeps a reference to a
        // shorter-lived context such as an Activity.
        builder.application = context.getApplicationContext();
        builder.defaults = ImageRequest$Defaults.DEFAULT;
        builder.extras = new Extras$Builder();
        Extras$Builder extrasBuilder = (Extras$Builder) builder.extras;
        Map data = extrasBuilder.data;
        // Marks this loader as the default singleton one
        data.put(SingletonImageLoaderKt.DefaultSingletonImageLoaderKey, Unit.INSTANCE);
        Context application = (Context) builder.application;
        ImageRequest$Defaults defaults = (ImageRequest$Defaults) builder.defaults;
        // The map is frozen only after the marker is put, so the singleton key is part of the
        // extras the loader sees.
        Extras extras = new Extras(Cookie$Companion.toImmutableMap(data));
        FileSystem fileSystem = defaults.fileSystem;
        CoroutineContext interceptorCoroutineContext = defaults.interceptorCoroutineContext;
        CoroutineContext fetcherCoroutineContext = defaults.fetcherCoroutineContext;
        CoroutineContext decoderCoroutineContext = defaults.decoderCoroutineContext;
        CachePolicy memoryCachePolicy = defaults.memoryCachePolicy;
        CachePolicy diskCachePolicy = defaults.diskCachePolicy;
        CachePolicy networkCachePolicy = defaults.networkCachePolicy;
        Function1 placeholderFactory = defaults.placeholderFactory;
        Function1 errorFactory = defaults.errorFactory;
        Function1 fallbackFactory = defaults.fallbackFactory;
        SizeResolver sizeResolver = defaults.sizeResolver;
        Scale scale = defaults.scale;
        Precision precision = defaults.precision;
        // The values match the shared defaults, except that extras is replaced by the map that
        // holds the singleton marker.
        ImageRequest$Defaults requestDefaults = new ImageRequest$Defaults(fileSystem, interceptorCoroutineContext, fetcherCoroutineContext, decoderCoroutineContext, memoryCachePolicy, diskCachePolicy, networkCachePolicy, placeholderFactory, errorFactory, fallbackFactory, sizeResolver, scale, precision, extras);
        // A SynchronizedLazyImpl runs its lambda at most once, on first access, under a lock.
        // Until something asks for these values, none of this work is done.
        SynchronizedLazyImpl firstLazy = new SynchronizedLazyImpl(new RealImageLoaderKt$$ExternalSyntheticLambda0((byte) 1));
        // This lambda receives the builder, whose application and defaults fields are already set
        // by this point.
        SynchronizedLazyImpl secondLazy = new SynchronizedLazyImpl(new Worker$$ExternalSyntheticLambda0(builder, (byte) 19));
        SynchronizedLazyImpl thirdLazy = new SynchronizedLazyImpl(new RealImageLoaderKt$$ExternalSyntheticLambda0((byte) 2));
        EmptyList list = EmptyList.INSTANCE;
        // Five empty lists mean the loader starts with no added components.
        ComponentRegistry registry = new ComponentRegistry(list, list, list, list, list);
        return new RealImageLoader(new RealImageLoader$Options(application, requestDefaults, firstLazy, secondLazy, thirdLazy, registry));
    }
}
