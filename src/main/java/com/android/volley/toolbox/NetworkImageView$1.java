/*
 * Applies an image load's outcome to one NetworkImageView: errors show its error resource or
 * drawable, and successes show the bitmap or, if that is null, its default resource or drawable.
 */
package com.android.volley.toolbox;

import com.android.volley.VolleyError;

class NetworkImageView$1
  implements ImageLoader.ImageListener
{
  final NetworkImageView imageView;
  /**
   * Set by the caller and only consulted for immediate responses.
   */
  final boolean isInLayoutPass;

  NetworkImageView$1(NetworkImageView imageView, boolean isInLayoutPass)
  {
    this.imageView = imageView;
    this.isInLayoutPass = isInLayoutPass;
  }

  @Override
  public void onErrorResponse(VolleyError error)
  {
    // A resource id of 0 counts as unset, so the drawable is only tried then; with neither set the
    // view is left unchanged.
    if (this.imageView.mErrorImageId != 0)
      this.imageView.setImageResource(this.imageView.mErrorImageId);
    else if (this.imageView.mErrorImageDrawable != null)
      this.imageView.setImageDrawable(this.imageView.mErrorImageDrawable);
  }

  @Override
  public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate)
  {
    // An immediate response during layout is posted so the view is not changed mid-layout
    if ((isImmediate) && (this.isInLayoutPass))
      this.imageView.post(new NetworkImageView$1$1(this, container));
    else if (container.getBitmap() != null)
      this.imageView.setImageBitmap(container.getBitmap());
    else if (this.imageView.mDefaultImageId != 0)
      this.imageView.setImageResource(this.imageView.mDefaultImageId);
    else if (this.imageView.mDefaultImageDrawable != null)
      this.imageView.setImageDrawable(this.imageView.mDefaultImageDrawable);
  }
}
