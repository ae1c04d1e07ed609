/*
 * Computes pixel-aligned rectangles for drawing cell images and symbols inside a cell region, and
 * turns display message values into decoded bitmaps. The message table is keyed by enum ordinal,
 * and loadMessageBitmaps decodes every entry into a new map under the same keys.
 * calculateImageScaledSize writes the fitted size back into the ImageReference and reports whether
 * it changed. calculateImageRect and calculateSymbolRect write their results only into a
 * caller-supplied RectF. getEffectiveMessage turns the Blank variants of unchecked, star-off and
 * flag-off into their visible forms unless the blank option is set.
 */
package com.cytefen.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.cytefen.android.R;
import com.cytefen.android.celldisplay.ImageReference;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.VerticalAlign;

import gnu.trove.map.TIntIntMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntIntHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

public final class CellDrawUtil
{
  /** maps icon to resource id */
  private static final TIntIntMap s_messageImageIds = new TIntIntHashMap()
  {
    {
      // Keys come from ordinal() at class load, so they match whatever order the enum has at
      // runtime; the UncheckedBlank, StarOffBlank and FlagOffBlank values handled by
      // getEffectiveMessage have no entry here and so get no bitmap.
      put(DisplayValue.Message.Unchecked.ordinal(), R.drawable.sym_checkbox);
      put(DisplayValue.Message.Checked.ordinal(), R.drawable.sym_checkbox_checked);
      put(DisplayValue.Message.Red.ordinal(), R.drawable.sym_light_red);
      put(DisplayValue.Message.Yellow.ordinal(), R.drawable.sym_light_yellow);
      put(DisplayValue.Message.Green.ordinal(), R.drawable.sym_light_green);
      put(DisplayValue.Message.Harvey_0.ordinal(), R.drawable.sym_harvey_000);
      put(DisplayValue.Message.Harvey_25.ordinal(), R.drawable.sym_harvey_025);
      put(DisplayValue.Message.Harvey_50.ordinal(), R.drawable.sym_harvey_050);
      put(DisplayValue.Message.Harvey_75.ordinal(), R.drawable.sym_harvey_075);
      put(DisplayValue.Message.Harvey_100.ordinal(), R.drawable.sym_harvey_100);
      put(DisplayValue.Message.PriorityHigh.ordinal(), R.drawable.sym_priority_high);
      put(DisplayValue.Message.PriorityLow.ordinal(), R.drawable.sym_priority_low);
      put(DisplayValue.Message.StarOff.ordinal(), R.drawable.sym_star_off);
      put(DisplayValue.Message.StarOn.ordinal(), R.drawable.sym_star_on);
      put(DisplayValue.Message.FlagOff.ordinal(), R.drawable.sym_flag_off);
      put(DisplayValue.Message.FlagOn.ordinal(), R.drawable.sym_flag_on);
      put(DisplayValue.Message.PriorityMedium.ordinal(), R.drawable.sym_priority_medium);
      put(DisplayValue.Message.DecisionSymbolYes.ordinal(), R.drawable.sd_symbols_decision_yes);
      put(DisplayValue.Message.DecisionSymbolHold.ordinal(), R.drawable.sd_symbols_decision_hold);
      put(DisplayValue.Message.DecisionSymbolNo.ordinal(), R.drawable.sd_symbols_decision_no);
      put(DisplayValue.Message.DecisionShapeYes.ordinal(), R.drawable.sd_shapes_yes);
      put(DisplayValue.Message.DecisionShapeHold.ordinal(), R.drawable.sd_shapes_hold);
      put(DisplayValue.Message.DecisionShapeNo.ordinal(), R.drawable.sd_shapes_no);
      put(DisplayValue.Message.VcrStop.ordinal(), R.drawable.sd_vcr_stop);
      put(DisplayValue.Message.VcrRewind.ordinal(), R.drawable.sd_vcr_rewind);
      put(DisplayValue.Message.VcrPlay.ordinal(), R.drawable.sd_vcr_play);
      put(DisplayValue.Message.VcrFastForward.ordinal(), R.drawable.sd_vcr_ffwd);
      put(DisplayValue.Message.VcrPause.ordinal(), R.drawable.sd_vcr_pause);
      put(DisplayValue.Message.Blue.ordinal(), R.drawable.sym_light_blue);
      put(DisplayValue.Message.Grey.ordinal(), R.drawable.sym_light_grey);
      put(DisplayValue.Message.WeatherSunny.ordinal(), R.drawable.sd_wx_sunny);
      put(DisplayValue.Message.WeatherPartlySunny.ordinal(), R.drawable.sd_wx_partlysunny);
      put(DisplayValue.Message.WeatherCloudy.ordinal(), R.drawable.sd_wx_cloudy);
      put(DisplayValue.Message.WeatherRainy.ordinal(), R.drawable.sd_wx_rainy);
      put(DisplayValue.Message.WeatherStormy.ordinal(), R.drawable.sd_wx_storm);
      put(DisplayValue.Message.Progress_0.ordinal(), R.drawable.sym_progress_000);
      put(DisplayValue.Message.Progress_25.ordinal(), R.drawable.sym_progress_025);
      put(DisplayValue.Message.Progress_50.ordinal(), R.drawable.sym_progress_050);
      put(DisplayValue.Message.Progress_75.ordinal(), R.drawable.sym_progress_075);
      put(DisplayValue.Message.Progress_100.ordinal(), R.drawable.sym_progress_100);
      put(DisplayValue.Message.ArrowNorth.ordinal(), R.drawable.sd_arrow_n);
      put(DisplayValue.Message.ArrowNorthEast.ordinal(), R.drawable.sd_arrow_ne);
      put(DisplayValue.Message.ArrowEast.ordinal(), R.drawable.sd_arrow_e);
      put(DisplayValue.Message.ArrowSouthEast.ordinal(), R.drawable.sd_arrow_se);
      put(DisplayValue.Message.ArrowSouth.ordinal(), R.drawable.sd_arrow_s);
      put(DisplayValue.Message.Direction3Up.ordinal(), R.drawable.sd_direction_threearrow_up);
      put(DisplayValue.Message.Direction3Unchanged.ordinal(), R.drawable.sd_direction_threearrow_unchanged);
      put(DisplayValue.Message.Direction3Down.ordinal(), R.drawable.sd_direction_threearrow_down);
      put(DisplayValue.Message.Direction4Down.ordinal(), R.drawable.sd_direction_fourarrow_down);
      put(DisplayValue.Message.Direction4Right.ordinal(), R.drawable.sd_direction_fourarrow_right);
      put(DisplayValue.Message.Direction4Up.ordinal(), R.drawable.sd_direction_fourarrow_up);
      put(DisplayValue.Message.Direction4Left.ordinal(), R.drawable.sd_direction_fourarrow_left);
      put(DisplayValue.Message.SkiEasy.ordinal(), R.drawable.sd_ski_easy);
      put(DisplayValue.Message.SkiIntermediate.ordinal(), R.drawable.sd_ski_intermediate);
      put(DisplayValue.Message.SkiHard.ordinal(), R.drawable.sd_ski_hard);
      put(DisplayValue.Message.SkiExpertsOnly.ordinal(), R.drawable.sd_ski_experts_only);
      put(DisplayValue.Message.Signal_0.ordinal(), R.drawable.sym_signal_000);
      put(DisplayValue.Message.Signal_25.ordinal(), R.drawable.sym_signal_025);
      put(DisplayValue.Message.Signal_50.ordinal(), R.drawable.sym_signal_050);
      put(DisplayValue.Message.Signal_75.ordinal(), R.drawable.sym_signal_075);
      put(DisplayValue.Message.Signal_100.ordinal(), R.drawable.sym_signal_100);
      put(DisplayValue.Message.Stars_0.ordinal(), R.drawable.sym_stars_000);
      put(DisplayValue.Message.Stars_1.ordinal(), R.drawable.sym_stars_001);
      put(DisplayValue.Message.Stars_2.ordinal(), R.drawable.sym_stars_002);
      put(DisplayValue.Message.Stars_3.ordinal(), R.drawable.sym_stars_003);
      put(DisplayValue.Message.Stars_4.ordinal(), R.drawable.sym_stars_004);
      put(DisplayValue.Message.Stars_5.ordinal(), R.drawable.sym_stars_005);
      put(DisplayValue.Message.Hearts_0.ordinal(), R.drawable.sym_hearts_000);
      put(DisplayValue.Message.Hearts_1.ordinal(), R.drawable.sym_hearts_001);
      put(DisplayValue.Message.Hearts_2.ordinal(), R.drawable.sym_hearts_002);
      put(DisplayValue.Message.Hearts_3.ordinal(), R.drawable.sym_hearts_003);
      put(DisplayValue.Message.Hearts_4.ordinal(), R.drawable.sym_hearts_004);
      put(DisplayValue.Message.Hearts_5.ordinal(), R.drawable.sym_hearts_005);
      put(DisplayValue.Message.Money_0.ordinal(), R.drawable.sym_money_000);
      put(DisplayValue.Message.Money_1.ordinal(), R.drawable.sym_money_001);
      put(DisplayValue.Message.Money_2.ordinal(), R.drawable.sym_money_002);
      put(DisplayValue.Message.Money_3.ordinal(), R.drawable.sym_money_003);
      put(DisplayValue.Message.Money_4.ordinal(), R.drawable.sym_money_004);
      put(DisplayValue.Message.Money_5.ordinal(), R.drawable.sym_money_005);
      put(DisplayValue.Message.Effort_0.ordinal(), R.drawable.sym_effort_000);
      put(DisplayValue.Message.Effort_1.ordinal(), R.drawable.sym_effort_001);
      put(DisplayValue.Message.Effort_2.ordinal(), R.drawable.sym_effort_002);
      put(DisplayValue.Message.Effort_3.ordinal(), R.drawable.sym_effort_003);
      put(DisplayValue.Message.Effort_4.ordinal(), R.drawable.sym_effort_004);
      put(DisplayValue.Message.Effort_5.ordinal(), R.drawable.sym_effort_005);
      put(DisplayValue.Message.Pain_0.ordinal(), R.drawable.sym_pain_000);
      put(DisplayValue.Message.Pain_1.ordinal(), R.drawable.sym_pain_001);
      put(DisplayValue.Message.Pain_2.ordinal(), R.drawable.sym_pain_002);
      put(DisplayValue.Message.Pain_3.ordinal(), R.drawable.sym_pain_003);
      put(DisplayValue.Message.Pain_4.ordinal(), R.drawable.sym_pain_004);
      put(DisplayValue.Message.Pain_5.ordinal(), R.drawable.sym_pain_005);
    }
  };

