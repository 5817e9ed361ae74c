/*
 * Lets Glide turn media-store video URIs into thumbnail input streams. Glide builds the loader
 * through Factory and calls handles() to check that the URI is a media-store video. It then calls
 * buildLoadData, which gives a thumbnail fetcher only for thumbnail-sized requests whose
 * target-frame option is -1.
 */
package app.net.stream;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;

import java.io.InputStream;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

public class ContentUriStreamLoader implements ModelLoader<Uri, InputStream> {
   private final Context appContext;

   public ContentUriStreamLoader(Context context) {
      // Keeps the application context instead of the caller's, so a long-lived loader does not
      // hold a shorter-lived context.
      this.appContext = context.getApplicationContext();
   }

   // True only when the requested frame is the default value -1.
   private boolean hasNoTimeout(Options options) {
      Long frame = options.get(VideoDecoder.TARGET_FRAME);
      boolean defaultResult = false;
      boolean result = defaultResult;
      // A missing target-frame option leaves the result false, so the request is declined.
      if (frame != null) {
         result = defaultResult;
         if (frame == -1L) {
            result = true;
         }
      }

      return result;
   }

   @Override
   public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
      // Both checks must pass. Returning null tells Glide this loader cannot serve the request,
      // for example a large size or a specific frame such as 5000.
      if (MediaStoreUtil.isThumbnailSize(width, height) && this.hasNoTimeout(options)) {
         return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(this.appContext, uri));
      } else {
         return null;
      }
   }

   @Override
   public boolean handles(Uri uri) {
      return MediaStoreUtil.isMediaStoreVideoUri(uri);
   }

   public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
      private final Context appContext;

      public Factory(Context appContext) {
         this.appContext = appContext;
      }

      @Override
      public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
         // Each build call makes a new loader sharing the factory's context; teardown has nothing
         // to release.
         return new ContentUriStreamLoader(this.appContext);
      }

      @Override
      public void teardown() {
         // Do nothing.
      }
   }
}
