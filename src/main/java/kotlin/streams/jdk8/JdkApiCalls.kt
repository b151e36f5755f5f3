/*
 * Thin top-level wrappers around JDK calls: converting a Path to a File, wrapping an IOException
 * as an unchecked exception, and building a NoSuchFileException or an uncompleted
 * CompletableFuture. A ClassValue lookup and a no-op round them out. Each function returns the JDK
 * result as it is, and no function keeps any state.
 */
package kotlin.streams.jdk8

import java.io.File
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

fun pathToFile(path: Path?): File {
    // A null path throws NullPointerException here instead of producing a File.
    return path!!.toFile()
}

fun newUncheckedIOException(e: IOException): UncheckedIOException {
    return UncheckedIOException(e)
}

/**
 * The message may be null, and the cause is kept either way, so getCause() returns e.
 */
fun newUncheckedIOException(message: String?, e: IOException): UncheckedIOException {
    return UncheckedIOException(message, e)
}

// Looks up the value that the coroutines constructor cache holds for the given class.
fun getCachedValue(cache: ClassValue<*>, cls: Class<*>?): Any? {
    // ClassValue computes the value once per class on first lookup, then returns that same value.
    return cache.get(cls)
}

fun newNoSuchFileException(file: String?): NoSuchFileException {
    return NoSuchFileException(file)
}

/**
 * The future starts incomplete and stays so until some caller completes it. Until then get()
 * blocks.
 */
fun newCompletableFuture(): CompletableFuture<*> {
    return CompletableFuture<Any>()
}

// Does nothing.
fun noOp() {
}