  /**
   * recalculate the referenced image's scaled size to fit within the specified region
   *
   * @param xMin left
   * @param yMin top
   * @param xMax right
   * @param yMax bottom
   *
   * @return true if the scaled size changed
   */
  public static boolean calculateImageScaledSize(final ImageReference image, final float xMin, final float yMin, final float xMax, final float yMax)
  {
    // Region bounds are rounded to whole pixels, e.g. xMin 10.4 and xMax 50.6 give a width of
    // 40.2, rounded to 40.
    int maxWidth = Math.round(xMax - xMin);
    int maxHeight = Math.round(yMax - yMin);
    return calculateImageScaledSize(image, maxWidth, maxHeight);
  }

  /**
   * @return true if the scaled size changed
   */
  public static boolean calculateImageScaledSize(final ImageReference image, final int maxWidth, final int maxHeight)
  {
    // scale to fit maximum width -- never wider than the original image
    int scaledWidth = Math.min(image.originalWidth, maxWidth);
    // Width is capped at the original width, so an image is never enlarged, and height follows the
    // original aspect ratio, e.g. a 200x100 original with maxWidth 80 gives width 80 and height
    // round(0.5 * 80) = 40.
    int scaledHeight = (int)Math.round(((double)image.originalHeight / image.originalWidth) * scaledWidth);
    // A very wide image can round to zero height, and one row is kept so the image stays drawable.
    if (scaledHeight == 0)
    {
      scaledHeight = 1;
    }

    // Example: a 100x200 original in an 80x60 region first gets width 80 and height 160; 160
    // exceeds 60, so height becomes 60 and width becomes round(0.5 * 60) = 30.
    if (scaledHeight > maxHeight)
    {
      // too tall, fit to the maximum height instead
      scaledHeight = maxHeight;
      scaledWidth = (int)Math.round(((double)image.originalWidth / image.originalHeight) * scaledHeight);
      // Same one-pixel minimum as for height, for very tall images.
      if (scaledWidth == 0)
      {
        scaledWidth = 1;
      }
    }

    // The old size is compared before it is overwritten, so the result tells the caller whether
    // the stored size differs from the last call.
    final boolean changed = image.scaledWidth != scaledWidth || image.scaledHeight != scaledHeight;
    image.scaledWidth = scaledWidth;
    image.scaledHeight = scaledHeight;
    return changed;
  }

