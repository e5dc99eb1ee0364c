/*
 * Models one confetto piece whose X, Y and rotation each follow uniform acceleration, with an
 * optional switch to a constant speed after a turn time. Callers set the public start, speed,
 * acceleration and duration fields. On each frame they call update with the current time, which
 * recomputes position, rotation and alpha, and then call draw. update returns false once the
 * duration has passed. Subclasses supply drawContent and the size, and the static helpers solve
 * the same motion for the time needed to reach an edge.
 */
package com.valsaro.inputmethod.input.view.display.impl.gold.confetto;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.Interpolator;

public abstract class Confetto {

	private final Matrix matrix = new Matrix();	
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public long startTime;
	public float startX, startY;
	public float speedX, speedY;
	public float accelX, accelY;
	/**
	 * A null turn time means that axis keeps accelerating for the whole flight.
	 */
	public Float turnSpeedX, turnSpeedY;
	public Long turnTimeX, turnTimeY;

	public float startRotation;
	public float rotationSpeed, rotationAccel;
	public Float turnSpeedRotation;
	public Long turnTimeRotation;

	public long elapsedTime;
	public float duration;
	private float progress;
	public Interpolator alphaInterpolator;
	
	/*
	 * Provide a clipping rectangle for the confetto. 
	 */
	public Rect clipRect;
	
	/**
	 * 计算到达边界共需多少 milliseconds。
	 */
	public static long computeTimeToEdge(float start, float initialSpeed, float acceleration, Long turnTime, Float turnSpeed, int leftEdge, int rightEdge) {
		
		// With no acceleration the speed is constant, so the time is distance over speed. For
		// example, start 100, speed 0.5 and right edge 600 give 1000. A zero speed or a negative
		// time means the edge is never reached.
		if (acceleration == 0) {
			float speed = turnTime != null ? turnSpeed : initialSpeed;
			int edge = speed > 0 ? rightEdge : leftEdge;			
			
			if (speed != 0) {
				double t = (edge - start) / speed;
				if (t > 0) {
					return (long) t;
				} else {
					return Long.MAX_VALUE;
				}
			} else {
				return Long.MAX_VALUE;
			}
			
		} else {
			int edge = acceleration > 0 ? rightEdge : leftEdge;
			
			if (turnTime != null && turnTime >= 0) {
				// Solves start + v0*T + a*T²/2 + (t - T)*turnSpeed = edge for t. turnSpeed is
				// unboxed here and at the constant-speed branch, so it must be set whenever
				// turnTime is.
				double t = (edge - start - initialSpeed * turnTime - 0.5 * acceleration * turnTime * turnTime + turnSpeed * turnTime)
						/ turnSpeed;
				if (t > 0) {
					return (long) t;
				} else {
					return Long.MAX_VALUE;
				}
				
			} else {
				// These are the quadratic roots of start + v0*t + a*t²/2 = edge. A negative
				// discriminant yields NaN, which fails both t > 0 tests and returns
				// Long.MAX_VALUE. For example, start 0, v0 0, a 0.002 and edge 100 give d ≈ 0.632,
				// a first root of −316 and a second root of 316.
				double d = Math.sqrt(-2 * acceleration * start + 2 * acceleration * edge + initialSpeed * initialSpeed);
				double t = (-d - initialSpeed) / acceleration;
				if (t > 0) {
					return (long) t;
				} else {
					t = (d - initialSpeed) / acceleration; 
					if (t > 0) {
						return (long) t;
					} else {
						return Long.MAX_VALUE;
					}
				}
			}
		}
	}
	
    public static Long computeTimeToReach(Float velocity, float position, float target) {
    	
        // Returns (velocity − position) / target, truncated and clamped at 0. With a target of 0
        // it returns 0 when velocity is below position and null otherwise, and it returns null
        // when velocity is null.
        if (velocity != null) {
        	if (target != 0) {
        		long time = (long) ((velocity - position) / target);
        		return time > 0 ? time : 0;
        	} else {
        		return velocity < position ? 0L : null;
        	}
        }
        
        return null;
    }
	
	private boolean started;
	private boolean finished;
	private boolean infinite;
	
	private float currentX;
	private float currentY;
	protected float currentSpeedX;
	protected float currentSpeedY;
	private float currentRotation;
	protected float currentSpeedRotation;
	public int alpha;
	
	private float baseX;
	private float baseY;
	private float baseSpeedX;
	private float baseSpeedY;
	private float offsetX;
	private float offsetY;
	
