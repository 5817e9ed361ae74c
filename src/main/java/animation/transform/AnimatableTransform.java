/*
 * Holds the nine animatable values of a layer transform: anchor point, position, scale, rotation,
 * opacity, skew, skew angle, and start and end opacity. All fields are final and set once by a
 * constructor, then exposed through getters. createAnimation hands this holder to a new
 * TransformAnimation on each call.
 */
package animation.transform;

import android.graphics.PointF;

import com.airbnb.lottie.LottieDrawable;

import content.Content;
import keyframe.TransformAnimation;
import layer.Layer;
import model.ContentModel;

public class AnimatableTransform implements ContentModel {
   private final AnimatablePointValue anchorPoint;
   private final AnimatableFloatValue endOpacity;
   private final AnimatableIntegerValue opacity;
   private final AnimatableValue<PointF, PointF> position;
   private final AnimatableFloatValue rotation;
   private final AnimatableScaleValue scale;
   private final AnimatableFloatValue skew;
   private final AnimatableFloatValue skewAngle;
   private final AnimatableFloatValue startOpacity;

   /**
    * Leaves all nine values null, so every getter returns null for this transform.
    */
   public AnimatableTransform() {
      this(null, null, null, null, null, null, null, null, null);
   }

   /**
    * Parameter order differs from field order: anchor, position, scale, rotation, opacity, skew,
    * skew angle, start opacity, end opacity. Several arguments share one type, so swapping two of
    * them still compiles.
    */
   public AnimatableTransform(AnimatablePointValue anchorPoint, AnimatableValue<PointF, PointF> position, AnimatableScaleValue scale, AnimatableFloatValue rotation, AnimatableIntegerValue opacity, AnimatableFloatValue skew, AnimatableFloatValue skewAngle, AnimatableFloatValue startOpacity, AnimatableFloatValue endOpacity) {
      this.anchorPoint = anchorPoint;
      this.position = position;
      this.scale = scale;
      this.rotation = rotation;
      this.opacity = opacity;
      this.skew = skew;
      this.skewAngle = skewAngle;
      this.startOpacity = startOpacity;
      this.endOpacity = endOpacity;
   }

   /**
    * Returns null for every drawable and layer, so this model yields no Content of its own.
    */
   @Override
   public Content toContent(LottieDrawable drawable, Layer layer) {
      return null;
   }

   /**
    * Each call builds a new TransformAnimation over this same holder.
    */
   public TransformAnimation createAnimation() {
      return new TransformAnimation(this);
   }

   public AnimatablePointValue getAnchorPoint() {
      return this.anchorPoint;
   }

   public AnimatableFloatValue getEndOpacity() {
      return this.endOpacity;
   }

   public AnimatableIntegerValue getOpacity() {
      return this.opacity;
   }

   public AnimatableValue<PointF, PointF> getPosition() {
      return this.position;
   }

   public AnimatableFloatValue getRotation() {
      return this.rotation;
   }

   public AnimatableScaleValue getScale() {
      return this.scale;
   }

   public AnimatableFloatValue getSkew() {
      return this.skew;
   }

   public AnimatableFloatValue getSkewAngle() {
      return this.skewAngle;
   }

   public AnimatableFloatValue getStartOpacity() {
      return this.startOpacity;
   }
}