  /**
   * calculates the scaled image rect within the target area, with respect to alignment
   *
   * @param scale image scale (1=100%, 2=200%); values below 1 are treated as 1
   * @param out receives the calculated rect
   */
  public static void calculateImageRect(final ImageReference image, float scale, float xMin, float yMin, float xMax, float yMax, HorizontalAlign horzAlign, VerticalAlign vertAlign, RectF out)
  {
    final float maxHeight = yMax - yMin;
    // Scales below 1 are raised to 1, so this path shrinks an image only to fit the area, never
    // because of the scale.
    final float effectiveScale = Math.max(scale, 1f);

    // scale the image, but never wider than the target area
    int scaledWidth = (int)(Math.min(image.originalWidth * effectiveScale, xMax - xMin) + 0.5f);
    // Height is rounded up with ceil rather than rounded, e.g. a 300x100 original in a 100-wide
    // area gives width 100 and height ceil(33.33) = 34.
    int scaledHeight = (int)Math.ceil(((double)image.originalHeight / image.originalWidth) * scaledWidth);
    // Example: with a 20-high area, the 34 above is too tall, so height becomes (int)(20 + 0.5) =
    // 20 and width becomes ceil(3 * 20) = 60.
    if (scaledHeight > maxHeight)
    {
      // too tall, fit to the target height instead
      scaledHeight = (int)(maxHeight + 0.5f);
      scaledWidth = (int)Math.ceil(((double)image.originalWidth / image.originalHeight) * scaledHeight);
    }

    float left;
    // Adding 0.5 before the int cast rounds half up for non-negative coordinates; RIGHT places the
    // image's right edge on the rounded xMax, e.g. xMax 110 with width 60 gives left 50.
    switch (horzAlign)
    {
      case LEFT:
        left = (int)(xMin + 0.5f);
        break;
      case RIGHT:
        left = (int)(xMax + 0.5f) - scaledWidth;
        break;
      // Example: xMin 10, xMax 110 and width 60 give (120 - 60) / 2 = 30; the clamp only applies
      // when the width exceeds the area, as the rounded width can by a fraction.
      case CENTER:
      default:
        // when centering, never start left of the left bound
        left = (int)(((xMax + xMin - scaledWidth) / 2f) + 0.5f);
        if (left < xMin)
        {
          left = (int)(xMin + 0.5f);
        }
        break;
    }

    float top;
    switch (vertAlign)
    {
      case BOTTOM:
        top = (int)(yMax + 0.5f) - scaledHeight;
        break;
      // MIDDLE overwrites the local yMin with the centered top and then falls into TOP's rounding,
      // e.g. yMin 0, yMax 50 and height 20 give 15.
      case MIDDLE:
        yMin = (yMin + yMax - scaledHeight) / 2f;
        // fall through to round the centered top

      case TOP:
      default:
        top = (int)(yMin + 0.5f);
        break;
    }

    // Right and bottom come from the rounded left and top plus the integer size, so the rect
    // always has exactly the scaled dimensions.
    out.left = left;
    out.top = top;
    out.right = left + (float)scaledWidth;
    out.bottom = top + (float)scaledHeight;
  }

