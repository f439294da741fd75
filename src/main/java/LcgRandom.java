/**
 * 48-bit LCG-based RNG
*/

public final class LcgRandom
{
  public long seed = System.currentTimeMillis();


  public LcgRandom()
  {
    setSeed( System.currentTimeMillis() );
  }

  private synchronized void setSeed(long aSeed)
  {
    // Mixes the seed with the multiplier and keeps its low 48 bits.
    seed = (aSeed ^ 0x5DEECE66DL) & ( (1L << 48) - 1);
  }


  private synchronized int next(int bits)
  {
    seed = (seed * 0x5DEECE66DL + 11L) & ( (1L << 48) - 1);
    // Returns the top bits of the 48-bit state.
    return (int)( seed >>> (48 - bits) );
  }

  public final int nextInt(int n)
  {
    int bits, val;

    if(n <= 0)
      throw new IllegalArgumentException("n must be positive");

    // For a power of two n, the top bits are scaled down directly. Example: n = 8 uses the top 3
    // bits.
    if((n & -n) == n)  // i.e., n is a power of 2
      return (int)((n * (long)next(31)) >> 31);

    do {
      bits = next(31);
      // Draws that fall in the final partial block of n overflow the test and are retried, so
      // every result is equally likely.
      val = bits % n;
    } while(bits - val + (n - 1) < 0);

    return val;
  }
}
