package app.net.stream;

import android.content.Context;
import android.net.Uri;

import app.load.Options;

import java.io.InputStream;

import app.mediastore.MediaStoreUtil;
import app.mediastore.ThumbFetcher;
import app.model.ModelLoader;
import app.model.ModelLoaderFactory;
import app.model.MultiModelLoaderFactory;
import app.signature.ObjectKey;

/**
 * Loads MediaStore image URIs, and only at thumbnail sizes.
 */
public class LocalUriStreamLoader implements ModelLoader<Uri, InputStream> {
   private final Context appContext;

   public LocalUriStreamLoader(Context context) {
      // Holds the application context so the loader never keeps a caller's Activity alive.
      this.appContext = context.getApplicationContext();
   }

   @Override
   public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
      // Requests that are not thumbnail-sized get null, so this loader supplies nothing for them.
      if (MediaStoreUtil.isThumbnailSize(width, height)) {
         // The key is the URI alone, so width and height do not change it.
         return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(this.appContext, uri));
      } else {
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
   }
}