  /**
   * calculates the scaled symbol rect within the target area, with respect to alignment
   *
   * @param symbolSize height the symbol is scaled to
   * @param out receives the calculated rect
   */
  public static void calculateSymbolRect(Bitmap symbol, float symbolSize, float xMin, float yMin, float xMax, float yMax, HorizontalAlign horzAlign, VerticalAlign vertAlign, RectF out)
  {
    // The symbol is scaled so its height equals symbolSize and its width keeps the bitmap's
    // aspect, e.g. a 32x16 bitmap at size 24 gives factor 1.5, width 48 and height 24.
    final float scaleFactor = symbolSize / symbol.getHeight();
    final int scaledWidth = Math.round(symbol.getWidth() * scaleFactor);
    final int scaledHeight = Math.round(symbolSize);

    // Unlike calculateImageRect, the size is not fitted to the area, so a symbol can extend past
    // xMax or yMax; the CENTER clamp keeps its left edge at or right of xMin when it is wider than
    // the area.
    float left;
    switch (horzAlign)
    {
      case LEFT:
        left = (int)(xMin + 0.5f);
        break;
      case RIGHT:
        left = (int)(xMax + 0.5f) - scaledWidth;
        break;
      case CENTER:
      default:
        // when centering, never start left of the left bound
        left = (int)(((xMax + xMin - scaledWidth) / 2f) + 0.5f);
        if (left < xMin)
        {
          left = (int)(xMin + 0.5f);
        }
        break;
    }

    float top;
    switch (vertAlign)
    {
      case BOTTOM:
        top = (int)(yMax + 0.5f) - scaledHeight;
        break;
      // Same fall-through as in calculateImageRect: the centered top is stored in yMin and rounded
      // by the TOP case.
      case MIDDLE:
        yMin = (yMin + yMax - scaledHeight) / 2f;
        // fall through to round the centered top

      case TOP:
      default:
        top = (int)(yMin + 0.5f);
        break;
    }

    // Bounds are built the same way as in calculateImageRect, from the rounded origin plus the
    // integer size.
    out.left = left;
    out.top = top;
    out.right = left + (float)scaledWidth;
    out.bottom = top + (float)scaledHeight;
  }

