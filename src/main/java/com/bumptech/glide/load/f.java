/*
 * Asks a list of image header parsers, in list order, for an image's orientation or type and
 * returns the first answer that isn't the not-found value (-1 or UNKNOWN). The two stream methods
 * wrap a stream without mark support in a pooled buffered stream. They mark it once and reset it
 * after each parser, so every parser reads from the same start. The ByteBuffer method hands the
 * same buffer to each parser in turn.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class f {
   public static int a(List<ImageHeaderParser> parsers, InputStream stream, ArrayPool arrayPool) throws IOException {
      if (stream == null) {
         // -1 is the not-found orientation, the same value returned when every parser answers -1
         // or the list is empty.
         return -1;
      } else {
         InputStream markableStream = stream;
         // Only streams that support mark/reset can be rewound between parsers, so any other
         // stream is buffered through the pool first.
         if (!stream.markSupported()) {
            markableStream = new RecyclableBufferedInputStream(stream, arrayPool);
         }

         // Every parser starts reading from the same marked position.
         markableStream.mark(5242880);
         int size = parsers.size();

         for(int i = 0; i < size; ++i) {
            ImageHeaderParser parser = parsers.get(i);

            int orientation;
            try {
               orientation = parser.getOrientation(markableStream, arrayPool);
            } finally {
               // Reset runs in finally, so the stream is rewound even when a parser throws, and
               // the next parser on the normal path starts at the mark.
               markableStream.reset();
            }

            if (orientation != -1) {
               return orientation;
            }
         }

         return -1;
      }
   }

   public static ImageType b(List<ImageHeaderParser> parsers, InputStream stream, ArrayPool arrayPool) throws IOException {
      if (stream == null) {
         return ImageType.UNKNOWN;
      } else {
         InputStream markableStream = stream;
         if (!stream.markSupported()) {
            markableStream = new RecyclableBufferedInputStream(stream, arrayPool);
         }

         markableStream.mark(5242880);
         int size = parsers.size();

         for(int i = 0; i < size; ++i) {
            ImageHeaderParser parser = parsers.get(i);

            ImageType type;
            try {
               type = parser.getType(markableStream);
            } finally {
               markableStream.reset();
            }

            if (type != ImageType.UNKNOWN) {
               return type;
            }
         }

         return ImageType.UNKNOWN;
      }
   }

   public static ImageType c(List<ImageHeaderParser> parsers, ByteBuffer buffer) throws IOException {
      if (buffer == null) {
         return ImageType.UNKNOWN;
      } else {
         int size = parsers.size();

         for(int i = 0; i < size; ++i) {
            // A parser answering UNKNOWN passes the buffer on to the next one, and the first
            // definite type wins.
            ImageType type = parsers.get(i).getType(buffer);
            if (type != ImageType.UNKNOWN) {
               return type;
            }
         }

         return ImageType.UNKNOWN;
      }
   }
}
