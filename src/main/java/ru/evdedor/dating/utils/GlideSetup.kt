/*
 * Configures Glide with a fixed-size internal disk cache and a String-to-InputStream loader. The
 * loader treats each string model as a URL. For the API host only, it adds a token header read
 * from the app's auth preferences at request time; other hosts get the default headers.
 */
package ru.evdedor.dating.utils

import android.content.Context
import android.net.Uri

import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.model.GenericLoaderFactory
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.bumptech.glide.module.GlideModule

import java.io.InputStream

import ru.evdedor.dating.MtsZnakomstvaApp

class GlideSetup : GlideModule {

    /**
     * Decimal units: 250 × 1000 × 1000 = 250,000,000 bytes, about 238 MiB.
     */
    private val CACHE_SIZE_BYTES = 250 * 1000 * 1000

    override fun applyOptions(context: Context?, builder: GlideBuilder?) {
        // If Glide passes a null builder, no cache is set and the default is kept.
        builder?.setDiskCache(InternalCacheDiskCacheFactory(context, CACHE_SIZE_BYTES))
    }

    override fun registerComponents(context: Context, glide: Glide) {
        // Registered for String models, so any string URL passed to Glide goes through
        // HeaderedLoader.
        glide.register(String::class.java, InputStream::class.java, HeaderedLoader.Factory())
    }

    private class HeaderedLoader(context: Context) : BaseGlideUrlLoader<String>(context) {

        override fun getUrl(model: String, width: Int, height: Int): String {
            // The model string is used unchanged as the URL, with no resizing based on width or
            // height.
            return model
        }

        // The access token header is only attached to requests for the API host
        override fun getHeaders(model: String, width: Int, height: Int): Headers {
            val uri = Uri.parse(model)
            val host = uri.host
            // Hosts are compared ignoring case; a string with no host (for example a bare path)
            // gives a null host, which compares false and falls through to the default headers.
            val isDatingHost = host.equals(Uri.parse("https://api.host.example").host, true)
            if (isDatingHost) {
                // The token is read on each request, so a replaced token is picked up by the next
                // load.
                val accessToken = MtsZnakomstvaApp.applicationComponent.authPrefs.accessToken
                return LazyHeaders.Builder()
                        .addHeader("X-Mts-Dating-Token", accessToken)
                        .build()
            } else {
                return super.getHeaders(model, width, height)
            }
        }

        /**
         * Glide calls build to create the loader for each context; teardown has no resources to
         * release.
         */
        class Factory : ModelLoaderFactory<String, InputStream> {
            override fun build(context: Context, factories: GenericLoaderFactory?): ModelLoader<String, InputStream> {
                return HeaderedLoader(context)
            }

            override fun teardown() {}
        }
    }

}
