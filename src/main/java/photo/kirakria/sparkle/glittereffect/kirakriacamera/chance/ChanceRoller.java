/*
 * Rolls a 1-in-denominator chance. With chance "3" and denominator 10, a draw of 1 to 3 out of 1
 * to 10 succeeds; a string that is not all digits always fails.
 */
package photo.kirakria.sparkle.glittereffect.kirakriacamera.chance;

import java.util.Random;

public class ChanceRoller {
    public static boolean enabled = false;

    public static Boolean rollChance(int denominator, String chance) {
        if (chance.matches("^\\d+$")) {
            Random random = new Random();
            // 随机生成 1 到 denominator 之间的整数
            int randomValue = random.nextInt(denominator) + 1;
            return randomValue <= Integer.parseInt(chance);
        }
        return false;
    }
}
