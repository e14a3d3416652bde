/*
 * Serves as a Function0 whose result is chosen by the byte given to the constructor. Each invoke
 * switches on that byte. Depending on the case, it builds a disk cache sized from free volume
 * space, returns a constant, null, Unit or a fresh UUID, looks up hidden SQLiteDatabase methods by
 * reflection, or throws an error about a missing CompositionLocal or Worker setup.
 */
package coil3.disk;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.os.StatFs;

import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import coil3.compose.AsyncImageModelEqualityDelegate$Companion$Default$1;
import coil3.compose.AsyncImagePreviewHandler$Companion$Default$1;
import coil3.network.CacheStrategy;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

import kotlin.Unit;
import kotlin.UnsignedKt;
import kotlin.jvm.functions.Function0;

import okio.FileSystem;
import okio.Path;

public final class UtilsKt$$ExternalSyntheticLambda0 implements Function0 {
    /**
     * This byte picks the branch in invoke, and it is fixed for the object's lifetime.
     */
    public final byte $r8$classId;

    public UtilsKt$$ExternalSyntheticLambda0(byte b) {
        this.$r8$classId = b;
    }

    public UtilsKt$$ExternalSyntheticLambda0(Object o, byte b) {
        this.$r8$classId = b;
    }

    @Override
    public final Object invoke() {
        byte b = this.$r8$classId;
        Unit unit = Unit.INSTANCE;
        // The fallback size is used when the volume cannot be measured.
        long j = 10485760L;
        Method method = null;
        switch (b) {
            case 0:
                Path path = FileSystem.SYSTEM_TEMPORARY_DIRECTORY.resolve("coil3_disk_cache");
                FileSystem fileSystem = FileSystem.SYSTEM;
                // Example: a block size of 4096 and 1,000,000 blocks give 4,096,000,000 bytes. Two
                // percent of that is 81,920,000, which lies inside the range and is kept as is.
                try {
                    File file = path.toFile();
                    file.mkdir();
                    StatFs statFs = new StatFs(file.getAbsolutePath());
                    // 2% of the volume, kept between 10 MB and 250 MB
                    j = UnsignedKt.coerceIn((long) (0.02d * (statFs.getBlockSizeLong() * statFs.getBlockCountLong())), 10485760L, 262144000L);
                } catch (Exception unused) {
                }
                // Each invoke in this case creates a new RealDiskCache rather than reusing an
                // earlier one.
                return new RealDiskCache(j, fileSystem, path);
            case 1:
                CompositionLocalsKt.noLocalProvidedFor("LocalDensity");
                // If noLocalProvidedFor returns, throw null raises a NullPointerException, so none
                // of these cases ever yields a value.
                throw null;
            case 2:
                CompositionLocalsKt.noLocalProvidedFor("LocalFocusManager");
                throw null;
            case 3:
                CompositionLocalsKt.noLocalProvidedFor("LocalFontLoader");
                throw null;
            case 4:
                CompositionLocalsKt.noLocalProvidedFor("LocalHapticFeedback");
                throw null;
            case 5:
                CompositionLocalsKt.noLocalProvidedFor("LocalInputManager");
                throw null;
            case 6:
                CompositionLocalsKt.noLocalProvidedFor("LocalLayoutDirection");
                throw null;
            case 7:
                CompositionLocalsKt.noLocalProvidedFor("LocalProvidableLocaleList");
                throw null;
            case 8:
                return null;
            case 9:
                return null;
            case 10:
                CompositionLocalsKt.noLocalProvidedFor("LocalTextToolbar");
                throw null;
            case 11:
                CompositionLocalsKt.noLocalProvidedFor("LocalUriHandler");
                throw null;
            case 12:
                return null;
            case 13:
                return unit;
            case 14:
                return unit;
            case 15:
                return unit;
            case 16:
                // Each call returns a new random UUID, so two invokes never share a result.
                return UUID.randomUUID();
            case 17:
                return "DEFAULT_TEST_TAG";
            case 18:
                return UUID.randomUUID();
            case 19:
                throw new IllegalStateException("CompositionLocal LocalLifecycleOwner not present");
            case 20:
                return null;
            case 21:
                return unit;
            case 22:
                return unit;
            case 23:
                throw new IllegalStateException("CompositionLocal LocalSavedStateRegistryOwner not present");
            case 24:
                try {
                    // The method is looked up on SQLiteDatabase itself, not on a subclass. Any
                    // failure, including the setAccessible call, leaves method null.
                    Method threadSessionMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", null);
                    threadSessionMethod.setAccessible(true);
                    method = threadSessionMethod;
                } catch (Throwable th) {
                }
                return method;
            case 25:
                try {
                    // This case depends on the other lookup held by the delegate. If that lookup
                    // is null, the result is null too.
                    Method threadSessionMethod = (Method) FrameworkSQLiteDatabase.getThreadSessionMethod$delegate.getValue();
                    if (threadSessionMethod != null) {
                        Class<?> returnType = threadSessionMethod.getReturnType();
                        if (returnType != null) {
                            // The signature must match exactly: int, SQLiteTransactionListener,
                            // int, CancellationSignal. A mismatch throws and is caught, which
                            // yields null.
                            method = returnType.getDeclaredMethod("beginTransaction", Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class);
                        }
                    }
                } catch (Throwable th) {
                }
                return method;
            case 26:
                throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
            case 27:
                return AsyncImageModelEqualityDelegate$Companion$Default$1.Default;
            case 28:
                return AsyncImagePreviewHandler$Companion$Default$1.INSTANCE;
            default:
                // Any byte outside 0 to 28, including negative ones, falls through to here.
                return CacheStrategy.DEFAULT;
        }
    }
}
