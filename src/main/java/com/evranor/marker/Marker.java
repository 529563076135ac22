package com.evranor.marker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;

import com.evranor.data.ARData;
import com.evranor.ui.MultiMapViewActivity;

/** A tower in the augmented reality view: a dot and a label where the camera sees the tower. */
public class Marker {
	/**
	 * Half of a 60 degree horizontal field of view.
	 */
	private static final float TAN_HALF_FOV = (float) Math.tan(Math.toRadians(30));

	public boolean isInMultiLinkMode = false;

	private final String name;
	private final Location position;
	private final int color;
	private final int index;
	private final float density;
	private final Vector location = new Vector();
	private final float[] matrix = new float[9];
	private final RectF box = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float distance, screenX, screenY;
	private boolean visible = false;

	public Marker(String name, double latitude, double longitude, double altitude, int color, int index,
			float density) {
		this.name = name;
		this.color = color;
		this.index = index;
		this.density = density;
		position = new Location(name);
		position.setLatitude(latitude);
		position.setLongitude(longitude);
		position.setAltitude(altitude);
		// Label text is 14 dp; at density 2 that is 28 px.
		paint.setTextSize(14 * density);
	}

	/**
	 * Places the marker relative to ARData's current location and projects it through the sensors'
	 * rotation onto a view of the given size; it is visible when in front of the camera, on screen and
	 * within ARData's radius.
	 */
	public void update(int width, int height) {
		Location here = ARData.getCurrentLocation();
		distance = here.distanceTo(position);
		double bearing = Math.toRadians(here.bearingTo(position));
		float east = (float) (distance * Math.sin(bearing));
		float north = (float) (distance * Math.cos(bearing));
		float up = (float) (position.getAltitude() - here.getAltitude());
		// Stored with z pointing south, the axes Vector uses.
		location.set(east, up, -north);

		ARData.getRotationMatrix(matrix);
		// Multiplies by the matrix's transpose, which turns world (east, north, up) into screen
		// axes.
		float x = matrix[0] * east + matrix[3] * north + matrix[6] * up;
		float y = matrix[1] * east + matrix[4] * north + matrix[7] * up;
		// The camera looks along the screen's -z, so a positive depth means the tower is in front.
		float depth = -(matrix[2] * east + matrix[5] * north + matrix[8] * up);
		visible = false;
		// The radius is in km: 100 km gives a limit of 100000 m. A marker that is behind or too
		// far stays hidden.
		if (depth <= 0 || distance > ARData.getRadius() * 1000) {
			return;
		}
		// Focal length in pixels. For a width of 1080 it is 540 / tan 30 ≈ 935.
		float focal = width / 2f / TAN_HALF_FOV;
		screenX = width / 2f + focal * x / depth;
		// Screen y grows downward, hence the minus.
		screenY = height / 2f - focal * y / depth;
		visible = screenX >= 0 && screenX <= width && screenY >= 0 && screenY <= height;
	}

	public void draw(Canvas canvas) {
		if (!visible) {
			return;
		}
		paint.setColor(color);
		canvas.drawCircle(screenX, screenY, 6 * density, paint);

		String label = isInMultiLinkMode ? name + " " + MultiMapViewActivity.convertDistanceToUnit(distance) : name;
		float pad = 4 * density;
		float textWidth = paint.measureText(label);
		float bottom = screenY - 10 * density;
		// The label box sits 10 dp above the dot and is centred on it.
		box.set(screenX - textWidth / 2 - pad, bottom - paint.getTextSize() - 2 * pad, screenX + textWidth / 2 + pad, bottom);
		// Alpha 0xA0 is 160 of 255, about 63% opaque black behind the label.
		paint.setColor(0xA0000000);
		canvas.drawRect(box, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(label, box.left + pad, bottom - pad - paint.descent(), paint);
		// The box is widened to take in the dot, so handleClick accepts taps on either.
		box.union(screenX - 6 * density, screenY - 6 * density, screenX + 6 * density, screenY + 6 * density);
	}

	/** True when (x, y) falls on the marker's dot or label as last drawn. */
	public boolean handleClick(float x, float y) {
		// box holds the area of the last draw; before the first draw it is empty and contains no
		// point.
		return visible && box.contains(x, y);
	}

	/**
	 * Returns the live vector, which each update overwrites.
	 */
	public Vector getLocation() {
		return location;
	}

	public int getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}
}
