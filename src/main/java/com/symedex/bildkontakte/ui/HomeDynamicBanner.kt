/*
 * Supplies a home-screen box that fetches the current banner from the API on a background thread
 * and, when one is set, loads its image into the box. Once the image loads, tapping it opens the
 * banner's target URI. The view type is registered with HomeFragment when the companion object
 * initializes. bind must run before unbind, because unbind uses the lateinit image view.
 */
package com.symedex.bildkontakte.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.symedex.bildkontakte.data.SessionHandler
import com.symedex.bildkontakte.fragments.HomeFragment
import com.symedex.bildkontakte.utils.UIUtils
import com.symedex.bildkontakte.utils.apiCall
import com.symedex.bildkontakte.utils.openUri
import com.squareup.picasso.Callback
import de.velvetia.bildkontakte.R
import de.velvetia.bildkontakteapi.dto.Banners
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HomeDynamicBanner : HomeFragment.BoxHandler {
    companion object {
        /**
         * The registration runs once, on companion initialization, and the returned id is reused
         * by every instance.
         */
        val bannerViewType = HomeFragment.registerBoxType { context, parent ->
            LayoutInflater.from(context).inflate(R.layout.item_home_dynamic_banner, parent, false)
        }

        /**
         * This handler does nothing with the Throwable it is given.
         */
        private val ignoreError : AnkoAsyncContext<HomeDynamicBanner>.(Throwable) -> Unit = {}
    }

    override val sortOrder: Int
        get() = -Integer.MAX_VALUE

    override val viewType: Int
        get() = bannerViewType

    lateinit var image: ImageView

    override fun bind(view: View) {
        image = view.findViewById<ImageView>(R.id.home_dynamic_banner_image)

        doAsync {
            apiCall(ignoreError) {
                val session = SessionHandler.instance.session
                val banners = Banners.get(session).get()
                val image = banners.home?.image
                val target = banners.home?.target
                // The banner is shown only when both the image URL and the target are present, and
                // otherwise the box is left untouched.
                if (image != null && target != null) {
                    uiThread {
                        UIUtils.getPicasso(view.context)
                                .load(Uri.parse(image))
                                .into(this@HomeDynamicBanner.image, object : Callback {
                                    // The clickedView parameter is not used, and the context comes
                                    // from the bound view.
                                    fun openTarget(view: View, target: String, clickedView: View) {
                                        val context = view.context
                                        openUri(context, target)
                                    }

                                    override fun onSuccess() {
                                        this@HomeDynamicBanner.image.visibility = View.VISIBLE
                                        // The click handler is attached only after a successful
                                        // load.
                                        this@HomeDynamicBanner.image.setOnClickListener({ v -> openTarget(view, target, v) })
                                    }

                                    // If loading fails, no click handler is set.
                                    override fun onError() { }
                                })
                    }
                }
            }
        }
    }

    override fun unbind(view: View) {
        // Clearing the listener stops a recycled view from keeping the old target.
        image.setOnClickListener(null)
    }
}
