/*
 * Declares a page-decoding service for a document opened by Uri: it reports the page count and
 * sizes, and decodes a zoomed slice of a page to a Bitmap delivered through DecodeCallback, with
 * decodes tied to a render key so they can be stopped.
 */
package com.belrivio.live;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

public interface DecodeService {

	public interface DecodeCallback {
		void decodeComplete(Bitmap bitmap);
	}

	void setContentResolver(ContentResolver contentResolver);
	
	void setContainerView(View containerView);

	void open(Uri fileUri);

	int getPageCount();
	
	int getEffectivePagesWidth();
	
	int getEffectivePagesHeight();

	int getPageWidth(int pageNum);

	int getPageHeight(int pageNum);

	void decodePage(Object renderKey, int pageNum, DecodeCallback decodeCallback, float zoom, RectF pageSliceBounds);

	void stopDecoding(Object renderKey);

	void recycle();

}
