/*
 * Static helpers for doubles and double arrays: a density, periodic folding, array sums and
 * scaling, a weighted slope, a 3x3 product, fixed-locale decimal text and uppercase hex.
 */
package unnamed;

import java.text.NumberFormat;
import java.util.List;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class MathUtil
{
	private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private MathUtil()
	{

	}

	/**
	 * sigma enters unsquared, so it acts as a variance; x = 0 leaves only the normalizing factor.
	 */
	public static double gaussianDensity(double x, double sigma)
	{
		return 1.0D / Math.sqrt(6.283185307179586D * sigma) * Math.exp(-1.0D / (2.0D * sigma) * x * x);
	}

	/**
	 * The sign of x is dropped first: for y = 10 and x = 7 or -7, (7 + 5) % 10 - 5 gives -3, and
	 * results lie in [-y/2, y/2).
	 */
	public static double wrapModulo(double x, double y)
	{
		return (Math.abs(x) + y / 2.0D) % y - y / 2.0D;
	}

	public static double triangleWave(double x)
	{
		double y = 1.5707963267948966D;
		return Math.abs((Math.abs(x) + y) % Math.PI - y);
	}

	public static double[] cumulativeSum(double[] x)
	{
		// Expects at least one element, because x[0] is read before the loop; y[i] ends up as x[0]
		// + ... + x[i].
		double[] y = new double[x.length];

		y[0] = x[0];
		for (int index = 1; index < y.length; index++) {
			y[index] = (y[(index - 1)] + x[index]);
		}
		return y;
	}

	public static double sum(double[] x)
	{
		double output = 0.0D;
		for (int index = 0; index < x.length; index++) {
			output += x[index];
		}
		return output;
	}

	public static void multiplyInPlace(double[] x, double[] y)
	{
		for (int index = 0; index < x.length; index++) {
			x[index] *= y[index];
		}
	}

	/**
	 * Divides in place by the total, so an array summing to zero turns into NaN or infinite
	 * values.
	 */
	public static void normalize(double[] a)
	{
		double norm = sum(a);
		for (int index = 0; index < a.length; index++) {
			a[index] /= norm;
		}
	}

	/**
	 * Least-squares slope of mult against vector shifted by bias, with no intercept: vector [0]
	 * and mult [50] give 50*100 / 100^2 = 0.5.
	 */
	public static double weightedSlope(List<Double> vector, List<Double> mult)
	{
		double output = 0.0D;
		double normal = 0.0D;
		double bias = -100.0D;

		int num = vector.size();
		for (int i = 0; i < num; i++)
		{
			output += mult.get(i).doubleValue() * (vector.get(i).doubleValue() - bias);
			normal += (vector.get(i).doubleValue() - bias) * (vector.get(i).doubleValue() - bias);
		}
		return output / normal;
	}

	public static double[] ones(int count)
	{
		double[] output = new double[count];
		for (int index = 0; index < count; index++) {
			output[index] = 1.0D;
		}
		return output;
	}

	public static long currentTimeMillisGmt()
	{
		return Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"), Locale.US).getTimeInMillis();
	}

	/**
	 * matrix is read row-major as 3x3, entries 0 to 2 forming the first row.
	 */
	public static double[] multiplyMatrixVector(double[] matrix, double[] vector)
	{
		double[] output = new double[3];
		output[0] = (matrix[0] * vector[0] + matrix[1] * vector[1] + matrix[2] * vector[2]);
		output[1] = (matrix[3] * vector[0] + matrix[4] * vector[1] + matrix[5] * vector[2]);
		output[2] = (matrix[6] * vector[0] + matrix[7] * vector[1] + matrix[8] * vector[2]);

		return output;
	}

	public static String formatShort(double x)
	{
		return formatWithDigits(x, 6);
	}

	public static String formatLong(double x)
	{
		return formatWithDigits(x, 8);
	}

	/**
	 * At least one fraction digit and no grouping, so 2 becomes "2.0" and 1.23456789 with n = 6
	 * becomes "1.234568".
	 */
	private static String formatWithDigits(double x, int n)
	{
		NumberFormat fmt = NumberFormat.getInstance(Locale.US);
		fmt.setMinimumFractionDigits(1);
		fmt.setMaximumFractionDigits(n);
		fmt.setMaximumIntegerDigits(20);
		fmt.setGroupingUsed(false);
		return fmt.format(x);
	}

	/**
	 * Two uppercase digits per byte, high nibble first: byte -1 masks to 255 and gives "FF".
	 */
	public static String toHex(byte[] input)
	{
		char[] output = new char[input.length << 1];
		for (int i = 0; i < input.length; i++)
		{
			int b = input[i] & 0xFF;
			output[(i << 1)] = HEX_DIGITS[(b >>> 4)];
			output[((i << 1) + 1)] = HEX_DIGITS[(b & 0xF)];
		}
		return new String(output);
	}
}
