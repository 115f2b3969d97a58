// Stand-in for the device's GIF decoder: a Robolectric shadow of android.graphics.Movie, which has
// no shadow and no native Movie under Robolectric. Decodes the GIF with javax.imageio: each frame
// drawn over the last at its offset, shown for its delay.
package com.quadera.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.w3c.dom.Node;

@Implements(Movie.class)
public class ShadowGifMovie {

	private final List<Bitmap> frames = new ArrayList<>();
	private final List<Integer> ends = new ArrayList<>();
	private int width;
	private int height;
	private int time;

	/**
	 * A stream that cannot be decoded throws here, while Android's Movie.decodeStream returns null
	 * for it.
	 */
	@Implementation
	protected static Movie decodeStream(InputStream is) throws Exception {
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(is));
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		ShadowGifMovie shadow = Shadow.extract(movie);
		IIOMetadataNode screen = node(reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
				"LogicalScreenDescriptor");
		shadow.width = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
		shadow.height = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
		BufferedImage canvas = new BufferedImage(shadow.width, shadow.height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = canvas.getGraphics();
		int end = 0;
		for (int i = 0; i < reader.getNumImages(true); i++) {
			Node tree = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
			IIOMetadataNode place = node(tree, "ImageDescriptor");
			IIOMetadataNode control = node(tree, "GraphicControlExtension");
			// Each frame is painted over the previous ones and the GIF's disposal method is
			// ignored, unlike a real GIF decoder, which may clear or restore that area first.
			g.drawImage(reader.read(i), Integer.parseInt(place.getAttribute("imageLeftPosition")),
					Integer.parseInt(place.getAttribute("imageTopPosition")), null);
			int[] pixels = canvas.getRGB(0, 0, shadow.width, shadow.height, null, 0, shadow.width);
			shadow.frames.add(Bitmap.createBitmap(pixels, shadow.width, shadow.height, Bitmap.Config.ARGB_8888));
			end += control == null ? 0 : 10 * Integer.parseInt(control.getAttribute("delayTime"));
			shadow.ends.add(end);
		}
		return movie;
	}

	private static IIOMetadataNode node(Node tree, String name) {
		return (IIOMetadataNode) ((IIOMetadataNode) tree).getElementsByTagName(name).item(0);
	}

	@Implementation
	protected int width() {
		return width;
	}

	@Implementation
	protected int height() {
		return height;
	}

	@Implementation
	protected int duration() {
		return ends.get(ends.size() - 1);
	}

	@Implementation
	protected boolean setTime(int time) {
		this.time = time;
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y, Paint paint) {
		int i = 0;
		while (i < ends.size() - 1 && ends.get(i) <= time) {
			i++;
		}
		canvas.drawBitmap(frames.get(i), x, y, paint);
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		draw(canvas, x, y, null);
	}
}
