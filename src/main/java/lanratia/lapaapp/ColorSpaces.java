/*
 * Converts one color channel between gamma-encoded sRGB and linear light with the piecewise sRGB
 * curve, and blends two packed ARGB ints. interpolateColor unpacks each channel to 0..1,
 * linearizes red, green and blue but not alpha, blends each start and end pair through
 * StringUtils.lerp with amount, then re-encodes and packs the results back into one int.
 */
package lanratia.lapaapp;

public class ColorSpaces {
	public static float toLinear(float srgb) {
		if (srgb <= 0.04045f) {
			return srgb / 12.92f;
		} else {
			return (float) Math.pow((srgb + 0.055f) / 1.055f, 2.4f);
		}
	}

	public static float toSrgb(float linear) {
		if (linear <= 0.0031308f) {
			return linear * 12.92f;
		} else {
			return (float) (1.055f * Math.pow(linear, (1.0f / 2.4f)) - 0.055f);
		}
	}

	public static int interpolateColor(float amount, int a, int b) {
		// The mask after the shift removes the sign bits that >> copies in when alpha is 128 or
		// more.
		float startAlpha = (a >> 24 & 0xff) / 255f;
		float startRed = toLinear((a >> 16 & 0xff) / 255f);
		float startGreen = toLinear((a >> 8 & 0xff) / 255f);
		float startBlue = toLinear((a & 0xff) / 255f);
		float endAlpha = (b >> 24 & 0xff) / 255f;
		float endRed = toLinear((b >> 16 & 0xff) / 255f);
		float endGreen = toLinear((b >> 8 & 0xff) / 255f);
		float endBlue = toLinear((b & 0xff) / 255f);
		startAlpha = StringUtils.lerp(endAlpha, startAlpha, amount, startAlpha);
		startRed = StringUtils.lerp(endRed, startRed, amount, startRed);
		startGreen = StringUtils.lerp(endGreen, startGreen, amount, startGreen);
		startBlue = StringUtils.lerp(endBlue, startBlue, amount, startBlue);
		int red = Math.round(toSrgb(startRed) * 255);
		int green = Math.round(toSrgb(startGreen) * 255);
		int blue = Math.round(toSrgb(startBlue) * 255);
		int alpha = Math.round(startAlpha * 255);
		return alpha << 24 | red << 16 | green << 8 | blue;
	}
}
