/*
 * Asks a list of ImageHeaderParser instances, in order, for an image's orientation or type, and
 * returns the first answer that is not the "no answer" value: -1 for orientation,
 * ImageType.UNKNOWN for type. Each public method wraps its source (a ParcelFileDescriptorRewinder,
 * an InputStream or a ByteBuffer) in a per-parser callback, f_2 for orientation or g_2 for type.
 * The private loops c and g then pass each parser to that callback. Descriptor sources are rewound
 * and stream sources are reset to a mark between parsers, so each parser starts reading from the
 * same place.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class a_2 {
    /**
     * Callback that reads one orientation from one parser; -1 means that parser had no answer and
     * the next one is tried.
     */
    private interface f_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    private interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Stops at the first result other than -1. For example, results -1 then 6 return 6, and later
     * parsers are never called. An empty list returns -1, and an exception from any parser ends
     * the loop and propagates.
     */
    private static int c(List<ImageHeaderParser> parsers, f_2 operation) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int orientation = operation.a(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Each parser reads from a new RecyclableBufferedInputStream opened on the descriptor that the
     * rewinder's rewindAndGet() returns. rewindAndGet() is called again after every parser, whether
     * the parser returned or threw.
     */
    public static int a(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool verifyAction) throws IOException {
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream markableStream = null;
                int orientation;
                try {
                    // A fresh buffered stream is built for every parser, taking its buffer from
                    // the ArrayPool, so no parser sees the read position left by an earlier one.
                    markableStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), verifyAction);
                    orientation = imageHeaderParser.getOrientation(markableStream, verifyAction);
                } catch (Throwable th) {
                    if (markableStream != null) {
                        try {
                            // A failure while closing is ignored so that the parser's own
                            // throwable is the one rethrown.
                            markableStream.close();
                        } catch (IOException e) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    markableStream.close();
                } catch (IOException e) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * A null stream returns -1 without asking any parser. A stream without mark support is wrapped
     * in RecyclableBufferedInputStream so that the mark/reset below works.
     */
    public static int b(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool verifyAction) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        InputStream markableStream = !inputStream.markSupported() ? new RecyclableBufferedInputStream(inputStream, verifyAction) : inputStream;
        // The mark limit is 5242880 bytes (5 × 1024 × 1024). A parser that reads past it may leave
        // the stream unable to reset, and reset() then throws IOException.
        markableStream.mark(5242880);
        final InputStream inputStream2 = markableStream;
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    int orientation = imageHeaderParser.getOrientation(inputStream2, verifyAction);
                    return orientation;
                } finally {
                    // The reset runs in finally, so the next parser starts at the marked position
                    // even when getOrientation threw.
                    inputStream2.reset();
                }
            }
        });
    }

    /**
     * Same first-answer loop as c, with UNKNOWN as the "no answer" value; an empty list returns
     * UNKNOWN.
     */
    private static ImageHeaderParser.ImageType g(List<ImageHeaderParser> list, g_2 parserTypeOperation) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parseImageType = parserTypeOperation.a(list.get(i));
            if (parseImageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return parseImageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Same per-parser descriptor handling as the orientation method above, but calls getType,
     * which takes no ArrayPool.
     */
    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool verifyAction) throws IOException {
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream markableStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    markableStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), verifyAction);
                    type = imageHeaderParser.getType(markableStream);
                } catch (Throwable th) {
                    if (markableStream != null) {
                        try {
                            markableStream.close();
                        } catch (IOException e) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    markableStream.close();
                } catch (IOException e) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    /**
     * Type counterpart of b: a null stream gives UNKNOWN, and the stream is marked once and reset
     * after each parser.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool verifyAction) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        InputStream markableStream = !inputStream.markSupported() ? new RecyclableBufferedInputStream(inputStream, verifyAction) : inputStream;
        markableStream.mark(5242880);
        final InputStream inputStream2 = markableStream;
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream2);
                    return type;
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    /**
     * The same ByteBuffer goes to every parser, and nothing here restores its position between
     * parsers.
     */
    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }
}