	/**
	 * The save/restore pair keeps the clip local to this piece, and the reset matrix lets
	 * drawContent build its transform from identity.
	 */
	private void drawAt(Canvas canvas, float x, float y, float rotation) {
		canvas.save();
		canvas.clipRect(clipRect);
		
		matrix.reset();
		paint.setAlpha(alpha);
		drawContent(canvas, matrix, paint, x, y, rotation);
		
		canvas.restore();
	}
	
	protected abstract void drawContent(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float rotation);

	public abstract int getWidth();
	
	public abstract int getHeight();
	
	public final void draw(Canvas canvas) {
		// In infinite mode the drawn position is base plus offset and the speeds are pinned to the
		// base speeds. Otherwise nothing is drawn before the start time or after the piece
		// finishes.
		if (infinite) {
			currentSpeedX = baseSpeedX;
			currentSpeedY = baseSpeedY;
			
			drawAt(canvas, baseX + offsetX, baseY + offsetY, currentRotation);
			
		} else if (started && !finished) {
			drawAt(canvas, currentX, currentY, currentRotation);
		}
	}
	
	// 按匀加速运动计算位置 pos[0] 与速度 pos[1]；超过 turnTime 后改为以 turnSpeed 匀速运动
	private static void computePosition(float[] pos, long elapsedTime, float initialPosition, float initialSpeed, float acceleration, Long turnTime, Float turnSpeed) {
		pos[1] = initialSpeed + acceleration * elapsedTime;
		
		if (turnTime != null && elapsedTime >= turnTime) {
			// Past turnTime the position is the accelerated distance up to turnTime plus constant
			// turnSpeed motion. For example, start 10, speed 0.1, accel 0.001, turnTime 100 and
			// turnSpeed 0.2 at 150 ms give 10 + 10 + 5 + 10 = 35. pos[1] still follows the
			// acceleration formula.
			pos[0] = initialPosition + initialSpeed * turnTime + 0.5f * acceleration * turnTime * turnTime + (elapsedTime - turnTime) * turnSpeed;
		} else {
			pos[0] = initialPosition + initialSpeed * elapsedTime + 0.5f * acceleration * elapsedTime * elapsedTime;
		}
	}
	
	/**
	 * All three axes in update reuse this array, so each result is copied out before the next
	 * computePosition call.
	 */
	private final float[] scratch = new float[2];
	
	public final boolean update(long time) {

		// 首次更新时记录开始时间
		if (startTime == -1) {
			startTime = time;
		}

		// current time - startTime
		final long elapsedTime = time - startTime;
		// A startTime later than time keeps the piece undrawn until that moment arrives.
		started = elapsedTime >= 0;
		
		if (started && !finished) {
			// 横向位置与速度
			computePosition(scratch, elapsedTime, startX, speedX, accelX, turnTimeX, turnSpeedX);
			currentX = scratch[0];
			currentSpeedX = scratch[1];

			computePosition(scratch, elapsedTime, startY, speedY, accelY, turnTimeY, turnSpeedY);
			currentY = scratch[0];
			currentSpeedY = scratch[1];

			// 旋转度
			computePosition(scratch, elapsedTime, startRotation, rotationSpeed, rotationAccel, turnTimeRotation, turnSpeedRotation);
			currentRotation = scratch[0];
			currentSpeedRotation = scratch[1];

			if (alphaInterpolator != null) {
				// 透明度 0-255
				alpha = (int) (255 * alphaInterpolator.getInterpolation(elapsedTime / duration));
			} else {
				alpha = 0xFF;
			}

			finished = !infinite && elapsedTime >= duration;
			progress = Math.min(1, elapsedTime / duration);
		}
		
		return !finished;
	}
	
	public final void reset() {
		startTime = 0;
		startX = startY = 0;
		speedX = speedY = 0;
		accelX = accelY = 0;
		turnSpeedX = turnSpeedY = null;
		turnTimeX = turnTimeY = null;
		
		startRotation = 0;
		rotationSpeed = rotationAccel = 0;
		turnSpeedRotation = null;
		turnTimeRotation = null;
		
		elapsedTime = 0;
		duration = 0;
		progress = 0;
		alphaInterpolator = null;
		
		currentX = currentY = 0;
		currentSpeedX = currentSpeedY = 0;
		currentRotation = 0;
		alpha = 0xFF;
		
		started = false;
		finished = false;
	}
	
}
