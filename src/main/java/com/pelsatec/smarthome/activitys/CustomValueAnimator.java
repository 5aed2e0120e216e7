/*
 * Animation evaluator that returns a new point with x set to the fraction and y left at 0; the
 * start and end values are cast to PointF but otherwise not used.
 */
package com.pelsatec.smarthome.activitys;

import android.graphics.PointF;

import com.nineoldandroids.animation.TypeEvaluator;

public class CustomValueAnimator implements TypeEvaluator{
	
	public PointF evaluatePoint(float fraction, PointF startValue, PointF endValue) {
		PointF currentPoint = new PointF();
		
		currentPoint.x = fraction;
		
		return currentPoint;
	}

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		return evaluatePoint(fraction, (PointF)startValue, (PointF)endValue);
	}

}
