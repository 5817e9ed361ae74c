/*
 * Loads GlideUrl models over HTTP as input streams. Factory owns one URL cache and hands it to
 * every loader it builds. buildLoadData swaps each URL for an equal one already cached, then
 * builds an HttpUrlFetcher with the timeout read from the request options.
 */
package app.net.stream;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;

import java.io.InputStream;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class HttpUrlStreamLoader implements ModelLoader<GlideUrl, InputStream> {
   /**
    * Memory option with default 2500, used when a request sets no timeout. The value goes straight
    * to HttpUrlFetcher as its timeout.
    */
   public static final Option<Integer> TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);
   private final ModelCache<GlideUrl, GlideUrl> modelCache;

   public HttpUrlStreamLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
      this.modelCache = modelCache;
   }

   @Override
   public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
      GlideUrl url;
      lookup: {
         ModelCache<GlideUrl, GlideUrl> cache = this.modelCache;
         // With no cache the incoming model is used unchanged.
         if (cache != null) {
            // Reuse a cached equal URL if there is one, otherwise remember this one.
            GlideUrl cached = cache.get(model, 0, 0);
            url = cached;
            if (cached != null) {
               break lookup;
            }

            // On a miss the model is stored as its own value, and control falls through to use it.
            this.modelCache.put(model, 0, 0, model);
         }

         url = model;
      }

      int timeout = options.get(TIMEOUT).intValue();
      return new ModelLoader.LoadData<>(url, new HttpUrlFetcher(url, timeout));
   }

   @Override
   public boolean handles(GlideUrl model) {
      // Accepts every GlideUrl, so any URL reaching this loader is fetched over HTTP.
      return true;
   }

   public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
      /**
       * One cache of up to 500 entries per factory, shared by all loaders it builds.
       */
      private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500L);

      @Override
      public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
         return new HttpUrlStreamLoader(this.modelCache);
      }

      @Override
      public void teardown() {
         // Do nothing.
      }
   }
}
