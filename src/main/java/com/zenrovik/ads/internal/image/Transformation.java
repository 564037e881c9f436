package com.zenrovik.ads.internal.image;

import android.graphics.Bitmap;

/**
 * Set as an ImageView's tag to change a loaded bitmap before it is shown.
 */
public interface Transformation {
	/**
	 * The returned bitmap is what the view shows instead of the source.
	 */
	Bitmap transform(Bitmap source);
}
