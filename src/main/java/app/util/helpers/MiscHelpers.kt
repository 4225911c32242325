// throwOnFailure and cancelConsumed are internal to the Kotlin and coroutines libraries
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")

package app.util.helpers

import android.graphics.Canvas
import android.net.Uri
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzazw
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed

// Misc helpers

inline fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
    // Mutates the caller's builder, so the returned string also holds anything already in it.
    builder.append(view.exceptionLabel())
    return builder.toString()
}

fun concatWithInt(prefix: String, value: Int): String = prefix + value

fun concatWithIntAndSuffix(prefix: String, value: Int, suffix: String): String {
    return prefix + value + suffix
}

inline fun interpolate(current: Float, start: Float, delta: Float, offset: Float): Float {
    // Linear map: current 5, start 2, delta 0.5 and offset 1 give 1 + 3 × 0.5 = 2.5.
    return offset + (current - start) * delta
}

inline fun scaleAndOffset(intermediate: Int, fromD: Int, toD: Int, offset: Int): Int {
    // Multiplies before dividing, so truncation happens once at the end. For example, intermediate
    // 5, fromD 3, toD 2 and offset 1 give 1 + 15 / 2 = 8. A toD of zero throws
    // ArithmeticException.
    return offset + fromD * intermediate / toD
}

fun concatWithLong(prefix: String, value: Long): String = prefix + value

fun concatWithUri(prefix: String, value: Uri): String = prefix + value

fun concatWithFragment(prefix: String, value: Fragment, suffix: String): String {
    return prefix + value + suffix
}

fun concatWithFile(prefix: String, file: File, suffix: String): String {
    return prefix + file + suffix
}

/**
 * A null value appears as the text null.
 */
fun concatWithObject(prefix: String, value: Any?): String = prefix + value

inline fun concatStrings(a: String, b: String): String = a + b

fun concatThreeStrings(a: String, b: String, c: String): String = a + b + c

fun appendIntAndString(sb: StringBuilder, number: Int, suffix: String): String {
    // Appends to the caller's builder, so earlier content stays in both the builder and the
    // result.
    sb.append(number)
    sb.append(suffix)
    return sb.toString()
}

fun appendTwoStrings(sb: StringBuilder, a: String, b: String): String {
    sb.append(a)
    sb.append(b)
    return sb.toString()
}

fun startBuilder(prefix: String): StringBuilder = StringBuilder().append(prefix)

/**
 * Null text becomes the four-character string null, so null with offset 2 yields 6.
 */
inline fun lengthPlusOffset(text: String?, offset: Int): Int = text.toString().length + offset

fun concatMixed(a: String, b: Int, c: String): StringBuilder {
    return StringBuilder().append(a).append(b).append(c)
}

inline fun newBuilderWith(first: String, second: String): StringBuilder {
    return StringBuilder().append(first).append(second)
}

fun getOrCreateListLinked(map: LinkedHashMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
    // Always stores a new empty list under key, replacing any list already there. In a
    // LinkedHashMap a replaced key keeps its old position in iteration order.
    val list = ArrayList<Any?>()
    map[key] = list
    return list
}

fun getOrCreateList(map: MutableMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
    // Same as getOrCreateListLinked: a fresh list always replaces any existing entry for key.
    val list = ArrayList<Any?>()
    map[key] = list
    return list
}

// The raw value of a failed kotlin.Result is its internal Failure, whose exception is rethrown.
private fun Any?.throwOnFailure() {
    if (this is Result.Failure) throw exception
}

fun newIntRef(result: Any?): Ref.IntRef {
    // A failed result rethrows its exception before any Ref is made. Otherwise a new IntRef with
    // element 0 is returned.
    result.throwOnFailure()
    return Ref.IntRef()
}

fun newObjectRef(result: Any?): Ref.ObjectRef<Any?> {
    // Same check as newIntRef. The returned ObjectRef starts with element null.
    result.throwOnFailure()
    return Ref.ObjectRef()
}

/**
 * Pops every save above saveCount in one call, undoing nested save calls.
 */
inline fun restoreCanvasFinally(canvas: Canvas, saveCount: Int) = canvas.restoreToCount(saveCount)

inline fun cancelChannelFinally(channel: ReceiveChannel<*>, cause: Throwable?) = channel.cancelConsumed(cause)

fun logFragment(sb: StringBuilder, target: Fragment, tag: String) {
    // The builder stays modified after the fragment text is appended, and its whole content is
    // logged at debug level.
    sb.append(target)
    Log.d(tag, sb.toString())
}

fun remoteError(message: String, cause: Throwable): RemoteException {
    zzazw.zzc(message, cause)
    // The returned RemoteException is built with no arguments. The message and cause are passed
    // only to zzazw.zzc.
    return RemoteException()
}

inline fun readObjectWrapper(parcel: Parcel): IObjectWrapper {
    // The binder is read before the parcel is recycled, and the caller must not use the parcel
    // after this returns.
    val result = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    parcel.recycle()
    return result
}

inline fun applyToChar(chars: CharSequence, index: Int, transform: (Char) -> Any?): Any? {
    // An index outside chars makes get throw IndexOutOfBoundsException before transform runs.
    return transform(chars[index])
}

fun concatFiveParts(initialCapacity: Int, a: String, b: Int, c: String, d: Int): String {
    // initialCapacity only presizes the builder. Parts are appended in order: "w=", 3, ",h=", 4
    // give w=3,h=4.
    return StringBuilder(initialCapacity)
        .append(a)
        .append(b)
        .append(c)
        .append(d)
        .toString()
}
