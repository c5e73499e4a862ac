/*
 * Shows one premium feature as a full-page card. newInstance stores the chosen Variant in the
 * fragment arguments, and the lazy variant property reads it back. onViewCreated then fills the
 * inflated fragment_premium_feature layout with that variant's background, icon, title and text.
 * The bound views are only touched in onViewCreated, after onCreateView has inflated the layout.
 */
package com.symedex.bildkontakte.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.symedex.bildkontakte.utils.ExtraTypefaces
import com.symedex.bildkontakte.utils.applyTo
import com.symedex.bildkontakte.utils.bindView
import com.symedex.bildkontakte.utils.put
import com.symedex.bildkontakte.utils.withArgs
import de.velvetia.bildkontakte.R
import org.jetbrains.anko.backgroundDrawable

class PremiumFeatureFragment : Fragment() {
	companion object {
		fun newInstance(variant: Variant): PremiumFeatureFragment
				= PremiumFeatureFragment().withArgs {
					put(Argument.Variant, variant)
				}
		
		/**
		 * Private, so this key is written only through newInstance.
		 */
		private enum class Argument { Variant }
	}
	
	/**
	 * Resolved on first use in onViewCreated. It throws if the arguments or the key's string are
	 * missing, or if the stored name matches no Variant constant.
	 */
	private val variant: Variant by lazy {
		arguments!!.getString(Argument.Variant.name)!!.let {
			Variant.valueOf(it)
		}
	}
	
	private val iconView : ImageView by bindView(R.id.premiumFeatureIcon)
	private val titleView : TextView by bindView(R.id.premiumFeatureTitle)
	private val textView : TextView by bindView(R.id.premiumFeatureText)
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		// Only the body text gets the light typeface; the title keeps the layout's font.
		ExtraTypefaces.robotoLight.applyTo(textView)
		
		view.backgroundDrawable = resources.getDrawable(variant.backgroundRes)
		iconView.setImageDrawable(resources.getDrawable(variant.iconRes))
		titleView.text = resources.getString(variant.titleRes)
		textView.text = resources.getString(variant.textRes)
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_premium_feature, container, false)
	}
	
	/**
	 * Each constant bundles title, body text, icon and background resource ids. Its name is what
	 * gets stored in the arguments, so renaming a constant changes the stored value.
	 */
	enum class Variant(private val titleResId: Int, private val textResId: Int, private val iconResId: Int, private val backgroundResId: Int) {
		ViewProfileVisitors   (
				R.string.usp_title_view_profile_visitors, R.string.usp_text_view_profile_visitors,
				R.drawable.usp_profilbesucher_icon, R.drawable.usp_bg_orange),
		ViewMatchpartners     (
				R.string.usp_title_view_match_partners, R.string.usp_text_view_match_partners,
				R.drawable.usp_matchpartner_icon, R.drawable.usp_bg_green),
		ViewGallery           (
				R.string.usp_title_view_gallery, R.string.usp_text_view_profile_visitors,
				R.drawable.usp_vollformat_icon, R.drawable.usp_bg_purple),
		ExtendedSearch        (
				R.string.usp_title_extended_search, R.string.usp_text_extended_search,
				R.drawable.usp_suche_icon, R.drawable.usp_bg_blue),
		AdFree                (
				R.string.usp_title_adfree, R.string.usp_text_adfree,
				R.drawable.usp_werbung_icon, R.drawable.usp_bg_grey);
		
		val backgroundRes: Int
			get() = backgroundResId
		val iconRes: Int
			get() = iconResId
		val textRes: Int
			get() = textResId
		val titleRes: Int
			get() = titleResId
	}
}