  /**
   * Null input returns null; each Blank variant maps to its visible counterpart when blankOption
   * is false and is returned unchanged when it is true; every other message is returned as given.
   */
  public static DisplayValue.Message getEffectiveMessage(DisplayValue.Message message, boolean blankOption)
  {
    if (message == null)
    {
      return null;
    }

    // Only the three Blank values have cases, and all other values reach the final return
    // unchanged.
    switch (message)
    {
      case UncheckedBlank:
        if (!blankOption)
        {
          return DisplayValue.Message.Unchecked;
        }
        break;

      case StarOffBlank:
        if (!blankOption)
        {
          return DisplayValue.Message.StarOff;
        }
        break;

      case FlagOffBlank:
        if (!blankOption)
        {
          return DisplayValue.Message.FlagOff;
        }
        break;
    }

    return message;
  }

  /**
   * Every call decodes each resource in the table again and returns a new map, so a caller that
   * keeps the result avoids repeated decoding.
   */
  public static TIntObjectMap<Bitmap> loadMessageBitmaps(Resources resources)
  {
    final TIntObjectMap<Bitmap> messageImages = new TIntObjectHashMap<>();

    s_messageImageIds.forEachEntry(
      (key, value) ->
      {
        // Passing null options decodes with BitmapFactory defaults.
        Bitmap bmp = BitmapFactory.decodeResource(resources, value, null);
        messageImages.put(key, bmp);
        // Returning true tells Trove's forEachEntry to continue, so every entry in the table is
        // visited.
        return true;
      });

    return messageImages;
  }
}
