/*
 * Fills the home page's floating image ad from ImageAdHelper when run, or hides the view when
 * there is no ad. A click listener holding this runner and the ad is attached on each run.
 */
package app.setting.ad;

import android.view.View;

import com.lib.valneria.R;
import com.squareup.picasso.Picasso;

import app.util.ad.AdInfo;
import app.util.ad.ImageAdHelper;
import valneria.viewcontroller.fragment.HomeFragment;

/**
 * Shows the floating image ad (浮球廣告) on the home page, or hides it when there is none.
 */
public class ImageAdView implements Runnable {

	public final HomeFragment fragment;

	public ImageAdView(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The view may be gone by the time this runs.
		if (fragment.mImageAD == null) {
			return;
		}
		AdInfo ad = ImageAdHelper.getAd(fragment.requireContext());
		if (ad != null) {
			// The built-in image is set first, so an ad without an image, or a slow download,
			// still shows something.
			fragment.mImageAD.setImageResource(R.drawable.home_image_ad);
			if (ad.getImage() != null && !ad.getImage().isEmpty()) {
				Picasso.get().load(ad.getImage()).placeholder(R.drawable.home_image_ad).into(fragment.mImageAD);
			}
			fragment.mImageAD.setVisibility(View.VISIBLE);
			fragment.mImageAD.setOnClickListener(new FloatingAdClickListener(this, ad));
		} else {
			fragment.mImageAD.setVisibility(View.GONE);
		}
	}
}
