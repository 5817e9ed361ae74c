/*
 * Adapts java.net.URL models to the GlideUrl-to-InputStream pipeline. Factory asks Glide's
 * registry for a GlideUrl loader, and buildLoadData wraps each URL before handing the request to
 * that loader with size and options unchanged.
 */
package app.net.stream;

import com.bumptech.glide.load.Options;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class UrlStreamLoader implements ModelLoader<URL, InputStream> {
   private final ModelLoader<GlideUrl, InputStream> urlLoader;

   public UrlStreamLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
      this.urlLoader = urlLoader;
   }

   @Override
   public ModelLoader.LoadData<InputStream> buildLoadData(URL url, int width, int height, Options options) {
      // The wrapped loader's result, including null, is returned as is.
      return this.urlLoader.buildLoadData(new GlideUrl(url), width, height, options);
   }

   @Override
   public boolean handles(URL url) {
      // Accepts every URL; whether it can load is left to the wrapped loader.
      return true;
   }

   public static class Factory implements ModelLoaderFactory<URL, InputStream> {
      @Override
      public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
         // Uses whichever GlideUrl loader the registry resolves for InputStream output.
         return new UrlStreamLoader(multiFactory.build(GlideUrl.class, InputStream.class));
      }

      @Override
      public void teardown() {
         // Do nothing.
      }
   }
}
