/*
 * Six-bit fixed-point arithmetic, where 64 stands for 1.0, plus table-based sine and cosine for
 * angles counted in 1/64 degree. Multiply and divide widen to long, so intermediate products do
 * not overflow, and sqrtFixed is built on divFixed.
 */
package unnamed;

public final class FixedMath {
   private static final int[] levelSteps = new int[]{64, 173, 472, 1285, 3494};
   /**
    * Sine of each whole degree from 0 to 90, scaled so 64 is 1.0; sin folds every other quadrant
    * onto these 91 entries.
    */
   private static final short[] sineTable = new short[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29, 30, 31, 32, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 41, 42, 43, 44, 45, 46, 46, 47, 48, 49, 49, 50, 51, 51, 52, 53, 53, 54, 54, 55, 55, 56, 57, 57, 58, 58, 58, 59, 59, 60, 60, 60, 61, 61, 61, 62, 62, 62, 62, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 64};
   static {
       int[] tanTable = {0, 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 25, 26, 27, 29, 30,
               31, 33, 34, 36, 37, 39, 40, 42, 43, 45, 47, 49, 50, 52, 54, 56, 58, 60, 62, 65, 67, 69, 72, 74, 77, 80,
               83, 86, 89, 93, 96, 100, 104, 108, 113, 117, 122, 128, 134, 140, 147, 154, 162, 171, 180, 191, 202, 216,
               230, 247, 266, 288, 314, 345, 382, 428, 486, 561, 664, 813, 1046, 1465, 2444, 7333, 33554431};
   }

   public static final int toInt(int value) {
      // Rounds to the nearest whole number, halves upward: 96 (1.5) becomes 128 and then 2, while
      // -96 becomes -64 and then -1.
      return (value + 32 & -64) >> 6;
   }

   public static final int toFixed(int value) {
      return value << 6;
   }

   public static final int mulFixed(int a, int b) {
      return (int)((long)a * b >> 6);
   }

   public static final int divFixed(int a, int b) {
      if (b == 0) {
         return 1;
      } else {
         // Shifting the dividend left by 6 keeps the quotient in fixed point; the result is then
         // clamped to the int range, with -2147483647 as the low end.
         long quotient = ((long)a << 6) / b;
         if (quotient > 2147483647L) {
            return Integer.MAX_VALUE;
         } else if (quotient < -2147483647L) {
            return -2147483647;
         }

         return (int)quotient;
      }
   }

   public static final int sqrtFixed(int value) {
      if (value == 0) {
         return 0;
      } else {
         // Newton's method, starting from (value + 1.0) / 2 and running a fixed 16 iterations; for
         // 256 (4.0) the guess goes 160, 131, 128 (2.0).
         int guess = value + 64 >> 1;

         for (int i = 0; i < 16; ++i) {
            guess = guess + divFixed(value, guess) >> 1;
         }

         return guess;
      }
   }

   // angle is in 1/64 degree units (23040 = 360 degrees)
   public static final int sin(int angle) {
      if ((angle %= 23040) < 0) {
         angle += 23040;
      }

      if (angle <= 5760) {
         return sineTable[toInt(angle)];
      } else if (angle <= 11520) {
         return sineTable[180 - toInt(angle)];
      } else {
         return angle <= 17280 ? -sineTable[toInt(angle) - 180] : -sineTable[360 - toInt(angle)];
      }
   }

   public static final int cos(int angle) {
      return sin(5760 - angle);
   }
}
