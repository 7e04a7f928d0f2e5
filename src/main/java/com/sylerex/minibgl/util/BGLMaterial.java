/*
 * Wraps a material handle and its texture, binding through MiniBgl while keeping reference counts
 * balanced: a newly bound texture is retained and the one it replaces is released.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglColorRGBA;
import com.sylerex.opengles.MiniBgl;

public class BGLMaterial extends BGLHandle {
	@SuppressWarnings("unused")
	private static final String TAG = "BGLMaterial";

	public static class BGLTextureGetError extends BGLError {
		private static final long serialVersionUID = 7650572637668623679L;

		public BGLTextureGetError(final String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Thrown by bindTexture when the texture is unloaded or the native bind returns non-zero.
	 */
	public static class BGLTextureSetError extends BGLError {
		private static final long serialVersionUID = 4274434819528838577L;

		public BGLTextureSetError(final String detailMessage) {
			super(detailMessage);
		}
	}

	public static class BGLMaterialNotFoundError extends BGLError {
		private static final long serialVersionUID = -3043641074590254969L;

		public BGLMaterialNotFoundError(final String detailMessage) {
			super(detailMessage);
		}
	}

	protected BGLTexture mTexture = null;

	/**
	 * Sets the texture.
	 * 
	 * @param texture
	 *            the new texture
	 */
	public void bindTexture(final BGLTexture texture) {
		final BGLTexture old = mTexture;
		// Rebinding the same texture skips the native bind and the retain, and keeps the old
		// reference too.
		if (texture != null && !texture.equals(old)) {
			// A count of -1 marks a texture that is not loaded, so it is rejected before any
			// native call.
			if (texture.getRefCount() == -1) {
				throw new BGLTextureSetError("texture is already unload or never loaded");
			}

			final int ret = MiniBgl.bglBindMaterialTexture(this, texture);
			if (ret != 0) {
				throw new BGLTextureSetError("unable to bind texture of handle : " + texture.getHandle()
						+ " to material of handle : " + getHandle() + ", ret : " + ret);
			}

			// Retained only after a successful bind, so a failed bind throws and leaves mTexture
			// and the old texture untouched.
			texture.retain();
		}
		// With null, no native call is made; only the field is cleared and the old texture
		// released.
		mTexture = texture;
		if (old != null && !old.equals(texture)) {
			old.release();
		}
	}

	/**
	 * Gets the texture.
	 * 
	 * @return the texture
	 */
	public BGLTexture getTexture() {
		return mTexture;
	}

	/**
	 * Unbinds and releases the cached texture.
	 */
	void release() {
		if (mTexture != null) {
			bindTexture(null);
		}
	}

	public void setColor(final BglColorRGBA color) {
		MiniBgl.bglSetMaterialColor(this, color);
	}

}
