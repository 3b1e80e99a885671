package unnamed;

import java.util.Random;

/**
 * The one random source of the particle filter and its motion models, over java.util.Random.
 */
public final class RandomSampler {

	private static final Random random = new Random();

	private RandomSampler() {
	}

	/**
	 * A draw from a normal distribution with mean 0 and the given standard deviation.
	 */
	public static double nextGaussian(double sd) {
		return random.nextGaussian() * sd;
	}

	/**
	 * A uniform draw in [0, 1).
	 */
	public static double nextUniform() {
		return random.nextDouble();
	}

	/**
	 * A uniform index in [0, n).
	 */
	public static int nextInt(int n) {
		return random.nextInt(n);
	}
}
