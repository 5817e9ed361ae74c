/*
 * Lets Glide turn media-store image URIs into thumbnail input streams. handles() admits only
 * media-store image URIs. buildLoadData then uses the media-store thumbnail fetcher for
 * thumbnail-sized requests and returns null otherwise. Factory builds a fresh loader per call from
 * the stored context.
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

public class LocalUriStreamLoader implements ModelLoader<Uri, InputStream> {
   private final Context appContext;

   public LocalUriStreamLoader(Context context) {
      // Stores the application context so the loader outlives no activity it was created from.
      this.appContext = context.getApplicationContext();
   }

   @Override
   public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
      // Only the requested size decides here; no decoder option is consulted.
      if (MediaStoreUtil.isThumbnailSize(width, height)) {
         return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(this.appContext, uri));
      } else {
         // Null declines the request so Glide can try other loaders for this URI.
         return null;
      }
   }

   @Override
   public boolean handles(Uri uri) {
      return MediaStoreUtil.isMediaStoreImageUri(uri);
   }

   public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
      private final Context appContext;

      public Factory(Context appContext) {
         this.appContext = appContext;
      }

      @Override
      public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
         return new LocalUriStreamLoader(this.appContext);
      }

      @Override
      public void teardown() {
         // Do nothing.
      }
   }
}
