/** Stand-in for loopj's SmartImageView: an ImageView that downloads a picture from a URL in the background and shows it. */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** ImageView that can show a picture from the web. */
public class SmartImageView extends ImageView {

	private static final ExecutorService DESCARGAS = Executors.newFixedThreadPool(3, tarea -> {
		Thread hilo = new Thread(tarea, "SmartImageView");
		hilo.setDaemon(true);
		return hilo;
	});
	private static final Handler PRINCIPAL = new Handler(Looper.getMainLooper());

	public SmartImageView(Context contexto) {
		super(contexto);
	}

	public SmartImageView(Context contexto, AttributeSet atributos) {
		super(contexto, atributos);
	}

	public SmartImageView(Context contexto, AttributeSet atributos, int estilo) {
		super(contexto, atributos, estilo);
	}

	/**
	 * Downloads the picture off the UI thread and then shows it. A null URL, a failed download
	 * or data that is not a picture leaves the view as it is.
	 */
	public void setImageUrl(final String url) {
		if (url == null) {
			return;
		}
		// Downloads every time with no cache, unlike loopj's SmartImageView, which keeps fetched
		// images in memory and on disk.
		DESCARGAS.execute(() -> {
			try (InputStream entrada = new URL(url).openStream()) {
				final Bitmap imagen = BitmapFactory.decodeStream(entrada);
				if (imagen != null) {
					PRINCIPAL.post(() -> setImageBitmap(imagen));
				}
			} catch (IOException | RuntimeException e) {
				// Left as it is, like a null URL.
			}
		});
	}
}
